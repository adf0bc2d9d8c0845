/*
 * Stores advertisement records in the Advt table, keyed by the ad's own id rather than an
 * autoincrement value. insertAdv and updateAdv both go through makeAdvContentValues, so they write
 * the same subset of columns, and cleanUpAdvs looks up ads whose expiry column is earlier than a
 * given time.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.managers.DatabaseManager;
import com.google.gson.Gson;

import java.util.ArrayList;

public class _AdvtDB extends DatabaseManager {
	private Context		ctx;

	public _AdvtDB(Context ctx) {
		super(ctx);
		this.ctx = ctx;
	}

	public static class _Advt {

		public static final String	TABLE					= "Advt";
		public static final String	ID						= "_id";
		public static final String	NAME					= "name";
		public static final String	FILE_NAME				= "file_name";
		public static final String	DURATION				= "duration";
		public static final String	STATUS					= "status";
		public static final String	START_DATE				= "start_date";
		public static final String	ADV_TYPE				= "adv_type";
		public static final String	PRODUCT_TYPE			= "product_type";
		public static final String	END_DATE				= "end_date";
		public static final String	ADVERTISEMENT_ITEM		= "adertisement_item";
		public static final String	ADV_EXPIRY_DATE			= "advExpiryDate";
		public static final String	SCHEDULE_ID				= "schedule_id";
		public static final String	WIDGET_ITEM				= "widget_item";

		public static final String	CREATE_TABLE				= "create table " + TABLE
																		+ " (" + ID + " INTEGER primary key, " + NAME + " TEXT, " + FILE_NAME + " TEXT, " + DURATION
																		+ " INTEGER, " + STATUS + " INTEGER, " + START_DATE + " INTEGER, " + ADV_TYPE + " INTEGER, "
																		+ PRODUCT_TYPE + " INTEGER, " + END_DATE + " INTEGER, " + ADVERTISEMENT_ITEM + " TEXT, "
																		+ ADV_EXPIRY_DATE + " INTEGER, " + WIDGET_ITEM + " TEXT, " + SCHEDULE_ID + " TEXT);";

	}

	/**
	 * Updates the row whose _id equals the ad's id; columns absent from the values, including
	 * widget_item when the ad has no widget items, keep their stored contents.
	 */
	public void updateAdv(Adv advertisement) {

		SQLiteDatabase db = open();
		ContentValues values = makeAdvContentValues(advertisement);
		db.update(_Advt.TABLE, values, _Advt.ID + "=?", new String[] { advertisement.getId() + "" });
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, for example when a row with the same
	 * _id already exists.
	 */
	public long insertAdv(Adv adv) {

		SQLiteDatabase db = open();
		ContentValues values = makeAdvContentValues(adv);
		return db.insert(_Advt.TABLE, null, values);
	}

	/**
	 * Writes only id, name, file name, type and duration, plus widget items as JSON when present;
	 * status, dates, expiry and schedule id are not set here, so they stay NULL on insert.
	 */
	private ContentValues makeAdvContentValues(Adv adv) {

		ContentValues values = new ContentValues();
		values.put(_Advt.ID, adv.getId());
		values.put(_Advt.NAME, adv.getName());
		values.put(_Advt.FILE_NAME, adv.getFileName());
		values.put(_Advt.ADV_TYPE, adv.getType());
		values.put(_Advt.DURATION, adv.getDuration());
		if (adv.getWidItems() != null) {
			values.put(_Advt.WIDGET_ITEM, new Gson().toJson(adv.getWidItems()));
		}
		
		return values;
	}

	public void deleteAdvertisementsData(Context applicationContext) {

		SQLiteDatabase database = open();
		database.delete(_Advt.TABLE, null, null);

	}

	public void cleanUpAdvs(Long currentTime) {

		SQLiteDatabase db = open();

		// SQLite treats a NULL advExpiryDate as not less than any value, so rows without an expiry
		// never match.
		Cursor cur = db.query(_Advt.TABLE, new String[] { _Advt.ID }, _Advt.ADV_EXPIRY_DATE + "<?",
				new String[] { currentTime.toString() }, null, null, null);

		ArrayList<Long> advIds = new ArrayList<Long>();
		if (cur.moveToFirst()) {
			do {
				long id = cur.getLong(cur.getColumnIndex(_Advt.ID));
				advIds.add(id);
			} while (cur.moveToNext());
		}

		for (Long aid : advIds) {
		}

		cur.close();
	}
}
