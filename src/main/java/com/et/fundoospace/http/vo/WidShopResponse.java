/*
 * Public-field record of a quantity, contact details, remarks and a shop id.
 */
package com.et.fundoospace.http.vo;

public class WidShopResponse {

	public Integer quantity;
	public String email;
	public String remarks;
	public String mobileNumber;
	public String name;
	public Long widgetShopId;
}
