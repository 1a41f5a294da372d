/*
 * Plain holder of eight public string fields for one car, with no logic.
 */
package com.zalraria.android.bl.violation.bean;

public class MyCarInfo {
	public String ID;
	public String LicensePlateNo;
	public String VinSufix;
	public String EngineNoSufix;
	public String Owner;
	public String AutoTypeCode;
	public String AutoTypeName;
	public String LicensePlatePre;
}
