/*
 * Builds one list row in a single constructor call that copies all sixteen arguments into private
 * fields without checks; no setters exist, so those fields stay as given. Only some fields have
 * getters, so id, address, age, gender, referenceNumber, referedBy, createdDate and tokanNumber
 * are stored but not read back here. The two public counters are the only state that can change
 * after construction.
 */
package com.et.fundoospace.entity;

/**
 * One row of the table-booking list: a TableBookingJSON with its 24-hour hh/mm, and the public
 * counters the list uses to group bookings of one person at one time.
 */
public class DisplayAppointmentJSON {
    private long id;
    private String bookingName;
    private String mobileNumber;
    private String mainMobileNumber;
    private String address;
    /**
     * hh and mm arrive as separate ints, and the constructor does not range-check either.
     */
    private int hh;
    private int mm;
    private String age;
    private String gender;
    private String referenceNumber;
    private String referedBy;
    private long createdDate;
    private String comments;
    private String tokanNumber;
    private int noOfPeople;
    private String appointmentDate;

    /**
     * Public and untouched by the constructor, so it starts at 0 for every new row and changes
     * only when code outside writes it.
     */
    public int tableCount;
    /**
     * Separate from the private noOfPeople above: this public total also starts at 0 and is not
     * derived from that field.
     */
    public int noOfPeoples;

    public DisplayAppointmentJSON(long id, String bookingName, String mobileNumber, String mainMobileNumber,
                                  String address, int hh, int mm, String age, String gender,
                                  String referenceNumber, String referedBy, long createdDate, String comments,
                                  String tokanNumber, int noOfPeople, String appointmentDate) {
        this.id = id;
        this.bookingName = bookingName;
        this.mobileNumber = mobileNumber;
        this.mainMobileNumber = mainMobileNumber;
        this.address = address;
        this.hh = hh;
        this.mm = mm;
        this.age = age;
        this.gender = gender;
        this.referenceNumber = referenceNumber;
        this.referedBy = referedBy;
        this.createdDate = createdDate;
        this.comments = comments;
        this.tokanNumber = tokanNumber;
        this.noOfPeople = noOfPeople;
        this.appointmentDate = appointmentDate;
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

    public int getHh() {
        return hh;
    }

    public int getMm() {
        return mm;
    }

    public String getComments() {
        return comments;
    }

    public int getNoOfPeople() {
        return noOfPeople;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }
}
