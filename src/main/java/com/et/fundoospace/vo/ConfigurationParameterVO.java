/*
 * Value object carrying an id and an int count named twitterAdvtPerDay, with getters, setters and
 * a toString that prints both.
 */
package com.et.fundoospace.vo;

public class ConfigurationParameterVO {
	
	
	private long id;
	
	private int twitterAdvtPerDay;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getTwitterAdvtPerDay() {
		return twitterAdvtPerDay;
	}

	public void setTwitterAdvtPerDay(int twitterAdvtPerDay) {
		this.twitterAdvtPerDay = twitterAdvtPerDay;
	}

	@Override
	public String toString() {
		return "ConfigurationParameterVO [id=" + id + ", twitterAdvtPerDay="
				+ twitterAdvtPerDay + "]";
	}

	

}
