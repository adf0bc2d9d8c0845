/*
 * Keeps a history of viewed items in the RecentlyViewed table as TypeJSON objects.
 * insertIntoRecentlyViewed appends a row stamped with the current time, and getAllRecentlyViewed
 * returns the newest rows by that stamp. The table has no key, so viewing the same item twice
 * stores two rows. deleteAllRecentlyViewed is the only way rows are removed here.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;

public class _RecentlyViewedDB extends DatabaseManager {
    public _RecentlyViewedDB(Context ctx) {
        super(ctx);
    }

    public static final String TABLE = "RecentlyViewed";

    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String MERCHANT_ID = "merchant_id";
    public static final String TIMESTAMP = "timestamp";

    /**
     * There is no primary key or unique constraint, so rows with the same type and id can repeat.
     */
    public static final String CREATE_TABLE = " create table " + TABLE + " (" +
            TYPE + " INTEGER, " +
            ID + " INTEGER, " +
            MERCHANT_ID + " INTEGER, " +
            NAME + " TEXT, " +
            DESCRIPTION + " TEXT, " +
            THUMBNAIL_URL + " TEXT, " +
            MOBILE_NUMBER + " TEXT, " +
            TIMESTAMP + " INTEGER);";

    /**
     * Returns rows newest timestamp first, at most maxNumber of them. For example, maxNumber 10
     * builds "SELECT * FROM RecentlyViewed ORDER BY timestamp DESC LIMIT 10". A value of 0 yields
     * an empty list, and a negative limit removes the cap in SQLite.
     */
    public ArrayList<TypeJSON> getAllRecentlyViewed(int maxNumber) {
        String query = "SELECT * FROM " + TABLE + " ORDER BY " + TIMESTAMP + " DESC LIMIT " + maxNumber;
        SQLiteDatabase db = this.open();
        ArrayList<TypeJSON> arrTypes = new ArrayList<>();
        Cursor cu = db.rawQuery(query, null);
        if (cu.moveToFirst()) {
            do {
                TypeJSON typeJSON = makeRecentlyViewedFrom(cu);
                arrTypes.add(typeJSON);
            } while (cu.moveToNext());
        }
        cu.close();
        return arrTypes;
    }

    /**
     * Uses the TypeJSON constructor that takes a timestamp, so the stored view time is carried
     * back to the caller.
     */
    private TypeJSON makeRecentlyViewedFrom(Cursor cu) {
        int type = cu.getInt(cu.getColumnIndex(TYPE));
        long id = cu.getLong(cu.getColumnIndex(ID));
        String name = cu.getString(cu.getColumnIndex(NAME));
        String description = cu.getString(cu.getColumnIndex(DESCRIPTION));
        String mobileNumber = cu.getString(cu.getColumnIndex(MOBILE_NUMBER));
        String thumbnailUrl = cu.getString(cu.getColumnIndex(THUMBNAIL_URL));
        long timestamp = cu.getLong(cu.getColumnIndex(TIMESTAMP));
        TypeJSON typeJSON = new TypeJSON(type, id, name, description, thumbnailUrl, mobileNumber, timestamp);
        return typeJSON;
    }

    public void insertIntoRecentlyViewed(TypeJSON typeJSON) {
        SQLiteDatabase db = this.open();
        db.insert(TABLE, null, makeRecentlyViewed(typeJSON));
    }

    /**
     * The timestamp comes from System.currentTimeMillis() at insert time, not from typeJSON, so
     * the newest-first order reflects when each row was written.
     */
    private ContentValues makeRecentlyViewed(TypeJSON typeJSON) {
        ContentValues values = new ContentValues();
        values.put(TYPE, typeJSON.getType());
        values.put(ID, typeJSON.getId());
        values.put(NAME, typeJSON.getName());
        values.put(DESCRIPTION, typeJSON.getDescription());
        values.put(THUMBNAIL_URL, typeJSON.getThumbnailURL());
        values.put(MOBILE_NUMBER, typeJSON.getMobileNumber());
        values.put(TIMESTAMP, System.currentTimeMillis());
        return values;
    }

    public void deleteAllRecentlyViewed() {
        SQLiteDatabase db = this.open();
        db.delete(TABLE, null, null);
    }
}
