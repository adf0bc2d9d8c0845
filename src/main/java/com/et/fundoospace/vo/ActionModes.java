/*
 * Mutable holder pairing a name with two int identifiers, itemId and drawableId, each with a plain
 * getter and setter.
 */
package com.et.fundoospace.vo;

public class ActionModes {

	private String name;
	private int itemId;
	private int drawableId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}
}
