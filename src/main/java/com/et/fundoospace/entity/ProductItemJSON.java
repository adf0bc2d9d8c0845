/*
 * Bundles a long tempOrderId with an ArrayList of WidShopCartItem and parcels both. writeTypedList
 * flattens each item, and createTypedArrayList rebuilds it through WidShopCartItem.CREATOR, so the
 * items' own write order and read order must match as well.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.et.fundoospace.http.vo.WidShopCartItem;

import java.util.ArrayList;

public class ProductItemJSON implements Parcelable {

    private long tempOrderId;
    private ArrayList<WidShopCartItem> items;

    public ProductItemJSON() {
    }

    /**
     * Stores the caller's list itself, not a copy; later changes to that list show up here, and
     * getItems hands out the same reference.
     */
    public ProductItemJSON(long tempOrderId, ArrayList<WidShopCartItem> items) {
        super();
        this.tempOrderId = tempOrderId;
        this.items = items;
    }

    public long getTempOrderId() {
        return tempOrderId;
    }

    public void setTempOrderId(long tempOrderId) {
        this.tempOrderId = tempOrderId;
    }

    public ArrayList<WidShopCartItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<WidShopCartItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "ProductItemJSON{" +
                "tempOrderId=" + tempOrderId +
                ", items=" + items +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.tempOrderId);
        // No class names are written, so every element is rebuilt as a WidShopCartItem; a null
        // list is written as length -1 and comes back as null, while an empty list comes back
        // empty.
        dest.writeTypedList(this.items);
    }

    protected ProductItemJSON(Parcel in) {
        this.tempOrderId = in.readLong();
        this.items = in.createTypedArrayList(WidShopCartItem.CREATOR);
    }

    public static final Creator<ProductItemJSON> CREATOR = new Creator<ProductItemJSON>() {
        @Override
        public ProductItemJSON createFromParcel(Parcel source) {
            return new ProductItemJSON(source);
        }

        @Override
        public ProductItemJSON[] newArray(int size) {
            return new ProductItemJSON[size];
        }
    };
}
