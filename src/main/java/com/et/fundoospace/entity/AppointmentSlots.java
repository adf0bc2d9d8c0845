package com.et.fundoospace.entity;

/**
 * One appointment time slot, the twin of TableSlots: hh/mm/am_pm is the start, hh1/mm1/am_pm1 the
 * end of an hour slot. The booked mark callers read is the int isSlotBooked (0 free).
 */
public class AppointmentSlots {

    private int hh;
    private int mm;
    private int am_pm;
    private int year;
    private int month;
    private int day;
    private boolean isVisible;
    private boolean selected;
    private boolean isBooked;
    private int hh1;
    private int mm1;
    private int am_pm1;
    public int isSlotBooked = 0;

    public AppointmentSlots() {
    }

    public AppointmentSlots(int year, int month, int day, int hh, int mm, int am_pm) {
        this.hh = hh;
        this.mm = mm;
        this.am_pm = am_pm;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public AppointmentSlots(int hh, int mm, int am_pm, int year, int month, int day, boolean isVisible, boolean selected, int hh1, int mm1, int am_pm1, boolean isBooked) {
        this.hh = hh;
        this.mm = mm;
        this.am_pm = am_pm;
        this.hh1 = hh1;
        this.mm1 = mm1;
        this.am_pm1 = am_pm1;
        this.year = year;
        this.month = month;
        this.day = day;
        this.isVisible = isVisible;
        this.selected = selected;
        this.isBooked = isBooked;
    }

    public int getHh() {
        return hh;
    }

    public void setHh(int hh) {
        this.hh = hh;
    }

    public int getMm() {
        return mm;
    }

    public void setMm(int mm) {
        this.mm = mm;
    }

    public int getAm_pm() {
        return am_pm;
    }

    public void setAm_pm(int am_pm) {
        this.am_pm = am_pm;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getHh1() {
        return hh1;
    }

    public void setHh1(int hh1) {
        this.hh1 = hh1;
    }

    public int getMm1() {
        return mm1;
    }

    public void setMm1(int mm1) {
        this.mm1 = mm1;
    }

    public int getAm_pm1() {
        return am_pm1;
    }

    public void setAm_pm1(int am_pm1) {
        this.am_pm1 = am_pm1;
    }
}
