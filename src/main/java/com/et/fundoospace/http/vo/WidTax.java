/*
 * Holds an id and an array of WidTaxItem entries, parcelled as a raw Parcelable array and restored
 * into a typed array.
 */
package com.et.fundoospace.http.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class WidTax implements Parcelable{
	
	private long wid;
	private WidTaxItem[] items;
	
	public WidTax() {
    }
    
    public WidTax(long wid, WidTaxItem[] items) {
    	this.wid = wid;
    	this.items = items;
    }

	/**
	 * @return the wid
	 */
	public long getWid() {
		return wid;
	}

	/**
	 * @param wid the wid to set
	 */
	public void setWid(long wid) {
		this.wid = wid;
	}

	/**
	 * @return the items
	 */
	public WidTaxItem[] getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(WidTaxItem[] items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "WidTax{" +
				"wid=" + wid +
				", items=" + Arrays.toString(items) +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.wid);
		// Elements are written with flags 0; a null array is written as a marker that
		// readParcelableArray turns back into null.
		dest.writeParcelableArray(this.items, 0);
	}

	protected WidTax(Parcel in) {
		this.wid = in.readLong();
		// readParcelableArray returns a Parcelable[], so copy it into a typed array
		Parcelable[] parcelables = in.readParcelableArray(WidTaxItem.class.getClassLoader());
		// copyOf allocates a WidTaxItem[] of the same length and copies each element; any element
		// that is not a WidTaxItem raises ArrayStoreException. The null check covers the marker
		// written for a null array.
		this.items = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, WidTaxItem[].class);
	}

	public static final Parcelable.Creator<WidTax> CREATOR = new Parcelable.Creator<WidTax>() {
		@Override
		public WidTax createFromParcel(Parcel source) {
			return new WidTax(source);
		}

		@Override
		public WidTax[] newArray(int size) {
			return new WidTax[size];
		}
	};
}
