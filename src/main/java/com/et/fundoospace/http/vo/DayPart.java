/*
 * Holds a named time slot with a start and end time as strings, a prime-time flag, and a start and
 * end date. Only the id and the two dates have setters, so the other fields stay at their defaults
 * unless written from outside the class.
 */
package com.et.fundoospace.http.vo;

import java.util.Date;

public class DayPart {

	private long id;
	/**
	 * Kept as text; the class neither parses nor checks its format.
	 */
	private String startTime;
	private String endTime;
	private String name;
	private boolean isPrimeTime;
	private Date startDate;
	private Date endDate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getName() {
		return name;
	}

	public boolean getIsPrimeTime() {
		return isPrimeTime;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
