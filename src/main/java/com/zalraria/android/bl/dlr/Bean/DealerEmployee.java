/*
 * Data holder for one dealer employee: name, title, phone number and icon URL, linked to a dealer
 * by DealerID.
 */
package com.zalraria.android.bl.dlr.Bean;

public class DealerEmployee {
    public String ID;
    public String DealerID;
    public String Name;
    public String Title;
    public String TEL;
    public String IconURL;
}
