// Stand-in for Google Play services (com.google.android.gms.common.api, not served): the result of
// a Play services call. The stand-in calls answer at once, so the result is always ready.
package com.google.android.gms.common.api;

public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/** Hands the ready result to callback at once, on the caller's thread. */
	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
