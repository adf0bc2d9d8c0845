/*
 * Describes a listed item tagged with an int type, for which TYPE_CHANNEL and TYPE_PROMO are
 * defined, along with ids, text fields, a mobile number, a timestamp and a nullable approval flag.
 * Four constructors fill different subsets of these fields, and anything a constructor skips stays
 * at 0 or null. The Parcel writer and reader handle nine values in one fixed order that differs
 * from the field declaration order, so any change must edit both together.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TypeJSON implements Parcelable {


    public static final int TYPE_CHANNEL = 1;
    public static final int TYPE_PROMO = 2;

    private int type;
    private long id;
    private long merchantId;
    private String name;
    private String description;
    private String thumbnailURL;
    private String mobileNumber;
    private long timestamp;

    /**
     * Boxed so that null can mean no approval value was given. Only the eight-argument constructor
     * and setIsApproved set it.
     */
    private Boolean isApproved;

    public TypeJSON() {
    }

    public TypeJSON(int type, long id, long merchantId, String name, String description,
                    String thumbnailURL, String mobileNumber) {
        this.type = type;
        this.id = id;
        this.merchantId = merchantId;
        this.name = name;
        this.description = description;
        this.thumbnailURL = thumbnailURL;
        this.mobileNumber = mobileNumber;
    }

    /**
     * Copies only the type, id, name, description and thumbnail from the favourite. merchantId and
     * timestamp stay 0, and mobileNumber and isApproved stay null. A null favItem throws
     * NullPointerException on the first getter.
     */
    public TypeJSON(FavouriteJSON favItem) {
        this.type = favItem.getType();
        this.id = favItem.getId();
        this.name = favItem.getName();
        this.description = favItem.getDescription();
        this.thumbnailURL = favItem.getThumbnailURL();
    }

    /**
     * Sets timestamp but not merchantId, which keeps its value of 0.
     */
    public TypeJSON(int type, long id, String name, String description, String thumbnailURL,
                    String mobileNumber,long timestamp) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.description = description;
        this.thumbnailURL = thumbnailURL;
        this.mobileNumber = mobileNumber;
        this.timestamp = timestamp;
    }

    public TypeJSON(int type, long id, long merchantId, String name, String description,
                    String thumbnailURL, String mobileNumber,Boolean isApproved) {
        this.type = type;
        this.id = id;
        this.merchantId = merchantId;
        this.name = name;
        this.description = description;
        this.thumbnailURL = thumbnailURL;
        this.mobileNumber = mobileNumber;
        this.isApproved = isApproved;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(long merchantId) {
        this.merchantId = merchantId;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }

    @Override
    public String toString() {
        // Gives two lines: the name, a newline, then the description. For example, the name Music
        // with the description Live shows gives Music\nLive shows, and a null part prints as null.
        return name + "\n" + description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeLong(this.id);
        dest.writeLong(this.merchantId);
        // timestamp is written fourth, right after merchantId, although it is declared last. The
        // reader must follow this order, not the declaration order.
        dest.writeLong(this.timestamp);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.thumbnailURL);
        dest.writeString(this.mobileNumber);
        // writeValue keeps a null isApproved distinct from false, which a byte flag could not.
        dest.writeValue(this.isApproved);

    }

    protected TypeJSON(Parcel in) {
        this.type = in.readInt();
        this.id = in.readLong();
        this.merchantId = in.readLong();
        this.timestamp = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.thumbnailURL = in.readString();
        this.mobileNumber = in.readString();
        // readValue with Boolean's class loader returns Boolean.TRUE, Boolean.FALSE or null, as
        // written.
        this.isApproved = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<TypeJSON> CREATOR = new Creator<TypeJSON>() {
        @Override
        public TypeJSON createFromParcel(Parcel source) {
            return new TypeJSON(source);
        }

        @Override
        public TypeJSON[] newArray(int size) {
            return new TypeJSON[size];
        }
    };
}
