/*
 * Models one message or event with its sender, recipients, dates, status codes and attachments, as
 * a mutable, cloneable value object. Attachments are held in two forms, an array and an ArrayList.
 * The two attachment setters and getAttachmentArrayList keep these forms in step by rebuilding one
 * from the other. clone makes a shallow copy, so the copy shares its arrays, list and strings with
 * the original.
 */
package com.et.fundoospace.http.vo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Event implements Cloneable {
	public static final int UNREAD = 1;
	public static final int NORMAL = 0;
	private long eventId;
	/**
	 * eventName, eventFrom and senderCountryCode start as empty strings rather than null, so
	 * reading them before any setter returns "".
	 */
	private  String eventName = "";
	/**
	 * Two forms of the same attachments. The setters align them, but adding to or removing from
	 * the list returned by getAttachmentArrayList changes only the list, not the array.
	 */
	private ArrayList<Attachment> attachmentArrayList;
	private Attachment[] attachmentList;
	private int mimeType;
	private String eventDesc;
	private int received;
	private Recipient[] receipientList;
	private long parentEventId;
	private String eventFrom = "";
	private int status = 0;
	private long startDate;
	private long endDate;
	private boolean isReply = false;
	private boolean isAttachmentPresent = false;
	private String senderCountryCode = "";
	/**
	 * An int rather than a boolean, 0 by default, and isChatEvent() returns it unchanged.
	 */
	private int isChatEvent = 0;
	/**
	 * Starts at -1 and is exposed through getChatEventMasterId and setChatEventMasterId rather
	 * than through accessors named after masterId.
	 */
	private long masterId = -1;
	/**
	 * Boxed Boolean and Integer fields such as isTranslateMessage and serverMessageCode stay null
	 * until set.
	 */
	private Boolean isTranslateMessage;
	private String twitterUserName;
	private Integer serverMessageCode;
	private String alternateMessage;
	private String alternateSubject;

	public static final int NORMAL_EVENT = 1;
	public static final int CART_EVENT = 6;
	public static final int PROMO_EVENT = 3;
	public static final int DEAL_EVENT = 2;
	public static final int TWITTER_EVENT = 5;
	public static final int CHANNEL_EVENT = 4;
	public static final int IS_SENT =1;
	public static final int IS_OUTBOXED =2;
	public static final int IS_RECEIVED =0;
	public static final int CREATED =2;
	public static final int HAS_ID =3;

	/**
	 * failed and type are public and have no accessors, so code reads and writes them directly;
	 * type starts as NORMAL_EVENT (1).
	 */
	public boolean failed = false;
	public int type = NORMAL_EVENT;

	public String getTwitterUserName() {
		return twitterUserName;
	}

	public void setTwitterUserName(String twitterUserName) {
		this.twitterUserName = twitterUserName;
	}

	/**
	 * @return the isAttachmentPresent
	 */
	public boolean isAttachmentPresent() {
		return isAttachmentPresent;
	}

	/**
	 * @param isAttachmentPresent
	 *            the isAttachmentPresent to set
	 */
	public void setAttachmentPresent(boolean isAttachmentPresent) {
		this.isAttachmentPresent = isAttachmentPresent;
	}

	/**
	 * @return the chatEventMasterId
	 */
	public long getChatEventMasterId() {
		return masterId;
	}

	/**
	 * @param chatEventMasterId
	 *            the chatEventMasterId to set
	 */
	public void setChatEventMasterId(long chatEventMasterId) {
		this.masterId = chatEventMasterId;
	}

	/**
	 * @return the isReply
	 */
	public boolean isReply() {
		return isReply;
	}

	/**
	 * @param isReply
	 *            the isReply to set
	 */
	public void setReply(boolean isReply) {
		this.isReply = isReply;
	}

	
	public Event() {

	}
	
	


	/**
	 * @return the eventId
	 */
	public long getEventId() {
		return eventId;
	}

	/**
	 * @param eventId
	 *            the eventId to set
	 */
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	/**
	 * @return the eventName
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * @param eventName
	 *            the eventName to set
	 */
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * Never returns null. If both forms are null, a new empty list is stored and returned, and
	 * later calls return that same list.
	 */
	public ArrayList<Attachment> getAttachmentArrayList() {
		// When only the array is set, copies its elements into a new ArrayList. Arrays.asList is a
		// fixed-size view of the array, so the copy is what makes the stored list able to grow.
		// For example, an array of two attachments yields a stored list of size 2.
		if (attachmentArrayList == null && attachmentList != null) {
			List<Attachment> list = Arrays.asList(attachmentList);
			attachmentArrayList = new ArrayList<Attachment>();
			for (Attachment attachment : list) {
				attachmentArrayList.add(attachment);
			}
		} else if (attachmentArrayList == null){
			attachmentArrayList = new ArrayList<Attachment>();
		}

		return attachmentArrayList;
	}

	/**
	 * Stores the array by reference and, when it is non-null, replaces the list with a new one
	 * holding the same elements in the same order.
	 */
	public void setAttachmentList(Attachment[] attachment) {
		attachmentList = attachment;
		if (attachmentList != null) {
			List<Attachment> list = Arrays.asList(attachmentList);
			attachmentArrayList = new ArrayList<Attachment>();
			for (Attachment attachment1 : list) {
				attachmentArrayList.add(attachment1);
			}
		}

	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it show up here.
	 * A non-null list also rebuilds the array in the same order; for example, a list of three
	 * attachments gives a new array of length 3.
	 */
	public void setAttachmentArraylist(ArrayList<Attachment> aList) {

		attachmentArrayList = aList;
		if (aList != null) {
			// toArray with no argument returns Object[], which is why each element is cast back to
			// Attachment.
			Object[] atList = aList.toArray();
			attachmentList = new Attachment[atList.length];
			for (int i = 0; i < atList.length; i++) {
				attachmentList[i] = (Attachment) atList[i];
			}
		}
	}

	/**
	 * @return the mimeType
	 */
	public int getMimeType() {
		return mimeType;
	}

	/**
	 * @param mimeType
	 *            the mimeType to set
	 */
	public void setMimeType(int mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * @return the eventDesc
	 */
	public String getEventDesc() {
		return eventDesc;
	}

	/**
	 * @param eventDesc
	 *            the eventDesc to set
	 */
	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	/**
	 * @return the received
	 */
	public int getReceived() {
		return received;
	}

	/**
	 * @param received
	 *            the received to set
	 */
	public void setReceived(int received) {
		this.received = received;
	}

	/**
	 * @return the receipientList
	 */
	public Recipient[] getReceipientList() {
		return receipientList;
	}

	/**
	 * @param receipientList
	 *            the receipientList to set
	 */
	public void setReceipientList(Recipient[] receipientList) {
		this.receipientList = receipientList;
	}

	/**
	 * @return the parentEventId
	 */
	public long getParentEventId() {
		return parentEventId;
	}

	/**
	 * @param parentEventId
	 *            the parentEventId to set
	 */
	public void setParentEventId(long parentEventId) {
		this.parentEventId = parentEventId;
	}

	/**
	 * @return the eventFrom
	 */
	public String getEventFrom() {
		return eventFrom;
	}

	/**
	 * @param eventFrom
	 *            the eventFrom to set
	 */
	public void setEventFrom(String eventFrom) {
		this.eventFrom = eventFrom;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the startDate
	 */
	public long getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate
	 *            the startDate to set
	 */
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public long getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate
	 *            the endDate to set
	 */
	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public int isChatEvent() {
		return isChatEvent;
	}

	public void setChatEvent(int is_Chat_Event) {
		this.isChatEvent = is_Chat_Event;
	}

	/**
	 * super.clone copies each field value, so the clone shares the attachment array and list, the
	 * recipient array and all strings with the original. The override narrows the return type to
	 * Event; because the class implements Cloneable, Object.clone does not throw here.
	 */
	@Override
	public Event clone() throws CloneNotSupportedException
	{

		return (Event) super.clone();
	}

	public String getSenderCountryCode() {
		return senderCountryCode;
	}

	public void setSenderCountryCode(String senderCountryCode) {
		this.senderCountryCode = senderCountryCode;
	}

	public Boolean getIsTranslateMessage() {
		return isTranslateMessage;
	}

	public void setIsTranslateMessage(Boolean isTranslateMessage) {
		this.isTranslateMessage = isTranslateMessage;
	}

	public Integer getServerMessageCode() {
		return serverMessageCode;
	}

	public void setServerMessageCode(Integer serverMessageCode) {
		this.serverMessageCode = serverMessageCode;
	}

	public String getAlternateMessage() {
		return alternateMessage;
	}

	public void setAlternateMessage(String alternateMessage) {
		this.alternateMessage = alternateMessage;
	}

	public String getAlternateSubject() {
		return alternateSubject;
	}

	public void setAlternateSubject(String alternateSubject) {
		this.alternateSubject = alternateSubject;
	}

	/**
	 * Prints both attachment forms, the array through Arrays.toString and the list through its own
	 * toString, along with every other field, including the public failed and type.
	 */
	@Override
	public String toString() {
		return "Event [eventId=" + eventId + ", eventName=" + eventName + ", attachmentList=" + Arrays.toString(attachmentList) + ", attachmentArrayList="
				+ attachmentArrayList + ", mimeType=" + mimeType + ", eventDesc=" + eventDesc + ", received=" + received + ", receipientList=" + Arrays.toString(receipientList)
				+ ", parentEventId=" + parentEventId + ", eventFrom=" + eventFrom + ", status=" + status + ", startDate=" + startDate + ", endDate=" + endDate + ", isReply=" + isReply
				+ ", isAttachmentPresent=" + isAttachmentPresent + ", senderCountryCode=" + senderCountryCode + ", isChatEvent=" + isChatEvent + ", masterId=" + masterId
				+ ", isTranslateMessage=" + isTranslateMessage + ", serverMessageCode=" + serverMessageCode + ", alternateMessage=" + alternateMessage + ", alternateSubject="
				+ alternateSubject + ", failed=" + failed + ", type=" + type + "]";
	}


}
