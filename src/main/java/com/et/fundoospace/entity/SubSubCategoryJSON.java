/*
 * Holds one third-level category entry and passes it between Android components as a Parcel. Its
 * numeric fields are boxed Long and Integer, so each may be null, and writeToParcel and the Parcel
 * constructor move them with tagged writeValue and readValue calls in one fixed order. The values
 * are set once, by the public constructor or the Parcel constructor, and only read afterwards
 * through getters.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SubSubCategoryJSON implements Parcelable {

    /**
     * Boxed types let a missing id, parent id or channel count stay null instead of turning into
     * 0.
     */
    private Long id;
    private String subCategoryName;
    private Long categoryId;
    private Long subCategoryId;
    private Integer channelCount;
    private String logoURL;

    public SubSubCategoryJSON(Long id, String subCategoryName, Long categoryId, Long subCategoryId,
                              Integer channelCount, String logoURL) {
        this.id = id;
        this.subCategoryName = subCategoryName;
        this.categoryId = categoryId;
        this.subCategoryId = subCategoryId;
        this.channelCount = channelCount;
        this.logoURL = logoURL;
    }

    public Long getId() {
        return id;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public Long getSubCategoryId() {
        return subCategoryId;
    }

    public Integer getChannelCount() {
        return channelCount;
    }

    public String getLogoURL() {
        return logoURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before each boxed number, so null ids and counts survive
        // the trip; writeLong would throw when unboxing null.
        dest.writeValue(this.id);
        dest.writeString(this.subCategoryName);
        dest.writeValue(this.categoryId);
        dest.writeValue(this.subCategoryId);
        dest.writeValue(this.channelCount);
        // logoURL is written last and must stay last in the reader below.
        dest.writeString(this.logoURL);
    }

    protected SubSubCategoryJSON(Parcel in) {
        // Reads id, name, category id, subcategory id, count and logo URL in the order they were
        // written; each cast assumes the tagged value is of the written type or null.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.subCategoryName = in.readString();
        this.categoryId = (Long) in.readValue(Long.class.getClassLoader());
        this.subCategoryId = (Long) in.readValue(Long.class.getClassLoader());
        this.channelCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.logoURL = in.readString();
    }

    public static final Creator<SubSubCategoryJSON> CREATOR = new Creator<SubSubCategoryJSON>() {
        @Override
        public SubSubCategoryJSON createFromParcel(Parcel source) {
            return new SubSubCategoryJSON(source);
        }

        @Override
        public SubSubCategoryJSON[] newArray(int size) {
            return new SubSubCategoryJSON[size];
        }
    };
}
