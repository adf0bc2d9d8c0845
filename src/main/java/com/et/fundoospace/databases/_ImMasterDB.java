/*
 * Stores one row per chat, single or group, in the IM_Master table, and keeps the chat's members
 * in the recipient table under the same master id. Creating a chat writes the master row first and
 * adds members only if that insert returns a positive row id. Deleting a chat clears the master
 * row, its recipients and its IM_Text rows. List builders join each master row with its recipient
 * numbers and resolve a display name through ContactManager. The blocked flag is written as 1 or
 * 2, and only 1 counts as blocked when read back.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.databases._ImRecipientDB._ImRecipient;
import com.et.fundoospace.http.vo.Recipient;
import com.et.fundoospace.managers.ContactManager;
import com.et.fundoospace.managers.DatabaseManager;
import com.et.fundoospace.managers.ETPreferenceManager;
import com.et.fundoospace.vo.ImChatListItem;

import java.util.ArrayList;

/**
 * DB class of IM MASTER TABLE
 */

public class _ImMasterDB extends DatabaseManager {

	/**
	 * Column names and the create statement for IM_Master. _id is an INTEGER primary key, so the
	 * master id supplied on insert becomes the row id.
	 */
	public static class _ImMaster {
		public static final String TABLE 		 = "IM_Master";
		
		public static final String ID    		 = "_id";
		public static final String CORE_ID 		 = "core_id";
		public static final String CREATED_DATE  = "created_date";
		public static final String CREATED_BY    = "created_by";
		public static final String MODIFIED_DATE = "modified_date";
		public static final String IS_BLOCKED 	 = "is_blocked";
		public static final String IS_GROUP 	 = "is_group";
		public static final String GROUP_NAME 	 = "group_name";
		public static final String UNREAD_CHATS  = "unread_chat";
		
		/**
		 * Create table query with columns.
		 */
		public static final String CREATE_TABLE  = "create table " + TABLE + " ("
												+ ID 				+ " INTEGER primary key, "
												+ CORE_ID 			+ " INTEGER, "
												+ CREATED_DATE 		+ " INTEGER, "
												+ CREATED_BY 		+ " NUMBER, "
												+ MODIFIED_DATE 	+ " INTEGER, "
												+ IS_BLOCKED 		+ " INTEGER, "
												+ IS_GROUP 			+ " INTEGER, "
												+ GROUP_NAME 		+ " TEXT, "
												+ UNREAD_CHATS 		+ " INTEGER"
												+ ");";
	}
	
	/**
	 * Kept so that _ImRecipientDB and ContactManager can be built from the same context this
	 * helper was created with.
	 */
	private Context mContext;
	
	/**
	 * Public Constructor to create an object of _ImMasterDB 
	 * 
	 * @param context
	 */
	public _ImMasterDB(Context context) {
		super(context);
		this.mContext = context;
	}
	
	/**
	 * Method to delete a chat group.
	 * 
	 * @param imMasterId
	 * @return int
	 */
	public int deleteChatGroup(long imMasterId) {
		// Master, recipient and IM_Text rows are deleted one after another with no transaction, so
		// a failure partway through leaves the later tables untouched.
		SQLiteDatabase mDBS = open();
		mDBS.delete(_ImMaster.TABLE, _ImMaster.ID + "=?", new String[] { "" + imMasterId });
		mDBS.delete(_ImRecipient.TABLE, _ImRecipient.IM_MASTER_ID + "=?", new String[] { "" + imMasterId });
		// The return value is only the number of IM_Text rows removed, so a chat with no messages
		// returns 0 even when its master row was deleted.
		return mDBS.delete("IM_Text", "im_master_id=?", new String[] { "" + imMasterId });
	}
	
	/**
	 * Method to get number of member in a group
	 * 
	 * @param imMasterId
	 * @return int
	 */
	public int getMemberCountFromGroup(long imMasterId) {
		SQLiteDatabase mDBS = open();
		int result = 0;
		// Filtering on the primary key gives at most one master row, so the loop runs once or not
		// at all.
		Cursor cur = mDBS.query(	_ImMaster.TABLE,
				new String[] { _ImMaster.ID }, 
				_ImMaster.ID + "=?", 
				new String[] { "" + imMasterId }, null, null, null);
		if (cur.moveToFirst()) {
			do {
				Long masterID = cur.getLong(cur.getColumnIndex(_ImMaster.ID));
				Cursor recipCurser = mDBS.query(_ImRecipient.TABLE,
						new String[] { _ImRecipient.NUMBER }, 
						_ImRecipient.IM_MASTER_ID + "=?",
						new String[] { masterID.toString() }, null, null, null);
				if (recipCurser.moveToFirst()) {
					 // The result is the recipient row count for that master id, for example 3 for
					 // a group of three numbers, and stays 0 when the chat has no recipients or
					 // does not exist.
					 result = recipCurser.getCount();
				}
				recipCurser.close();
			} while (cur.moveToNext());
		}
		cur.close();
		return result;
	}
	
	/**
	 * Method to insert a master ID
	 * 
	 * @param imMasterID
	 * @param recepientList
	 * @param createdBy
	 * @param createdDate
	 * @param isGroup
	 * @param isBlocked
	 * @return boolean
	 */
	public boolean insertMasterId(Long imMasterID,Recipient[] recepientList, String createdBy, long createdDate, boolean isGroup,boolean isBlocked) {
		
		long status;
		SQLiteDatabase mDBS = open();
		ContentValues iv = new ContentValues();
		iv.put(_ImMaster.ID, imMasterID);
		// Stores 1 for blocked and 2 for not blocked, never 0; isMasterIdBlocked matches the value
		// 1 only.
		int blocked = (isBlocked)?1 : 2;
		iv.put(_ImMaster.IS_BLOCKED, blocked);
		iv.put(_ImMaster.CREATED_BY, createdBy);
		iv.put(_ImMaster.CREATED_DATE, createdDate);
		// ContentValues stores the boolean as 1 or 0.
		iv.put(_ImMaster.IS_GROUP, isGroup);
		// MODIFIED_DATE is not set here, so it stays null until
		// updateLastConverationTimeOfMasterId runs.
		status = mDBS.insert(_ImMaster.TABLE, null, iv);
		// insert returns -1 on failure, for example a duplicate _id. On success it returns the row
		// id, which equals imMasterID, so recipients are written only when that id is positive.
		if (status > 0) {
			_ImRecipientDB recipDB = new _ImRecipientDB(mContext);
			recipDB.insertRecipient(imMasterID, recepientList);
			return true;
		}
		return false;
	}
	
	/**
	 * Method to set group name for a master Id
	 * 
	 * @param imMasterId
	 * @param name
	 */
	public void setGroupNameForMasterId(Long imMasterId,String name) {
		SQLiteDatabase mDBS = open();
		ContentValues iv = new ContentValues();
		iv.put(_ImMaster.GROUP_NAME, name);
		mDBS.update(_ImMaster.TABLE, iv, _ImMaster.ID + "=?", new String[] { "" + imMasterId });
	}

	/**
	 * Method to update status of master id.
	 * 
	 * @param imMasterID
	 * @param isBlocked
	 */
	public void updateStatusOfMasterId(Long imMasterID, int isBlocked) {
		SQLiteDatabase mDBS = open();
		ContentValues iv = new ContentValues();
		// Writing the same _id back leaves the key unchanged; only IS_BLOCKED actually changes.
		iv.put(_ImMaster.ID, imMasterID);
		iv.put(_ImMaster.IS_BLOCKED, isBlocked);
		mDBS.update(_ImMaster.TABLE, iv, _ImMaster.ID + "=?", new String[] { "" + imMasterID });

	}
	
	/**
	 * Method to check whether master id is blocked or not
	 * 
	 * @param masterId
	 * @return boolean
	 */
	public boolean isMasterIdBlocked(Long masterId) {
		SQLiteDatabase mDBS = open();
		boolean response = false;
		// A null id skips the query and returns false.
		if (masterId != null) {
			Cursor cur = mDBS.query(_ImMaster.TABLE, new String[] { _ImMaster.ID, _ImMaster.IS_BLOCKED }, _ImMaster.IS_BLOCKED + "=? AND " + _ImMaster.ID + "=?", new String[] { "1", "" + masterId }, null, null, null);
			if (cur.moveToFirst()) {
				response = true;
				cur.close();
			} else
				cur.close();

		}
		return response;
	}
	
	/**
	 * Method to get all chat items
	 * 
	 * @return Cursor
	 */
	public Cursor getAllChatItemsCursor(){
		SQLiteDatabase mDBS = open();
		// The open cursor is handed to the caller, who must close it. In SQLite a null
		// MODIFIED_DATE sorts lowest, so with desc order those chats come last.
		Cursor cur = mDBS.query(_ImMaster.TABLE, 
								new String[] {  _ImMaster.ID, _ImMaster.IS_BLOCKED, _ImMaster.GROUP_NAME, _ImMaster.CREATED_DATE, _ImMaster.CREATED_BY, _ImMaster.IS_GROUP,_ImMaster.MODIFIED_DATE}, 
								null, 
								null, null, null, _ImMaster.MODIFIED_DATE + " desc");
		return cur;
	}
	
	/**
	 * Method to get chat items by creator or group name.
	 * 
	 * @param constraint
	 * @return Cursor
	 */
	public Cursor getChatItemsFromOrSubject(String constraint){
		SQLiteDatabase mDBS = open();
		// The constraint is passed as a bound argument, but any % or _ inside it still act as LIKE
		// wildcards.
		String pattern = "%" + constraint + "%";
		Cursor cur = mDBS.query(_ImMaster.TABLE, 
								new String[] {  _ImMaster.ID, _ImMaster.IS_BLOCKED, _ImMaster.GROUP_NAME, _ImMaster.CREATED_DATE, _ImMaster.CREATED_BY,_ImMaster.MODIFIED_DATE}, 
								_ImMaster.CREATED_BY + " LIKE ? OR " + _ImMaster.GROUP_NAME + " LIKE ?", 
								new String[] { pattern, pattern }, null, null, _ImMaster.MODIFIED_DATE + " desc");
		return cur;
	}
	
	/**
	 * Method to get chat list item
	 * 
	 * @return ArrayList<ImChatListItem>
	 */
	public ArrayList<ImChatListItem> getChatItemList(){
		ArrayList<ImChatListItem> chatList = new ArrayList<ImChatListItem>();
		SQLiteDatabase mDBS = open();
		// No order is given, so the list follows the table's row order, unlike the two cursor
		// queries above.
		Cursor cur = mDBS.query(_ImMaster.TABLE, 
						new String[] { _ImMaster.ID, _ImMaster.IS_BLOCKED, _ImMaster.GROUP_NAME, _ImMaster.CREATED_DATE, _ImMaster.CREATED_BY,_ImMaster.MODIFIED_DATE}, 
						null, 
						null,
						null, null, null);
		if (cur.moveToFirst()) {
			do {
				Long masterID = cur.getLong(cur.getColumnIndex(_ImMaster.ID));
				Cursor recipCurser = mDBS.query(_ImRecipient.TABLE,
						new String[] { _ImRecipient.NUMBER }, 
						_ImRecipient.IM_MASTER_ID + "=?",
						new String[] { masterID.toString() }, 
						null, null, 
						null);
				ArrayList<Recipient> recipient =new ArrayList<Recipient>();
				if (recipCurser.moveToFirst()) {
					do {
						Recipient rec = new Recipient();
						String number = recipCurser.getString(recipCurser.getColumnIndex(_ImRecipient.NUMBER));
						rec.setNumber(number);
						// Each recipient name is looked up through ContactManager's IM lookup, one
						// call per stored number.
						String name = ContactManager.getInstance(mContext).getContactDisplayNameByNumberForIM(number);
						rec.setName(name);
						recipient.add(rec);
					} while (recipCurser.moveToNext());
				}
				int isBlocked = cur.getInt(cur.getColumnIndex(_ImMaster.IS_BLOCKED));
				String groupName = cur.getString(cur.getColumnIndex(_ImMaster.GROUP_NAME));
				String createdDate = cur.getString(cur.getColumnIndex(_ImMaster.CREATED_DATE));
				String createdBy =cur.getString(cur.getColumnIndex(_ImMaster.CREATED_BY));
				String modifiedDate= cur.getString(cur.getColumnIndex(_ImMaster.MODIFIED_DATE));
				// The recipient cursor is closed only after every master column has been read and
				// before the item is built.
				recipCurser.close();
				ImChatListItem item = new ImChatListItem(masterID,recipient,isBlocked,groupName,createdDate,createdBy);
				//Set display name
				if (groupName == null) {
					String dispName = "";
					for (Recipient recepient : item.getRecipient()) {
						// This is a substring test, so any stored number that contains the user's
						// number is treated as the user.
						if (!recepient.getNumber().contains(ETPreferenceManager.getUserVO(mContext).getPhoneNo())) {
							// When a country code is present, the lookup number becomes "+", then
							// the code, then the number, which is the same form insertRecipient
							// stores.
							if (recepient.getCountryCode() !=null) {
								dispName = ContactManager.getInstance(mContext).getContactDisplayNameByNumber("+" + recepient.getCountryCode() + recepient.getNumber());
							} else {
								dispName = ContactManager.getInstance(mContext).getContactDisplayNameByNumber(recepient.getNumber());
							}
						}
					}
					item.setDisplayName(dispName);
				} else {
					item.setDisplayName(groupName);
				}
				// The modified date is passed through as the text read from an INTEGER column.
				item.setModifiedDate(modifiedDate);
				chatList.add(item);
			} while (cur.moveToNext());
		}
		cur.close();
		return chatList;
	}

	/**
	 * Method to update last conversation time of master id
	 * 
	 * @param imMasterID
	 * @param createdDate
	 */
	public void updateLastConverationTimeOfMasterId(Long imMasterID,Long createdDate) {
		SQLiteDatabase mDBS = open();
		ContentValues iv = new ContentValues();
		iv.put(_ImMaster.MODIFIED_DATE, createdDate);
		
		mDBS.update(_ImMaster.TABLE, iv, _ImMaster.ID + "=?", new String[] { "" + imMasterID });
	}
	
	/**
	 * Method to get last conversation time of master_id
	 * 
	 * @param masterId
	 * @return Long
	 */
	public Long getLastConversationTime(Long masterId){
		// Defaults to the current time, which is returned when no row matches or when
		// MODIFIED_DATE is still null.
		Long response = System.currentTimeMillis();
		SQLiteDatabase mDBS = open();
		Cursor cur = mDBS.query(_ImMaster.TABLE, 
				new String[] {  _ImMaster.ID, _ImMaster.MODIFIED_DATE}, 
				_ImMaster.ID + "=?", 
				new String[] { "" + masterId }, 
				null, null, null);
		if(cur.moveToFirst() && !cur.isNull(cur.getColumnIndex(_ImMaster.MODIFIED_DATE))) {
			response = cur.getLong(cur.getColumnIndex(_ImMaster.MODIFIED_DATE));
		}
		cur.close();
		return response;
	}
	
	/**
	 * Method to get Group name for imMaster ID
	 * 
	 * @param imMasterID
	 * @return String
	 */
	public String getGroupNameForMasterId(Long imMasterID){
		// Returns "" when no row matches. A matching row with a null group name returns null,
		// because getString yields null for SQL NULL.
		String response = "";
		SQLiteDatabase mDBS = open();
		Cursor cur = mDBS.query(_ImMaster.TABLE, 
				new String[] { _ImMaster.ID, _ImMaster.GROUP_NAME }, 
				_ImMaster.ID + "=?", 
				new String[] { "" + imMasterID }, 
				null, null, 
				null);
		if(cur.moveToFirst()) {
			do {
				response = cur.getString(cur.getColumnIndex(_ImMaster.GROUP_NAME));
			}while (cur.moveToNext());
		}
		cur.close();
		return response;
	}
	
	
	/**
	 * Method to get group details for a master ID
	 * 
	 * @param imMasterID
	 * @return ImChatListItem
	 */
	public ImChatListItem getGroupDetailsForMasterId(long imMasterID){
		SQLiteDatabase mDBS = open();
		String groupName = "";
		String createdBy = "";
		String createdDate = "";
		Cursor cur = mDBS.query(_ImMaster.TABLE, 
				new String[] { _ImMaster.CREATED_BY, _ImMaster.CREATED_DATE,_ImMaster.GROUP_NAME }, 
				_ImMaster.ID + "=?", 
				new String[] { "" + imMasterID }, 
				null, null, 
				null);
		// If no row matches, the empty-string defaults remain. The returned item has null
		// recipients and a blocked value of 0, so callers needing members must load them
		// separately.
		if(cur.moveToFirst()) {
			do {
				groupName = cur.getString(cur.getColumnIndex(_ImMaster.GROUP_NAME));
				createdBy = cur.getString(cur.getColumnIndex(_ImMaster.CREATED_BY));
				createdDate = cur.getString(cur.getColumnIndex(_ImMaster.CREATED_DATE));
			}while (cur.moveToNext());
		}
		ImChatListItem item = new ImChatListItem(imMasterID,null,0,groupName,createdDate,createdBy);
		cur.close();
		return item;
	}

	
}
