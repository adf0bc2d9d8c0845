/*
 * Holds one advertisement or merchant post with its media links, counters, merchant and payment
 * details, and four lists of widget entries. Only id, name, fileName, thumbnailURL, description,
 * duration, type, isFavMarked and widItems have setters; the rest are read through getters only.
 * Each list getter returns the field's own ArrayList, not a copy, so a caller that changes a
 * returned list changes the Adv too.
 */
package com.et.fundoospace.http.vo;

import java.util.ArrayList;

public class Adv {

	private long id;
	private String name;
	private String fileName;
	private String fileURL;
	private String thumbnailURL;
	private String description;
	private String text;
	private String videoId;
	private long duration;
	private int type;
	private boolean isFavMarked;
	private boolean isStockMgmt;
	private int favCount;
	private int viewCount;
	private long channelId;
	private String merchantName;
	private String merchantAddress;
	/**
	 * paymentOptions and deliveryOptions are plain strings; no parsing into lists happens here.
	 */
	private String paymentOptions;
	private String deliveryOptions;
	/**
	 * A float, so an amount like 0.1 is stored inexactly; compare it with a tolerance rather than
	 * ==.
	 */
	private float minimumAmount;
	/**
	 * GalleryImageFragment reads this list by page index, so its order sets the gallery order, and
	 * a null list fails there.
	 */
	private ArrayList<WidItem> widItems;
	private ArrayList<WidTaxItem> taxItems;
	private ArrayList<WidPoll> widPolls;
	private ArrayList<WidText> widTxts;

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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileURL() {
		return fileURL;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getText() {
		return text;
	}

	public String getVideoId() {
		return videoId;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isFavMarked() {
		return isFavMarked;
	}

	public void setIsFavMarked(boolean isFavMarked) {
		this.isFavMarked = isFavMarked;
	}

	public boolean isStockMgmt() {
		return isStockMgmt;
	}

	public int getFavCount() {
		return favCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public long getChannelId() {
		return channelId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantAddress() {
		return merchantAddress;
	}

	public String getPaymentOptions() {
		return paymentOptions;
	}

	public String getDeliveryOptions() {
		return deliveryOptions;
	}

	public float getMinimumAmount() {
		return minimumAmount;
	}

	public ArrayList<WidItem> getWidItems() {
		return widItems;
	}

	public void setWidItems(ArrayList<WidItem> widItems) {
		this.widItems = widItems;
	}

	public ArrayList<WidTaxItem> getTaxItems() {
		return taxItems;
	}

	public ArrayList<WidPoll> getWidPolls() {
		return widPolls;
	}

	public ArrayList<WidText> getWidTxts() {
		return widTxts;
	}
}
