/*
 * Keeps a channel's delivery-charge settings as a mutable bean and makes them Parcelable so they
 * can be passed between Android components. Three independent mode flags (amount, distance,
 * shipment) each have their own group of flags and text-valued figures. Two lists hold nested tier
 * entries for the amount and distance modes. writeToParcel and the Parcel constructor must handle
 * every field in exactly the same order, and CREATOR links that constructor to the framework.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChannelDeliveryChargesJSON implements Parcelable {

    /**
     * Codes 1 to 3 for the regular, urgent and express shipment speeds; the class itself records
     * the chosen speeds as three separate booleans, so these codes are never stored in a field
     * here.
     */
    public static final int SHIPMENT_REGULAR = 1;
    public static final int SHIPMENT_URGENT = 2;
    public static final int SHIPMENT_EXPRESS = 3;

    /**
     * Both ids are written as the first two longs of the parcel and read back first, ahead of
     * every flag.
     */
    private long id;
    private long channelId;
    /**
     * The mode flags are separate booleans, so any combination, including none or all three, can
     * be stored and will survive parcelling.
     */
    private boolean isBasedOnAmount;
    private boolean isBasedOnDistance;
    private boolean isBasedOnShipment;
    private boolean isAddShipmentCharges;

    //if based on amount
    private boolean isFreeAmount;
    /**
     * Money and distance figures are kept as String and never parsed in this class, so an empty or
     * non-numeric value passes through unchanged, and a null one also comes back as null after
     * parcelling.
     */
    private String freeAmount;
    private boolean isMultipleAmount;
    private boolean isFixedChargeAmount;
    private boolean isFixSurchangeAmount;
    private String surchargeAmount;
    private String fixedChargeAmt;
    /**
     * The condition strings are copied and parcelled exactly like the other text fields; nothing
     * here reads or checks their content.
     */
    private String fixedChargeAmtCondition;

    //if based on distance
    private boolean isFreeDistance;
    private boolean isMultipleDistance;
    private boolean isFixedChargeDistance;
    private boolean isFixSurchangeDistance;
    private String freeDistance;
    private String fixedChargeDistance;
    private String fixedChargeDistanceCondition;
    private String surchargeDistance;

    //if based on shipment
    private boolean isRegularShipment;
    private boolean isUrgentShipment;
    private boolean isExpressShipment;
    private String urgentShipmentAmount;
    private String expressShipmentAmount;
    private String regularShipmentAmount;

    /**
     * Either list may be null; writeTypedList records null distinctly from an empty list, and
     * createTypedArrayList restores null in that case.
     */
    private ArrayList<MultipleAmountJSON> multipleAmount;
    private ArrayList<MultipleDistanceJSON> multipleDistance;

    /**
     * Leaves both ids at 0, every flag false, and every string and list null until the setters
     * fill them.
     */
    public ChannelDeliveryChargesJSON(){}

    /**
     * Assigns each argument directly; the two lists are kept by reference, so later changes to the
     * caller's lists show up in this object.
     */
    public ChannelDeliveryChargesJSON(long id, long channelId, boolean isBasedOnAmount, boolean isBasedOnDistance,
                                      boolean isBasedOnShipment, boolean isAddShipmentCharges, boolean isFreeAmount,
                                      String freeAmount, boolean isMultipleAmount, boolean isFixedChargeAmount,
                                      boolean isFixSurchangeAmount, String surchargeAmount, String fixedChargeAmt,
                                      String fixedChargeAmtCondition, boolean isFreeDistance, boolean isMultipleDistance,
                                      boolean isFixedChargeDistance, boolean isFixSurchangeDistance, String freeDistance,
                                      String fixedChargeDistance, String fixedChargeDistanceCondition,
                                      String surchargeDistance, boolean isRegularShipment, boolean isUrgentShipment,
                                      boolean isExpressShipment, String urgentShipmentAmount,
                                      String expressShipmentAmount, String regularShipmentAmount,
                                      ArrayList<MultipleAmountJSON> multipleAmount,
                                      ArrayList<MultipleDistanceJSON> multipleDistance) {
        this.id = id;
        this.channelId = channelId;
        this.isBasedOnAmount = isBasedOnAmount;
        this.isBasedOnDistance = isBasedOnDistance;
        this.isBasedOnShipment = isBasedOnShipment;
        this.isAddShipmentCharges = isAddShipmentCharges;
        this.isFreeAmount = isFreeAmount;
        this.freeAmount = freeAmount;
        this.isMultipleAmount = isMultipleAmount;
        this.isFixedChargeAmount = isFixedChargeAmount;
        this.isFixSurchangeAmount = isFixSurchangeAmount;
        this.surchargeAmount = surchargeAmount;
        this.fixedChargeAmt = fixedChargeAmt;
        this.fixedChargeAmtCondition = fixedChargeAmtCondition;
        this.isFreeDistance = isFreeDistance;
        this.isMultipleDistance = isMultipleDistance;
        this.isFixedChargeDistance = isFixedChargeDistance;
        this.isFixSurchangeDistance = isFixSurchangeDistance;
        this.freeDistance = freeDistance;
        this.fixedChargeDistance = fixedChargeDistance;
        this.fixedChargeDistanceCondition = fixedChargeDistanceCondition;
        this.surchargeDistance = surchargeDistance;
        this.isRegularShipment = isRegularShipment;
        this.isUrgentShipment = isUrgentShipment;
        this.isExpressShipment = isExpressShipment;
        this.urgentShipmentAmount = urgentShipmentAmount;
        this.expressShipmentAmount = expressShipmentAmount;
        this.regularShipmentAmount = regularShipmentAmount;
        this.multipleAmount = multipleAmount;
        this.multipleDistance = multipleDistance;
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

    public boolean isBasedOnAmount() {
        return isBasedOnAmount;
    }

    public void setBasedOnAmount(boolean basedOnAmount) {
        isBasedOnAmount = basedOnAmount;
    }

    public boolean isBasedOnDistance() {
        return isBasedOnDistance;
    }

    public void setBasedOnDistance(boolean basedOnDistance) {
        isBasedOnDistance = basedOnDistance;
    }

    public boolean isBasedOnShipment() {
        return isBasedOnShipment;
    }

    public void setBasedOnShipment(boolean basedOnShipment) {
        isBasedOnShipment = basedOnShipment;
    }

    public boolean isAddShipmentCharges() {
        return isAddShipmentCharges;
    }

    public void setAddShipmentCharges(boolean addShipmentCharges) {
        isAddShipmentCharges = addShipmentCharges;
    }

    public boolean isFreeAmount() {
        return isFreeAmount;
    }

    /**
     * setFreeAmount is overloaded: a boolean sets the isFreeAmount flag and a String sets the
     * freeAmount figure. A literal null therefore always selects the String overload.
     */
    public void setFreeAmount(boolean freeAmount) {
        isFreeAmount = freeAmount;
    }

    public String getFreeAmount() {
        return freeAmount;
    }

    /**
     * The String overload of setFreeAmount sets only the figure and leaves the isFreeAmount flag
     * untouched.
     */
    public void setFreeAmount(String freeAmount) {
        this.freeAmount = freeAmount;
    }

    public boolean isMultipleAmount() {
        return isMultipleAmount;
    }

    /**
     * setMultipleAmount(boolean) sets the flag, while setMultipleAmount(ArrayList) further down
     * replaces the list; setMultipleAmount(null) resolves to the list overload and clears the
     * list, not the flag.
     */
    public void setMultipleAmount(boolean multipleAmount) {
        isMultipleAmount = multipleAmount;
    }

    public boolean isFixedChargeAmount() {
        return isFixedChargeAmount;
    }

    public void setFixedChargeAmount(boolean fixedChargeAmount) {
        isFixedChargeAmount = fixedChargeAmount;
    }

    public boolean isFixSurchangeAmount() {
        return isFixSurchangeAmount;
    }

    public void setFixSurchangeAmount(boolean fixSurchangeAmount) {
        isFixSurchangeAmount = fixSurchangeAmount;
    }

    public String getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(String surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public String getFixedChargeAmt() {
        return fixedChargeAmt;
    }

    public void setFixedChargeAmt(String fixedChargeAmt) {
        this.fixedChargeAmt = fixedChargeAmt;
    }

    public String getFixedChargeAmtCondition() {
        return fixedChargeAmtCondition;
    }

    public void setFixedChargeAmtCondition(String fixedChargeAmtCondition) {
        this.fixedChargeAmtCondition = fixedChargeAmtCondition;
    }

    public boolean isFreeDistance() {
        return isFreeDistance;
    }

    /**
     * The boolean overload of setFreeDistance sets the flag; the String overload below sets the
     * freeDistance figure.
     */
    public void setFreeDistance(boolean freeDistance) {
        isFreeDistance = freeDistance;
    }

    public boolean isMultipleDistance() {
        return isMultipleDistance;
    }

    /**
     * The boolean overload of setMultipleDistance sets the flag; the ArrayList overload further
     * down replaces the distance tier list.
     */
    public void setMultipleDistance(boolean multipleDistance) {
        isMultipleDistance = multipleDistance;
    }

    public boolean isFixedChargeDistance() {
        return isFixedChargeDistance;
    }

    /**
     * setFixedChargeDistance has the same split: the boolean overload sets the flag, and the
     * String overload sets the figure.
     */
    public void setFixedChargeDistance(boolean fixedChargeDistance) {
        isFixedChargeDistance = fixedChargeDistance;
    }

    public boolean isFixSurchangeDistance() {
        return isFixSurchangeDistance;
    }

    public void setFixSurchangeDistance(boolean fixSurchangeDistance) {
        isFixSurchangeDistance = fixSurchangeDistance;
    }

    public String getFreeDistance() {
        return freeDistance;
    }

    public void setFreeDistance(String freeDistance) {
        this.freeDistance = freeDistance;
    }

    public String getFixedChargeDistance() {
        return fixedChargeDistance;
    }

    public void setFixedChargeDistance(String fixedChargeDistance) {
        this.fixedChargeDistance = fixedChargeDistance;
    }

    public String getFixedChargeDistanceCondition() {
        return fixedChargeDistanceCondition;
    }

    public void setFixedChargeDistanceCondition(String fixedChargeDistanceCondition) {
        this.fixedChargeDistanceCondition = fixedChargeDistanceCondition;
    }

    public String getSurchargeDistance() {
        return surchargeDistance;
    }

    public void setSurchargeDistance(String surchargeDistance) {
        this.surchargeDistance = surchargeDistance;
    }

    public boolean isRegularShipment() {
        return isRegularShipment;
    }

    public void setRegularShipment(boolean regularShipment) {
        isRegularShipment = regularShipment;
    }

    public boolean isUrgentShipment() {
        return isUrgentShipment;
    }

    public void setUrgentShipment(boolean urgentShipment) {
        isUrgentShipment = urgentShipment;
    }

    public boolean isExpressShipment() {
        return isExpressShipment;
    }

    public void setExpressShipment(boolean expressShipment) {
        isExpressShipment = expressShipment;
    }

    public String getUrgentShipmentAmount() {
        return urgentShipmentAmount;
    }

    public void setUrgentShipmentAmount(String urgentShipmentAmount) {
        this.urgentShipmentAmount = urgentShipmentAmount;
    }

    public String getExpressShipmentAmount() {
        return expressShipmentAmount;
    }

    public void setExpressShipmentAmount(String expressShipmentAmount) {
        this.expressShipmentAmount = expressShipmentAmount;
    }

    public String getRegularShipmentAmount() {
        return regularShipmentAmount;
    }

    public void setRegularShipmentAmount(String regularShipmentAmount) {
        this.regularShipmentAmount = regularShipmentAmount;
    }

    /**
     * Returns the internal list itself, not a copy, so adding or removing entries through it
     * changes this object directly.
     */
    public ArrayList<MultipleAmountJSON> getMultipleAmount() {
        return multipleAmount;
    }

    /**
     * Stores the given reference, so the caller and this object share one list afterwards.
     */
    public void setMultipleAmount(ArrayList<MultipleAmountJSON> multipleAmount) {
        this.multipleAmount = multipleAmount;
    }

    public ArrayList<MultipleDistanceJSON> getMultipleDistance() {
        return multipleDistance;
    }

    public void setMultipleDistance(ArrayList<MultipleDistanceJSON> multipleDistance) {
        this.multipleDistance = multipleDistance;
    }

    /**
     * Returns 0 because no field holds a file descriptor or any other special object that would
     * need a flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the parcel format: the Parcel constructor reads fields back
        // purely by position. Reordering, adding or removing a field on one side only shifts every
        // later read, and values then land in the wrong fields.
        dest.writeLong(this.id);
        dest.writeLong(this.channelId);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.isBasedOnAmount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBasedOnDistance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBasedOnShipment ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAddShipmentCharges ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFreeAmount ? (byte) 1 : (byte) 0);
        // writeString accepts null, and the matching readString returns null, so unset figures
        // round-trip unchanged.
        dest.writeString(this.freeAmount);
        dest.writeByte(this.isMultipleAmount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFixedChargeAmount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFixSurchangeAmount ? (byte) 1 : (byte) 0);
        dest.writeString(this.surchargeAmount);
        dest.writeString(this.fixedChargeAmt);
        dest.writeString(this.fixedChargeAmtCondition);
        dest.writeByte(this.isFreeDistance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMultipleDistance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFixedChargeDistance ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFixSurchangeDistance ? (byte) 1 : (byte) 0);
        dest.writeString(this.freeDistance);
        dest.writeString(this.fixedChargeDistance);
        dest.writeString(this.fixedChargeDistanceCondition);
        dest.writeString(this.surchargeDistance);
        dest.writeByte(this.isRegularShipment ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUrgentShipment ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isExpressShipment ? (byte) 1 : (byte) 0);
        dest.writeString(this.urgentShipmentAmount);
        dest.writeString(this.expressShipmentAmount);
        dest.writeString(this.regularShipmentAmount);
        // writeTypedList writes the element count, then has each element write itself, and writes
        // a null marker when the list is null; both lists must come last, in this order, to match
        // the reader.
        dest.writeTypedList(this.multipleAmount);
        dest.writeTypedList(this.multipleDistance);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Any field added to the class
     * has to be added here and in writeToParcel at the same position.
     */
    protected ChannelDeliveryChargesJSON(Parcel in) {
        this.id = in.readLong();
        this.channelId = in.readLong();
        // Turns the stored byte back into a boolean; for example, a byte of 1 gives true and 0
        // gives false.
        this.isBasedOnAmount = in.readByte() != 0;
        this.isBasedOnDistance = in.readByte() != 0;
        this.isBasedOnShipment = in.readByte() != 0;
        this.isAddShipmentCharges = in.readByte() != 0;
        this.isFreeAmount = in.readByte() != 0;
        this.freeAmount = in.readString();
        this.isMultipleAmount = in.readByte() != 0;
        this.isFixedChargeAmount = in.readByte() != 0;
        this.isFixSurchangeAmount = in.readByte() != 0;
        this.surchargeAmount = in.readString();
        this.fixedChargeAmt = in.readString();
        this.fixedChargeAmtCondition = in.readString();
        this.isFreeDistance = in.readByte() != 0;
        this.isMultipleDistance = in.readByte() != 0;
        this.isFixedChargeDistance = in.readByte() != 0;
        this.isFixSurchangeDistance = in.readByte() != 0;
        this.freeDistance = in.readString();
        this.fixedChargeDistance = in.readString();
        this.fixedChargeDistanceCondition = in.readString();
        this.surchargeDistance = in.readString();
        this.isRegularShipment = in.readByte() != 0;
        this.isUrgentShipment = in.readByte() != 0;
        this.isExpressShipment = in.readByte() != 0;
        this.urgentShipmentAmount = in.readString();
        this.expressShipmentAmount = in.readString();
        this.regularShipmentAmount = in.readString();
        // Rebuilds each list by calling the element type's own CREATOR once per stored entry. A
        // null list written by writeTypedList comes back as null here, not as an empty list.
        this.multipleAmount = in.createTypedArrayList(MultipleAmountJSON.CREATOR);
        this.multipleDistance = in.createTypedArrayList(MultipleDistanceJSON.CREATOR);
    }

    /**
     * The Android framework finds this public static field, named CREATOR, to rebuild instances,
     * including those nested in other Parcelables or typed lists.
     */
    public static final Parcelable.Creator<ChannelDeliveryChargesJSON> CREATOR = new Parcelable.Creator<ChannelDeliveryChargesJSON>() {
        @Override
        public ChannelDeliveryChargesJSON createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which reads the parcel from its
            // current position.
            return new ChannelDeliveryChargesJSON(source);
        }

        @Override
        public ChannelDeliveryChargesJSON[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the framework fills
            // them afterwards.
            return new ChannelDeliveryChargesJSON[size];
        }
    };
}
