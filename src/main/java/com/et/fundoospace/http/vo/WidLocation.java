package com.et.fundoospace.http.vo;

/**
 * Not Parcelable. lid is a primitive, so it is 0 until it is set.
 */
public class WidLocation {
	
	public long lid;
	public WidLocationItem[] items;

	/**
	 * @return the lid
	 */
	public long getLid() {
		return lid;
	}

	/**
	 * @param lid the lid to set
	 */
	public void setLid(long lid) {
		this.lid = lid;
	}

	/**
	 * @return the items
	 */
	public WidLocationItem[] getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(WidLocationItem[] items) {
		this.items = items;
	}
}
