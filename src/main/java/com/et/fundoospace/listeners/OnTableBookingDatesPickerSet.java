/*
 * Delivers a table booking's picked date and time as two separate Calendar objects.
 */
package com.et.fundoospace.listeners;

import java.util.Calendar;

public interface OnTableBookingDatesPickerSet {
    void onDateTimePickerSet(Calendar date, Calendar time);
}
