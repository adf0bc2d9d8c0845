/*
 * Pairs a category name with a list of Item objects. The list is stored and returned by reference,
 * not copied, and toString returns just the name, or null when unset.
 */
package com.et.fundoospace.entity;

import java.util.ArrayList;

public class CategoryItem {

	String catName;
	ArrayList<Item> arrLstItems;

	public CategoryItem() {
	}

	public CategoryItem(String catName, ArrayList<Item> arrLstItems) {
		super();
		this.catName = catName;
		this.arrLstItems = arrLstItems;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;

	}

	public ArrayList<Item> getArrLstItems() {
		return arrLstItems;
	}

	public void setArrLstItems(ArrayList<Item> arrLstItems) {
		this.arrLstItems = arrLstItems;
	}

	@Override
	public String toString() {
		return catName;
	}

}
