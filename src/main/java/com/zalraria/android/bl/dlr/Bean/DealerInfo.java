/*
 * Data holder for one dealer's details, with boxed coordinates that may be null and nested lists
 * of the dealer's activities and employees.
 */
package com.zalraria.android.bl.dlr.Bean;

import java.util.ArrayList;

public class DealerInfo {
    public String ID;
    public String DLRSNo;
    public String AutoOEMName;
    public String DLRName;
    public String Adress;
    public String Province;
    public String City;
    public Double Latitude;
    public Double Longitude;
    public String TEL;
    public String BusinessHours;

    /**
     * Both lists start as empty lists rather than null, so callers can add to them or iterate
     * without a null check.
     */
    public ArrayList<DealerActivity> Activities = new ArrayList<DealerActivity>();
    public ArrayList<DealerEmployee> Employees = new ArrayList<DealerEmployee>();
}
