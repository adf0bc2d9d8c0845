package com.et.fundoospace.queues;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.et.fundoospace.databases._AttachmentDB;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.http.vo.Attachment;
import com.et.fundoospace.http.vo.Event;

import java.util.ArrayList;

/**
 * Event Queue class to handle both event uploads and downloads
 */
public abstract class EventQueue extends Queue<Event> {

	/**
	 * The event table stores only ids; full events are loaded from _EventDB when read.
	 */
	private static class _QueuedEvent {
		// To event table
		public final static String ID = "id";
		public final static String CREATE_TABLE = "create table if not exists  %s  (" + ID
				+ " INTEGER primary key);";
	}

	/**
	 * The key is (id, event_id), so one attachment id may be queued under several events.
	 */
	private static class _QueuedAttachment {
		public final static String ID = "id";
		public final static String EVENT_ID = "event_id";
		public final static String UPLOADED_BYTES = "uploaded_bytes";

		public final static String CREATE_TABLE = "create table if not exists  %s  (" + ID
				+ " INTEGER, " + EVENT_ID + " INTEGER not null, " + UPLOADED_BYTES
				+ " INTEGER" + ", PRIMARY KEY(" + ID + "," + EVENT_ID + "));";
	}

	public static final int NORMAL_EVENT = 1;
	public static final int IM_EVENT = 2;
	protected String event_table_name;
	protected String attachment_table_name;
	
	/**
	 * Both tables are created here if absent, because QueueHelper.onCreate creates none.
	 */
	public EventQueue(Context con,String event_table_name,String attachment_table_name) {
		super(con);		
		this.event_table_name = event_table_name; 
		this.attachment_table_name = attachment_table_name;
		createTable(String.format(_QueuedEvent.CREATE_TABLE, event_table_name));
		createTable(String.format(_QueuedAttachment.CREATE_TABLE, attachment_table_name));
	}
	
	/**
	 * Gets the number of events currently in the queue
	 * 
	 * @return number of queued events
	 */
	public int getQueuedEventCount() {				
		// Counts queued rows, including ids whose event is no longer found in _EventDB.
		return retriveAll().size();		
	}

	/**
	 * Add a new event record to the queue
	 * 
	 * @param event
	 *            event to add to the queue
	 * @return value indicating whether the transaction was successful
	 */
	@Override
	public long add(Event event) {		
		// Returns the event row id, or -1 if SQLite rejects the row (for example a duplicate event
		// id). Returns -1 if an exception is thrown.
		open();		
		long count = 0;
		ContentValues values = new ContentValues();
		values.put(_QueuedEvent.ID, event.getEventId());		
		db.beginTransaction();
		try {
			count = db.insert(
					event_table_name, null, values);
			ArrayList<Attachment> attList = event.getAttachmentArrayList();
			for (Attachment attachment : attList) {
				// Only attachments not yet downloaded are queued, each starting at zero
				// transferred bytes.
				if(attachment.getIsDownloaded() == 0){					
					ContentValues cv = new ContentValues();
					cv.put(_QueuedAttachment.ID,attachment.getAttachmentId());
					cv.put(_QueuedAttachment.EVENT_ID,event.getEventId());
					cv.put(_QueuedAttachment.UPLOADED_BYTES,0);
					db.insert(
							attachment_table_name, null, cv);
				}				
			}
			db.setTransactionSuccessful();
		}catch (Throwable e) {						
			// A failure rolls back only the rows this call added for this event.
			e.printStackTrace();
			count = -1;
		} finally {
			db.endTransaction();
		}
		return count;
	}

	/**
	 * Delete an existing event and its attachments from the queue
	 * 
	 * @param id
	 *            id of the event to be deleted from queue
	 * @return Value indicating whether the operation was successful
	 */
	@Override
	public int delete(Long id) {
		open();
		// Attachments are removed first; the returned count covers event rows only.
		db.delete(attachment_table_name,
				_QueuedAttachment.EVENT_ID + "=?",new String[] { id.toString() });

		return db.delete(event_table_name, _QueuedEvent.ID + "=?", new String[] { id.toString() });
	}

	@Override
	public int clear() throws Exception {
		open();
		// The returned count covers event rows only.
		db.delete(attachment_table_name, null, null);
		return db.delete(event_table_name, null, null);
	}
	
	@Override
	public Event retriveFirst() {
		open();
		Event event = null;
		// There is no ORDER BY, so "first" is whichever row SQLite returns first. The result is
		// null when the queue is empty or when _EventDB has no such event.
		Cursor cur = db.query(
				event_table_name, null, null, null, null, null, null);
		if (cur.moveToFirst()){
			event = getEvent(cur);
		}

		cur.close();
		return event;
	}

	/**
	 * Get all queued event records
	 * 
	 * @return an array list of events currently in the queue
	 */
	@Override
	public ArrayList<Event> retriveAll() {
		open();
		ArrayList<Event> eventList = new ArrayList<Event>();
		Cursor cur = db.query(
				event_table_name, null, null, null, null, null, null);
		if (cur.moveToFirst()) {
			do {
			// This may add null when _EventDB has no record for a queued id.
			Event event = getEvent(cur);			
			eventList.add(event);			
			} while (cur.moveToNext());
		}
		cur.close();
		return eventList;
	}
	
	private Event getEvent(Cursor cur){
		open();
		long eventId = cur.getLong(cur.getColumnIndex(_QueuedEvent.ID));
		Event event = new _EventDB(context).getEvent(eventId);						
		if (event != null){
			ArrayList<Attachment> attachList = getAttachmentsOfEvent(eventId);
			event.setAttachmentArraylist(attachList);
		}
		return event;
	}
	
	public ArrayList<Attachment> getAttachmentsOfEvent(Long eventId){		
		open();
		ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();
		Cursor cur = db.query(
				attachment_table_name, null, _QueuedAttachment.EVENT_ID+" = ?", new String[]{eventId.toString()}, null,null,null);
		// Attachments missing from _AttachmentDB are skipped. Stored byte counts are copied back,
		// restoring transfer progress.
		if (cur.moveToFirst()){
			do{
				long attachmentId= cur.getLong(cur.getColumnIndex(_QueuedAttachment.ID));
				Attachment attachment = new _AttachmentDB(context).getAttachment(attachmentId,eventId);
				if (attachment != null){					
					attachment.transferedBytes = cur.getLong(cur.getColumnIndex(_QueuedAttachment.UPLOADED_BYTES));
					attachmentList.add(attachment);
				}
			}while(cur.moveToNext());
		}
		cur.close();
		return attachmentList;
	}
	
	public void printQueue(){
	}
	
	public void updateTransferedBytes(Long attach_id,long bytes){
		open();
		ContentValues values = new ContentValues();
		values.put(_QueuedAttachment.UPLOADED_BYTES, bytes);
		// Matches by attachment id alone, so every event holding that id gets the new count.
		db.update(attachment_table_name, values, _QueuedAttachment.ID+"=?",
				new String[] { attach_id.toString() });		
	}
	
	/**
	 * Updates the event id and the event id of its queued attachments
	 * @param oldId
	 * @param newId
	 * @return number of updated event rows
	 */
	public int updateEvent(Long oldId,Long newId){
		open();
		ContentValues values = new ContentValues();
		values.put(_QueuedEvent.ID, newId);
		
		// The event row and its attachments are updated separately, not in one transaction. The
		// count covers event rows only.
		int count = db.update(event_table_name, values, _QueuedEvent.ID+"=?",
				new String[] { oldId.toString() });
		
		
		updateAttachmentsOfEvent(oldId, newId);
		return count;		
	}
	
	private int updateAttachmentsOfEvent(Long oldEventId,Long newId)
	{
		open();
		ContentValues values = new ContentValues();
		values.put(_QueuedAttachment.EVENT_ID, newId);		
		return db.update(attachment_table_name, values, _QueuedAttachment.EVENT_ID+"=?",new String[] { oldEventId.toString() });		
	}
	
	public int updateAttachment(Long old,Long neW){
		open();
		ContentValues values = new ContentValues();
		values.put(_QueuedAttachment.ID, neW);				
		// Renames the attachment id under every event that holds it.
		return db.update(attachment_table_name, values, _QueuedAttachment.ID+"=?",new String[] { old.toString() });
	}
}
