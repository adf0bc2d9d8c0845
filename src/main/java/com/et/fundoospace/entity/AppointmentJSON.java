/*
 * Holds the fields of a new appointment or table booking as the booking form fills them in through
 * its setters; the class keeps no logic and checks nothing. Some fields, address, comments and
 * noOfPeople, can be written but not read back through any method here, while the rest have both a
 * getter and a setter. Every field but noOfPeople is a String, age included, so no number format
 * is enforced. The no-argument constructor leaves all strings null and noOfPeople 0 until the
 * setters run.
 */
package com.et.fundoospace.entity;

/**
 * An appointment or table booking. appointmentDate is the time in epoch milliseconds as a decimal
 * string; mainMobileNumber is the booker's number and mobileNumber the alternate one.
 */
public class AppointmentJSON {
    private String bookingName;
    private String address;
    private String comments;
    /**
     * Kept as text rather than a long, so a caller that compares or sorts by it must parse it
     * first, and a null or non-numeric value will not parse.
     */
    private String appointmentDate;
    private String mainMobileNumber;
    private String mobileNumber;
    private String age;
    private String gender;
    private String referenceNumber;
    private String referedBy;
    /**
     * An int, so a count that is never set stays 0 rather than null.
     */
    private int noOfPeople;

    public AppointmentJSON() {
    }

    public String getBookingName() {
        return bookingName;
    }

    public void setBookingName(String bookingName) {
        this.bookingName = bookingName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getMainMobileNumber() {
        return mainMobileNumber;
    }

    public void setMainMobileNumber(String mainMobileNumber) {
        this.mainMobileNumber = mainMobileNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getReferedBy() {
        return referedBy;
    }

    public void setReferedBy(String referedBy) {
        this.referedBy = referedBy;
    }

    public void setNoOfPeople(int noOfPeople) {
        this.noOfPeople = noOfPeople;
    }
}
