/*
 * Lazily builds one queue that keeps events, and the attachments not yet marked downloaded, in the
 * download tables of the shared queue database.
 */
package com.et.fundoospace.queues;

import android.content.Context;

public class DownloadQueue extends EventQueue {

	private static final String EVENT_TABLE = "download_event";
	private static final String ATTACHMENT_TABLE = "download_attachment";

	private static DownloadQueue downloadQueue = null;

	private DownloadQueue(Context con) {
		super(con, EVENT_TABLE, ATTACHMENT_TABLE);		
	}
	
	/**
	 * The first caller's context is kept, and later contexts are ignored.
	 */
	public static DownloadQueue getDownloadQueue(Context con){
		if (downloadQueue  == null){
			downloadQueue = new DownloadQueue(con);
		}
		return downloadQueue;
	}
}
