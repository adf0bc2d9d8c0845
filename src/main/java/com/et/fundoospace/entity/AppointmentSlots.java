package com.et.fundoospace.entity;

/**
 * One appointment time slot: a TableSlots under the name the appointment screens use. The booked
 * mark they read is the int isSlotBooked (0 free).
 */
public class AppointmentSlots extends TableSlots {

    public AppointmentSlots() {
    }

    public AppointmentSlots(int year, int month, int day, int hh, int mm, int am_pm) {
        super(year, month, day, hh, mm, am_pm);
    }

    public AppointmentSlots(int hh, int mm, int am_pm, int year, int month, int day, boolean isVisible, boolean selected, int hh1, int mm1, int am_pm1, boolean isBooked) {
        super(hh, mm, am_pm, year, month, day, isVisible, selected, hh1, mm1, am_pm1, isBooked);
    }
}
