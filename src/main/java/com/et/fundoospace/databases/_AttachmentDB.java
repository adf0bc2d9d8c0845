/*
 * Keeps file attachments of events in the Attachments table and maps rows to and from Attachment
 * objects through makeAttachment and makeAttachmentContentValues. The table has no primary key, so
 * _id is not unique by schema, and updates keyed by _id or event_id change every matching row.
 * Lookups by event feed deleteAttachmentFilesOnSdcard, which removes the files listed for an
 * event.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.managers.DatabaseManager;

import java.io.File;
import java.util.ArrayList;

public class _AttachmentDB extends DatabaseManager {

	public static class _Attachments {

		public static final String	TABLE			= "Attachments";
		public static final String	ID				= "_id";
		public static final String	EVENT_ID		= "event_id";
		public static final String	NAME			= "name";
		public static final String	MIME_TYPE		= "mime_type";
		public static final String	IS_DOWNLOADED	= "is_downloaded";
		public static final String	PATH			= "path";
		public static final String	FILE_SIZE		= "file_size";

		/**
		 * event_id is the only NOT NULL column; the mime type is stored as an integer code.
		 */
		public static final String	CREATE_TABLE	= "create table " + TABLE + " (" + ID + " INTEGER, " + EVENT_ID +
															" INTEGER not null, " + NAME + " TEXT, " + MIME_TYPE + " INTEGER, " + IS_DOWNLOADED + " INTEGER, "
															+ FILE_SIZE + " INTEGER, " + PATH + " TEXT);";
	}

	public _AttachmentDB(Context contex) {
		super(contex);
	}

	public void insertAttachment(Attachment attachment) {

		SQLiteDatabase db = open();
		ContentValues cv = makeAttachmentContentValues(attachment);
		db.insert(_Attachments.TABLE, null, cv);
	}

	/**
	 * Expects the cursor to sit on a row holding all seven columns, as the full-column queries in
	 * this class provide.
	 */
	private Attachment makeAttachment(Cursor cur) {

		Attachment attachment = new Attachment();
		attachment.setAttachmentId(cur.getLong(cur.getColumnIndex(_Attachments.ID)));
		attachment.setEventId(cur.getLong(cur.getColumnIndex(_Attachments.EVENT_ID)));
		attachment.setFileName(cur.getString(cur.getColumnIndex(_Attachments.NAME)));
		attachment.setPath(cur.getString(cur.getColumnIndex(_Attachments.PATH)));
		attachment.setMimeType(cur.getInt(cur.getColumnIndex(_Attachments.MIME_TYPE)));
		attachment.setIsDownloaded(cur.getInt(cur.getColumnIndex(_Attachments.IS_DOWNLOADED)));
		attachment.setFileSize(cur.getLong(cur.getColumnIndex(_Attachments.FILE_SIZE)));

		return attachment;
	}

	/**
	 * Deletes only the files on disk and leaves the database rows in place. One try wraps the
	 * whole loop, so an exception on any attachment stops the remaining deletions. Attachments
	 * with a null path have no file and are skipped.
	 */
	public void deleteAttachmentFilesOnSdcard(long id) {

		ArrayList<Attachment> attachmentsOfEvent = getAttachmentsOfEvent(id);

		try {
			for (Attachment att : attachmentsOfEvent) {
				if (att != null && att.getPath() != null) {
					String path = att.getPath();
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the event's attachments in cursor order, or an empty list when there are none; id
	 * must not be null because toString turns it into the query argument.
	 */
	public ArrayList<Attachment> getAttachmentsOfEvent(Long id) {

		ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
		SQLiteDatabase db = open();

		Cursor cur = db.query(_Attachments.TABLE, null, _Attachments.EVENT_ID + " = ?", new String[] { id.toString() }, null, null, null);

		if (cur.moveToFirst()) {
			do {
				Attachment attachment = makeAttachment(cur);
				attachmentList.add(attachment);

			} while (cur.moveToNext());
		}

		cur.close();

		return attachmentList;
	}

	/**
	 * Runs the same query as getAttachmentsOfEvent but only checks whether any row came back.
	 */
	public boolean areAttachmentsPresent(Long id) {

		int count = 0;
		SQLiteDatabase db = open();

		Cursor cur = db.query(_Attachments.TABLE, null, _Attachments.EVENT_ID + " = ?", new String[] { id.toString() }, null, null, null);

		if (cur.moveToFirst()) {
			count = cur.getCount();
		}

		cur.close();
		return count == 0 ? false : true;
	}

	/**
	 * Rewrites all seven columns, event_id included, of every row whose _id equals the
	 * attachment's id.
	 */
	public void updateAttachment(Attachment attachment) {
		SQLiteDatabase db = open();
		ContentValues cv = makeAttachmentContentValues(attachment);
		db.update(_Attachments.TABLE, cv, _Attachments.ID + " = ?", new String[] { attachment.getAttachmentId() + "" });
	}

	/**
	 * Moves all attachments from one event id to another, so rows stored under event 5 can be
	 * relinked to event 42.
	 */
	public void updateAttachmentOfEvent(Long oldEventId, Long newEventId) {
		SQLiteDatabase db = open();
		ContentValues cv = new ContentValues();
		cv.put(_Attachments.EVENT_ID, newEventId);
		db.update(_Attachments.TABLE, cv, _Attachments.EVENT_ID + "=?", new String[] { oldEventId.toString() });
	}

	/**
	 * Changes the _id of every row carrying oldAttachmentId, whatever its event.
	 */
	public void updateAttachment(Long oldAttachmentId, Long newAttachmentId) {
		SQLiteDatabase db = open();
		ContentValues cv = new ContentValues();
		cv.put(_Attachments.ID, newAttachmentId);
		db.update(_Attachments.TABLE, cv, _Attachments.ID + "=?", new String[] { oldAttachmentId.toString() });
	}

	/**
	 * Sets is_downloaded to 1 on every attachment of the event, whatever its previous value.
	 */
	public void updateAttachmentUploaded(long eventId) {

		SQLiteDatabase db = open();
		ContentValues cv = new ContentValues();
		cv.put(_Attachments.IS_DOWNLOADED, 1);

		db.update(_Attachments.TABLE, cv, _Attachments.EVENT_ID + " = ?", new String[] { eventId + "" });
	}

	private ContentValues makeAttachmentContentValues(Attachment attachment) {
		ContentValues cv = new ContentValues();

		cv.put(_Attachments.ID, attachment.getAttachmentId());
		cv.put(_Attachments.EVENT_ID, attachment.getEventId());
		cv.put(_Attachments.NAME, attachment.getFileName());
		cv.put(_Attachments.PATH, attachment.getPath());
		cv.put(_Attachments.MIME_TYPE, attachment.getMimeType());
		cv.put(_Attachments.IS_DOWNLOADED, attachment.getIsDownloaded());
		cv.put(_Attachments.FILE_SIZE, attachment.getFileSize());
		return cv;
	}

	/**
	 * Returns the first row matching both ids, or null when none match.
	 */
	public Attachment getAttachment(Long attachmentId, Long eventId) {
		Attachment attachment = null;
		SQLiteDatabase db = open();

		Cursor cur = db.query(_Attachments.TABLE, null, _Attachments.EVENT_ID + " = ? AND " + _Attachments.ID +
				" = ?", new String[] { eventId.toString(), attachmentId.toString() }, null, null, null);

		if (cur.moveToFirst()) {
			attachment = makeAttachment(cur);
		}

		cur.close();
		return attachment;
	}
}
