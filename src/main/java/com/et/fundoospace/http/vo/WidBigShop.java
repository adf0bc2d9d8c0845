package com.et.fundoospace.http.vo;

import java.util.Arrays;

public class WidBigShop {
	
	public long wid;
	public WidBigShopItem[] items;
	public String submit;
	
	public WidBigShop() {
    }
    
    /**
     * Keeps the caller's items array as given; later changes to that array show through here.
     */
    public WidBigShop(long wid, WidBigShopItem[] items,String submit) {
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
	public WidBigShopItem[] getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(WidBigShopItem[] items) {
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
		return "WidBigShop [wid=" + wid + ", items=" + Arrays.toString(items)
				+ ", submit=" + submit + "]";
	}
	
}
