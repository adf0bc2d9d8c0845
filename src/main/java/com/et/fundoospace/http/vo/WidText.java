/*
 * Holds a start time as an int and a text, both with getters only.
 */
package com.et.fundoospace.http.vo;

public class WidText {

	private int startTime;
	private String text;

	public int getStartTime() {
		return startTime;
	}

	public String getText() {
		return text;
	}
}
