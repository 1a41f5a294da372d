/*
 * Response body for the province and hot-city request. Both lists start empty, so a field absent
 * from the JSON stays an empty list.
 */
package com.zalraria.android.bl.common.activity.bean;

import com.zalraria.android.bean.KeyValueBean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAndHotCity {
	public ProvinceAndHotCity(){
		
	}
	public List<KeyValueBean> HotCity = new ArrayList<KeyValueBean>();
	public List<KeyValueBean> Province = new ArrayList<KeyValueBean>();
}
