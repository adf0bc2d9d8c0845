/*
 * Holds one record with its own id, a coreId, a creation time stored as a long, two user ids
 * (userId and destUserId), a points count, a deleted flag, a phone number and destUserName. Every
 * field is read and written through a plain getter and setter, and the class adds no checks of its
 * own.
 */
package com.et.fundoospace.http.vo;

public class CreditDetails {

	private long id;
	private long coreId;
	private long createdDate;
	private long userId;
	private long destUserId;
	private int points;
	/**
	 * A primitive, so a new record reads false here until setIsDeleted(true) is called.
	 */
	private boolean isDeleted;
	private String phoneNumber;
	private String destUserName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCoreId() {
		return coreId;
	}

	public void setCoreId(long coreId) {
		this.coreId = coreId;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getDestUserId() {
		return destUserId;
	}

	public void setDestUserId(long destUserId) {
		this.destUserId = destUserId;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDestUserName() {
		return destUserName;
	}

	public void setDestUserName(String destUserName) {
		this.destUserName = destUserName;
	}
}
