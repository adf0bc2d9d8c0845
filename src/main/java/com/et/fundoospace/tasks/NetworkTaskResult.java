package com.et.fundoospace.tasks;

import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.http.vo.ResponseServer;
import com.et.fundoospace.listeners.WebServiceListener;

/**
 * Hands a server reply to a listener: code 0 (and 3, after noting it) to onResult, any other code
 * to onError, no reply to onError with NO_RESPONSE.
 */
class NetworkTaskResult {

	static final int NO_RESPONSE = -1;

	static void deliver(ResponseServer response, WebServiceListener listener) {
		if (listener == null) {
			return;
		}
		if (response == null) {
			listener.onError(NO_RESPONSE, "No response from server.");
		} else if (response.getResponseCode() == ResponseServer.SUCCESS) {
			listener.onResult(response.getData());
		} else if (response.getResponseCode() == ResponseServer.ALREADY_REGISTERED) {
			Constants.ALREADY_REGISTERED = true;
			listener.onResult(response.getData());
		} else {
			listener.onError(response.getResponseCode(), response.getData());
		}
	}
}
