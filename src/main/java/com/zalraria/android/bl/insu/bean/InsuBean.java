/*
 * Holds a named insurance item with its comment text and price.
 */
package com.zalraria.android.bl.insu.bean;

public class InsuBean {

	public InsuBean(String name, String cmt, double price) {
		Name = name;
		Comment = cmt;
		this.price = price;
	}

	public String Name;
	public String Comment;
	public double price;
}
