/*
 * Generic server reply: a status string and a payload of type T, read through the two getters.
 */
package com.zalraria.android.bean;

/**
 * 服务器的应答：RequestStatus "0"为正常，"1"为会话无效，Data为数据
 */
public class ResponseCls<T> {

	private String RequestStatus;

	private T Data;

	public String getRequestStatus() {
		return RequestStatus;
	}

	public T getData() {
		return Data;
	}

}
