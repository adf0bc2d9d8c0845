/*
 * Gathers the contents of a cart response: advertisement and promotion ids, the selected items,
 * delivery details and charges, reward details, comments, two float totals and a temporary order
 * id. It is Parcelable. writeToParcel and the Parcel constructor move the fields in one shared
 * sequence. Items go through WidShopCartItem.CREATOR, and DeliveryDetails, DeliveryCharges and
 * RewardDetails go through writeParcelable and readParcelable.
 */
package com.et.fundoospace.http.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.et.fundoospace.entity.DeliveryCharges;
import com.et.fundoospace.entity.RewardDetails;

import java.util.ArrayList;

public class WidShopCartResponse implements Parcelable {

	/**
	 * The field constructor does not set this, so it stays 0 until setTempOrderId is called.
	 */
	private long tempOrderId;
	private long advtId;
	private long promoId;
	private ArrayList<WidShopCartItem> items;
	private DeliveryDetails deliveryDetails;
	/**
	 * total and grandTotal are stored as given; nothing here derives one from the other or from
	 * the items.
	 */
	private float total;
	private float grandTotal;
	private String comments;
	private DeliveryCharges deliveryCharges;
	private RewardDetails rewardDetails;

	public WidShopCartResponse() {
	}

	/**
	 * Keeps the items list and the nested objects by reference, so changes made to them afterwards
	 * are visible through this response.
	 */
	public WidShopCartResponse(long advtId, long promoId,
							   ArrayList<WidShopCartItem> items, DeliveryDetails deliveryDetails,
							   float total, float grandTotal, String comments,
							   DeliveryCharges deliveryCharges, RewardDetails rewardDetails) {
		this.advtId = advtId;
		this.promoId = promoId;
		this.items = items;
		this.deliveryDetails = deliveryDetails;
		this.total = total;
		this.grandTotal = grandTotal;
		this.comments = comments;
		this.deliveryCharges = deliveryCharges;
		this.rewardDetails = rewardDetails;
	}

	public long getAdvtId() {
		return advtId;
	}

	public void setAdvtId(long advtId) {
		this.advtId = advtId;
	}
	
	public ArrayList<WidShopCartItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<WidShopCartItem> items) {
		this.items = items;
	}

	public DeliveryDetails getDeliveryDetails() {
		return deliveryDetails;
	}

	public void setDeliveryDetails(DeliveryDetails deliveryDetails) {
		this.deliveryDetails = deliveryDetails;
	}

	/**
	 * @return the total
	 */
	public float getTotal() {
		return total;
	}

	/**
	 * @param total
	 *            the total to set
	 */
	public void setTotal(float total) {
		this.total = total;
	}

	/**
	 * @return the grandTotal
	 */
	public float getGrandTotal() {
		return grandTotal;
	}

	/**
	 * @param grandTotal
	 *            the grandTotal to set
	 */
	public void setGrandTotal(float grandTotal) {
		this.grandTotal = grandTotal;
	}

	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments
	 *            the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return the promoId
	 */
	public long getPromoId() {
		return promoId;
	}

	/**
	 * @param promoId
	 *            the promoId to set
	 */
	public void setPromoId(long promoId) {
		this.promoId = promoId;
	}

	/**
	 * @return the deliveryCharges
	 */
	public DeliveryCharges getDeliveryCharges() {
		return deliveryCharges;
	}

	/**
	 * @param deliveryCharges
	 *            the deliveryCharges to set
	 */
	public void setDeliveryCharges(DeliveryCharges deliveryCharges) {
		this.deliveryCharges = deliveryCharges;
	}

	/**
	 * @return the rewardDetails
	 */
	public RewardDetails getRewardDetails() {
		return rewardDetails;
	}

	/**
	 * @param rewardDetails
	 *            the rewardDetails to set
	 */
	public void setRewardDetails(RewardDetails rewardDetails) {
		this.rewardDetails = rewardDetails;
	}

	public long getTempOrderId() {
		return tempOrderId;
	}

	public void setTempOrderId(long tempOrderId) {
		this.tempOrderId = tempOrderId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order advtId, promoId, items, deliveryDetails, total, grandTotal, comments,
		// deliveryCharges, rewardDetails must match WidShopCartResponse(Parcel) exactly, or every
		// later read takes the wrong bytes.
		dest.writeLong(this.advtId);
		dest.writeLong(this.promoId);
		dest.writeTypedList(items);
		// writeParcelable records the object's class name before its contents and writes a null
		// marker for null, so the reader can rebuild the right type or return null; the incoming
		// flags are passed on to the nested write.
		dest.writeParcelable(this.deliveryDetails, flags);
		dest.writeFloat(this.total);
		dest.writeFloat(this.grandTotal);
		dest.writeString(this.comments);
		dest.writeParcelable(this.deliveryCharges, flags);
		dest.writeParcelable(this.rewardDetails, flags);
	}

	protected WidShopCartResponse(Parcel in) {
		this.advtId = in.readLong();
		this.promoId = in.readLong();
		// Items are rebuilt by WidShopCartItem.CREATOR, and a null list comes back as null.
		this.items = in.createTypedArrayList(WidShopCartItem.CREATOR);
		// The class loader given here is used to find the CREATOR of the class named in the
		// parcel; a class it cannot load makes the read fail at this point.
		this.deliveryDetails = in.readParcelable(DeliveryDetails.class.getClassLoader());
		this.total = in.readFloat();
		this.grandTotal = in.readFloat();
		this.comments = in.readString();
		this.deliveryCharges = in.readParcelable(DeliveryCharges.class.getClassLoader());
		this.rewardDetails = in.readParcelable(RewardDetails.class.getClassLoader());
	}

	/**
	 * Required by name so the framework can unparcel this response.
	 */
	public static final Parcelable.Creator<WidShopCartResponse> CREATOR = new Parcelable.Creator<WidShopCartResponse>() {
		@Override
		public WidShopCartResponse createFromParcel(Parcel source) {
			return new WidShopCartResponse(source);
		}

		@Override
		public WidShopCartResponse[] newArray(int size) {
			return new WidShopCartResponse[size];
		}
	};
}
