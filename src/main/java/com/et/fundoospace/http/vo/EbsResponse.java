/*
 * Holds a response code, billing name and amount. With getters only, the class itself never sets
 * these values.
 */
package com.et.fundoospace.http.vo;

public class EbsResponse {

	private int responseCode;
	private String billingName;
	private String amount;

	public int getResponseCode() {
		return responseCode;
	}

	public String getBillingName() {
		return billingName;
	}

	public String getAmount() {
		return amount;
	}
}
