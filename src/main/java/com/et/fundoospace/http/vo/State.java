/*
 * Holds a region by id and name, with a region code and a country code, all read and written
 * through getters and setters.
 */
package com.et.fundoospace.http.vo;

public class State {

	private long id;
	private String name;
	private String regionCode;
	private String countryCode;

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

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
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
