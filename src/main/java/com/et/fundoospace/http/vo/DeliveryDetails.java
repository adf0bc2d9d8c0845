/*
 * Holds one order's delivery date and time, payment and delivery option codes, and customer
 * contact details, and implements Android's Parcelable so instances can be passed between
 * components. writeToParcel writes the nine fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. Adding, removing or reordering a
 * field means changing both methods together; otherwise later values are read into the wrong
 * fields.
 */
package com.et.fundoospace.http.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryDetails implements Parcelable {
	private long deliveryDate;
	private long deliveryTime;
	private int paymentOption;
	private int deliveryOption;
	private String customerName;
	private String customerAddress;
	private String customerMobileNumber;
	private String customerEmail;
	/**
	 * Charges are kept as a string that defaults to "0.00". The no-argument constructor keeps that
	 * default, while the Parcel constructor replaces it with whatever string was written, which
	 * can be null.
	 */
	private String deliveryCharges="0.00";
	public long getDeliveryDate() {
		return deliveryDate;
	}
	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
	public long getDeliveryTime() {
		return deliveryTime;
	}
	public void setDeliveryTime(long deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
	
	public int getPaymentOption() {
		return paymentOption;
	}
	public void setPaymentOption(int paymentOption) {
		this.paymentOption = paymentOption;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCustomerAddress() {
		return customerAddress;
	}
	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}
	public String getCustomerMobileNumber() {
		return customerMobileNumber;
	}
	public void setCustomerMobileNumber(String customerMobileNumber) {
		this.customerMobileNumber = customerMobileNumber;
	}
	public String getCustomerEmail() {
		return customerEmail;
	}
	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	
	public int getDeliveryOption() {
		return deliveryOption;
	}
	public void setDeliveryOption(int deliveryOption) {
		this.deliveryOption = deliveryOption;
	}
	public String getDeliveryCharges() {
		return deliveryCharges;
	}
	public void setDeliveryCharges(String deliveryCharges) {
		this.deliveryCharges = deliveryCharges;
	}
	
	
	@Override
	public String toString() {
		return "DeliveryDetails{" +
				"deliveryDate=" + deliveryDate +
				", deliveryTime=" + deliveryTime +
				", paymentOption=" + paymentOption +
				", deliveryOption=" + deliveryOption +
				", customerName='" + customerName + '\'' +
				", customerAddress='" + customerAddress + '\'' +
				", customerMobileNumber='" + customerMobileNumber + '\'' +
				", customerEmail='" + customerEmail + '\'' +
				", deliveryCharges='" + deliveryCharges + '\'' +
				'}';
	}
	/**
	 * Needed alongside the Parcel constructor, because once any constructor is declared Java no
	 * longer supplies a default one.
	 */
	public DeliveryDetails() {

	}
	/**
	 * Returning 0 reports that no special objects such as file descriptors are in the parcel,
	 * which fits because only longs, ints and strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is two longs, two ints, then five strings. A Parcel carries no field names,
		// only a read position, so the reading constructor must follow this sequence exactly.
		dest.writeLong(this.deliveryDate);
		dest.writeLong(this.deliveryTime);
		dest.writeInt(this.paymentOption);
		dest.writeInt(this.deliveryOption);
		dest.writeString(this.customerName);
		dest.writeString(this.customerAddress);
		dest.writeString(this.customerMobileNumber);
		dest.writeString(this.customerEmail);
		dest.writeString(this.deliveryCharges);
	}


	/**
	 * Reads the fields in the order writeToParcel wrote them. It is protected, so outside code
	 * obtains instances from a parcel through CREATOR.
	 */
	protected DeliveryDetails(Parcel in) {
		this.deliveryDate = in.readLong();
		this.deliveryTime = in.readLong();
		this.paymentOption = in.readInt();
		this.deliveryOption = in.readInt();
	   this.customerName = in.readString();
	   this.customerAddress = in.readString();
	   this.customerMobileNumber = in.readString();
	   this.customerEmail =in.readString();
	   this.deliveryCharges= in.readString();
	}

	/**
	 * Android looks up this field by the name CREATOR when unparcelling, so it must keep that name
	 * and stay public static. newArray only allocates an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<DeliveryDetails> CREATOR = new Parcelable.Creator<DeliveryDetails>() {
		@Override
		public DeliveryDetails createFromParcel(Parcel source) {
			return new DeliveryDetails(source);
		}

		@Override
		public DeliveryDetails[] newArray(int size) {
			return new DeliveryDetails[size];
		}
	};
}
