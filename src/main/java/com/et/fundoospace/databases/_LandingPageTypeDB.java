/*
 * Keeps landing page types, each a type number and a name, in the LandingPageType table, and
 * delegates each type's list to _TypeJsonDB. Reads put each row together with the list that
 * _TypeJsonDB returns for its type number. Inserts write both tables without checking for existing
 * rows, so callers are expected to call deleteAllLpTypes before inserting again.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.entity.LandingPageTypes;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;

public class _LandingPageTypeDB extends DatabaseManager {
    public static final String TABLE = "LandingPageType";
    public static final String TYPE = "type";
    public static final String TYPE_NAME = "type_name";

    /**
     * The table has no key, so the same type inserted twice gives two rows.
     */
    public static final String CREATE_TABLE = " create table " + _LandingPageTypeDB.TABLE + " (" + TYPE + " INTEGER, " + TYPE_NAME + " TEXT);";
    private _TypeJsonDB typeDb;
    public _LandingPageTypeDB(Context context) {
        super(context);
        typeDb = new _TypeJsonDB(context);
    }

    public ArrayList<LandingPageTypes> getAllLandingPageTypes() {
        SQLiteDatabase database = open();
        ArrayList<LandingPageTypes> arrLpTypes = new ArrayList<LandingPageTypes>();
        Cursor c = database.query(_LandingPageTypeDB.TABLE, null, null, null, null, null, null );
        if (c.moveToFirst()) {
            do {
                arrLpTypes.add(makeLpTypeFrom(c));

            } while (c.moveToNext());
        }
        c.close();
        return arrLpTypes;
    }

    /**
     * The type column is read twice, once for the object and once to fetch its list, which costs
     * one _TypeJsonDB query per row.
     */
    private LandingPageTypes makeLpTypeFrom(Cursor c) {
        return new LandingPageTypes(
                c.getInt(c.getColumnIndex(_LandingPageTypeDB.TYPE)),
                c.getString(c.getColumnIndex(_LandingPageTypeDB.TYPE_NAME)),
                typeDb.getAllTypes(c.getInt(c.getColumnIndex(_LandingPageTypeDB.TYPE)))
        );
    }

    public void insertAllLpTypes(ArrayList<LandingPageTypes> arrLpType) {
        SQLiteDatabase database = open();
        for (LandingPageTypes anArrLpType : arrLpType) {
            database.insert(_LandingPageTypeDB.TABLE, null, makeLpType(anArrLpType));
            // A type with a null list gets only its main row, and later reads return whatever
            // _TypeJsonDB finds for that type.
            if (anArrLpType.getTypeList() != null)
                typeDb.insertAllTypes(anArrLpType.getType(), anArrLpType.getTypeList());
        }
    }

    private ContentValues makeLpType(LandingPageTypes type) {
        ContentValues values = new ContentValues();
        values.put(_LandingPageTypeDB.TYPE, type.getType());
        values.put(_LandingPageTypeDB.TYPE_NAME, type.getTypeName());
        return values;
    }

    public void deleteAllLpTypes() {
        SQLiteDatabase database = open();
        database.delete(_LandingPageTypeDB.TABLE, null, null);
        // Also clears the table named TypeJson by its literal name, so both stores are emptied
        // together.
        database.delete("TypeJson", null, null);
    }
}
