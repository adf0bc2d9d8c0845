/*
 * Delivers an appointment's chosen start and end times as Calendar objects.
 */
package com.et.fundoospace.listeners;

import java.util.Calendar;

public interface OnAppointmentDatesPickerSet {
    void onDateTimePickerSet(Calendar startAppointmentTime, Calendar endAppointmentTime);
}
