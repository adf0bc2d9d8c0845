/*
 * Describes one file attached to an event: its name, path, type code, size and download state.
 * Apart from one public counter, each field is read and written through a plain getter and setter.
 */
package com.et.fundoospace.http.vo;

public class Attachment {

	private long attachmentId;
	private long eventId;
	private String fileName;
	private String path;
	private int mimeType;
	private int isDownloaded;
	/**
	 * Boxed, so the size can be null, unlike the primitive fields, which default to 0.
	 */
	private Long fileSize;
	/**
	 * Public with no getter or setter, so callers read and update this count directly.
	 */
	public long transferedBytes;

	public long getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(long attachmentId) {
		this.attachmentId = attachmentId;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getMimeType() {
		return mimeType;
	}

	public void setMimeType(int mimeType) {
		this.mimeType = mimeType;
	}

	public int getIsDownloaded() {
		return isDownloaded;
	}

	public void setIsDownloaded(int isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
}
