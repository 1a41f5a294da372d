/*
 * Generic wrapper that exposes its private listMain list only through a getter.
 */
package com.zalraria.android.bean;

import java.util.List;

public class SMBase<T> {
	
	private List<T> listMain;

	public List<T> getListMain() {
		return listMain;
	}

}
