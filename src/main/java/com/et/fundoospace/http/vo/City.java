/*
 * Holds a named place by id, with two flags marking whether the entry is a state or a country. Its
 * text form is just the name.
 */
package com.et.fundoospace.http.vo;

public class City {

	private long id;
	private String name;
	private boolean isState;
	private boolean isCountry;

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

	public boolean isState() {
		return isState;
	}

	public void setState(boolean isState) {
		this.isState = isState;
	}

	public boolean isCountry() {
		return isCountry;
	}

	public void setCountry(boolean isCountry) {
		this.isCountry = isCountry;
	}

	@Override
	public String toString() {
		return name;
	}
}
