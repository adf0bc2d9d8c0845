/*
 * Holds a credit entry whose fields fall into two groups. name, creditPoints, creditUserId and the
 * redemption flag are set one at a time through setters, while coreId and points are filled by the
 * two-argument constructor.
 */
package com.et.fundoospace.http.vo;

public class Credit {

	private String name;
	private long creditPoints;
	private long creditUserId;
	private boolean isRedemptionAvailable;
	private Long coreId;
	private Integer points;
	/**
	 * Sets only coreId and points, so name stays null and toString on such an object returns null.
	 */
	public Credit(Long coreId, Integer points) {
		super();
		this.coreId = coreId;
		this.points = points;
	}
	public Credit() {
		super();
	}
	public Long getCoreId() {
		return coreId;
	}
	public void setCoreId(Long coreId) {
		this.coreId = coreId;
	}
	public Integer getPoints() {
		return points;
	}
	public void setPoints(Integer points) {
		this.points = points;
	}
	public long getCreditUserId() {
		return creditUserId;
	}

	public void setCreditUserId(long creditUserId) {
		this.creditUserId = creditUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreditPoints() {
		return creditPoints;
	}

	public void setCreditPoints(long creditPoints) {
		this.creditPoints = creditPoints;
	}

	/**
	 * Returns only the name, so wherever a Credit is shown as text, only its name appears; string
	 * concatenation turns a null name into "null".
	 */
	@Override
    public String toString()
    {
		return name;
    }

	public boolean isRedemptionAvailable() {
		return isRedemptionAvailable;
	}

	public void setRedemptionAvailable(boolean isRedemptionAvailable) {
		this.isRedemptionAvailable = isRedemptionAvailable;
	}

}
