/*
 * Holds a country by id, name and ISD code, all set by the constructor, plus a country code that
 * only its setter fills. Its text form is the name.
 */
package com.et.fundoospace.http.vo;

public class Country {

	private long id;
	private String name;
	private String isdCode;
	private String countryCode;

	/**
	 * countryCode is not a parameter, so it stays null until setCountryCode is called.
	 */
	public Country(long id, String name, String isdCode) {
		this.id = id;
		this.name = name;
		this.isdCode = isdCode;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsdCode() {
		return isdCode;
	}

	public void setIsdCode(String isdCode) {
		this.isdCode = isdCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	@Override
	public String toString() {
		return name;
	}
}
