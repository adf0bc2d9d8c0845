/*
 * Caches second-level categories in SubCategoryJson and links each one to its third-level
 * children, which a _SubSubCategoryJsonDB created in the constructor holds. Inserting writes each
 * sub-category row and then hands its child list to that helper. Reading runs one child query per
 * sub-category row, so each returned SubCategoryJSON carries its own list. The table has no key,
 * so inserting again without calling deleteAllSubCategories first duplicates rows, and that delete
 * does not touch the child table.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.entity.SubCategoryJSON;
import com.et.fundoospace.entity.SubSubCategoryJSON;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;

public class _SubCategoryJsonDB extends DatabaseManager {
    public _SubCategoryJsonDB(Context ctx) {
        super(ctx);
        subSubCatDb = new _SubSubCategoryJsonDB(ctx);
    }

    /**
     * Helper for the third-level table. It is assigned in the constructor, so it is set before any
     * method here runs.
     */
    private _SubSubCategoryJsonDB subSubCatDb;

    public static final String TABLE = "SubCategoryJson";
    public static final String ID = "_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String SUB_CATEGORY_NAME = "sub_category_name";
    public static final String IS_LEVEL_3_PRESENT = "is_level_3_Present";
    public static final String LOGO_URL = "logo_url";

    public static final String CREATE_TABLE = " create table " + TABLE + " (" +
            ID + " INTEGER, " +
            CATEGORY_ID + " INTEGER, " +
            SUB_CATEGORY_NAME + " TEXT, " +
            LOGO_URL + " TEXT, " +
            IS_LEVEL_3_PRESENT + " INTEGER);";

    /**
     * catId is a long concatenated into the SQL text; for example, 5 yields "SELECT * FROM
     * SubCategoryJson where category_id = 5". No match gives an empty list.
     */
    public ArrayList<SubCategoryJSON> getAllSubCategories(long catId) {
        String whereClause = CATEGORY_ID + " = " + catId + "";

        String query = "SELECT * FROM " + TABLE + " where " + whereClause;
        SQLiteDatabase db = this.open();
        ArrayList<SubCategoryJSON> arrTypes = new ArrayList<>();
        Cursor cu = db.rawQuery(query, null);
        if (cu.moveToFirst()) {
            do {
                SubCategoryJSON typeJSON = makeSubCategoryFrom(cu);
                arrTypes.add(typeJSON);
            } while (cu.moveToNext());
        }
        cu.close();
        return arrTypes;
    }

    /**
     * For each row it queries the child table with that row's category_id and _id, so n
     * sub-categories cost n extra queries while the outer cursor stays open. The level-3 flag is
     * stored as 1 or 0 and read back with == 1.
     */
    private SubCategoryJSON makeSubCategoryFrom(Cursor cu) {
        Long id = cu.getLong(cu.getColumnIndex(ID));
        String subCategoryName = cu.getString(cu.getColumnIndex(SUB_CATEGORY_NAME));
        Long categoryId = cu.getLong(cu.getColumnIndex(CATEGORY_ID));
        String logoUrl = cu.getString(cu.getColumnIndex(LOGO_URL));
        ArrayList<SubSubCategoryJSON> list = subSubCatDb.getAllSubSubCategories(cu.getLong(cu.getColumnIndex(CATEGORY_ID)), cu.getLong(cu.getColumnIndex(ID)));
        boolean isLevel3Present = cu.getInt(cu.getColumnIndex(IS_LEVEL_3_PRESENT)) == 1;
        SubCategoryJSON cat = new SubCategoryJSON(id, subCategoryName, categoryId, logoUrl, list, isLevel3Present);
        return cat;
    }

    /**
     * A sub-category whose child list is null gets no child rows written, and an empty list writes
     * none either.
     */
    public void insertAllSubCategories(ArrayList<SubCategoryJSON> arrTypes) {
        SQLiteDatabase db = this.open();
        for (SubCategoryJSON typeJSON : arrTypes) {
            db.insert(TABLE, null, makeSubCategory(typeJSON));
            if (typeJSON.getSubSubCategoryList() != null) {
                subSubCatDb.insertAllSubSubCategories(typeJSON.getSubSubCategoryList());
            }
        }
    }

    private ContentValues makeSubCategory(SubCategoryJSON typeJSON) {
        ContentValues values = new ContentValues();
        values.put(ID, typeJSON.getId());
        values.put(SUB_CATEGORY_NAME, typeJSON.getSubCategoryName());
        values.put(CATEGORY_ID, typeJSON.getCategoryId());
        values.put(LOGO_URL, typeJSON.getLogoURL());
        values.put(IS_LEVEL_3_PRESENT, typeJSON.isLevel3Present() ? 1 : 0);
        return values;
    }

    public void deleteAllSubCategories() {
        SQLiteDatabase db = this.open();
        db.delete(TABLE, null, null);
    }
}
