/*
 * Holds two strings, id and longurl, each read through a getter.
 */
package com.et.fundoospace.vo;

public class PaymentReqResponse {

	private String id;
	private String longurl;

	public String getId() {
		return id;
	}

	public String getLongurl() {
		return longurl;
	}
}
