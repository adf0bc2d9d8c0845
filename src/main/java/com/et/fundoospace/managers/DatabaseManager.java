/*
 * Central access point to the app's SQLite database: getInstance hands out one DatabaseManager,
 * whose static DatabaseOpenHelper supplies the writable database through open. cleanUp delegates
 * time-based pruning to the per-table helper classes, while clearDatabase empties six tables
 * directly.
 */
package com.et.fundoospace.managers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.databases.DatabaseOpenHelper;
import com.et.fundoospace.databases._AdvtDB;
import com.et.fundoospace.databases._DealsDB;
import com.et.fundoospace.databases._EventDB;
import com.et.fundoospace.databases._PromoDB;

public class DatabaseManager {
	private static DatabaseOpenHelper DBHelper;
	private SQLiteDatabase db;
	private static DatabaseManager databaseManager = null;
	private Context context;

	/**
	 * The helper is static and made only when absent, so every instance shares one helper.
	 */
	protected DatabaseManager(Context context) {
		if (DBHelper == null) {
			DBHelper = new DatabaseOpenHelper(context);
		}
		this.context = context;
	}

	public static DatabaseManager getInstance(Context context) {
		if (databaseManager == null) {
			databaseManager = new DatabaseManager(context);
		}
		return databaseManager;
	}

	/**
	 * Recreates the helper if it is null, then stores and returns the writable database.
	 */
	protected SQLiteDatabase open() throws SQLException {
		if (DBHelper != null) {
			db = DBHelper.getWritableDatabase();
		} else {
			DBHelper = new DatabaseOpenHelper(context);
			db = DBHelper.getWritableDatabase();
		}
		return db;
	}

	private void close() {
		DBHelper.close();
	}

	/**
	 * Events, promos and ads are pruned relative to currentTime; all deals are deleted whatever
	 * the time.
	 */
	public void cleanUp(Long currentTime) {
		_EventDB eventDB = new _EventDB(context);
		eventDB.cleanUpEvents(currentTime);
		_DealsDB dealsDB = new _DealsDB(context);
		dealsDB.deleteAllDeals();
		_PromoDB promoDB = new _PromoDB(context);
		promoDB.cleanUpPromos(currentTime);
		_AdvtDB adsDB = new _AdvtDB(context);
		adsDB.cleanUpAdvs(currentTime);		
	}
	
	/**
	 * Deletes all rows from six tables one after another with no transaction, so a failure part
	 * way leaves the earlier tables already empty.
	 */
	public void clearDatabase() {
		open();
		db.delete("Event", null, null);
		db.delete("Attachments", null, null);
		db.delete("Promo", null, null);
		db.delete("IM_Master", null, null);
		db.delete("IM_Recipient", null,
				null);
		db.delete("IM_Text", null, null);
	}
}
