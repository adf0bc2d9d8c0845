// Stand-in for Google Play services (com.google.android.gms.common, not served): why a
// GoogleApiClient failed to connect. The stand-in client always connects, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {

	private ConnectionResult() {
	}
}
