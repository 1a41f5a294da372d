/*
 * Public-field holder for MessageID, MessageText and a Paras string array.
 */
package com.zalraria.android.bean;

public class Message {

	public String MessageID;
	
	public String MessageText;
	
	public String[] Paras;
	
}
