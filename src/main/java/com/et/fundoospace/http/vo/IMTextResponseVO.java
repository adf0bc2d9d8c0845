package com.et.fundoospace.http.vo;

import java.util.Arrays;

public class IMTextResponseVO {

	private Long imMasterID;
	private String message;
	private Long detailId;
	private String sender;
	private Long createdDate;
	private Recipient[] recepientList;
	private int type;
	private boolean isBlock;
	private String groupName;
	private String createdBy;
	private boolean isGroup;
	/**
	 * Here UNREAD is 0 and READ is 1, unlike Event.UNREAD, which is 1.
	 */
	public static final int UNREAD = 0;
	public static final int READ = 1;
	/**
	 * Public, and also set through setStatus. New instances start as UNREAD.
	 */
	public int status = UNREAD;

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public boolean isBlock() {
		return isBlock;
	}

	public void setBlock(boolean isBlock) {
		this.isBlock = isBlock;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the iMMasterID
	 */
	public Long getImMasterID() {
		return imMasterID;
	}

	/**
	 * @param iMMasterID
	 *            the iMMasterID to set
	 */
	public void setImMasterID(Long iMMasterID) {
		// The parameter name differs from the field in case only, so the plain assignment writes
		// the field.
		imMasterID = iMMasterID;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the detailId
	 */
	public Long getDetailId() {
		return detailId;
	}

	/**
	 * @param detailId
	 *            the detailId to set
	 */
	public void setDetailId(Long detailId) {
		this.detailId = detailId;
	}

	/**
	 * @return the sender
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * @param sender
	 *            the sender to set
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * @return the createdDate
	 */
	public Long getCreatedDate() {
		return createdDate;
	}

	/**
	 * @param createdDate
	 *            the createdDate to set
	 */
	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * @return the recepientList
	 */
	public Recipient[] getRecepientList() {
		// Returns and stores the array itself, not a copy.
		return recepientList;
	}

	/**
	 * @param recepientList
	 *            the recepientList to set
	 */
	public void setRecepientList(Recipient[] recepientList) {
		this.recepientList = recepientList;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public String toString() {
		// Prints every field except isGroup.
		return "IMTextResponseVO [imMasterID=" + imMasterID + ", message="
				+ message + ", detailId=" + detailId + ", sender=" + sender
				+ ", createdDate=" + createdDate + ", recepientList="
				+ Arrays.toString(recepientList) + ", type=" + type
				+ ", isBlock=" + isBlock + ", groupName=" + groupName
				+ ", createdBy=" + createdBy + ", status=" + status + "]";
	}

}
