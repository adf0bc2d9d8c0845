package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One discount tier: discountType 1 takes points as an amount, 2 as a percentage.
 */
public class AmountPointVO implements Parcelable, Comparable<AmountPointVO> {
    private long id;
    private String amount;
    private int discountType;
    private String points;

    public AmountPointVO() {
    }

    public long getId() {
        return id;
    }

    public String getAmount() {
        return amount;
    }

    public int getDiscountType() {
        return discountType;
    }

    public String getPoints() {
        return points;
    }

    /**
     * Highest amount first, so the first tier a total reaches is the best one. A non-numeric
     * amount throws NumberFormatException, which the sorting caller catches.
     */
    @Override
    public int compareTo(AmountPointVO another) {
        return Float.compare(Float.parseFloat(another.amount), Float.parseFloat(amount));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.amount);
        dest.writeInt(this.discountType);
        dest.writeString(this.points);
    }

    protected AmountPointVO(Parcel in) {
        this.id = in.readLong();
        this.amount = in.readString();
        this.discountType = in.readInt();
        this.points = in.readString();
    }

    public static final Creator<AmountPointVO> CREATOR = new Creator<AmountPointVO>() {
        @Override
        public AmountPointVO createFromParcel(Parcel source) {
            return new AmountPointVO(source);
        }

        @Override
        public AmountPointVO[] newArray(int size) {
            return new AmountPointVO[size];
        }
    };
}
