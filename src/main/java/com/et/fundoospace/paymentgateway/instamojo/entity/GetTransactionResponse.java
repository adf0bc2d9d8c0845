/*
 * Holds a single status flag, readable through its getter only; it defaults to false.
 */
package com.et.fundoospace.paymentgateway.instamojo.entity;

public class GetTransactionResponse {

	private boolean status;

	public boolean getStatus() {
		return status;
	}
}
