/*
 * Holds twelve string fields describing a contact: names, company, title, two phone numbers, a
 * postal address and an email address. Only getters are declared and nothing in the class assigns
 * the fields, so each getter returns null unless the value is set by reflection.
 */
package com.et.fundoospace.vo;

public class Contact {

	private String sirName;
	private String firstName;
	private String companyName;
	private String title;
	private String workPhone;
	private String homePhone;
	private String street;
	private String city;
	private String state;
	private String postCode;
	private String country;
	private String emailAddress;

	public String getSirName() {
		return sirName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getTitle() {
		return title;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getCountry() {
		return country;
	}

	public String getEmailAddress() {
		return emailAddress;
	}
}
