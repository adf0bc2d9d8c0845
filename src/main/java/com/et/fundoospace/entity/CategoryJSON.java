/*
 * Holds one category record: a nullable Long id, a name, three URL strings and a list of
 * SubCategoryJSON children. The whole tree can cross Android component boundaries as a Parcel.
 * writeToParcel and the protected Parcel constructor walk the fields in one fixed order, and
 * CREATOR is how Android and the typed-list helpers rebuild instances. Each child is written and
 * read through SubCategoryJSON's own Parcelable code, so a nested tree is parcelled recursively.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CategoryJSON implements Parcelable {

    /**
     * Boxed Long, so it can be null. That is why it is parcelled with writeValue/readValue rather
     * than a primitive write.
     */
    private Long id;

    private String categoryName;

    private String pinURL;

    private String logoURL;

    private String bannerURL;

    /**
     * Held by reference: the getter returns this same list and the setter keeps the caller's list,
     * so outside edits are seen here.
     */
    private ArrayList<SubCategoryJSON> subCategoryList;

    /**
     * Leaves every field null. writeToParcel still works in that state, because writeValue,
     * writeString and writeTypedList all accept null.
     */
    public CategoryJSON() {
    }

    public CategoryJSON(Long id, String categoryName, String pinURL, String logoURL, String bannerURL, ArrayList<SubCategoryJSON> subCategoryList) {
        this.id = id;
        this.categoryName = categoryName;
        this.pinURL = pinURL;
        this.logoURL = logoURL;
        this.bannerURL = bannerURL;
        this.subCategoryList = subCategoryList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPinURL() {
        return pinURL;
    }

    public void setPinURL(String pinURL) {
        this.pinURL = pinURL;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public String getBannerURL() {
        return bannerURL;
    }

    public void setBannerURL(String bannerURL) {
        this.bannerURL = bannerURL;
    }

    public ArrayList<SubCategoryJSON> getSubCategoryList() {
        return subCategoryList;
    }

    public void setSubCategoryList(ArrayList<SubCategoryJSON> subCategoryList) {
        this.subCategoryList = subCategoryList;
    }

    @Override
    public String toString() {
        return "CategoryJSON{" +
                "id=" + id +
                ", categoryName='" + categoryName + '\'' +
                ", pinURL='" + pinURL + '\'' +
                ", logoURL='" + logoURL + '\'' +
                ", bannerURL='" + bannerURL + '\'' +
                ", subCategoryList=" + subCategoryList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: id, name, pin, logo, banner, then the child list. The
     * Parcel constructor reads the same sequence, so a change on one side must be matched on the
     * other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.categoryName);
        dest.writeString(this.pinURL);
        dest.writeString(this.logoURL);
        dest.writeString(this.bannerURL);
        dest.writeTypedList(this.subCategoryList);
    }

    /**
     * readValue returns Object, hence the Long cast. It comes back null when null was written.
     */
    protected CategoryJSON(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.categoryName = in.readString();
        this.pinURL = in.readString();
        this.logoURL = in.readString();
        this.bannerURL = in.readString();
        // Rebuilds each child through SubCategoryJSON.CREATOR. A list written as null comes back
        // as null, not empty.
        this.subCategoryList = in.createTypedArrayList(SubCategoryJSON.CREATOR);
    }

    public static final Parcelable.Creator<CategoryJSON> CREATOR = new Parcelable.Creator<CategoryJSON>() {
        @Override
        public CategoryJSON createFromParcel(Parcel source) {
            return new CategoryJSON(source);
        }

        @Override
        public CategoryJSON[] newArray(int size) {
            return new CategoryJSON[size];
        }
    };
}
