/*
 * Holds a message recipient's number, name and country code, each marked with Gson's @Expose. The
 * name can be set but not read back through the class.
 */
package com.et.fundoospace.http.vo;

import com.google.gson.annotations.Expose;

public class Recipient {

	@Expose
	private String number;
	@Expose
	private String name;
	@Expose
	private String countryCode;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountryCode() {
		return countryCode;
	}
}
