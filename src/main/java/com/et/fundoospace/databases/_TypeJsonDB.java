/*
 * Caches lists of TypeJSON items in TypeJson and groups them by a main_type number that the caller
 * supplies rather than one taken from the items. insertAllTypes stamps every item with that
 * number, getAllTypes returns the items stored under one number, and deleteAllTypes clears all
 * groups at once. The table has no key, so loading the same group twice stores each item twice
 * unless the table is cleared first.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.entity.TypeJSON;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;

public class _TypeJsonDB extends DatabaseManager {
    public _TypeJsonDB(Context ctx) {
        super(ctx);
    }

    public static final String TABLE = "TypeJson";

    /**
     * main_type divides rows into caller-chosen groups, while the type column holds each item's
     * own type.
     */
    public static final String MAIN_TYPE = "main_type";
    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String MOBILE_NUMBER = "mobile_number";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String MERCHANT_ID = "merchant_id";

    public static final String CREATE_TABLE = " create table " + TABLE + " (" +
            MAIN_TYPE + " INTEGER, " +
            TYPE + " INTEGER, " +
            ID + " INTEGER, " +
            MERCHANT_ID + " INTEGER, " +
            NAME + " TEXT, " +
            DESCRIPTION + " TEXT, " +
            THUMBNAIL_URL + " TEXT, " +
            MOBILE_NUMBER + " TEXT);";

    /**
     * mainType is concatenated into the SQL; for example, 2 gives "SELECT * FROM TypeJson where
     * main_type = 2". A group with no rows returns an empty list.
     */
    public ArrayList<TypeJSON> getAllTypes(int mainType) {
        String whereClause = MAIN_TYPE + " = " + mainType + "";
        String query = "SELECT * FROM " + TABLE + " where " + whereClause;
        SQLiteDatabase db = this.open();
        ArrayList<TypeJSON> arrTypes = new ArrayList<>();
        Cursor cu = db.rawQuery(query, null);
        if (cu.moveToFirst()) {
            do {
                TypeJSON typeJSON = makeTypeFrom(cu);
                arrTypes.add(typeJSON);
            } while (cu.moveToNext());
        }
        cu.close();
        return arrTypes;
    }

    /**
     * Uses the TypeJSON constructor that takes merchantId. The main_type column is not read, so
     * the group number does not reach the returned objects.
     */
    private TypeJSON makeTypeFrom(Cursor cu) {
        int type = cu.getInt(cu.getColumnIndex(TYPE));
        long id = cu.getLong(cu.getColumnIndex(ID));
        String name = cu.getString(cu.getColumnIndex(NAME));
        String description = cu.getString(cu.getColumnIndex(DESCRIPTION));
        String mobileNumber = cu.getString(cu.getColumnIndex(MOBILE_NUMBER));
        String thumbnailUrl = cu.getString(cu.getColumnIndex(THUMBNAIL_URL));
        long merchantId = cu.getLong(cu.getColumnIndex(MERCHANT_ID));
        TypeJSON typeJSON = new TypeJSON(type, id, merchantId, name, description, thumbnailUrl, mobileNumber);
        return typeJSON;
    }

    /**
     * Every element is stored under the same mainType; an empty list writes nothing.
     */
    public void insertAllTypes(int mainType, ArrayList<TypeJSON> arrTypes) {
        SQLiteDatabase db = this.open();
        for (TypeJSON typeJSON : arrTypes) {
            db.insert(TABLE, null, makeType(mainType, typeJSON));
        }
    }

    private ContentValues makeType(int mainType, TypeJSON typeJSON) {
        ContentValues values = new ContentValues();
        values.put(MAIN_TYPE, mainType);
        values.put(TYPE, typeJSON.getType());
        values.put(ID, typeJSON.getId());
        values.put(MERCHANT_ID, typeJSON.getMerchantId());
        values.put(NAME, typeJSON.getName());
        values.put(DESCRIPTION, typeJSON.getDescription());
        values.put(THUMBNAIL_URL, typeJSON.getThumbnailURL());
        values.put(MOBILE_NUMBER, typeJSON.getMobileNumber());
        return values;
    }

    public void deleteAllTypes() {
        SQLiteDatabase db = this.open();
        db.delete(TABLE, null, null);
    }
}
