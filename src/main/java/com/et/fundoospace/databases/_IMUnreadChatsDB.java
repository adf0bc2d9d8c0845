/*
 * Adds chat master ids, one row per call, to the IM_UnreadChats table.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;

import com.et.fundoospace.managers.DatabaseManager;

/**
 * Master ids of the chats that have unread texts.
 */
public class _IMUnreadChatsDB extends DatabaseManager {

	public static class _IMUnreadChats {
		public static final String TABLE = "IM_UnreadChats";
		public static final String UNREAD_MASTER_ID = "unread_master_id";
	}

	public _IMUnreadChatsDB(Context context) {
		super(context);
	}

	/**
	 * Each call adds a new row; this method does not check whether the same master id is already
	 * stored.
	 */
	public void insertUnreadChat(Long masterId) {
		ContentValues cv = new ContentValues();
		cv.put(_IMUnreadChats.UNREAD_MASTER_ID, masterId);
		open().insert(_IMUnreadChats.TABLE, null, cv);
	}
}
