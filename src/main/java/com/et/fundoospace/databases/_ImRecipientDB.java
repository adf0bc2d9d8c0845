package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.http.vo.IMTextResponseVO;
import com.et.fundoospace.http.vo.Recipient;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One IM_Recipient row per member per master id.
 */
public class _ImRecipientDB extends DatabaseManager {

	/**
	 * TABLE IM_Recipient 
	 * 
	 */
	public static class _ImRecipient {
		public static  final String TABLE 		   = "IM_Recipient";
		
		public static  final String CREATED_DATE   = "created_date";	
		public static  final String MODIFIED_DATE  = "modified_date";	
		
		public static final String ID  	       	   = "_id";
		public static final String IM_MASTER_ID    = "im_master_id";
		/**
		 * The Java name differs from the column. Numbers are stored in the core_id column.
		 */
		public static final String NUMBER 	       = "core_id";
		
		/**
		 * Create the table named IM_Recipient.
		 */
		public static final String CREATE_TABLE    = "create table " + TABLE + " ("
													+ ID 				+ " INTEGER primary key autoincrement, "
													+ IM_MASTER_ID 	    + " INTEGER, "
													+ NUMBER 	 		+ " TEXT, "
													+ CREATED_DATE 		+ " INTEGER, "
													+ MODIFIED_DATE 	+ " INTEGER"
													+ ");";
	}
	
	 public _ImRecipientDB(Context ctx) {
		super(ctx);
	 }
	 
	/**
	 * Method to get all the recepients for a master id.
	 * 
	 * @param imMasterID
	 * @return receps
	 */
	public Recipient[] getRecipientsForMasterIdFromImReceipients(long imMasterID) {
		SQLiteDatabase mDBs = open();
		Cursor cur = mDBs.query(_ImRecipient.TABLE, null, _ImRecipient.IM_MASTER_ID + "=?", new String[] { "" + imMasterID }, null, null, null, null);
		// Returns null, not an empty array, when the master id has no recipients.
		Recipient[] receps = null;
		if (cur.moveToFirst()) {
			receps = new Recipient[cur.getCount()];
			int count = 0;
			do {
				Recipient rec = new Recipient();
				String number = cur.getString(cur.getColumnIndex(_ImRecipient.NUMBER));
				rec.setNumber(number);
				receps[count++] = rec;
			} while (cur.moveToNext());
		}
		cur.close();
		return receps;
	}
	
	/**
	 * Method to insert list of recipient for a imMasterID
	 * 
	 * @param imMasterID
	 * @param recepientList
	 */
	public void insertRecipient(Long imMasterID, Recipient[] recepientList){

		SQLiteDatabase mDBS = open();
		// A null list throws. Nothing prevents duplicate member rows. With country code "91" and
		// number "9876543210", the stored value is "+919876543210".
		for (Recipient rec : recepientList) {
			ContentValues iv = new ContentValues();
			iv.put(_ImRecipient.IM_MASTER_ID, imMasterID);
			if (rec.getCountryCode() != null) {
				iv.put(_ImRecipient.NUMBER, "+" + rec.getCountryCode() + rec.getNumber());
			} else {
				iv.put(_ImRecipient.NUMBER, rec.getNumber());
			}
			mDBS.insert(_ImRecipient.TABLE, null, iv);
		}
	}
	
	/**
	 * Method to remove members from group from recipient table
	 * 
	 * @param masterId
	 * @param recepients
	 */
	public void removeMembersFromGroupChat(long masterId, ArrayList<Recipient> recepients) {
		SQLiteDatabase mDBS = open();
		for (Recipient rec : recepients) {
			// The match is on the exact stored text, built with the same "+" and country code
			// prefix that insertRecipient stores.
			String number = rec.getCountryCode() != null ? "+" + rec.getCountryCode() + rec.getNumber() : rec.getNumber();
			mDBS.delete(_ImRecipient.TABLE, _ImRecipient.IM_MASTER_ID + "=? AND " + _ImRecipient.NUMBER + "=?", new String[] { masterId + "", number });
		}
	}
	
	/**
	 * Method to update group details
	 * 
	 * @param imTextResponse
	 */
	public void updateGroupDetails(IMTextResponseVO imTextResponse) {
		SQLiteDatabase mDBS = open();
		// The whole member list is replaced: all current rows go, then the response's list is
		// inserted.
		mDBS.delete(_ImRecipient.TABLE, _ImRecipient.IM_MASTER_ID + " =?", new String[] { imTextResponse.getImMasterID() + "" });
		insertRecipient(imTextResponse.getImMasterID(), imTextResponse.getRecepientList());
	}
	
	/**
	 * Method to get chat items from or and with subject.
	 * 
	 * @param constraint
	 * @return Cursor
	 */
	public Cursor getChatItemsFromOrWithSubject(String constraint){
		SQLiteDatabase mDBS = open();
		// Substring match on the stored number, with the same wildcard behaviour as the master
		// table search.
		Cursor cur = mDBS.rawQuery("SELECT * FROM "+ _ImRecipient.TABLE +" WHERE " + 
									_ImRecipient.NUMBER + " LIKE ?",
									new String[] { "%" + constraint + "%" });
		ArrayList<Long> colleted = new ArrayList<Long>();
		if(cur.moveToFirst()){
			do{
				Long imMasterId = cur.getLong(cur.getColumnIndex(_ImRecipient.IM_MASTER_ID));
				colleted.add(imMasterId);
			}while(cur.moveToNext());
		}
		// The list [3, 7] becomes "(3, 7)". An empty list becomes "()", which SQLite accepts and
		// which matches nothing. Duplicate ids are harmless in IN.
		String finalSpecifier = Arrays.toString(colleted.toArray()).replace("[", "(").replace("]", ")");
		cur.close();
		// The ids are longs read from the table, so they are joined into the SQL directly. The
		// caller must close the returned cursor.
		cur = mDBS.rawQuery("SELECT * FROM "+ _ImMasterDB._ImMaster.TABLE +" WHERE " + 
				_ImMasterDB._ImMaster.ID + " in "+ finalSpecifier,
				null);
		return cur;
	}
 }
