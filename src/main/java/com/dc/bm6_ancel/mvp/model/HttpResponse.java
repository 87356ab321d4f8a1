/*
 * Generic envelope for a server reply: a numeric code, several message and session strings, and a
 * payload of type T in data. Callers check isSuccess before trusting data; an unset code is 0 and
 * so counts as failure.
 */
package com.dc.bm6_ancel.mvp.model;

import java.io.Serializable;

public class HttpResponse<T>implements Serializable {
	private int code;
	private String info;
	private String method;
	private String msg;
	private String msgcode;
	private String parkImg;
	private String ssid;
	private String userId;
	private T data;
	/**
	 * theme starts as an empty string, so getTheme returns "" rather than null until it is
	 * replaced.
	 */
	private String theme = "";

	public int getCode() {
		return code;
	}

	public T getData() {
		return data;
	}

	public String getInfo() {
		return info;
	}

	public String getMethod() {
		return method;
	}

	public String getMsg() {
		return msg;
	}

	public String getMsgcode() {
		return msgcode;
	}

	public String getParkImg() {
		return parkImg;
	}

	public String getSsid() {
		return ssid;
	}

	public String getTheme() {
		return theme;
	}

	public String getUserId() {
		return userId;
	}
    /**
     * Success is exactly code 200; for example 201, 500 and 0 all return false.
     */
    public  boolean isSuccess(){
        return code ==200;
    }

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(T data) {
		this.data = data;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMsgcode(String msgcode) {
		this.msgcode = msgcode;
	}

	public void setParkImg(String parkImg) {
		this.parkImg = parkImg;
	}

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
