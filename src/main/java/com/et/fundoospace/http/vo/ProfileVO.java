/*
 * Holds a user's profile: name, email, mobile number, address, date of birth as a long, age,
 * gender, and country, state and city ids. The constructor sets all ten. mobileNumber, address and
 * age have no getter or setter, so they cannot be read back through the class.
 */
package com.et.fundoospace.http.vo;

public class ProfileVO {

	private String name;
	private String email;
	private String mobileNumber;
	private String address;
	private long dob;
	private int age;
	private String gender;
	private long countryId;
	private long stateId;
	private long cityId;

	/**
	 * Arguments go in the order name, email, mobileNumber, address, dob, age, gender, countryId,
	 * stateId, cityId. The three ids are all long, so passing them in the wrong order still
	 * compiles without error.
	 */
	public ProfileVO(String name, String email, String mobileNumber, String address, long dob, int age, String gender, long countryId, long stateId, long cityId) {
		this.name = name;
		this.email = email;
		this.mobileNumber = mobileNumber;
		this.address = address;
		this.dob = dob;
		this.age = age;
		this.gender = gender;
		this.countryId = countryId;
		this.stateId = stateId;
		this.cityId = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getDob() {
		return dob;
	}

	public void setDob(long dob) {
		this.dob = dob;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public long getStateId() {
		return stateId;
	}

	public void setStateId(long stateId) {
		this.stateId = stateId;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}
}
