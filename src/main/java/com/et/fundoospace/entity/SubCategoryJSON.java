/*
 * Describes one subcategory with its ids, name, logo, channel count, a nested list of
 * SubSubCategoryJSON entries and a flag, and moves them through a Parcel field by field. The
 * Parcel constructor reads the eight values in exactly the order writeToParcel writes them, so
 * adding or moving a field means changing both. The nested list is handled by
 * SubSubCategoryJSON.CREATOR.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubCategoryJSON implements Parcelable {

    /**
     * Besides id there is a separate subCategoryId. The two are kept, set and parcelled
     * independently, and nothing here copies one into the other.
     */
    private Long id;
    private String subCategoryName;
    private Long categoryId;

    private Long subCategoryId;
    private Integer channelCount;
    private String logoURL;
    private ArrayList<SubSubCategoryJSON> subSubCategoryList;

    /*Is there One Channel or Two Channel Under one SubCategory*/
    private boolean isLevel3Present;

    public SubCategoryJSON() {
    }

    /**
     * subCategoryId and channelCount are not parameters here, so they stay null until their
     * setters run.
     */
    public SubCategoryJSON(Long id, String subCategoryName, Long categoryId, String logoURL,
                           ArrayList<SubSubCategoryJSON> subSubCategoryList, boolean isLevel3Present) {
        this.id = id;
        this.subCategoryName = subCategoryName;
        this.categoryId = categoryId;
        this.logoURL = logoURL;
        this.subSubCategoryList = subSubCategoryList;
        this.isLevel3Present = isLevel3Present;
    }

    public Long getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(Long subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public Integer getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(Integer channelCount) {
        this.channelCount = channelCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public ArrayList<SubSubCategoryJSON> getSubSubCategoryList() {
        return subSubCategoryList;
    }

    public void setSubSubCategoryList(ArrayList<SubSubCategoryJSON> subSubCategoryList) {
        this.subSubCategoryList = subSubCategoryList;
    }

    public boolean isLevel3Present() {
        return isLevel3Present;
    }

    public void setIsLevel3Present(boolean isLevel3Present) {
        this.isLevel3Present = isLevel3Present;
    }


    @Override
    public String toString() {
        // Yields only the name followed by the nested list. For example, a subcategory named
        // Drinks with an empty list prints Drinks, subSubCategoryList=[], and with a null list it
        // prints Drinks, subSubCategoryList=null.
        return subCategoryName + ", subSubCategoryList=" + subSubCategoryList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boxed fields (id, categoryId, subCategoryId, channelCount) go through writeValue so
        // that null is kept as null. The strings use writeString, which also accepts null.
        dest.writeValue(this.id);
        dest.writeString(this.subCategoryName);
        dest.writeValue(this.categoryId);
        dest.writeValue(this.subCategoryId);
        dest.writeValue(this.channelCount);
        dest.writeString(this.logoURL);
        dest.writeTypedList(this.subSubCategoryList);
        // The flag is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isLevel3Present ? (byte) 1 : (byte) 0);
    }

    protected SubCategoryJSON(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.subCategoryName = in.readString();
        this.categoryId = (Long) in.readValue(Long.class.getClassLoader());
        this.subCategoryId = (Long) in.readValue(Long.class.getClassLoader());
        // Integer's class loader is passed to match the boxed type, and the cast assumes the value
        // written at this position was an Integer or null.
        this.channelCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.logoURL = in.readString();
        this.subSubCategoryList = in.createTypedArrayList(SubSubCategoryJSON.CREATOR);
        this.isLevel3Present = in.readByte() != 0;
    }

    public static final Creator<SubCategoryJSON> CREATOR = new Creator<SubCategoryJSON>() {
        @Override
        public SubCategoryJSON createFromParcel(Parcel source) {
            return new SubCategoryJSON(source);
        }

        @Override
        public SubCategoryJSON[] newArray(int size) {
            return new SubCategoryJSON[size];
        }
    };
}
