/*
 * Lazily builds one queue that keeps upload events and their pending attachments in the upload
 * tables of the shared queue database.
 */
package com.et.fundoospace.queues;

import android.content.Context;

public class UploadQueue extends EventQueue {

	private static final String EVENT_TABLE = "upload_event";
	private static final String ATTACHMENT_TABLE = "upload_attachment";					
	
	private static UploadQueue uploadQueue = null;
	
	private UploadQueue(Context con) {
		super(con,EVENT_TABLE,ATTACHMENT_TABLE);
	}
	
	/**
	 * The first caller's context is retained.
	 */
	public static UploadQueue getUploadQueue(Context con){		
		if (uploadQueue == null){
			uploadQueue = new UploadQueue(con);			
		}
		return uploadQueue;
	}
	
}
