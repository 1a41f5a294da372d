/*
 * Mutable pair with a public key and value; the constructor leaves GroupKey null.
 */
package com.zalraria.android.bean;

public class KeyValueBean {
	
	public KeyValueBean(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String key;
	
	public String value;
	
	public String GroupKey;

}
