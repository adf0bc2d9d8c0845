/*
 * No-argument signal that an appointment booking has been requested.
 */
package com.et.fundoospace.listeners;

public interface AppointmentBookingRequestedListener {
    void onAppointmentRequested();
}
