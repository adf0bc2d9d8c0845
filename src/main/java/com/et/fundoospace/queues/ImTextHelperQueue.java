/*
 * Provides a lazily created, shared IM text queue backed by the upload_imtextvo table.
 */
package com.et.fundoospace.queues;

import android.content.Context;

public class ImTextHelperQueue extends IMTextQueue {
	
	private static final String IMTEXT_TABLE = "upload_imtextvo";
	private static ImTextHelperQueue imtextHelperQueue=null;
	
	public ImTextHelperQueue(Context con,String imtext_table_name) {
		super(con,imtext_table_name);		
	}
	
	/**
	 * Later calls return the first instance, whatever context they pass.
	 */
	public static IMTextQueue getImTextQueue(Context context){
		if(imtextHelperQueue == null){
			imtextHelperQueue = new ImTextHelperQueue(context, IMTEXT_TABLE); 
		}
		return imtextHelperQueue;
	}

}
