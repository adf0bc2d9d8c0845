/*
 * Holds a delivery charge setup as an extra-charges string plus three flag-and-text pairs (amount,
 * distance, shipment charges), and lets it travel through an Android Parcel. writeToParcel and the
 * Parcel constructor walk the seven fields in one fixed order, and CREATOR hands the Parcel to
 * that constructor, so these three parts must change together. Nothing here checks that a string
 * is present when its flag is set.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryCharges implements Parcelable {

    private String extraCharges;
    /**
     * Paired with amountString; its setter is named setAmount, not setIsAmount, and the same
     * pattern holds for the other two flags.
     */
    private boolean isAmount;
    private String amountString;
    private boolean isDistance;
    private String distanceString;
    private boolean isShipmentCharges;
    private String shipmentChargesString;

    /**
     * Leaves every string null and every flag false until the setters fill them.
     */
    public DeliveryCharges() {

    }

    public DeliveryCharges(String extraCharges, boolean isAmount, String amountString, boolean isDistance, String
            distanceString, boolean isShipmentCharges, String shipmentChargesString) {

        this.extraCharges = extraCharges;
        this.isAmount = isAmount;
        this.amountString = amountString;
        this.isDistance = isDistance;
        this.distanceString = distanceString;
        this.isShipmentCharges = isShipmentCharges;
        this.shipmentChargesString = shipmentChargesString;
    }

    public String getExtraCharges() {
        return extraCharges;
    }

    public void setExtraCharges(String extraCharges) {
        this.extraCharges = extraCharges;
    }

    public boolean isAmount() {
        return isAmount;
    }

    public void setAmount(boolean amount) {
        isAmount = amount;
    }

    public String getAmountString() {
        return amountString;
    }

    public void setAmountString(String amountString) {
        this.amountString = amountString;
    }

    public boolean isDistance() {
        return isDistance;
    }

    public void setDistance(boolean distance) {
        isDistance = distance;
    }

    public String getDistanceString() {
        return distanceString;
    }

    public void setDistanceString(String distanceString) {
        this.distanceString = distanceString;
    }

    public boolean isShipmentCharges() {
        return isShipmentCharges;
    }

    public void setShipmentCharges(boolean shipmentCharges) {
        isShipmentCharges = shipmentCharges;
    }

    public String getShipmentChargesString() {
        return shipmentChargesString;
    }

    public void setShipmentChargesString(String shipmentChargesString) {
        this.shipmentChargesString = shipmentChargesString;
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.extraCharges);
        // Each flag is stored as a byte, 1 for true and 0 for false.
        dest.writeByte(this.isAmount ? (byte) 1 : (byte) 0);
        dest.writeString(this.amountString);
        dest.writeByte(this.isDistance ? (byte) 1 : (byte) 0);
        dest.writeString(this.distanceString);
        dest.writeByte(this.isShipmentCharges ? (byte) 1 : (byte) 0);
        dest.writeString(this.shipmentChargesString);
    }

    /**
     * Reads back in write order; a byte becomes a boolean by comparing it with zero, so 1 gives
     * true and 0 gives false.
     */
    protected DeliveryCharges(Parcel in) {
        this.extraCharges = in.readString();
        this.isAmount = in.readByte() != 0;
        this.amountString = in.readString();
        this.isDistance = in.readByte() != 0;
        this.distanceString = in.readString();
        this.isShipmentCharges = in.readByte() != 0;
        this.shipmentChargesString = in.readString();
    }

    /**
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<DeliveryCharges> CREATOR = new Parcelable.Creator<DeliveryCharges>() {
        @Override
        public DeliveryCharges createFromParcel(Parcel source) {
            return new DeliveryCharges(source);
        }

        @Override
        public DeliveryCharges[] newArray(int size) {
            return new DeliveryCharges[size];
        }
    };
}
