/*
 * Carries one int status code, with a getter and no setter.
 */
package com.et.fundoospace.entity;

public class AppointmentStatusJSON {
    private int appointmentStatus;

    public int getAppointmentStatus() {
        return appointmentStatus;
    }
}
