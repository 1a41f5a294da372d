/*
 * Plain holder for one violation record's public fields, such as points, penalty and date.
 */
package com.zalraria.android.bl.violation.bean;

import java.util.Date;

public class Violation {
	public String ID;
	public String Location;
	public String Content;
	public int Points;
	public double Penalty;
	public Date ViolationDay;
	public String CityName;
	public String ProvinceName;
}
