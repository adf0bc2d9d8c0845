/*
 * Carries a booking id and a long booking time with the same int-then-long Parcel layout as
 * AppointVO. It is still a separate type, and each CREATOR builds only its own class.
 * ChannelAppointmentDetailJSON rebuilds its booking list through this CREATOR.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BookingDetail implements Parcelable {
    private int bookingId;
    private long bookingTime;

    public BookingDetail(int bookingId, long bookingTime) {
        this.bookingId = bookingId;
        this.bookingTime = bookingTime;
    }

    public int getBookingId() {
        return bookingId;
    }

    public void setBookingId(int bookingId) {
        this.bookingId = bookingId;
    }

    public long getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(long bookingTime) {
        this.bookingTime = bookingTime;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror writeToParcel exactly: the int first, then the long. Any field added to one side
     * has to be added to the other at the same position.
     */
    protected BookingDetail(Parcel in) {
        bookingId = in.readInt();
        bookingTime = in.readLong();
    }
    @Override
    public String toString() {
        return "BookingDetail{" +
                "bookingId=" + bookingId +
                ", bookingTime=" + bookingTime +
                '}';
    }

    /**
     * Passed to createTypedArrayList by ChannelAppointmentDetailJSON, so it must stay a public
     * static field named CREATOR.
     */
    public static final Creator<BookingDetail> CREATOR = new Creator<BookingDetail>() {
        @Override
        public BookingDetail createFromParcel(Parcel in) {
            return new BookingDetail(in);
        }

        @Override
        public BookingDetail[] newArray(int size) {
            return new BookingDetail[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(bookingId);
        parcel.writeLong(bookingTime);
    }

}
