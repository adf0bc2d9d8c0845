/*
 * Holds the dates and redemption terms of a loyalty program as six strings and passes them through
 * a Parcel. Every field, including the rupee and point values, stays text. Nothing here parses,
 * compares or validates them, so date order and number format are left to the code that reads
 * them. writeToParcel and the Parcel constructor list the six fields in the same order.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LoyaltyProgramVO implements Parcelable {
    /**
     * The end date is never checked to come after this start date.
     */
    private String loyaltyStartDate;
    private String loyaltyEndDate;
    private String redemptionStartDate;
    private String redemptionEndDate;
    /**
     * Kept as a String, so "10" and "10.00" are different values here, and any arithmetic needs
     * parsing first.
     */
    private String redemptionRupees;
    private String redemptionPoints;

    public LoyaltyProgramVO() {

    }

    /**
     * All six parameters are Strings, so passing them in the wrong order still compiles; the order
     * follows the field declarations.
     */
    public LoyaltyProgramVO(String loyaltyStartDate, String loyaltyEndDate, String redemptionStartDate, String redemptionEndDate, String redemptionRupees, String redemptionPoints) {
        this.loyaltyStartDate = loyaltyStartDate;
        this.loyaltyEndDate = loyaltyEndDate;
        this.redemptionStartDate = redemptionStartDate;
        this.redemptionEndDate = redemptionEndDate;
        this.redemptionRupees = redemptionRupees;
        this.redemptionPoints = redemptionPoints;
    }

    public String getLoyaltyStartDate() {
        return loyaltyStartDate;
    }

    public void setLoyaltyStartDate(String loyaltyStartDate) {
        this.loyaltyStartDate = loyaltyStartDate;
    }

    public String getLoyaltyEndDate() {
        return loyaltyEndDate;
    }

    public void setLoyaltyEndDate(String loyaltyEndDate) {
        this.loyaltyEndDate = loyaltyEndDate;
    }

    public String getRedemptionStartDate() {
        return redemptionStartDate;
    }

    public void setRedemptionStartDate(String redemptionStartDate) {
        this.redemptionStartDate = redemptionStartDate;
    }

    public String getRedemptionEndDate() {
        return redemptionEndDate;
    }

    public void setRedemptionEndDate(String redemptionEndDate) {
        this.redemptionEndDate = redemptionEndDate;
    }

    public String getRedemptionRupees() {
        return redemptionRupees;
    }

    public void setRedemptionRupees(String redemptionRupees) {
        this.redemptionRupees = redemptionRupees;
    }

    public String getRedemptionPoints() {
        return redemptionPoints;
    }

    public void setRedemptionPoints(String redemptionPoints) {
        this.redemptionPoints = redemptionPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Because every field is a String, a read order that drifts from this write order would
        // not fail; it would silently swap values, for example putting the rupees value into the
        // points field.
        dest.writeString(this.loyaltyStartDate);
        dest.writeString(this.loyaltyEndDate);
        dest.writeString(this.redemptionStartDate);
        dest.writeString(this.redemptionEndDate);
        dest.writeString(this.redemptionRupees);
        dest.writeString(this.redemptionPoints);
    }

    /**
     * Reads in write order; a null written by writeString comes back as null.
     */
    protected LoyaltyProgramVO(Parcel in) {
        this.loyaltyStartDate = in.readString();
        this.loyaltyEndDate = in.readString();
        this.redemptionStartDate = in.readString();
        this.redemptionEndDate = in.readString();
        this.redemptionRupees = in.readString();
        this.redemptionPoints = in.readString();
    }

    public static final Parcelable.Creator<LoyaltyProgramVO> CREATOR = new Parcelable.Creator<LoyaltyProgramVO>() {
        @Override
        public LoyaltyProgramVO createFromParcel(Parcel source) {
            return new LoyaltyProgramVO(source);
        }

        @Override
        public LoyaltyProgramVO[] newArray(int size) {
            return new LoyaltyProgramVO[size];
        }
    };
}
