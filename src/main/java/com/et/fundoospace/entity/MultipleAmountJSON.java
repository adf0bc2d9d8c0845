/*
 * Carries three long identifiers and three strings (fromAmt, toAmt, amtCharge), and copies all six
 * into and out of an Android Parcel. Objects are filled either by the constructors and setters or
 * rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel constructor share one fixed
 * order, the three longs and then the three strings, and that order is the only layout the reader
 * understands.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MultipleAmountJSON implements Parcelable {

    private long id;
    private long channelId;
    private long channelDeliveryChargeId;
    /**
     * The bounds and the charge are Strings, so nothing here parses or compares them; "100" to
     * "50" is stored exactly as given.
     */
    private String fromAmt;
    private String toAmt;
    private String amtCharge;

    /**
     * Leaves the ids at 0 and the strings at null until setters fill them.
     */
    public MultipleAmountJSON() {
    }

    public MultipleAmountJSON(long id, long channelId, long channelDeliveryChargeId,
                              String fromAmt, String toAmt, String amtCharge) {
        super();
        this.id = id;
        this.channelId = channelId;
        this.channelDeliveryChargeId = channelDeliveryChargeId;
        this.fromAmt = fromAmt;
        this.toAmt = toAmt;
        this.amtCharge = amtCharge;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getChannelDeliveryChargeId() {
        return channelDeliveryChargeId;
    }

    public void setChannelDeliveryChargeId(long channelDeliveryChargeId) {
        this.channelDeliveryChargeId = channelDeliveryChargeId;
    }

    public String getFromAmt() {
        return fromAmt;
    }

    public void setFromAmt(String fromAmt) {
        this.fromAmt = fromAmt;
    }

    public String getToAmt() {
        return toAmt;
    }

    public void setToAmt(String toAmt) {
        this.toAmt = toAmt;
    }

    public String getAmtCharge() {
        return amtCharge;
    }

    public void setAmtCharge(String amtCharge) {
        this.amtCharge = amtCharge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout, and the Parcel constructor reads it back one
        // field at a time; swapping two writes without swapping the reads would load channelId
        // into id.
        dest.writeLong(this.id);
        dest.writeLong(this.channelId);
        dest.writeLong(this.channelDeliveryChargeId);
        // writeString accepts null and readString returns null for it, so unset strings survive
        // the round trip.
        dest.writeString(this.fromAmt);
        dest.writeString(this.toAmt);
        dest.writeString(this.amtCharge);
    }

    protected MultipleAmountJSON(Parcel in) {
        this.id = in.readLong();
        this.channelId = in.readLong();
        this.channelDeliveryChargeId = in.readLong();
        this.fromAmt = in.readString();
        this.toAmt = in.readString();
        this.amtCharge = in.readString();
    }

    /**
     * Android looks up this public static field by name when it unparcels; createFromParcel
     * delegates to the protected Parcel constructor, and newArray supplies the typed arrays used
     * when arrays of this class are read.
     */
    public static final Creator<MultipleAmountJSON> CREATOR = new Creator<MultipleAmountJSON>() {
        @Override
        public MultipleAmountJSON createFromParcel(Parcel source) {
            return new MultipleAmountJSON(source);
        }

        @Override
        public MultipleAmountJSON[] newArray(int size) {
            return new MultipleAmountJSON[size];
        }
    };
}
