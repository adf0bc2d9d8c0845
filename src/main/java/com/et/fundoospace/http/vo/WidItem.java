/*
 * Carries one item record with text fields, a numeric type, and nested lists of cart items and
 * sub-category items, and lets it pass between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed sequence and the Parcel constructor reads them back in that same
 * sequence. CREATOR gives the framework its entry point for rebuilding instances. Nested lists are
 * rebuilt by the CREATORs of WidShopCartItem and WidSubCategoryItem.
 */
package com.et.fundoospace.http.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.et.fundoospace.entity.WidSubCategoryItem;

import java.util.ArrayList;

public class WidItem implements Parcelable {
	private Long id;
	private String name;
	private String info;
	private String url;
	private String fileName;
	/**
	 * Boxed Integer, so it can be null; like id, it is parcelled with writeValue rather than a
	 * primitive writer.
	 */
	private Integer widgetType;
	private String img;
	private String description;
	private String imgURL;
	private ArrayList<WidShopCartItem> items;
	private ArrayList<WidSubCategoryItem> subCategoryItems;

	public WidItem() {
	}

	/**
	 * Stores the given list references directly, so later changes to those lists show through this
	 * item.
	 */
	public WidItem(Long id, String name, String info, String url,
			String fileName, Integer widgetType, String img,
			String description, String imgURL, ArrayList<WidShopCartItem> items,ArrayList<WidSubCategoryItem> subCategoryItems) {
		this.id = id;
		this.name = name;
		this.info = info;
		this.url = url;
		this.fileName = fileName;
		this.widgetType = widgetType;
		this.img = img;
		this.description = description;
		this.imgURL = imgURL;
		this.items = items;
		this.subCategoryItems=subCategoryItems;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Integer getWidgetType() {
		return widgetType;
	}

	public void setWidgetType(Integer widgetType) {
		this.widgetType = widgetType;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
	
	/**
	 * @return the subCategoryItems
	 */
	public ArrayList<WidSubCategoryItem> getSubCategoryItems() {
		return subCategoryItems;
	}

	/**
	 * @param subCategoryItems the subCategoryItems to set
	 */
	public void setSubCategoryItems(ArrayList<WidSubCategoryItem> subCategoryItems) {
		this.subCategoryItems = subCategoryItems;
	}

	@Override
	public String toString() {
		return "WidItem{" +
				"id=" + id +
				", name='" + name + '\'' +
				", info='" + info + '\'' +
				", url='" + url + '\'' +
				", fileName='" + fileName + '\'' +
				", widgetType=" + widgetType +
				", img='" + img + '\'' +
				", description='" + description + '\'' +
				", imgURL='" + imgURL + '\'' +
				", items=" + items +
				'}';
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in WidItem(Parcel) exactly; moving or adding
	 * one field on only one side shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue tags the value with its type, so a null id or widgetType survives the round
		// trip.
		dest.writeValue(this.id);
		dest.writeString(this.name);
		dest.writeString(this.info);
		dest.writeString(this.url);
		dest.writeString(this.fileName);
		dest.writeValue(this.widgetType);
		dest.writeString(this.img);
		dest.writeString(this.description);
		dest.writeString(this.imgURL);
		// writeTypedList writes a marker for a null list, so createTypedArrayList returns null on
		// the other side rather than an empty list.
		dest.writeTypedList(items);
		dest.writeTypedList(subCategoryItems);
	}

	protected WidItem(Parcel in) {
		// Casts the tagged value back to Long; a null written by writeValue comes back as null.
		this.id = (Long) in.readValue(Long.class.getClassLoader());
		this.name = in.readString();
		this.info = in.readString();
		this.url = in.readString();
		this.fileName = in.readString();
		this.widgetType = (Integer) in.readValue(Integer.class.getClassLoader());
		this.img = in.readString();
		this.description = in.readString();
		this.imgURL = in.readString();
		// Relies on WidShopCartItem.CREATOR for each element, so that class's own write and read
		// order must stay in step as well.
		this.items = in.createTypedArrayList(WidShopCartItem.CREATOR);
		this.subCategoryItems = in.createTypedArrayList(WidSubCategoryItem.CREATOR);
	}

	/**
	 * The framework finds this field by the name CREATOR when unparcelling, so it must keep that
	 * name and stay public static final.
	 */
	public static final Parcelable.Creator<WidItem> CREATOR = new Parcelable.Creator<WidItem>() {
		@Override
		public WidItem createFromParcel(Parcel source) {
			return new WidItem(source);
		}

		@Override
		public WidItem[] newArray(int size) {
			return new WidItem[size];
		}
	};
}
