/*
 * Holds one calendar day, kept as separate day, month and year numbers, together with the day
 * parts scheduled on it. The class only stores and returns these values.
 */
package com.et.fundoospace.http.vo;

public class AdvScheduleVO {

	private int day;
	private int month;
	private int year;
	/**
	 * The array is stored and returned by reference, so changes a caller makes to it show through
	 * here.
	 */
	private AdvDaypartVO[] daypartVo;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public AdvDaypartVO[] getDaypartVo() {
		return daypartVo;
	}

	public void setDaypartVo(AdvDaypartVO[] daypartVo) {
		this.daypartVo = daypartVo;
	}
}
