package com.et.fundoospace.http.vo;

import java.util.ArrayList;

public class WidShopCart {
	
	public long wid;
	public ArrayList<WidShopCartItem> items;
	public String submit;
	
	public WidShopCart() {
    }
    
    /**
     * Keeps the caller's list reference; changes to that list show here.
     */
    public WidShopCart(long wid, ArrayList<WidShopCartItem> items,String submit) {
    	this.wid = wid;
    	this.items = items;
    	this.submit = submit;
    }

	/**
	 * @return the wid
	 */
	public long getWid() {
		return wid;
	}

	/**
	 * @param wid the wid to set
	 */
	public void setWid(long wid) {
		this.wid = wid;
	}

	/**
	 * @return the items
	 */
	public ArrayList<WidShopCartItem> getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(ArrayList<WidShopCartItem> items) {
		this.items = items;
	}
	
	/**
	 * @return the submit
	 */
	public String getSubmit() {
		return submit;
	}

	/**
	 * @param submit the submit to set
	 */
	public void setSubmit(String submit) {
		this.submit = submit;
	}

	@Override
	public String toString() {
		return "WidShopCart{" +
				"wid=" + wid +
				'}';
	}

}
