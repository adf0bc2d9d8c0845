package com.et.fundoospace.http.vo;

public class WidText {

	private int startTime;

	public int getStartTime() {
		return startTime;
	}
}
