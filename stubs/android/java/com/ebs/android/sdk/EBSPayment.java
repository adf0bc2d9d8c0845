// Stand-in for the EBS payment SDK (com.ebs.android.sdk, not served). A billing stand-in: it never
// takes money. init() returns at once to the host activity, as the SDK does when a payment ends,
// with the "payment_id" extra holding a cancelled payment (a non-zero response code).
package com.ebs.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import java.util.Locale;

public class EBSPayment {

	/** The response code of a payment the buyer did not complete. */
	public static final int RESPONSE_CANCELLED = 1;

	private static EBSPayment instance;

	public static synchronized EBSPayment getInstance() {
		if (instance == null) {
			instance = new EBSPayment();
		}
		return instance;
	}

	/** Starts the payment of PaymentRequest for account accountId; hostName is the activity to return to. */
	public void init(Activity activity, int accountId, String secretKey, Config.Mode mode,
			Config.Encryption encryption, String hostName) {
		PaymentRequest request = PaymentRequest.getInstance();
		JsonObject response = new JsonObject();
		response.addProperty("responseCode", RESPONSE_CANCELLED);
		response.addProperty("responseMessage", "Transaction cancelled");
		response.addProperty("merchantRefNo", request.getReferenceNo());
		response.addProperty("amount", String.format(Locale.US, "%.2f", request.getTransactionAmount()));
		response.addProperty("billingName", "");

		Intent intent = new Intent();
		intent.setClassName(activity, hostName);
		intent.putExtra("payment_id", response.toString());
		activity.startActivity(intent);
	}
}
