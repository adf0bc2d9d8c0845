/*
 * No-argument signal that an appointment has been submitted.
 */
package com.et.fundoospace.listeners;

public interface OnAppointmentSubmittedListener {
    void onAppointmentSubmitted();
}
