/*
 * Holds contact details for a person and an organization. These are an id, a first and last name,
 * an address, email1 and mobileNumber1, and the organization's name, address and URL. All but the
 * id are plain strings read and written through getters and setters, with no format checks.
 */
package com.et.fundoospace.http.vo;

public class CreditProvider {

	/**
	 * A primitive long, so an object that was never given an id reports 0.
	 */
	private long id;
	private String firstName;
	private String lastName;
	private String address;
	private String email1;
	private String mobileNumber1;
	private String orgName;
	private String orgAddress;
	private String orgUrl;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail1() {
		return email1;
	}

	public void setEmail1(String email1) {
		this.email1 = email1;
	}

	public String getMobileNumber1() {
		return mobileNumber1;
	}

	public void setMobileNumber1(String mobileNumber1) {
		this.mobileNumber1 = mobileNumber1;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgAddress() {
		return orgAddress;
	}

	public void setOrgAddress(String orgAddress) {
		this.orgAddress = orgAddress;
	}

	public String getOrgUrl() {
		return orgUrl;
	}

	public void setOrgUrl(String orgUrl) {
		this.orgUrl = orgUrl;
	}
}
