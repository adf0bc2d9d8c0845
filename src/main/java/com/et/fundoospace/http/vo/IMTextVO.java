/*
 * Holds one instant message: its ids, creation time, text, sender, type code, recipients, and
 * group and block flags. Every field carries Gson's @Expose, so a Gson set to skip unmarked fields
 * still reads and writes all of them.
 */
package com.et.fundoospace.http.vo;

import com.google.gson.annotations.Expose;

public class IMTextVO {

	@Expose
	private long id;
	/**
	 * Public with no getter or setter, so callers read and write it directly.
	 */
	@Expose
	public String displayName;
	/**
	 * Boxed Long, like detailId and createdDate, so these can be null, while the primitive id
	 * defaults to 0.
	 */
	@Expose
	private Long imMasterID;
	@Expose
	private Long detailId;
	@Expose
	private Long createdDate;
	@Expose
	private String message;
	@Expose
	private String createdBy;
	@Expose
	private int type;
	/**
	 * The array is passed in and out by reference, so edits made through the returned array change
	 * this message's list.
	 */
	@Expose
	private Recipient[] recepientList;
	@Expose
	private boolean isGroup;
	@Expose
	private boolean isBlock;

	public void setId(long id) {
		this.id = id;
	}

	public Long getImMasterID() {
		return imMasterID;
	}

	public void setImMasterID(Long imMasterID) {
		this.imMasterID = imMasterID;
	}

	public Long getDetailId() {
		return detailId;
	}

	public void setDetailId(Long detailId) {
		this.detailId = detailId;
	}

	public Long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Recipient[] getRecepientList() {
		return recepientList;
	}

	public void setRecepientList(Recipient[] recepientList) {
		this.recepientList = recepientList;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public boolean isBlock() {
		return isBlock;
	}
}
