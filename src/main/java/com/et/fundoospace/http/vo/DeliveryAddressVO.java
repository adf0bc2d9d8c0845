/*
 * Holds a delivery address, landmark, city, state and pincode, all given at once to the
 * constructor. The class has no getters or setters.
 */
package com.et.fundoospace.http.vo;

public class DeliveryAddressVO {

	private String address;
	private String landmark;
	private String city;
	private String state;
	private String pincode;

	public DeliveryAddressVO(String address, String landmark, String city, String state, String pincode) {
		this.address = address;
		this.landmark = landmark;
		this.city = city;
		this.state = state;
		this.pincode = pincode;
	}
}
