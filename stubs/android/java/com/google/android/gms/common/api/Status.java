// Stand-in for Google Play services (com.google.android.gms.common.api, not served): the status
// code of a Play services answer, with the resolution a failed one may offer (the stand-in's
// answers offer none).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** Starts the resolution's screen for a result when there is one; the stand-in's statuses have none. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}
}
