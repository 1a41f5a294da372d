/*
 * Holds one insurance company's ID, names, image address, web address and phone numbers.
 */
package com.zalraria.android.bl.insu.bean;

public class InsuCompanyInfo {
	public String ID;

	public String InsureNet;

	public String InsuranceName;

	public String ImageURL;

	public String InsureTel;

	public String SmallName;

	public String ReportTel;
}
