/*
 * Holds a status string and an array of payment strings, both with getters only and no setters.
 */
package com.et.fundoospace.paymentgateway.instamojo.entity;

public class PaymentTransactionResponse {

	private String status;
	private String[] payments;

	public String getStatus() {
		return status;
	}

	public String[] getPayments() {
		return payments;
	}
}
