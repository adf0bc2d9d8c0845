/*
 * Stores third-level categories in SubSubCategoryJson, tagging each row with both its category_id
 * and its sub_category_id so that a pair of ids selects one group. _SubCategoryJsonDB writes here
 * through insertAllSubSubCategories and reads through getAllSubSubCategories while building each
 * sub-category. Rows have no key, so deleteAllSubSubCategories must run before a fresh load to
 * avoid duplicate entries.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.entity.SubSubCategoryJSON;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;

public class _SubSubCategoryJsonDB extends DatabaseManager {
    public _SubSubCategoryJsonDB(Context ctx) {
        super(ctx);
    }

    public static final String TABLE = "SubSubCategoryJson";
    public static final String ID = "_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String SUB_CATEGORY_ID = "sub_category_id";
    public static final String SUB_CATEGORY_NAME = "sub_category_name";
    public static final String CHANNEL_COUNT = "channel_count";
    public static final String LOGO_URL = "logo_url";

    /**
     * There is no primary key, so the same _id may appear in several rows.
     */
    public static final String CREATE_TABLE = " create table " + TABLE + " (" +
            ID + " INTEGER, " +
            CATEGORY_ID + " INTEGER, " +
            SUB_CATEGORY_ID + " INTEGER, " +
            SUB_CATEGORY_NAME + " TEXT, " +
            LOGO_URL + " TEXT, " +
            CHANNEL_COUNT + " INTEGER);";

    /**
     * Both ids are numbers written straight into the SQL; for example, (3, 7) produces "SELECT *
     * FROM SubSubCategoryJson where category_id = 3 AND sub_category_id = 7". A pair with no rows
     * yields an empty list.
     */
    public ArrayList<SubSubCategoryJSON> getAllSubSubCategories(long catId, long subCatId) {
        String whereClause = CATEGORY_ID + " = " + catId + " " + "AND" + " " + SUB_CATEGORY_ID + " = " + subCatId + "";

        String query = "SELECT * FROM " + TABLE + " where " + whereClause;
        SQLiteDatabase db = this.open();
        ArrayList<SubSubCategoryJSON> arrTypes = new ArrayList<>();
        Cursor cu = db.rawQuery(query, null);
        if (cu.moveToFirst()) {
            do {
                SubSubCategoryJSON typeJSON = makeSubSubCategoryFrom(cu);
                arrTypes.add(typeJSON);
            } while (cu.moveToNext());
        }
        cu.close();
        return arrTypes;
    }

    /**
     * Builds a SubSubCategoryJSON from the current row and reads all six columns, which the SELECT
     * * query here provides.
     */
    private SubSubCategoryJSON makeSubSubCategoryFrom(Cursor cu) {
        Long id = cu.getLong(cu.getColumnIndex(ID));
        String subCategoryName = cu.getString(cu.getColumnIndex(SUB_CATEGORY_NAME));
        Long categoryId = cu.getLong(cu.getColumnIndex(CATEGORY_ID));
        Long subCategoryId = cu.getLong(cu.getColumnIndex(SUB_CATEGORY_ID));
        Integer channelCount = cu.getInt(cu.getColumnIndex(CHANNEL_COUNT));
        String logoUrl = cu.getString(cu.getColumnIndex(LOGO_URL));
        SubSubCategoryJSON subCat = new SubSubCategoryJSON(id, subCategoryName, categoryId, subCategoryId, channelCount, logoUrl);
        return subCat;
    }

    /**
     * Each element becomes its own insert. Because insert reports a failed row as -1 instead of
     * throwing, a row that fails is skipped and the loop continues with the next one.
     */
    public void insertAllSubSubCategories(ArrayList<SubSubCategoryJSON> arrTypes) {
        SQLiteDatabase db = this.open();
        for (SubSubCategoryJSON typeJSON : arrTypes) {
            db.insert(TABLE, null, makeSubSubCategory(typeJSON));
        }
    }

    private ContentValues makeSubSubCategory(SubSubCategoryJSON typeJSON) {
        ContentValues values = new ContentValues();
        values.put(ID, typeJSON.getId());
        values.put(SUB_CATEGORY_NAME, typeJSON.getSubCategoryName());
        values.put(CATEGORY_ID, typeJSON.getCategoryId());
        values.put(SUB_CATEGORY_ID, typeJSON.getSubCategoryId());
        values.put(LOGO_URL, typeJSON.getLogoURL());
        values.put(CHANNEL_COUNT, typeJSON.getChannelCount());
        return values;
    }

    public void deleteAllSubSubCategories() {
        SQLiteDatabase db = this.open();
        db.delete(TABLE, null, null);
    }
}
