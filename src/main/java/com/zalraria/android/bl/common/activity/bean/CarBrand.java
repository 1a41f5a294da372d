/*
 * Plain field holder describing one car brand, with a no-argument constructor.
 */
package com.zalraria.android.bl.common.activity.bean;

public class CarBrand {
	public CarBrand(){
		
	}
	public Boolean IsHotDlear;  
	public String Name;  
	public String ID;  
	public String IconURL;  
}
