/*
 * Holds a server reply as an integer response code plus an optional data string, and defines the
 * named code values that responseCode can be compared with.
 */
package com.et.fundoospace.http.vo;

public class ResponseServer
{

	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int NO_RECORD=2;
	public static final int ALREADY_REGISTERED=3;
	public static final int PERMISSION_DENIED=4;
	public static final int DELETE_BY_USER=5;
	public static final int INVALID_NUMBER = 6;
	public static final int DEVICE_DEACTIVATE=100;
	public static final int INSUFFICIENT_CREDIT_POINTS=8;
	public static final int VALIDITY_EXPIRED = 23;
	public static final int SLOT_ALREADY_PROCESSED=72;
	public static final int SLOT_ALREADY_FULL=71;
	public static final int INVALID_ACCESS_CODE=11;
	public static final int INSUFFICIENT_TABLE = 12;
	

	/**
	 * Zero until set, which equals SUCCESS.
	 */
	private int responseCode;
	private String data;

	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	/**
	 * Builds the text from responseCode alone, so a reply with code 4 prints as responseCode= 4.
	 */
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append("responseCode= " + responseCode);
		return result.toString();
	}

}
