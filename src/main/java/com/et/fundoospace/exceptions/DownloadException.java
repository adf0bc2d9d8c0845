/*
 * A checked exception that holds a count of written bytes, set by its constructor and changeable
 * later through the setter.
 */
package com.et.fundoospace.exceptions;

public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	private static final String TAG = DownloadException.class.getSimpleName();

	/**
	 * Byte count given at construction; the getter returns whatever was last stored.
	 */
	private long writtenBytes;

	public DownloadException(long writtenBytes) {
		this.writtenBytes = writtenBytes;
	}

	public long getWrittenBytes() {
		return writtenBytes;
	}

	public void setWrittenBytes(long writtenBytes) {
		this.writtenBytes = writtenBytes;
	}
}
