/*
 * Holds an offer with its text, file paths, link, discount, favourite count, creation and expiry
 * times and three flags, and it can pass between Android components in a Parcel. writeToParcel and
 * the Parcel constructor must list the fields in the same order and with matching types, because a
 * Parcel holds values by position only. CREATOR is what Android uses to rebuild Deal objects and
 * arrays from a Parcel.
 */
package com.et.fundoospace.http.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Deal implements Parcelable {

	private long id;
	private String name;
	private String description;
	private String filePath;
	private String sdPath;
	private String url;
	private int discount;
	private int favCount;
	private long createdDate;
	private long expiryDate;
	private boolean isRedirect;
	/**
	 * A boxed Boolean, so it can be null as well as true or false; writeToParcel keeps the null by
	 * writing it with writeValue.
	 */
	private Boolean isGlobal;
	private boolean isFavMarked;

	/**
	 * Needed because declaring the Parcel constructor removes Java's implicit no-argument
	 * constructor; callers build an empty Deal here and fill it with setters.
	 */
	public Deal() {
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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setSdPath(String sdPath) {
		this.sdPath = sdPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getFavCount() {
		return favCount;
	}

	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(long expiryDate) {
		this.expiryDate = expiryDate;
	}

	public boolean getIsRedirect() {
		return isRedirect;
	}

	public void setIsRedirect(boolean isRedirect) {
		this.isRedirect = isRedirect;
	}

	public Boolean isGlobal() {
		return isGlobal;
	}

	public void setGlobal(Boolean isGlobal) {
		this.isGlobal = isGlobal;
	}

	public boolean isFavMarked() {
		return isFavMarked;
	}

	public void setFavMarked(boolean isFavMarked) {
		this.isFavMarked = isFavMarked;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.filePath);
		dest.writeString(this.sdPath);
		dest.writeString(this.url);
		dest.writeInt(this.discount);
		dest.writeInt(this.favCount);
		dest.writeLong(this.createdDate);
		dest.writeLong(this.expiryDate);
		// The flag goes out as one byte, true as 1 and false as 0.
		dest.writeByte(isRedirect ? (byte) 1 : (byte) 0);
		// writeValue tags the value with its type, so null, TRUE and FALSE all come back intact; a
		// plain byte could not carry null.
		dest.writeValue(this.isGlobal);
		dest.writeByte(isFavMarked ? (byte) 1 : (byte) 0);
	}

	protected Deal(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
		this.description = in.readString();
		this.filePath = in.readString();
		this.sdPath = in.readString();
		this.url = in.readString();
		this.discount = in.readInt();
		this.favCount = in.readInt();
		this.createdDate = in.readLong();
		this.expiryDate = in.readLong();
		// Any nonzero byte reads as true; a Deal written with isRedirect true gives byte 1, so
		// this yields true.
		this.isRedirect = in.readByte() != 0;
		// readValue needs a class loader to rebuild the tagged value, and Boolean's matches the
		// type writeValue recorded.
		this.isGlobal = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.isFavMarked = in.readByte() != 0;
	}

	/**
	 * Android looks up this public static field by name when it unparcels a Deal, so the name
	 * CREATOR must stay.
	 */
	public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
		@Override
		public Deal createFromParcel(Parcel source) {
			return new Deal(source);
		}

		@Override
		public Deal[] newArray(int size) {
			// Returns an array of nulls of the requested size for the Parcel code to fill.
			return new Deal[size];
		}
	};
}
