/*
 * Keeps queued IM text entries as rows of detail id and master id in a table named by the
 * subclass. Reads rebuild each IMTextVO by passing the row's ids to _ImTextDB.
 */
package com.et.fundoospace.queues;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.et.fundoospace.databases._ImTextDB;
import com.et.fundoospace.http.vo.IMTextVO;

import java.util.ArrayList;

public abstract class IMTextQueue extends Queue<IMTextVO> {

	static class _QueuedIMText {
		public final static String ID = "id";
		public final static  String MASTER_ID="master_id";
		public final static String CREATE_TABLE = "create table if not exists  %s  (" + ID
				+ " INTEGER primary key, "+ MASTER_ID +" INTEGER);";
	}
	/**
	 * Static, so every instance shares it, and the most recently constructed instance's name is
	 * the one all instances use.
	 */
	private static String imtext_table_name;
	public IMTextQueue(Context con,String imtext_table_name) {
		super(con);
		IMTextQueue.imtext_table_name = imtext_table_name;	
		createTable(String.format(_QueuedIMText.CREATE_TABLE, imtext_table_name));
	}
	
	
	@Override
	public long add(IMTextVO imText) throws Exception {
		open();		
		// Stays -1 when the insert throws.
		long count=-1;
		ContentValues values = new ContentValues();
		values.put(_QueuedIMText.ID, imText.getDetailId());
		values.put(_QueuedIMText.MASTER_ID, imText.getImMasterID());
		try {
			// The detail id is the primary key, so adding the same detail id twice makes insert
			// return -1 instead of a row id.
			count = db.insert(imtext_table_name, null, values);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}	
	
	public void printQueue(){
	}
		
	@Override
	public int delete(Long id) throws Exception {
		open();
		// Returns the number of rows removed, which is 0 when the id is not queued.
		return db.delete(imtext_table_name, _QueuedIMText.ID+"=?", new String[] { id.toString() });
	}

	@Override
	public int clear() throws Exception {
		open();		
		return db.delete(imtext_table_name,null, null);
	}

	@Override
	public IMTextVO retriveFirst() throws Exception {
		open();
		IMTextVO imtext = null;
		// No ordering is requested, so "first" means whichever row SQLite returns first.
		Cursor cur = db.query(
				imtext_table_name, null, null, null, null, null, null);
		// The result stays null when the table is empty.
		if (cur.moveToFirst()){
			imtext = getImText(cur);
		}

		cur.close();		
		return imtext;
	}
	
	private IMTextVO getImText(Cursor cur){
		open();
		long imDetailId = cur.getLong(cur.getColumnIndex(_QueuedIMText.ID));
		long masterId = cur.getLong(cur.getColumnIndex(_QueuedIMText.MASTER_ID));
		return new _ImTextDB(context).getImtextVo(masterId, imDetailId);
	}
	
	@Override
	public ArrayList<IMTextVO> retriveAll() throws Exception {
		open();
		ArrayList<IMTextVO> imtextList = new ArrayList<IMTextVO>();
		Cursor cur = db.query(imtext_table_name, null, null, null, null, null, null);
		// An empty table gives an empty list.
		if (cur.moveToFirst()) {
			do {
				IMTextVO imtext = getImText(cur);
				imtextList.add(imtext);
			} while (cur.moveToNext());
		}
		cur.close();		
		return imtextList;
	}
}
