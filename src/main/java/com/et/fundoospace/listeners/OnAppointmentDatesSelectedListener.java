/*
 * Delivers an appointment's start and end times as long values rather than Calendars.
 */
package com.et.fundoospace.listeners;

public interface OnAppointmentDatesSelectedListener {
    void onAppointmentDatesSelected(long startAppointmentTime, long endAppointmentTime);
}
