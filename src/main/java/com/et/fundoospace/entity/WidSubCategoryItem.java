/*
 * Groups a list of WidShopCartItem entries under one subcategory id, name and image URL, and sends
 * the group through a Parcel. Each item is written and rebuilt by WidShopCartItem.CREATOR, so the
 * item type must stay Parcelable for this to compile. The id is a boxed Long and may be null.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.et.fundoospace.http.vo.WidShopCartItem;

import java.util.ArrayList;

public class WidSubCategoryItem implements Parcelable {
    private Long id;
    private String subCategoryName;
    private String imgURL;
    private ArrayList<WidShopCartItem> items;

    public WidSubCategoryItem() {
    }

    public WidSubCategoryItem(Long id, String subCategoryName, String imgURL, ArrayList<WidShopCartItem> items) {
        this.id = id;
        this.subCategoryName = subCategoryName;
        this.imgURL = imgURL;
        this.items = items;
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

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public ArrayList<WidShopCartItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<WidShopCartItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // The items appear through ArrayList.toString, which calls each WidShopCartItem's
        // toString, so a long list gives long text.
        return "WidSubCategoryItem{" +
                "id=" + id +
                ", subCategoryName='" + subCategoryName + '\'' +
                ", imgURL='" + imgURL + '\'' +
                ", items=" + items +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed id so that null survives. The two strings and the list
        // can each be null as well.
        dest.writeValue(this.id);
        dest.writeString(this.subCategoryName);
        dest.writeString(this.imgURL);
        dest.writeTypedList(this.items);
    }

    protected WidSubCategoryItem(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.subCategoryName = in.readString();
        this.imgURL = in.readString();
        // Reads in write order: the id, the name, the image URL, then the item list. A list
        // written as null is returned as null, not as an empty list.
        this.items = in.createTypedArrayList(WidShopCartItem.CREATOR);
    }

    public static final Creator<WidSubCategoryItem> CREATOR = new Creator<WidSubCategoryItem>() {
        @Override
        public WidSubCategoryItem createFromParcel(Parcel source) {
            return new WidSubCategoryItem(source);
        }

        @Override
        public WidSubCategoryItem[] newArray(int size) {
            return new WidSubCategoryItem[size];
        }
    };
}
