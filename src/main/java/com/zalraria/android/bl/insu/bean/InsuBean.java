package com.zalraria.android.bl.insu.bean;

/**
 * Plain holder with public fields; the constructor stores each argument unchanged.
 */
public class InsuBean {

	public InsuBean(String name, String cmt, double price2) {
		Name = name;
		Comment = cmt;
		price = price2;
	}

	public String Name;
	public String Comment;
	public double price;
}
