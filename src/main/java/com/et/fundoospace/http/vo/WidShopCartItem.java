/*
 * Represents one cart line with a name, price text, quantity, units, file path, a list of
 * MenuPrice entries and a checked flag, and is Parcelable so it can move between Android
 * components. It can be built empty, from a field list, by copying another item, or from a Parcel.
 * writeToParcel and the Parcel constructor share one fixed field sequence, and the MenuPrice list
 * is rebuilt through MenuPrice.CREATOR. WidItem and WidShopCartResponse hold lists of these items.
 */
package com.et.fundoospace.http.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WidShopCartItem implements Parcelable {

	private long id;
	private String itemName;
	private long widgetId;
	/**
	 * The price is kept as text, not as a number.
	 */
	private String price;
	private String description;
	private int quantity;
	private String units;
	private boolean isUnitAvailable;
	private String filePath;
	private ArrayList<MenuPrice> itemPrice;

	private int stockQuantity;
	private long unitPriceId;

	/**
	 * Starts false and changes only through setChecked or unparcelling.
	 */
	private boolean checked;

	public WidShopCartItem() {
	}

	/**
	 * Copies field by field through the getters; itemPrice ends up as the same ArrayList object as
	 * in wscItem, so editing that list through either item affects both.
	 */
	public WidShopCartItem(WidShopCartItem wscItem) {
		this.id = wscItem.getId();
		this.itemName = wscItem.getItemName();
		this.widgetId = wscItem.getWidgetId();
		this.price = wscItem.getPrice();
		this.description = wscItem.getDescription();
		this.quantity = wscItem.getQuantity();
		this.units = wscItem.getUnits();
		this.isUnitAvailable = wscItem.isUnitAvailable();
		this.filePath = wscItem.getFilePath();
		this.itemPrice = wscItem.getItemPrice();
		this.stockQuantity = wscItem.getStockQuantity();
		this.unitPriceId = wscItem.getUnitPriceId();
	}

	/**
	 * stockQuantity and unitPriceId are not parameters here, so they stay 0 until their setters
	 * are called.
	 */
	public WidShopCartItem(long id, String itemName, long widgetId,
			String price, String description, int quantity,String units,boolean isUnitAvailable,String filePath,ArrayList<MenuPrice> itemPrice) {
		this.id = id;
		this.itemName = itemName;
		this.widgetId = widgetId;
		this.price = price;
		this.description = description;
		this.quantity = quantity;
		this.units = units;
		this.isUnitAvailable = isUnitAvailable;
		this.filePath = filePath;
		this.itemPrice = itemPrice;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public long getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(long widgetId) {
		this.widgetId = widgetId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * @return the units
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * @param units
	 *            the units to set
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 * @return the isUnitAvailable
	 */
	public boolean isUnitAvailable() {
		return isUnitAvailable;
	}

	/**
	 * @param isUnitAvailable
	 *            the isUnitAvailable to set
	 */
	public void setUnitAvailable(boolean isUnitAvailable) {
		this.isUnitAvailable = isUnitAvailable;
	}

	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath
	 *            the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the itemPrice
	 */
	public ArrayList<MenuPrice> getItemPrice() {
		return itemPrice;
	}

	/**
	 * @param itemPrice
	 *            the itemPrice to set
	 */
	public void setItemPrice(ArrayList<MenuPrice> itemPrice) {
		this.itemPrice = itemPrice;
	}

	/**
	 * @return the checked
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * @param checked
	 *            the checked to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * @return the stockQuantity
	 */
	public int getStockQuantity() {
		return stockQuantity;
	}

	/**
	 * @param stockQuantity
	 *            the stockQuantity to set
	 */
	public void setStockQuantity(int stockQuantity) {
		this.stockQuantity = stockQuantity;
	}

	/**
	 * @return the unitPriceId
	 */
	public long getUnitPriceId() {
		return unitPriceId;
	}

	/**
	 * @param unitPriceId
	 *            the unitPriceId to set
	 */
	public void setUnitPriceId(long unitPriceId) {
		this.unitPriceId = unitPriceId;
	}

	@Override
	public String toString() {
		// Prints only itemName, price and filePath; for example, an item with name Tea, price 20
		// and no file path prints WidShopCartItem{itemName='Tea', price='20', filePath='null'}.
		return "WidShopCartItem{" +
				"itemName='" + itemName + '\'' +
				", price='" + price + '\'' +
				", filePath='" + filePath + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence id, itemName, widgetId, price, description, quantity, units,
		// isUnitAvailable, filePath, itemPrice, checked must be read back identically in
		// WidShopCartItem(Parcel).
		dest.writeLong(this.id);
		dest.writeString(this.itemName);
		dest.writeLong(this.widgetId);
		dest.writeString(this.price);
		dest.writeString(this.description);
		dest.writeInt(this.quantity);
		dest.writeString(this.units);
		// Stores the flag as byte 1 or 0; the reader treats any non-zero byte as true.
		dest.writeByte(isUnitAvailable ? (byte) 1 : (byte) 0);
		dest.writeString(this.filePath);
		// A null itemPrice list is written as a marker and read back as null by
		// createTypedArrayList.
		dest.writeTypedList(itemPrice);
		dest.writeByte(checked ? (byte) 1 : (byte) 0);
	}

	protected WidShopCartItem(Parcel in) {
		this.id = in.readLong();
		this.itemName = in.readString();
		this.widgetId = in.readLong();
		this.price = in.readString();
		this.description = in.readString();
		this.quantity = in.readInt();
		this.units = in.readString();
		this.isUnitAvailable = in.readByte() != 0;
		this.filePath = in.readString();
		// Each MenuPrice is rebuilt by MenuPrice.CREATOR, so that type's own parcel layout must
		// stay consistent too.
		this.itemPrice = in.createTypedArrayList(MenuPrice.CREATOR);
		this.checked = in.readByte() != 0;
	}

	/**
	 * Used by the framework, and through WidItem and WidShopCartResponse, to rebuild items from a
	 * parcel.
	 */
	public static final Parcelable.Creator<WidShopCartItem> CREATOR = new Parcelable.Creator<WidShopCartItem>() {
		@Override
		public WidShopCartItem createFromParcel(Parcel source) {
			return new WidShopCartItem(source);
		}

		@Override
		public WidShopCartItem[] newArray(int size) {
			return new WidShopCartItem[size];
		}
	};
}
