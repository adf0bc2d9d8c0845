// Stand-in for Google Play services' places API (com.google.android.gms.location.places, not
// served): a place picked in the place picker; here only its address, as the user typed it.
package com.google.android.gms.location.places;

public interface Place {

	CharSequence getAddress();
}
