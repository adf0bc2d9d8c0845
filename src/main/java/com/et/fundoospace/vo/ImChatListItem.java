/*
 * Describes one chat-list entry: a master id, its recipients, a blocked flag, a group name and
 * creation details, all set by the constructor. Display name and modified date are filled in
 * afterwards through setters.
 */
package com.et.fundoospace.vo;

import com.et.fundoospace.http.vo.Recipient;

import java.util.ArrayList;

public class ImChatListItem {

	private Long masterId;
	private ArrayList<Recipient> recipient;
	private int isBlocked;
	private String groupName;
	private String createdDate;
	private String createdBy;
	private String displayName;
	private String modifiedDate;

	/**
	 * The recipient list is kept by reference; displayName and modifiedDate stay null until their
	 * setters run.
	 */
	public ImChatListItem(Long masterId, ArrayList<Recipient> recipient, int isBlocked, String groupName, String createdDate, String createdBy) {
		this.masterId = masterId;
		this.recipient = recipient;
		this.isBlocked = isBlocked;
		this.groupName = groupName;
		this.createdDate = createdDate;
		this.createdBy = createdBy;
	}

	public ArrayList<Recipient> getRecipient() {
		return recipient;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
