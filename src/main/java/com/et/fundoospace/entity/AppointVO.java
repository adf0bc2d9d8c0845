/*
 * Holds one booking as an integer id and a long time value, and lets Android pass it between
 * components as a Parcel. writeToParcel writes the int and then the long. The protected Parcel
 * constructor, which CREATOR calls, reads them back in that same order.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointVO implements Parcelable {
    private int bookingId;
    private long bookingTime;

    /**
     * Both fields are primitives, so an instance never holds null and needs no null markers in the
     * Parcel.
     */
    public AppointVO(int bookingId, long bookingTime) {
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
     * Reads the int and then the long, in the order writeToParcel writes them. Reordering either
     * side would misread the bytes.
     */
    protected AppointVO(Parcel in) {
        bookingId = in.readInt();
        bookingTime = in.readLong();
    }
    @Override
    public String toString() {
        return "AppointVO{" +
                "bookingId=" + bookingId +
                ", bookingTime=" + bookingTime +
                '}';
    }

    public static final Creator<AppointVO> CREATOR = new Creator<AppointVO>() {
        @Override
        public AppointVO createFromParcel(Parcel in) {
            return new AppointVO(in);
        }

        @Override
        public AppointVO[] newArray(int size) {
            return new AppointVO[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(bookingId);
        parcel.writeLong(bookingTime);
    }

}
