/*
 * Keeps deals in a SQLite table keyed by the deal's own id and maps them to and from Deal objects.
 * makeDeal turns a Deal into column values for both insert methods. makeDealFrom rebuilds a Deal
 * from the current cursor row for both readers. Booleans are stored as 1 or 0. The full-list read
 * leaves out deals whose expiry has passed.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.http.vo.Deal;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;

public class _DealsDB extends DatabaseManager {
	public _DealsDB(Context context) {
		super(context);
	}

	public static class _Deals {
		public static final String CREATED_DATE = "created_date";

		public static final String DISCOUNT = "discount";
		public static final String IS_REDIRECT = "is_recirect";
		public static final String IS_FAV_MARKED = "is_fav_marked";
		public static final String IS_GLOBAL = "is_global";
		public static final String TABLE = "Deals";
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String FILE_PATH = "file_path";
		public static final String SD_PATH = "sd_path";
		public static final String URL = "url";
		public static final String FAV_COUNT = "fav_count";
		public static final String EXPIRY_DATE = "expiry_date";
		/**
		 * ID is INTEGER primary key, so each deal's id becomes the row id, and a second deal with
		 * the same id breaks the key constraint.
		 */
		public static final String CREATE_TABLE = " create table " + TABLE + " (" + ID + " INTEGER primary key, " + NAME
				+ " TEXT, " + FAV_COUNT + " INTEGER, " + DESCRIPTION + " TEXT, " + SD_PATH + " TEXT, " + IS_GLOBAL
				+ " INTEGER, " + CREATED_DATE + " INTEGER,  " + IS_FAV_MARKED + " INTEGER, " + EXPIRY_DATE + " INTEGER, "
				+ FILE_PATH + " TEXT, " + URL + " TEXT, " + DISCOUNT + " INTEGER, " + IS_REDIRECT + " INTEGER );";
	}

	public ArrayList<Deal> getAllDeals() {
		SQLiteDatabase db = open();
		ArrayList<Deal> arrDeals = new ArrayList<Deal>();
		// Only deals that have not expired yet
		String where = _Deals.EXPIRY_DATE + " > " + System.currentTimeMillis();
		String query = "SELECT * from " + _Deals.TABLE + " where " + where;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				arrDeals.add(makeDealFrom(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return arrDeals;
	}

	/**
	 * Reads columns by name from the cursor's current row, so the query must return every column
	 * used here, as SELECT * and a null projection do. A flag is true only when its stored value
	 * is exactly 1.
	 */
	private Deal makeDealFrom(Cursor cursor) {
		Deal deal = new Deal();
		deal.setId(cursor.getLong(cursor.getColumnIndex(_Deals.ID)));
		deal.setName(cursor.getString(cursor.getColumnIndex(_Deals.NAME)));
		deal.setDescription(cursor.getString(cursor.getColumnIndex(_Deals.DESCRIPTION)));
		deal.setDiscount(cursor.getInt(cursor.getColumnIndex(_Deals.DISCOUNT)));
		deal.setCreatedDate(cursor.getLong(cursor.getColumnIndex(_Deals.CREATED_DATE)));
		deal.setExpiryDate(cursor.getLong(cursor.getColumnIndex(_Deals.EXPIRY_DATE)));
		deal.setFilePath(cursor.getString(cursor.getColumnIndex(_Deals.FILE_PATH)));
		deal.setSdPath(cursor.getString(cursor.getColumnIndex(_Deals.SD_PATH)));
		deal.setUrl(cursor.getString(cursor.getColumnIndex(_Deals.URL)));
		deal.setFavCount(cursor.getInt(cursor.getColumnIndex(_Deals.FAV_COUNT)));
		deal.setIsRedirect(cursor.getInt(cursor.getColumnIndex(_Deals.IS_REDIRECT)) == 1);
		deal.setGlobal(cursor.getInt(cursor.getColumnIndex(_Deals.IS_GLOBAL)) == 1);
		deal.setFavMarked(cursor.getInt(cursor.getColumnIndex(_Deals.IS_FAV_MARKED)) == 1);
		return deal;
	}

	public void insertAllDeals(ArrayList<Deal> arrDeals) {
		SQLiteDatabase db = open();
		for (Deal deal : arrDeals) {
			// insert returns -1 instead of throwing when a row fails, for example on a duplicate
			// id, so the loop carries on and the failure is not reported.
			db.insert(_Deals.TABLE, null, makeDeal(deal));
		}
	}

	public Deal getDeal(long _id) {
		SQLiteDatabase db = open();
		Deal deal = null;
		// A null projection returns every column, which makeDealFrom needs. Unlike getAllDeals,
		// this returns expired deals too, and null when no row has this id.
		Cursor cursor = db.query(_Deals.TABLE, null, _Deals.ID + " =?", new String[] { "" + _id }, null, null, null);
		if (cursor.moveToFirst())
			deal = makeDealFrom(cursor);
		cursor.close();
		return deal;
	}

	public long insertDeal(Deal deal) {
		long count = 0;
		ContentValues values;
		SQLiteDatabase db = open();
		values = makeDeal(deal);

		try {
			// Returns the new row id. A duplicate id raises SQLiteConstraintException, which is
			// swallowed, so the method returns 0. Other SQL errors still propagate.
			count = db.insertOrThrow(_Deals.TABLE, null, values);
		} catch (SQLiteConstraintException e) {
		}
		return count;
	}

	private ContentValues makeDeal(Deal deal) {
		ContentValues values = new ContentValues();
		// SD_PATH is not put, so rows written from this map have no sd path.
		values.put(_Deals.ID, deal.getId());
		values.put(_Deals.NAME, deal.getName());
		values.put(_Deals.DESCRIPTION, deal.getDescription());
		values.put(_Deals.DISCOUNT, deal.getDiscount());
		values.put(_Deals.CREATED_DATE, deal.getCreatedDate());
		values.put(_Deals.EXPIRY_DATE, deal.getExpiryDate());
		values.put(_Deals.FILE_PATH, deal.getFilePath());
		values.put(_Deals.IS_REDIRECT, deal.getIsRedirect() ? 1 : 0);
		values.put(_Deals.IS_FAV_MARKED, deal.isFavMarked() ? 1 : 0);
		values.put(_Deals.URL, deal.getUrl());
		values.put(_Deals.FAV_COUNT, deal.getFavCount());
		// isGlobal can be null, and null is stored as 0, the same as false.
		if (deal.isGlobal() != null) {
			values.put(_Deals.IS_GLOBAL, deal.isGlobal() ? 1 : 0);
		} else {
			values.put(_Deals.IS_GLOBAL, 0);
		}

		return values;
	}

	public void deleteAllDeals() {
		SQLiteDatabase db = open();
		// A null where clause deletes every row.
		db.delete(_Deals.TABLE, null, null);
	}
}
