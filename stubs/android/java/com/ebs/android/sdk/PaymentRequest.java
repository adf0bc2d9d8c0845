// Stand-in for the EBS payment SDK (com.ebs.android.sdk, not served): the payment about to be made.
package com.ebs.android.sdk;

public class PaymentRequest {

	private static PaymentRequest instance;

	private double transactionAmount;
	private String referenceNo;

	public static synchronized PaymentRequest getInstance() {
		if (instance == null) {
			instance = new PaymentRequest();
		}
		return instance;
	}

	public void setTransactionAmount(double transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public double getTransactionAmount() {
		return transactionAmount;
	}

	public void setReferenceNo(String referenceNo) {
		this.referenceNo = referenceNo;
	}

	public String getReferenceNo() {
		return referenceNo;
	}
}
