// Stand-in for Google Play services (com.google.android.gms.common, not served): thrown when
// Play services need an update. The stand-ins need no Play services, so nothing throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
