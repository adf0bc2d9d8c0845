/*
 * Holds a phone number, IMEI, core id and activation code, each read and written through a plain
 * getter and setter.
 */
package com.et.fundoospace.http.vo;

public class UserVO {

	private String phoneNo;
	private String imei;
	/**
	 * A primitive long, so it reads 0 until setCoreId is called, unlike the string fields, which
	 * start null.
	 */
	private long coreId;
	private String activationCode;

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public long getCoreId() {
		return coreId;
	}

	public void setCoreId(long coreId) {
		this.coreId = coreId;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}
}
