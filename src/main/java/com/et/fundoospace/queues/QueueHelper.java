/*
 * Opens one shared SQLite file for every queue. It creates no tables itself, because each queue
 * constructor runs its own create-if-not-exists statements.
 */
package com.et.fundoospace.queues;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * Database for managing queued events and attachments
 *
 */
public class QueueHelper extends SQLiteOpenHelper {

	@SuppressWarnings("unused")
	private final static String TAG = QueueHelper.class.getSimpleName();

	// TODO: Increment if database structure changes
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "school_speak_queue.db";

	private static QueueHelper queueHelper = null;

	private QueueHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Created once, and the first context passed is kept for all later callers.
	 */
	public static QueueHelper getQueueHelper(Context con) {
		if (queueHelper == null) {
			queueHelper = new QueueHelper(con);
		}
		return queueHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {		
	}

	/**
	 * An upgrade only calls the empty onCreate, so existing tables and rows are left as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
