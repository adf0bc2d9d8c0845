/*
 * Holds one price option: an id, a price and unit as strings, and a stock count. It can travel in
 * a Parcel, where the parcel constructor reads the four fields in the same order writeToParcel
 * writes them, as a positional format requires.
 */
package com.et.fundoospace.http.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuPrice implements Parcelable {

	private long id;
	private String itemPrice;
	private String itemUnit;
	private int stockQuantity;

	/**
	 * Needed because declaring the Parcel constructor removes the implicit no-argument one; with
	 * no setters, the fields stay 0 and null.
	 */
	public MenuPrice() {
	}

	public long getId() {
		return id;
	}

	public String getItemPrice() {
		return itemPrice;
	}

	public String getItemUnit() {
		return itemUnit;
	}

	public int getStockQuantity() {
		return stockQuantity;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.itemPrice);
		dest.writeString(this.itemUnit);
		dest.writeInt(this.stockQuantity);
	}

	protected MenuPrice(Parcel in) {
		this.id = in.readLong();
		this.itemPrice = in.readString();
		this.itemUnit = in.readString();
		this.stockQuantity = in.readInt();
	}

	/**
	 * Android finds this field by the name CREATOR to rebuild MenuPrice objects.
	 */
	public static final Parcelable.Creator<MenuPrice> CREATOR = new Parcelable.Creator<MenuPrice>() {
		@Override
		public MenuPrice createFromParcel(Parcel source) {
			return new MenuPrice(source);
		}

		@Override
		public MenuPrice[] newArray(int size) {
			return new MenuPrice[size];
		}
	};
}
