/*
 * Stores FsAddress objects in the Address table through the database returned by the inherited
 * open(). makeAddressFrom turns a row into an FsAddress, and makeAddress turns an FsAddress into
 * column values without the id, so inserts get ids from the table. setSelected moves the
 * is_selected flag onto one row, and getLastSelectedAddress reads a flagged row back.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.entity.FsAddress;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;

public class _AddressDB extends DatabaseManager {

	public _AddressDB(Context ctx) {
		super(ctx);
	}

	public static final String TABLE = "Address";

	/**
	 * Holds the same text as the Address statements in DatabaseOpenHelper, which use their own
	 * copies instead of this constant.
	 */
	public static final String  CREATE_TABLE = " create table Address (id INTEGER primary key autoincrement, "
			+ "name TEXT, "
			+ "mobile TEXT, "
			+ "email_id TEXT, "
			+ "address TEXT, "
			+ "landmark TEXT, "
			+ "city TEXT, "
			+ "state TEXT, "
			+ "pincode TEXT, "
			+ "is_selected INTEGER"
			+ ");";

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String MOBILE = "mobile";
	public static final String EMAIL_ID = "email_id";
	public static final String ADDRESS = "address";
	public static final String LANDMARK = "landmark";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String PINCODE = "pincode";
	public static final String IS_SELECTED = "is_selected";

	/**
	 * Returns one FsAddress per row in whatever order SQLite yields, since there is no ORDER BY.
	 * An empty table gives an empty list, not null.
	 */
	public ArrayList<FsAddress> getAllAddresses() {
		String query = "SELECT * FROM " + TABLE;
		SQLiteDatabase db = open();
		ArrayList<FsAddress> arrAddresses = new ArrayList<FsAddress>();
		Cursor cur = db.rawQuery(query, null);
		if (cur.moveToFirst()) {
			do {
				FsAddress fsAddress = makeAddressFrom(cur);
				arrAddresses.add(fsAddress);
			} while (cur.moveToNext());
		}
		cur.close();
		return arrAddresses;
	}

	public FsAddress getLastSelectedAddress() {
		// Returns the first flagged row SQLite yields, or null when no row has the flag.
		String query = "SELECT * FROM " + TABLE + " where is_selected = 1";
		SQLiteDatabase db = open();
		FsAddress fsAddress = null;
		Cursor cur = db.rawQuery(query, null);
		if (cur.moveToFirst()) {
			fsAddress = makeAddressFrom(cur);
		}
		cur.close();
		return fsAddress;
	}

	/**
	 * Columns are looked up by name, so the constants must match the table. A null is_selected
	 * reads as 0 and gives false.
	 */
	private FsAddress makeAddressFrom(Cursor cur) {
		FsAddress fsAddress = new FsAddress(
				cur.getLong(cur.getColumnIndex(ID)),
				cur.getString(cur.getColumnIndex(NAME)),
				cur.getString(cur.getColumnIndex(MOBILE)),
				cur.getString(cur.getColumnIndex(EMAIL_ID)),
				cur.getString(cur.getColumnIndex(ADDRESS)),
				cur.getString(cur.getColumnIndex(LANDMARK)),
				cur.getString(cur.getColumnIndex(CITY)),
				cur.getString(cur.getColumnIndex(STATE)),
				cur.getString(cur.getColumnIndex(PINCODE)),
				cur.getInt(cur.getColumnIndex(IS_SELECTED)) == 1
		);
		return fsAddress;
	}

	public void insertAddress(FsAddress fsAddress) {
		SQLiteDatabase db = open();
		// Because the id is absent from the values, the row gets a new autoincrement id, and the
		// id returned by insert is not kept.
		db.insert(TABLE, null, makeAddress(fsAddress));
	}

	public void updateAddress(FsAddress fsAddress) {
		SQLiteDatabase db = open();
		// Matches the row by the object's id, so an id with no row updates nothing. The id column
		// is never rewritten, as makeAddress leaves it out.
		String whereClause = ID + " = " + fsAddress.getId();
		db.update(TABLE, makeAddress(fsAddress), whereClause, null);
	}

	public void deleteAddress(FsAddress fsAddress) {
		SQLiteDatabase db = open();
		String whereClause = ID + " = " + fsAddress.getId();
		db.delete(TABLE, whereClause, null);
	}

	public void setSelected(FsAddress fsAddress) {
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		// Clears the flag on every row first. A Boolean is bound as 1 or 0, which matches the
		// is_selected = 1 test. Example: with rows 3 and 5 and row 5 flagged, setSelected on 3
		// sets both to 0, then row 3 to 1.
		values.put(IS_SELECTED, false);
		db.update(TABLE, values, null, null);
		// Overwrites the same key so the values can be reused. The two updates are separate, so a
		// failure between them leaves no row flagged.
		values.put(IS_SELECTED, true);
		String whereClause = ID + " = " + fsAddress.getId();
		db.update(TABLE, values, whereClause, null);
	}

	private ContentValues makeAddress(FsAddress fsAddress) {
		ContentValues values = new ContentValues();
		values.put(NAME, fsAddress.getName());
		values.put(MOBILE, fsAddress.getMobile());
		values.put(EMAIL_ID, fsAddress.getEmailId());
		values.put(ADDRESS, fsAddress.getAddress());
		values.put(LANDMARK, fsAddress.getLandmark());
		values.put(CITY, fsAddress.getCity());
		values.put(STATE, fsAddress.getState());
		values.put(PINCODE, fsAddress.getPincode());
		// Stored as 1 or 0 so that getLastSelectedAddress and makeAddressFrom read the flag back
		// correctly.
		values.put(IS_SELECTED, fsAddress.isSelected() ? 1 : 0);
		return values;
	}

	public void deleteAllAddresses() {
		SQLiteDatabase db = open();
		db.delete(TABLE, null, null);
	}

}
