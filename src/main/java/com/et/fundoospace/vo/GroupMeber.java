/*
 * Mutable holder of a member's id, name and list of mobile numbers.
 */
package com.et.fundoospace.vo;

import java.util.ArrayList;

public class GroupMeber {

	private long id;
	private String name;
	private ArrayList<String> mobileNumber;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(ArrayList<String> mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * Throws if the list was never set or the index lies outside 0 to size-1.
	 */
	public String getMobileNumber(int index) {
		return mobileNumber.get(index);
	}
}
