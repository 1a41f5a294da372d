/*
 * Public-field record held by UCarInfo's Seller field, with no behavior of its own.
 */
package com.zalraria.android.bl.ucar.bean;

public class UCarSeller {
    public String ID;
    public String CompanyName;
    public String PhoneNo;
    public String CompanyAdress;
    public Double Latitude;
    public Double Longitude;
}
