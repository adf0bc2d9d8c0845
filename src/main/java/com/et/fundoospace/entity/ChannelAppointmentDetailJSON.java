/*
 * Holds a channel's hours and booking setup: an opening-hours group and an appointment-hours
 * group, each with flags plus from/to strings, then closed days, bookkeeping fields, booking type,
 * per-patient time and a list of BookingDetail entries. None of this is parsed or checked here;
 * the hour strings are stored exactly as given. The object moves between Android components as a
 * Parcel. writeToParcel emits all 26 fields in declaration order, and the protected Parcel
 * constructor, called via CREATOR, reads them back in the same order. The booking list is
 * parcelled through BookingDetail.CREATOR.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChannelAppointmentDetailJSON implements Parcelable {

    private Long id;
    /**
     * Boxed Booleans can be null as well as true or false. Callers unboxing them directly must
     * handle null, which the no-argument constructor leaves in place.
     */
    private Boolean openHourFullDay;
    private Boolean openHourFullTime;
    private String openHourOpeningFrom;
    private String openHourOpeningTo;

    private Boolean openHourPartialTime;
    private String openHourMorningFrom;
    private String openHourMorningTo;

    private String openHourEveningFrom;
    private String openHourEveningTo;

    /**
     * The appointment-hours group mirrors the opening-hours group above, but has no full-day flag.
     */
    private Boolean appointHourFullTime;
    private Boolean appointHourPartialTime;
    private String appointHourOpeningFrom;
    private String appointHourOpeningTo;

    private String appointHourMorningFrom;
    private String appointHourMorningTo;

    private String appointHourEveningFrom;
    private String appointHourEveningTo;

    /**
     * A single string; this class gives it no structure.
     */
    private String closedDays;

    private Boolean isDeleted;

    private Long createdDate;

    private Long channelId;

    private String comments;
    /**
     * Primitive int, so it defaults to 0 rather than null when the no-argument constructor is
     * used.
     */
    private int bookingType;
    private int timeForEachPatient;

    /**
     * Held by reference: getBookingDetails returns this same list, and setBookingDetails keeps the
     * caller's list without copying.
     */
    private ArrayList<BookingDetail> bookingDetails;

    public ArrayList<BookingDetail> getBookingDetails() {
        return bookingDetails;
    }

    public void setBookingDetails(ArrayList<BookingDetail> bookingDetails) {
        this.bookingDetails = bookingDetails;
    }

    public int getBookingType() {
        return bookingType;
    }

    public void setBookingType(int bookingType) {
        this.bookingType = bookingType;
    }

    public int getTimeForEachPatient() {
        return timeForEachPatient;
    }

    public void setTimeForEachPatient(int timeForEachPatient) {
        this.timeForEachPatient = timeForEachPatient;
    }

    /**
     * Every reference field starts null and both ints start at 0. writeToParcel still handles this
     * state, since writeValue and writeString accept null.
     */
    public ChannelAppointmentDetailJSON() {
    }

    /**
     * Arguments follow the field declaration order, with bookingType, timeForEachPatient and
     * bookingDetails last. Several adjacent parameters share a type, so the compiler cannot catch
     * a swapped pair.
     */
    public ChannelAppointmentDetailJSON(Long id, Boolean openHourFullDay, Boolean openHourFullTime, String openHourOpeningFrom, String openHourOpeningTo, Boolean openHourPartialTime, String openHourMorningFrom, String openHourMorningTo, String openHourEveningFrom, String openHourEveningTo, Boolean appointHourFullTime, Boolean appointHourPartialTime, String appointHourOpeningFrom, String appointHourOpeningTo, String appointHourMorningFrom, String appointHourMorningTo, String appointHourEveningFrom, String appointHourEveningTo, String closedDays, Boolean isDeleted, Long createdDate, Long channelId, String comments,int bookingType,int timeForEachPatient, ArrayList<BookingDetail> bookingDetails) {
        this.id = id;
        this.openHourFullDay = openHourFullDay;
        this.openHourFullTime = openHourFullTime;
        this.openHourOpeningFrom = openHourOpeningFrom;
        this.openHourOpeningTo = openHourOpeningTo;
        this.openHourPartialTime = openHourPartialTime;
        this.openHourMorningFrom = openHourMorningFrom;
        this.openHourMorningTo = openHourMorningTo;
        this.openHourEveningFrom = openHourEveningFrom;
        this.openHourEveningTo = openHourEveningTo;
        this.appointHourFullTime = appointHourFullTime;
        this.appointHourPartialTime = appointHourPartialTime;
        this.appointHourOpeningFrom = appointHourOpeningFrom;
        this.appointHourOpeningTo = appointHourOpeningTo;
        this.appointHourMorningFrom = appointHourMorningFrom;
        this.appointHourMorningTo = appointHourMorningTo;
        this.appointHourEveningFrom = appointHourEveningFrom;
        this.appointHourEveningTo = appointHourEveningTo;
        this.closedDays = closedDays;
        this.isDeleted = isDeleted;
        this.createdDate = createdDate;
        this.channelId = channelId;
        this.comments = comments;
        this.bookingType = bookingType;
        this.timeForEachPatient = timeForEachPatient;
        this.bookingDetails = bookingDetails;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getOpenHourFullDay() {
        return openHourFullDay;
    }

    public void setOpenHourFullDay(Boolean openHourFullDay) {
        this.openHourFullDay = openHourFullDay;
    }

    public Boolean getOpenHourFullTime() {
        return openHourFullTime;
    }

    public void setOpenHourFullTime(Boolean openHourFullTime) {
        this.openHourFullTime = openHourFullTime;
    }

    public String getOpenHourOpeningFrom() {
        return openHourOpeningFrom;
    }

    public void setOpenHourOpeningFrom(String openHourOpeningFrom) {
        this.openHourOpeningFrom = openHourOpeningFrom;
    }

    public String getOpenHourOpeningTo() {
        return openHourOpeningTo;
    }

    public void setOpenHourOpeningTo(String openHourOpeningTo) {
        this.openHourOpeningTo = openHourOpeningTo;
    }

    public Boolean getOpenHourPartialTime() {
        return openHourPartialTime;
    }

    public void setOpenHourPartialTime(Boolean openHourPartialTime) {
        this.openHourPartialTime = openHourPartialTime;
    }

    public String getOpenHourMorningFrom() {
        return openHourMorningFrom;
    }

    public void setOpenHourMorningFrom(String openHourMorningFrom) {
        this.openHourMorningFrom = openHourMorningFrom;
    }

    public String getOpenHourMorningTo() {
        return openHourMorningTo;
    }

    public void setOpenHourMorningTo(String openHourMorningTo) {
        this.openHourMorningTo = openHourMorningTo;
    }

    public String getOpenHourEveningFrom() {
        return openHourEveningFrom;
    }

    public void setOpenHourEveningFrom(String openHourEveningFrom) {
        this.openHourEveningFrom = openHourEveningFrom;
    }

    public String getOpenHourEveningTo() {
        return openHourEveningTo;
    }

    public void setOpenHourEveningTo(String openHourEveningTo) {
        this.openHourEveningTo = openHourEveningTo;
    }

    public Boolean getAppointHourFullTime() {
        return appointHourFullTime;
    }

    public void setAppointHourFullTime(Boolean appointHourFullTime) {
        this.appointHourFullTime = appointHourFullTime;
    }

    public Boolean getAppointHourPartialTime() {
        return appointHourPartialTime;
    }

    public void setAppointHourPartialTime(Boolean appointHourPartialTime) {
        this.appointHourPartialTime = appointHourPartialTime;
    }

    public String getAppointHourOpeningFrom() {
        return appointHourOpeningFrom;
    }

    public void setAppointHourOpeningFrom(String appointHourOpeningFrom) {
        this.appointHourOpeningFrom = appointHourOpeningFrom;
    }

    public String getAppointHourOpeningTo() {
        return appointHourOpeningTo;
    }

    public void setAppointHourOpeningTo(String appointHourOpeningTo) {
        this.appointHourOpeningTo = appointHourOpeningTo;
    }

    public String getAppointHourMorningFrom() {
        return appointHourMorningFrom;
    }

    public void setAppointHourMorningFrom(String appointHourMorningFrom) {
        this.appointHourMorningFrom = appointHourMorningFrom;
    }

    public String getAppointHourMorningTo() {
        return appointHourMorningTo;
    }

    public void setAppointHourMorningTo(String appointHourMorningTo) {
        this.appointHourMorningTo = appointHourMorningTo;
    }

    public String getAppointHourEveningFrom() {
        return appointHourEveningFrom;
    }

    public void setAppointHourEveningFrom(String appointHourEveningFrom) {
        this.appointHourEveningFrom = appointHourEveningFrom;
    }

    public String getAppointHourEveningTo() {
        return appointHourEveningTo;
    }

    public void setAppointHourEveningTo(String appointHourEveningTo) {
        this.appointHourEveningTo = appointHourEveningTo;
    }

    public String getClosedDays() {
        return closedDays;
    }

    public void setClosedDays(String closedDays) {
        this.closedDays = closedDays;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Reports only the appointment-hour fields, comments, bookingType and timeForEachPatient. The
     * opening-hour fields, id, channelId, closedDays, the dates and the booking list are left out
     * of the text.
     */
    @Override
    public String toString() {
        return "ChannelAppointmentDetailJSON{" +
                "appointHourFullTime=" + appointHourFullTime +
                ", appointHourPartialTime=" + appointHourPartialTime +
                ", appointHourOpeningFrom='" + appointHourOpeningFrom + '\'' +
                ", appointHourOpeningTo='" + appointHourOpeningTo + '\'' +
                ", appointHourMorningFrom='" + appointHourMorningFrom + '\'' +
                ", appointHourMorningTo='" + appointHourMorningTo + '\'' +
                ", appointHourEveningFrom='" + appointHourEveningFrom + '\'' +
                ", appointHourEveningTo='" + appointHourEveningTo + '\'' +

                ", comments='" + comments + '\'' +
                ", booking type = '" + bookingType +
                ", timeforPatient = '" + timeForEachPatient +
                '}';
    }

    /**
     * Zero means nothing in this object needs special Parcel handling such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format and must match the Parcel constructor line for line.
     * Boxed types go through writeValue so null survives the round trip, and strings go through
     * writeString, which also allows null. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, which lets readValue return the matching boxed
        // object or null.
        dest.writeValue(this.id);
        dest.writeValue(this.openHourFullDay);
        dest.writeValue(this.openHourFullTime);
        dest.writeString(this.openHourOpeningFrom);
        dest.writeString(this.openHourOpeningTo);
        dest.writeValue(this.openHourPartialTime);
        dest.writeString(this.openHourMorningFrom);
        dest.writeString(this.openHourMorningTo);
        dest.writeString(this.openHourEveningFrom);
        dest.writeString(this.openHourEveningTo);
        dest.writeValue(this.appointHourFullTime);
        dest.writeValue(this.appointHourPartialTime);
        dest.writeString(this.appointHourOpeningFrom);
        dest.writeString(this.appointHourOpeningTo);
        dest.writeString(this.appointHourMorningFrom);
        dest.writeString(this.appointHourMorningTo);
        dest.writeString(this.appointHourEveningFrom);
        dest.writeString(this.appointHourEveningTo);
        dest.writeString(this.closedDays);
        dest.writeValue(this.isDeleted);
        dest.writeValue(this.createdDate);
        dest.writeValue(this.channelId);
        dest.writeString(this.comments);
        // The int is boxed to Integer on the way in. Since it comes from a primitive it is never
        // null, so the unboxing cast in the constructor cannot hit null for data written here.
        dest.writeValue(this.bookingType);
        dest.writeValue(this.timeForEachPatient);
        // always written so the reading constructor stays aligned; a null list is stored as -1
        dest.writeTypedList(bookingDetails);
    }

    /**
     * Reads the 26 fields in the exact order writeToParcel wrote them. Inserting, dropping or
     * reordering a field on only one side shifts every later read. For example, skipping
     * closedDays would make isDeleted read that string's slot.
     */
    protected ChannelAppointmentDetailJSON(Parcel in) {
        // readValue returns Object, so each boxed field is cast back to its declared type. A
        // written null comes back as null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.openHourFullDay = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.openHourFullTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.openHourOpeningFrom = in.readString();
        this.openHourOpeningTo = in.readString();
        this.openHourPartialTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.openHourMorningFrom = in.readString();
        this.openHourMorningTo = in.readString();
        this.openHourEveningFrom = in.readString();
        this.openHourEveningTo = in.readString();
        this.appointHourFullTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.appointHourPartialTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.appointHourOpeningFrom = in.readString();
        this.appointHourOpeningTo = in.readString();
        this.appointHourMorningFrom = in.readString();
        this.appointHourMorningTo = in.readString();
        this.appointHourEveningFrom = in.readString();
        this.appointHourEveningTo = in.readString();
        this.closedDays = in.readString();
        this.isDeleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.createdDate = (Long) in.readValue(Long.class.getClassLoader());
        this.channelId = (Long) in.readValue(Long.class.getClassLoader());
        this.comments = in.readString();
        // The Integer cast is then unboxed into the int field.
        this.bookingType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.timeForEachPatient = (Integer) in.readValue(Integer.class.getClassLoader());
        // Uses BookingDetail.CREATOR to rebuild each entry. A list written as null is read back as
        // null.
        this.bookingDetails = in.createTypedArrayList(BookingDetail.CREATOR);
    }

    /**
     * Android looks this up by the exact name CREATOR to rebuild instances, and newArray supplies
     * typed arrays for array parcelling.
     */
    public static final Parcelable.Creator<ChannelAppointmentDetailJSON> CREATOR = new Parcelable.Creator<ChannelAppointmentDetailJSON>() {
        @Override
        public ChannelAppointmentDetailJSON createFromParcel(Parcel source) {
            return new ChannelAppointmentDetailJSON(source);
        }

        @Override
        public ChannelAppointmentDetailJSON[] newArray(int size) {
            return new ChannelAppointmentDetailJSON[size];
        }
    };
}
