/*
 * Holds a channel's table-booking settings, namely booking-hour mode flags and From/To windows,
 * table count and per-table capacity, timing limits, a deletion flag, the owning channel id and a
 * list of AppointVO entries, and moves them through Android Parcel. Objects come from the empty
 * constructor plus setters, from the all-fields constructor, or from CREATOR, which calls the
 * protected Parcel constructor. writeToParcel and that constructor walk the fields in the same
 * order, ending with the typed list, so any new field must be placed identically in both.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChannelTableBookingJSON implements Parcelable {
    /**
     * Stored boxed but exposed by getId and setId as primitive long; getId unboxes it, so calling
     * getId while id is still null, as after the empty constructor, throws NullPointerException.
     */
    private Long id;

    /*Booking hours details for each day*/
    private Boolean bookingHourFullTime;
    /**
     * Two Boolean mode switches for booking hours, which may also be null; this class does not
     * keep them mutually exclusive.
     */
    private Boolean bookingHourPartialTime;
    private String bookingHourOpeningFrom;
    private String bookingHourOpeningTo;
    private String bookingHourMorningFrom;
    private String bookingHourMorningTo;
    private String bookingHourEveningFrom;
    private String bookingHourEveningTo;

    /**
     * These five limits are primitive ints, so an unset value reads as 0 rather than null and
     * always survives parcelling as a number.
     */
    private int numberOfTables;
    private int avgTimePerCustomerMin;
    private int numberOfCustomerPerTable;
    private int bookTableBeforeMin;
    private int advanceBookingDayLimit;

    private Boolean isDeleted;
    private Long channelId;
    /**
     * Each element must be Parcelable through AppointVO.CREATOR, which the Parcel constructor uses
     * to rebuild the list.
     */
    private ArrayList<AppointVO> bookingDetails;

    /**
     * Leaves object fields null and the int limits at 0; getId and getChannelId throw until setId
     * and setChannelId have been called.
     */
    public ChannelTableBookingJSON() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Named like a boolean test but returns a Boolean that may be null, so using it directly in a
     * condition unboxes it and throws NullPointerException when unset.
     */
    public Boolean isBookingHourFullTime() {
        return bookingHourFullTime;
    }

    public void setBookingHourFullTime(Boolean bookingHourFullTime) {
        this.bookingHourFullTime = bookingHourFullTime;
    }

    public Boolean isBookingHourPartialTime() {
        return bookingHourPartialTime;
    }

    public void setBookingHourPartialTime(Boolean bookingHourPartialTime) {
        this.bookingHourPartialTime = bookingHourPartialTime;
    }

    public String getBookingHourOpeningFrom() {
        return bookingHourOpeningFrom;
    }

    public void setBookingHourOpeningFrom(String bookingHourOpeningFrom) {
        this.bookingHourOpeningFrom = bookingHourOpeningFrom;
    }

    public String getBookingHourOpeningTo() {
        return bookingHourOpeningTo;
    }

    public void setBookingHourOpeningTo(String bookingHourOpeningTo) {
        this.bookingHourOpeningTo = bookingHourOpeningTo;
    }

    public String getBookingHourMorningFrom() {
        return bookingHourMorningFrom;
    }

    public void setBookingHourMorningFrom(String bookingHourMorningFrom) {
        this.bookingHourMorningFrom = bookingHourMorningFrom;
    }

    public String getBookingHourMorningTo() {
        return bookingHourMorningTo;
    }

    public void setBookingHourMorningTo(String bookingHourMorningTo) {
        this.bookingHourMorningTo = bookingHourMorningTo;
    }

    public String getBookingHourEveningFrom() {
        return bookingHourEveningFrom;
    }

    public void setBookingHourEveningFrom(String bookingHourEveningFrom) {
        this.bookingHourEveningFrom = bookingHourEveningFrom;
    }

    public String getBookingHourEveningTo() {
        return bookingHourEveningTo;
    }

    public void setBookingHourEveningTo(String bookingHourEveningTo) {
        this.bookingHourEveningTo = bookingHourEveningTo;
    }

    public int getNumberOfTables() {
        return numberOfTables;
    }

    public void setNumberOfTables(int numberOfTables) {
        this.numberOfTables = numberOfTables;
    }

    public int getAvgTimePerCustomerMin() {
        return avgTimePerCustomerMin;
    }

    public void setAvgTimePerCustomerMin(int avgTimePerCustomerMin) {
        this.avgTimePerCustomerMin = avgTimePerCustomerMin;
    }

    public int getNumberOfCustomerPerTable() {
        return numberOfCustomerPerTable;
    }

    public void setNumberOfCustomerPerTable(int numberOfCustomerPerTable) {
        this.numberOfCustomerPerTable = numberOfCustomerPerTable;
    }

    public int getBookTableBeforeMin() {
        return bookTableBeforeMin;
    }

    public void setBookTableBeforeMin(int bookTableBeforeMin) {
        this.bookTableBeforeMin = bookTableBeforeMin;
    }

    public int getAdvanceBookingDayLimit() {
        return advanceBookingDayLimit;
    }

    public void setAdvanceBookingDayLimit(int advanceBookingDayLimit) {
        this.advanceBookingDayLimit = advanceBookingDayLimit;
    }

    /**
     * Returns the boxed flag, which stays null until setDeleted is called, so callers must
     * null-check before treating it as true or false.
     */
    public Boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * Unboxes channelId, so it throws NullPointerException while the field is still null.
     */
    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this object.
     */
    public ArrayList<AppointVO> getBookingDetails() {
        return bookingDetails;
    }

    public void setBookingDetails(ArrayList<AppointVO> bookingDetails) {
        this.bookingDetails = bookingDetails;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.bookingHourFullTime);
        dest.writeValue(this.bookingHourPartialTime);
        dest.writeString(this.bookingHourOpeningFrom);
        dest.writeString(this.bookingHourOpeningTo);
        dest.writeString(this.bookingHourMorningFrom);
        dest.writeString(this.bookingHourMorningTo);
        dest.writeString(this.bookingHourEveningFrom);
        dest.writeString(this.bookingHourEveningTo);
        // The int limits are autoboxed to Integer by writeValue; the constructor reads them back
        // and unboxes them with an (int) cast, which works because these slots can never hold
        // null.
        dest.writeValue(this.numberOfTables);
        dest.writeValue(this.avgTimePerCustomerMin);
        dest.writeValue(this.numberOfCustomerPerTable);
        dest.writeValue(this.bookTableBeforeMin);
        dest.writeValue(this.advanceBookingDayLimit);
        dest.writeValue(this.isDeleted);
        dest.writeValue(this.channelId);
        // writeTypedList marks a null list itself, so the reader always finds an entry
        dest.writeTypedList(bookingDetails);
    }

    /**
     * All-fields constructor: channelId arrives as a primitive long and is boxed into the Long
     * field, so it is never null by this route, while id may still be passed as null.
     */
    public ChannelTableBookingJSON(Long id, Boolean bookingHourFullTime, Boolean bookingHourPartialTime, String bookingHourOpeningFrom, String bookingHourOpeningTo, String bookingHourMorningFrom, String bookingHourMorningTo, String bookingHourEveningFrom, String bookingHourEveningTo, int numberOfTables, int avgTimePerCustomerMin, int numberOfCustomerPerTable, int bookTableBeforeMin, int advanceBookingDayLimit, Boolean isDeleted, long channelId, ArrayList<AppointVO> bookingDetails) {
        this.id = id;
        this.bookingHourFullTime = bookingHourFullTime;
        this.bookingHourPartialTime = bookingHourPartialTime;
        this.bookingHourOpeningFrom = bookingHourOpeningFrom;
        this.bookingHourOpeningTo = bookingHourOpeningTo;
        this.bookingHourMorningFrom = bookingHourMorningFrom;
        this.bookingHourMorningTo = bookingHourMorningTo;
        this.bookingHourEveningFrom = bookingHourEveningFrom;
        this.bookingHourEveningTo = bookingHourEveningTo;
        this.numberOfTables = numberOfTables;
        this.avgTimePerCustomerMin = avgTimePerCustomerMin;
        this.numberOfCustomerPerTable = numberOfCustomerPerTable;
        this.bookTableBeforeMin = bookTableBeforeMin;
        this.advanceBookingDayLimit = advanceBookingDayLimit;
        this.isDeleted = isDeleted;
        this.channelId = channelId;
        this.bookingDetails = bookingDetails;
    }

    /**
     * Must read in the same sequence writeToParcel wrote; for example, swapping the numberOfTables
     * and avgTimePerCustomerMin writes without swapping these reads would silently exchange the
     * two values.
     */
    protected ChannelTableBookingJSON(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.bookingHourFullTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.bookingHourPartialTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.bookingHourOpeningFrom = in.readString();
        this.bookingHourOpeningTo = in.readString();
        this.bookingHourMorningFrom = in.readString();
        this.bookingHourMorningTo = in.readString();
        this.bookingHourEveningFrom = in.readString();
        this.bookingHourEveningTo = in.readString();
        // The (int) cast on the Object from readValue casts to Integer and then unboxes; if a
        // shifted field order put a String or Boolean here, it would throw ClassCastException.
        this.numberOfTables = (int) in.readValue(Integer.class.getClassLoader());
        this.avgTimePerCustomerMin = (int) in.readValue(Integer.class.getClassLoader());
        this.numberOfCustomerPerTable = (int) in.readValue(Integer.class.getClassLoader());
        this.bookTableBeforeMin = (int) in.readValue(Integer.class.getClassLoader());
        this.advanceBookingDayLimit = (int) in.readValue(Integer.class.getClassLoader());
        this.isDeleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Read as Long and kept boxed in the field; only getChannelId unboxes it.
        this.channelId = (Long) in.readValue(Long.class.getClassLoader());
        // Must stay last because writeTypedList is the last write; the list is rebuilt element by
        // element through AppointVO.CREATOR.
        this.bookingDetails = in.createTypedArrayList(AppointVO.CREATOR);
    }

    /**
     * The platform finds this field by the exact name CREATOR, so it must remain public, static
     * and named this way; createFromParcel delegates to the protected constructor.
     */
    public static final Parcelable.Creator<ChannelTableBookingJSON> CREATOR = new Parcelable.Creator<ChannelTableBookingJSON>() {
        @Override
        public ChannelTableBookingJSON createFromParcel(Parcel source) {
            return new ChannelTableBookingJSON(source);
        }

        @Override
        public ChannelTableBookingJSON[] newArray(int size) {
            return new ChannelTableBookingJSON[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field except bookingDetails, so list contents never appear in the output;
        // int limits print as numbers and unset boxed fields print as null.
        return "ChannelTableBookingJSON{" +
                "id=" + id +
                ", bookingHourFullTime=" + bookingHourFullTime +
                ", bookingHourPartialTime=" + bookingHourPartialTime +
                ", bookingHourOpeningFrom='" + bookingHourOpeningFrom + '\'' +
                ", bookingHourOpeningTo='" + bookingHourOpeningTo + '\'' +
                ", bookingHourMorningFrom='" + bookingHourMorningFrom + '\'' +
                ", bookingHourMorningTo='" + bookingHourMorningTo + '\'' +
                ", bookingHourEveningFrom='" + bookingHourEveningFrom + '\'' +
                ", bookingHourEveningTo='" + bookingHourEveningTo + '\'' +
                ", numberOfTables=" + numberOfTables +
                ", avgTimePerCustomerMin=" + avgTimePerCustomerMin +
                ", numberOfCustomerPerTable=" + numberOfCustomerPerTable +
                ", bookTableBeforeMin=" + bookTableBeforeMin +
                ", advanceBookingDayLimit=" + advanceBookingDayLimit +
                ", isDeleted=" + isDeleted +
                ", channelId=" + channelId +
                '}';
    }
}
