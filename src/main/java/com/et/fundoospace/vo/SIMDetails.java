/*
 * Holds one SIM's number, status, line number, subscriber id, country and operator as strings.
 * Equality and hashing depend on the number alone.
 */
package com.et.fundoospace.vo;

public class SIMDetails {
	private String number;
	private String status;
	private String lineNumber;
	private String subscriberId;
	private String countryISO;
	private String mobileOperator;
	
	public SIMDetails(String number, String status, String lineNumber, String subscriberId, String countryISO, String mobileOperator)
	{
		this.number = number;
		this.status = status;
		this.lineNumber = lineNumber;
		this.subscriberId = subscriberId;
		this.countryISO = countryISO;
		this.mobileOperator = mobileOperator;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getLineNumber() {
		return lineNumber;
	}
	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}
	public String getSubscriberId() {
		return subscriberId;
	}
	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
	public String getCountryISO() {
		return countryISO;
	}
	public void setCountryISO(String countryISO) {
		this.countryISO = countryISO;
	}
	public String getMobileOperator() {
		return mobileOperator;
	}
	public void setMobileOperator(String mobileOperator) {
		this.mobileOperator = mobileOperator;
	}
	@Override
	public boolean equals(Object o)
	{		
		boolean equal = false;		
		if(o instanceof SIMDetails)
		{
			SIMDetails info = (SIMDetails)o;
			String infoNumber = info.getNumber();
			if(infoNumber!=null)
			{
				equal =  infoNumber.equals(number);
			}
		}
		return equal;
	}
	@Override
	public int hashCode()
	{
		// Uses the number alone, matching equals, so hash sets and maps keep one entry per number.
		// A null number hashes to 0.
		return number == null ? 0 : number.hashCode();
	}
	@Override
	public String toString()
	{
		// Starts with two newlines and puts each field on its own labelled line, so entries
		// printed in sequence stay separated.
		String s = "\n\nSIM:"+number;
		String s1 = "\nstatus:"+status;
		String s2 = "\nline:"+lineNumber;
		String s3 = "\nsubscriber id:"+subscriberId;
		String s4 = "\ncountry:"+countryISO;
		String s5 = "\nmobile :"+mobileOperator;
		return s+s1+s2+s3+s4+s5;
	}
	
	
}
