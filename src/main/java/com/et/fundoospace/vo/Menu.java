/*
 * Pairs a menu id with a label and a resource id. The constants 0 to 18 name the ids. toString
 * returns only the label, so views that render items by toString show the label.
 */
package com.et.fundoospace.vo;

public class Menu{
	/**
	 * The ids run from 0 to 18 without gaps or repeats, so a new item needs an unused value.
	 */
	public static final int NEW 			= 0;
	public static final int SAVE 			= 1;
	public static final int HISTORY 		= 2;
	public static final int SEND 			= 3;
	public static final int CLEAR 			= 4;
	public static final int RESPONSE 		= 5;
	public static final int CREATE 			= 6;
	public static final int DELETE 			= 7;
	public static final int DETAILS 		= 8;
	final public static int	HELP			= 9;
	final public static int	EXPORT			= 10;
	final public static int	ABOUT_US		= 11;
	final public static int SAVE_ATTACHMENT = 12;
	final public static int SIMPLE_EVENT 	= 13;
	final public static int QUICK_EVENT		= 14;
	final public static int INVITE_EVENT 		= 15;
	final public static int REPLY			= 16;
	final public static int FORWARD			= 17;
	final public static int REPLY_TO_ALL	= 18;
	
	private int id;
	private String label;
	private int resourceId;
	
	/**
	 * rscId is stored as resourceId.
	 */
	public Menu(int id,String label,int rscId)
	{
		this.id = id;
		this.label = label;
		this.resourceId = rscId;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}
	@Override
	public String toString() {
		return label;
	}


}
