package com.et.fundoospace.paymentgateway.instamojo;

/**
 * Answer of one Instamojo call, on the main thread: the body of a successful reply, or the body of
 * an error reply (null when the gateway could not be reached).
 */
public interface HttpResponseCallback {

	void onHttpResponse(String response);

	void onHttpError(String response);
}
