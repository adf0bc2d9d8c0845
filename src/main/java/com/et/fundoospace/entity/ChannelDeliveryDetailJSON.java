/*
 * Holds a channel's delivery settings in boxed fields with getters and setters, and carries them
 * between Android components through Parcel. Two parallel groups describe order-intake hours and
 * delivery hours, each as three Boolean mode flags plus From/To strings for opening, morning and
 * evening windows, with an extra noon window in the delivery group. Further fields hold order-day
 * and order-time rules, closed days, a deletion flag, creation time, owning channel id, comments,
 * per-window order-time strings and restriction days. writeToParcel and the protected Parcel
 * constructor handle the same fields in the same fixed sequence, and CREATOR is how the platform
 * reaches that constructor, so these three must change together.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelDeliveryDetailJSON implements Parcelable {
    /**
     * Boxed Long rather than long, so an unset id stays null instead of 0, and
     * writeValue/readValue carry that null through a parcel unchanged.
     */
    private Long id;
    /*
    * Open hours for the delivery service (when the order will receive in the system)
    * */

    private Boolean openHourFullDay;
    /**
     * Three Boolean mode switches for intake hours; nothing in this class keeps them mutually
     * exclusive, so whoever fills the object decides which one is true, and any of them may be
     * null.
     */
    private Boolean openHourFullTime;
    private Boolean openHourPartialTime;
    /**
     * Times are kept as free-form strings: no format is parsed or checked here, so whatever text
     * the producer supplied is passed on unchanged.
     */
    private String openHourOpeningFrom;
    private String openHourOpeningTo;
    private String openHourMorningFrom;
    private String openHourMorningTo;
    private String openHourEveningFrom;
    private String openHourEveningTo;


    /*
    * Delivery hours for the delivery service (when the order will delivere)
    * */

    private Boolean deliveryHourFullDay;
    /**
     * Same three-switch pattern as the intake group, applied to delivery hours, again with no
     * exclusivity enforced.
     */
    private Boolean deliveryHourFullTime;
    private Boolean deliveryHourPartialTime;
    private String deliveryHourOpeningFrom;
    private String deliveryHourOpeningTo;
    private String deliveryHourMorningFrom;
    private String deliveryHourMorningTo;
    private String deliveryHourEveningFrom;
    private String deliveryHourEveningTo;
    /**
     * The noon window exists only in the delivery group; the intake group has no counterpart, so
     * code that mirrors one group onto the other must handle this pair separately.
     */
    private String deliveryHourNoonFrom;
    private String deliveryHourNoonTo;

    /* Order enable days*/
    private Boolean isOrderDay;
    /**
     * Boolean switches that sit beside the String values orderDay and orderTime; both kinds are
     * written through overloaded setters of the same name.
     */
    private Boolean isOrderTime;
    private String orderDay;
    private String orderTime;

    /**
     * A single String; any list encoding inside it is left to the producer and consumer.
     */
    private String closedDays;

    private Boolean isDeleted;
    /**
     * Stored as a raw Long, not a formatted date; this class fixes no unit for it.
     */
    private Long createdDate;
    private Long channelId;

    private String comments;

    /**
     * One order-time string per delivery mode or partial window, matching the full-day, full-time,
     * morning, evening and noon variants of the delivery group.
     */
    private String dhFullDayOrderTime;
    private String dhFullTimeOrderTime;

    private String dhPartialMorningOrderTime;
    private String dhPartialEveningOrderTime;
    private String dhPartialNoonOrderTime;

    private String orderRestrictionDays;

    /**
     * Leaves every field null, so every getter returns null until the matching setter is called.
     */
    public ChannelDeliveryDetailJSON() {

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

    public Boolean getOpenHourPartialTime() {
        return openHourPartialTime;
    }

    public void setOpenHourPartialTime(Boolean openHourPartialTime) {
        this.openHourPartialTime = openHourPartialTime;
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

    public Boolean getDeliveryHourFullDay() {
        return deliveryHourFullDay;
    }

    public void setDeliveryHourFullDay(Boolean deliveryHourFullDay) {
        this.deliveryHourFullDay = deliveryHourFullDay;
    }

    public Boolean getDeliveryHourFullTime() {
        return deliveryHourFullTime;
    }

    public void setDeliveryHourFullTime(Boolean deliveryHourFullTime) {
        this.deliveryHourFullTime = deliveryHourFullTime;
    }

    public Boolean getDeliveryHourPartialTime() {
        return deliveryHourPartialTime;
    }

    public void setDeliveryHourPartialTime(Boolean deliveryHourPartialTime) {
        this.deliveryHourPartialTime = deliveryHourPartialTime;
    }

    public String getDeliveryHourOpeningFrom() {
        return deliveryHourOpeningFrom;
    }

    public void setDeliveryHourOpeningFrom(String deliveryHourOpeningFrom) {
        this.deliveryHourOpeningFrom = deliveryHourOpeningFrom;
    }

    public String getDeliveryHourOpeningTo() {
        return deliveryHourOpeningTo;
    }

    public void setDeliveryHourOpeningTo(String deliveryHourOpeningTo) {
        this.deliveryHourOpeningTo = deliveryHourOpeningTo;
    }

    public String getDeliveryHourMorningFrom() {
        return deliveryHourMorningFrom;
    }

    public void setDeliveryHourMorningFrom(String deliveryHourMorningFrom) {
        this.deliveryHourMorningFrom = deliveryHourMorningFrom;
    }

    public String getDeliveryHourMorningTo() {
        return deliveryHourMorningTo;
    }

    public void setDeliveryHourMorningTo(String deliveryHourMorningTo) {
        this.deliveryHourMorningTo = deliveryHourMorningTo;
    }

    public String getDeliveryHourEveningFrom() {
        return deliveryHourEveningFrom;
    }

    public void setDeliveryHourEveningFrom(String deliveryHourEveningFrom) {
        this.deliveryHourEveningFrom = deliveryHourEveningFrom;
    }

    public String getDeliveryHourEveningTo() {
        return deliveryHourEveningTo;
    }

    public void setDeliveryHourEveningTo(String deliveryHourEveningTo) {
        this.deliveryHourEveningTo = deliveryHourEveningTo;
    }

    public String getDeliveryHourNoonFrom() {
        return deliveryHourNoonFrom;
    }

    public void setDeliveryHourNoonFrom(String deliveryHourNoonFrom) {
        this.deliveryHourNoonFrom = deliveryHourNoonFrom;
    }

    public String getDeliveryHourNoonTo() {
        return deliveryHourNoonTo;
    }

    public void setDeliveryHourNoonTo(String deliveryHourNoonTo) {
        this.deliveryHourNoonTo = deliveryHourNoonTo;
    }

    /**
     * This Boolean overload writes the isOrderDay flag, not orderDay; a String argument selects
     * setOrderDay(String) instead, and a bare null literal matches both overloads and will not
     * compile without a cast.
     */
    public void setOrderDay(Boolean orderDay) {
        isOrderDay = orderDay;
    }

    /**
     * Boolean overload that writes isOrderTime; the String overload further down writes orderTime,
     * and a bare null argument is likewise ambiguous.
     */
    public void setOrderTime(Boolean orderTime) {
        isOrderTime = orderTime;
    }

    /**
     * getDeleted and getIsDeleted return the same isDeleted field, and setDeleted and setIsDeleted
     * write it, so either name pair reads and writes one value.
     */
    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    /**
     * Returns the flag that both setIsOrderDay and the Boolean setOrderDay overload write.
     */
    public Boolean getIsOrderDay() {
        return isOrderDay;
    }

    public void setIsOrderDay(Boolean isOrderDay) {
        this.isOrderDay = isOrderDay;
    }

    public Boolean getIsOrderTime() {
        return isOrderTime;
    }

    public void setIsOrderTime(Boolean isOrderTime) {
        this.isOrderTime = isOrderTime;
    }

    public String getOrderDay() {
        return orderDay;
    }

    public void setOrderDay(String orderDay) {
        this.orderDay = orderDay;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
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

    public String getDhFullDayOrderTime() {
        return dhFullDayOrderTime;
    }

    public void setDhFullDayOrderTime(String dhFullDayOrderTime) {
        this.dhFullDayOrderTime = dhFullDayOrderTime;
    }

    public String getDhFullTimeOrderTime() {
        return dhFullTimeOrderTime;
    }

    public void setDhFullTimeOrderTime(String dhFullTimeOrderTime) {
        this.dhFullTimeOrderTime = dhFullTimeOrderTime;
    }

    public String getDhPartialMorningOrderTime() {
        return dhPartialMorningOrderTime;
    }

    public void setDhPartialMorningOrderTime(String dhPartialMorningOrderTime) {
        this.dhPartialMorningOrderTime = dhPartialMorningOrderTime;
    }

    public String getDhPartialEveningOrderTime() {
        return dhPartialEveningOrderTime;
    }

    public void setDhPartialEveningOrderTime(String dhPartialEveningOrderTime) {
        this.dhPartialEveningOrderTime = dhPartialEveningOrderTime;
    }

    public String getDhPartialNoonOrderTime() {
        return dhPartialNoonOrderTime;
    }

    public void setDhPartialNoonOrderTime(String dhPartialNoonOrderTime) {
        this.dhPartialNoonOrderTime = dhPartialNoonOrderTime;
    }

    public String getOrderRestrictionDays() {
        return orderRestrictionDays;
    }

    public void setOrderRestrictionDays(String orderRestrictionDays) {
        this.orderRestrictionDays = orderRestrictionDays;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each Boolean and Long with its type and can encode null, which readValue
        // in the Parcel constructor restores; writeString keeps null strings too, so an object
        // whose openHourFullDay is null comes back null, not false.
        dest.writeValue(this.id);
        dest.writeValue(this.openHourFullDay);
        dest.writeValue(this.openHourFullTime);
        dest.writeValue(this.openHourPartialTime);
        dest.writeString(this.openHourOpeningFrom);
        dest.writeString(this.openHourOpeningTo);
        dest.writeString(this.openHourMorningFrom);
        dest.writeString(this.openHourMorningTo);
        dest.writeString(this.openHourEveningFrom);
        dest.writeString(this.openHourEveningTo);
        dest.writeValue(this.deliveryHourFullDay);
        dest.writeValue(this.deliveryHourFullTime);
        dest.writeValue(this.deliveryHourPartialTime);
        dest.writeString(this.deliveryHourOpeningFrom);
        dest.writeString(this.deliveryHourOpeningTo);
        dest.writeString(this.deliveryHourMorningFrom);
        dest.writeString(this.deliveryHourMorningTo);
        dest.writeString(this.deliveryHourEveningFrom);
        dest.writeString(this.deliveryHourEveningTo);
        dest.writeString(this.deliveryHourNoonFrom);
        dest.writeString(this.deliveryHourNoonTo);
        dest.writeValue(this.isOrderDay);
        dest.writeValue(this.isOrderTime);
        dest.writeString(this.orderDay);
        dest.writeString(this.orderTime);
        dest.writeString(this.closedDays);
        dest.writeValue(this.isDeleted);
        dest.writeValue(this.createdDate);
        dest.writeValue(this.channelId);
        dest.writeString(this.comments);
        dest.writeString(this.dhFullDayOrderTime);
        dest.writeString(this.dhFullTimeOrderTime);
        dest.writeString(this.dhPartialMorningOrderTime);
        dest.writeString(this.dhPartialEveningOrderTime);
        dest.writeString(this.dhPartialNoonOrderTime);
        dest.writeString(this.orderRestrictionDays);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the parcel carries no field
     * names, so adding, removing or moving a field on one side only shifts every later value into
     * the wrong field, and a Boolean slot read as Long throws ClassCastException.
     */
    protected ChannelDeliveryDetailJSON(Parcel in) {
        // The casts succeed because writeValue stored a Long or Boolean at these exact positions;
        // the class loader argument is what readValue takes to resolve the stored value.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.openHourFullDay = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.openHourFullTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.openHourPartialTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.openHourOpeningFrom = in.readString();
        this.openHourOpeningTo = in.readString();
        this.openHourMorningFrom = in.readString();
        this.openHourMorningTo = in.readString();
        this.openHourEveningFrom = in.readString();
        this.openHourEveningTo = in.readString();
        this.deliveryHourFullDay = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.deliveryHourFullTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.deliveryHourPartialTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.deliveryHourOpeningFrom = in.readString();
        this.deliveryHourOpeningTo = in.readString();
        this.deliveryHourMorningFrom = in.readString();
        this.deliveryHourMorningTo = in.readString();
        this.deliveryHourEveningFrom = in.readString();
        this.deliveryHourEveningTo = in.readString();
        this.deliveryHourNoonFrom = in.readString();
        this.deliveryHourNoonTo = in.readString();
        this.isOrderDay = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isOrderTime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.orderDay = in.readString();
        this.orderTime = in.readString();
        this.closedDays = in.readString();
        this.isDeleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.createdDate = (Long) in.readValue(Long.class.getClassLoader());
        this.channelId = (Long) in.readValue(Long.class.getClassLoader());
        this.comments = in.readString();
        this.dhFullDayOrderTime = in.readString();
        this.dhFullTimeOrderTime = in.readString();
        this.dhPartialMorningOrderTime = in.readString();
        this.dhPartialEveningOrderTime = in.readString();
        this.dhPartialNoonOrderTime = in.readString();
        this.orderRestrictionDays = in.readString();
    }

    /**
     * The platform looks this field up by the exact name CREATOR when rebuilding objects from a
     * parcel, so it must stay public, static and named this way; createFromParcel delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<ChannelDeliveryDetailJSON> CREATOR = new Parcelable.Creator<ChannelDeliveryDetailJSON>() {
        @Override
        public ChannelDeliveryDetailJSON createFromParcel(Parcel source) {
            return new ChannelDeliveryDetailJSON(source);
        }

        @Override
        public ChannelDeliveryDetailJSON[] newArray(int size) {
            return new ChannelDeliveryDetailJSON[size];
        }
    };
}
