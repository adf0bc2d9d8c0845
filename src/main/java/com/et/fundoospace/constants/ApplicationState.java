/*
 * Integer codes for the app's registration and validation states, distinct values 0 through 8,
 * compared as plain ints.
 */
package com.et.fundoospace.constants;

public class ApplicationState {

	public static final int UNREGISTERED = 0;
	public static final int REGISTERED = 1;
	public static final int VALIDATED = 2;
	public static final int ACTIVE = 3;
	public static final int SIM_CHANGED = 4;
	public static final int VALIDITY_EXPIRED = 5;
	public static final int FIRST_RUN = 6;
	public static final int VALIDATION_INITIATED_VIA_SMS = 7;
	public static final int LIMBO_REGISTRATION = 8;
}
