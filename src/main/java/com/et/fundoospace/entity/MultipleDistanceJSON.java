/*
 * Carries three long ids and three strings named fromDistance, toDistance and distanceCharge, and
 * moves them through an Android Parcel. Its layout matches MultipleAmountJSON's field for field,
 * but the class has its own CREATOR and its own Parcel constructor. writeToParcel and that
 * constructor share one fixed order, the longs first and then the strings, and any change on one
 * side has to be made on the other.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MultipleDistanceJSON implements Parcelable {

    private long id;
    private long channelId;
    private long channelDeliveryChargeId;
    /**
     * Kept as text, so nothing here parses fromDistance or toDistance; a band such as "0" to "5"
     * is stored exactly as given, and no check makes the lower value smaller.
     */
    private String fromDistance;
    private String toDistance;
    private String distanceCharge;

    /**
     * Leaves the ids at 0 and the strings at null, so an object built this way is filled through
     * the setters.
     */
    public MultipleDistanceJSON() {
    }

    public MultipleDistanceJSON(long id, long channelId, long channelDeliveryChargeId,
                                String fromDistance, String toDistance, String distanceCharge) {
        super();
        this.id = id;
        this.channelId = channelId;
        this.channelDeliveryChargeId = channelDeliveryChargeId;
        this.fromDistance = fromDistance;
        this.toDistance = toDistance;
        this.distanceCharge = distanceCharge;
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

    public String getFromDistance() {
        return fromDistance;
    }

    public void setFromDistance(String fromDistance) {
        this.fromDistance = fromDistance;
    }

    public String getToDistance() {
        return toDistance;
    }

    public void setToDistance(String toDistance) {
        this.toDistance = toDistance;
    }

    public String getDistanceCharge() {
        return distanceCharge;
    }

    public void setDistanceCharge(String distanceCharge) {
        this.distanceCharge = distanceCharge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeLong takes 8 bytes and the strings follow them; the reader must consume the
        // values in this order, or channelId would land in id.
        dest.writeLong(this.id);
        dest.writeLong(this.channelId);
        dest.writeLong(this.channelDeliveryChargeId);
        // Null strings are allowed: writeString marks them as null and readString returns null.
        dest.writeString(this.fromDistance);
        dest.writeString(this.toDistance);
        dest.writeString(this.distanceCharge);
    }

    /**
     * Reached through CREATOR, and reads the fields in exactly the write order.
     */
    protected MultipleDistanceJSON(Parcel in) {
        this.id = in.readLong();
        this.channelId = in.readLong();
        this.channelDeliveryChargeId = in.readLong();
        this.fromDistance = in.readString();
        this.toDistance = in.readString();
        this.distanceCharge = in.readString();
    }

    /**
     * Android finds this field by name when it unparcels; newArray allocates the typed array that
     * is used for arrays of this class.
     */
    public static final Creator<MultipleDistanceJSON> CREATOR = new Creator<MultipleDistanceJSON>() {
        @Override
        public MultipleDistanceJSON createFromParcel(Parcel source) {
            return new MultipleDistanceJSON(source);
        }

        @Override
        public MultipleDistanceJSON[] newArray(int size) {
            return new MultipleDistanceJSON[size];
        }
    };
}
