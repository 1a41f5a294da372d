/*
 * Public-field record for one listed car. The list adapter reads it for display, null-checking
 * Transmission, BuyDay, ReleaseDate and ImgUrlList, and the list fragment uses ID as its paging
 * cursor.
 */
package com.zalraria.android.bl.ucar.bean;

import java.util.Date;
import java.util.List;

public class UCarInfo {
    public String ID;
    public String CarModel;
    public String CarStyle;
    public Date BuyDay;
    public Date ReleaseDate;
    public double Mileage;
    public double Price;
    public String City;
    public String Brand;
    public String Transmission;
    public String Color;
    public String Commont;
    public String EmissionStandards;
    public String Emissions;
    public UCarSeller Seller;
    public String Province;
    public Double NewCarPrice;

    public int CntReview;
    public List<String> ImgUrlList;
}
