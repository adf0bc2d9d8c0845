/*
 * Holds one stored booking as read-only values, with a getter for every field and only the default
 * constructor, so nothing in the class sets its fields. They match the constructor arguments of
 * DisplayAppointmentJSON except hh and mm, which that class adds.
 */
package com.et.fundoospace.entity;

/**
 * A table booking as listed for the merchant: the AppointmentJSON fields plus id, createdDate and
 * tokanNumber. appointmentDate is epoch milliseconds as a decimal string.
 */
public class TableBookingJSON {
    private long id;
    private String bookingName;
    private String mobileNumber;
    private String mainMobileNumber;
    private String address;
    private String age;
    private String gender;
    private String referenceNumber;
    private String referedBy;
    /**
     * createdDate is a long, while appointmentDate below is a String of digits, so the two need
     * different handling when compared or formatted.
     */
    private long createdDate;
    private String comments;
    private String tokanNumber;
    private int noOfPeople;
    private String appointmentDate;

    public long getId() {
        return id;
    }

    public String getBookingName() {
        return bookingName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getMainMobileNumber() {
        return mainMobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getReferedBy() {
        return referedBy;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getComments() {
        return comments;
    }

    public String getTokanNumber() {
        return tokanNumber;
    }

    public int getNoOfPeople() {
        return noOfPeople;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }
}
