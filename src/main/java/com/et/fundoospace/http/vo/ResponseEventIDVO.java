/*
 * Holds an event id, which may be null, and an array of attachment ids; both have getters only.
 */
package com.et.fundoospace.http.vo;

public class ResponseEventIDVO {

	private Long eventId;
	private long[] attachmentId;

	public Long getEventId() {
		return eventId;
	}

	public long[] getAttachmentId() {
		return attachmentId;
	}
}
