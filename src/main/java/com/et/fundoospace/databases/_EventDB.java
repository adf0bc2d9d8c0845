/*
 * Maps Event objects to and from rows of the Event table and keeps attachment rows tied to them
 * through _AttachmentDB. Writes put every column, the event id included, from
 * makeEventContentValues; reads turn each row back into an Event with makeEvent, which also loads
 * the event's attachments. Box queries and counts filter on is_received. When an event moves to a
 * new id, its attachments move with it and the registered listener hears of the new id. Each
 * method opens its own database handle through open().
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.http.vo.Event;
import com.et.fundoospace.http.vo.Recipient;
import com.et.fundoospace.managers.DatabaseManager;
import com.et.fundoospace.util.Util;

import java.util.ArrayList;

/**
 * Events of the mailbox. is_received 0 is an event received (inbox), 1 one sent from here (sent
 * box); a sent event stays in the outbox until its status is 0. Recipients are stored as the
 * comma separated numbers that Util.parseRecipient reads.
 */
public class _EventDB extends DatabaseManager {

	/**
	 * Column names of the Event table; ID holds the event's own id, and insertEvent writes it into
	 * _id explicitly.
	 */
	public static class _Event {
		public static final String TABLE = "Event";
		public static final String ID = "_id";
		public static final String EVENT_NAME = "event_name";
		public static final String EVENT_DETAILS = "event_details";
		public static final String TWITTER_USER_NAME = "twitter_user_name";
		public static final String MIME_TYPE = "mime_type";
		public static final String TYPE = "type";
		public static final String STATUS = "status";
		public static final String IS_RECEIVED = "is_received";
		public static final String IS_CHAT_EVENT = "is_chat_event";
		public static final String IS_ATTACHMENT = "is_attachment";
		public static final String START_DATE = "start_date";
		public static final String END_DATE = "end_date";
		public static final String PARENT_EVENT_ID = "parent_event_id";
		public static final String EVENT_FROM = "event_from";
		public static final String RECIPIENT = "recipient";
		public static final String CHAT_MASTER_ID = "chat_master_id";
		public static final String SENDER_COUNTRY_CODE = "sender_country_code";
		public static final String IS_TRANSLATE = "is_translate";
		public static final String SENDER_MESSAGE_CODE = "sender_message_code";
		public static final String ALTERNATE_MESSAGE = "alternate_message";
		public static final String ALTERNATE_SUBJECT = "alternate_subject";
	}

	/**
	 * Told when an event gets the id the server gave it.
	 */
	public interface EventIdsUpdatedListener {
		void onEventIdsUpdated(long eventId);
	}

	/**
	 * Static, so one listener serves every _EventDB instance and the last one set replaces any
	 * earlier one.
	 */
	private static EventIdsUpdatedListener eventIdsUpdatedListener;
	/**
	 * Held so each call can build an _AttachmentDB for the same context.
	 */
	private Context mContext;

	public _EventDB(Context context) {
		super(context);
		mContext = context;
	}

	public void setEventIdsUpdatedListener(EventIdsUpdatedListener listener) {
		eventIdsUpdatedListener = listener;
	}

	public void insertEvent(Event event) {
		// The event's own id goes into _id, so a second insert with the same id adds no second
		// row.
		open().insert(_Event.TABLE, null, makeEventContentValues(event));
		_AttachmentDB attachmentDB = new _AttachmentDB(mContext);
		// Each attachment is stamped with the event id first, which is what getAttachmentsOfEvent
		// later matches on; the list must be non-null or the loop throws.
		for (Attachment attachment : event.getAttachmentArrayList()) {
			attachment.setEventId(event.getEventId());
			attachmentDB.insertAttachment(attachment);
		}
	}

	public void updateEvent(Event event) {
		// All columns are rewritten; attachment rows are left as they are, and an id with no row
		// changes nothing.
		open().update(_Event.TABLE, makeEventContentValues(event), _Event.ID + " = ?",
				new String[] { String.valueOf(event.getEventId()) });
	}

	/**
	 * Moves the event and its attachments from the temporary id to the one the event holds now.
	 */
	public void updateEvent(Long oldEventId, Event event) {
		// The WHERE clause matches the old id while the content values carry the new one, so the
		// row's _id itself changes.
		open().update(_Event.TABLE, makeEventContentValues(event), _Event.ID + " = ?",
				new String[] { oldEventId.toString() });
		// Attachment rows follow the event to the new id before the listener is told.
		new _AttachmentDB(mContext).updateAttachmentOfEvent(oldEventId, event.getEventId());
		if (eventIdsUpdatedListener != null) {
			eventIdsUpdatedListener.onEventIdsUpdated(event.getEventId());
		}
	}

	public Event getEvent(long eventId) {
		Event event = null;
		Cursor cur = open().query(_Event.TABLE, null, _Event.ID + " = ?",
				new String[] { String.valueOf(eventId) }, null, null, null);
		// No row for the id leaves event null.
		if (cur.moveToFirst()) {
			event = makeEvent(cur);
		}
		cur.close();
		return event;
	}

	public Cursor getInboxEventCursor() {
		// Newest first by start_date; the caller must close the returned cursor.
		return getEventCursor(0);
	}

	public Cursor getSentboxEventCursor() {
		return getEventCursor(1);
	}

	private Cursor getEventCursor(int isReceived) {
		return open().query(_Event.TABLE, null, _Event.IS_RECEIVED + " = ?",
				new String[] { String.valueOf(isReceived) }, null, null, _Event.START_DATE + " DESC");
	}

	public int getCountOfInboxedEvents() {
		return getCount(0);
	}

	public int getCountOfSentEvents() {
		return getCount(1);
	}

	private int getCount(int isReceived) {
		// queryNumEntries counts matching rows without loading them, and the long count is
		// narrowed to int.
		return (int) DatabaseUtils.queryNumEntries(open(), _Event.TABLE, _Event.IS_RECEIVED + " = ?",
				new String[] { String.valueOf(isReceived) });
	}

	/**
	 * Unread events of the inbox.
	 */
	public int getCountOfUnreadEvents() {
		// Only inbox rows whose status equals Event.UNREAD are counted.
		return (int) DatabaseUtils.queryNumEntries(open(), _Event.TABLE, _Event.IS_RECEIVED + " = 0 AND " + _Event.STATUS + " = ?",
				new String[] { String.valueOf(Event.UNREAD) });
	}

	/**
	 * Sent events whose upload has not completed.
	 */
	public ArrayList<Event> getOutboxEvents() {
		ArrayList<Event> events = new ArrayList<Event>();
		// Sorted by ascending start_date, so the oldest unfinished event comes first.
		Cursor cur = open().query(_Event.TABLE, null, _Event.IS_RECEIVED + " = 1 AND " + _Event.STATUS + " != 0",
				null, null, null, _Event.START_DATE);
		while (cur.moveToNext()) {
			events.add(makeEvent(cur));
		}
		cur.close();
		return events;
	}

	public void deleteEvent(long eventId, boolean deleteFiles) {
		if (deleteFiles) {
			// Files are removed before any row is deleted, using only the event id.
			new _AttachmentDB(mContext).deleteAttachmentFilesOnSdcard(eventId);
		}
		SQLiteDatabase db = open();
		String[] args = new String[] { String.valueOf(eventId) };
		// Both deletes use the same id argument: attachment rows first, then the event row.
		db.delete(_AttachmentDB._Attachments.TABLE, _AttachmentDB._Attachments.EVENT_ID + " = ?", args);
		db.delete(_Event.TABLE, _Event.ID + " = ?", args);
	}

	public void cleanUpEvents(Long currentTime) {
		// Only rows whose end_date is strictly below currentTime match: end 1000 goes at time 1001
		// but stays at time 1000.
		Cursor cur = open().query(_Event.TABLE, new String[] { _Event.ID }, _Event.END_DATE + " < ?",
				new String[] { currentTime.toString() }, null, null, null);
		while (cur.moveToNext()) {
			// Each expired event is deleted together with its attachment files.
			deleteEvent(cur.getLong(0), true);
		}
		cur.close();
	}

	public Event makeEvent(Cursor cur) {
		Event event = new Event();
		// Columns are looked up by name, so the cursor must include all of them; the queries here
		// pass a null projection to select every column.
		event.setEventId(cur.getLong(cur.getColumnIndex(_Event.ID)));
		event.setEventName(cur.getString(cur.getColumnIndex(_Event.EVENT_NAME)));
		event.setEventDesc(cur.getString(cur.getColumnIndex(_Event.EVENT_DETAILS)));
		event.setTwitterUserName(cur.getString(cur.getColumnIndex(_Event.TWITTER_USER_NAME)));
		event.setMimeType(cur.getInt(cur.getColumnIndex(_Event.MIME_TYPE)));
		event.type = cur.getInt(cur.getColumnIndex(_Event.TYPE));
		event.setStatus(cur.getInt(cur.getColumnIndex(_Event.STATUS)));
		event.setReceived(cur.getInt(cur.getColumnIndex(_Event.IS_RECEIVED)));
		event.setChatEvent(cur.getInt(cur.getColumnIndex(_Event.IS_CHAT_EVENT)));
		// Any stored value other than 1 reads as false.
		event.setAttachmentPresent(cur.getInt(cur.getColumnIndex(_Event.IS_ATTACHMENT)) == 1);
		event.setStartDate(cur.getLong(cur.getColumnIndex(_Event.START_DATE)));
		event.setEndDate(cur.getLong(cur.getColumnIndex(_Event.END_DATE)));
		event.setParentEventId(cur.getLong(cur.getColumnIndex(_Event.PARENT_EVENT_ID)));
		event.setEventFrom(cur.getString(cur.getColumnIndex(_Event.EVENT_FROM)));
		// The comma separated text written by recipientsToText is split back into recipients here.
		event.setReceipientList(Util.parseRecipient(cur.getString(cur.getColumnIndex(_Event.RECIPIENT))));
		event.setChatEventMasterId(cur.getLong(cur.getColumnIndex(_Event.CHAT_MASTER_ID)));
		event.setSenderCountryCode(cur.getString(cur.getColumnIndex(_Event.SENDER_COUNTRY_CODE)));
		// Stored as text; Boolean.valueOf yields true only for "true" in any letter case, and a
		// null column leaves the event's default.
		String isTranslate = cur.getString(cur.getColumnIndex(_Event.IS_TRANSLATE));
		if (isTranslate != null) {
			event.setIsTranslateMessage(Boolean.valueOf(isTranslate));
		}
		// A null column leaves the event's default value rather than reading 0.
		if (!cur.isNull(cur.getColumnIndex(_Event.SENDER_MESSAGE_CODE))) {
			event.setServerMessageCode(cur.getInt(cur.getColumnIndex(_Event.SENDER_MESSAGE_CODE)));
		}
		event.setAlternateMessage(cur.getString(cur.getColumnIndex(_Event.ALTERNATE_MESSAGE)));
		event.setAlternateSubject(cur.getString(cur.getColumnIndex(_Event.ALTERNATE_SUBJECT)));
		// One extra attachment query runs for each event read.
		event.setAttachmentArraylist(new _AttachmentDB(mContext).getAttachmentsOfEvent(event.getEventId()));
		return event;
	}

	private ContentValues makeEventContentValues(Event event) {
		ContentValues cv = new ContentValues();
		cv.put(_Event.ID, event.getEventId());
		cv.put(_Event.EVENT_NAME, event.getEventName());
		cv.put(_Event.EVENT_DETAILS, event.getEventDesc());
		cv.put(_Event.TWITTER_USER_NAME, event.getTwitterUserName());
		cv.put(_Event.MIME_TYPE, event.getMimeType());
		cv.put(_Event.TYPE, event.type);
		cv.put(_Event.STATUS, event.getStatus());
		cv.put(_Event.IS_RECEIVED, event.getReceived());
		cv.put(_Event.IS_CHAT_EVENT, event.isChatEvent());
		// Set to 1 when the flag is on or the list holds any attachment, so an event with
		// attachments reads back as having them.
		cv.put(_Event.IS_ATTACHMENT, event.isAttachmentPresent() || event.getAttachmentArrayList().size() > 0 ? 1 : 0);
		cv.put(_Event.START_DATE, event.getStartDate());
		cv.put(_Event.END_DATE, event.getEndDate());
		cv.put(_Event.PARENT_EVENT_ID, event.getParentEventId());
		cv.put(_Event.EVENT_FROM, event.getEventFrom());
		cv.put(_Event.RECIPIENT, recipientsToText(event.getReceipientList()));
		cv.put(_Event.CHAT_MASTER_ID, event.getChatEventMasterId());
		cv.put(_Event.SENDER_COUNTRY_CODE, event.getSenderCountryCode());
		// Saved as the text of the Boolean, or as null when unset, matching how makeEvent reads it
		// back.
		cv.put(_Event.IS_TRANSLATE, event.getIsTranslateMessage() == null ? null : event.getIsTranslateMessage().toString());
		cv.put(_Event.SENDER_MESSAGE_CODE, event.getServerMessageCode());
		cv.put(_Event.ALTERNATE_MESSAGE, event.getAlternateMessage());
		cv.put(_Event.ALTERNATE_SUBJECT, event.getAlternateSubject());
		return cv;
	}

	/**
	 * Numbers are joined with commas and no spaces: numbers 111 and 222 become "111,222"; a null
	 * array stores null and an empty one an empty string.
	 */
	private String recipientsToText(Recipient[] recipients) {
		if (recipients == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (Recipient recipient : recipients) {
			if (text.length() > 0) {
				text.append(",");
			}
			text.append(recipient.getNumber());
		}
		return text.toString();
	}

	/**
	 * The events at the given positions of the inbox (box 0) or sent box (box 1) list, in the
	 * order of the cursors above; a position outside the list gives null.
	 */
	public Event[] getEventsFromPosition(int[] positions, int box) {
		Event[] events = new Event[positions.length];
		// Any box other than 0 reads the sent box.
		Cursor cur = getEventCursor(box == 0 ? 0 : 1);
		for (int i = 0; i < positions.length; i++) {
			// The cursor can move to positions in any order: positions {2, 0} give the third
			// newest event, then the newest.
			if (cur.moveToPosition(positions[i])) {
				events[i] = makeEvent(cur);
			}
		}
		cur.close();
		return events;
	}
}
