/*
 * Caches a category tree in the CategoryJson table and hands each category's sub-categories to
 * _SubCategoryJsonDB as it goes. Categories read back by getAllCategories carry a null
 * sub-category list, since only the category's own columns are read. deleteAllCategories clears
 * this table together with the SubCategoryJson and SubSubCategoryJson tables.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.entity.CategoryJSON;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;

public class _CategoryJsonDB extends DatabaseManager {

	public static final String	TABLE			= "CategoryJson";
	public static final String	ID				= "_id";
	public static final String	CATEGORY_NAME	= "category_name";
	public static final String	PIN_URL			= "pin_url";
	public static final String	LOGO_URL		= "logo_url";
	public static final String	BANNER_URL		= "banner_url";

	/**
	 * The _id column has no primary-key or unique constraint, so inserting the same categories
	 * twice stores them twice.
	 */
	public static final String	CREATE_TABLE	= " create table " + TABLE + " (" + ID + " INTEGER, " + CATEGORY_NAME + " TEXT, " + PIN_URL + " TEXT, " + LOGO_URL + " TEXT, " + BANNER_URL + " TEXT);";

	/**
	 * Created once in the constructor and reused for every sub-category insert.
	 */
	private _SubCategoryJsonDB	subCatDb;

	public _CategoryJsonDB(Context ctx) {
		super(ctx);
		subCatDb = new _SubCategoryJsonDB(ctx);
	}

	private void deleteCategory(Long Category) {

		SQLiteDatabase db = open();

		db.delete(_CategoryJsonDB.TABLE, _CategoryJsonDB.ID + " =?", new String[] { Category + "" });

	}

	public ArrayList<CategoryJSON> getAllCategories() {

		SQLiteDatabase db = open();
		ArrayList<CategoryJSON> categories = new ArrayList<CategoryJSON>();

		Cursor cur = db.query(_CategoryJsonDB.TABLE, null, null, null, null, null, null);

		if (cur.moveToFirst()) {
			do {
				categories.add(makeCategoryFrom(cur));
			} while (cur.moveToNext());
		}
		cur.close();
		return categories;
	}

	private CategoryJSON makeCategoryFrom(Cursor cur) {

		return new CategoryJSON(cur.getLong(cur.getColumnIndex(_CategoryJsonDB.ID)),
				cur.getString(cur.getColumnIndex(_CategoryJsonDB.CATEGORY_NAME)),
				cur.getString(cur.getColumnIndex(_CategoryJsonDB.PIN_URL)),
				cur.getString(cur.getColumnIndex(_CategoryJsonDB.LOGO_URL)),
				cur.getString(cur.getColumnIndex(_CategoryJsonDB.BANNER_URL)),
				null);
	}

	/**
	 * Inserts categories in list order and ignores the insert results; each category's
	 * sub-categories are written right after it, and only when its list is non-null.
	 */
	public void insertAllCategories(ArrayList<CategoryJSON> categories) {

		SQLiteDatabase db = open();

		for (CategoryJSON cat : categories) {

			db.insert(_CategoryJsonDB.TABLE, null, makeCategory(cat));

			if (cat.getSubCategoryList() != null) {
				subCatDb.insertAllSubCategories(cat.getSubCategoryList());
			}
		}

	}

	private ContentValues makeCategory(CategoryJSON category) {
		ContentValues values = new ContentValues();
		values.put(_CategoryJsonDB.ID, category.getId());
		values.put(_CategoryJsonDB.CATEGORY_NAME, category.getCategoryName());
		values.put(_CategoryJsonDB.PIN_URL, category.getPinURL());
		values.put(_CategoryJsonDB.LOGO_URL, category.getLogoURL());
		values.put(_CategoryJsonDB.BANNER_URL, category.getBannerURL());
		return values;
	}

	/**
	 * Deletes every row of the three tables as separate deletes, with no transaction around them.
	 */
	public void deleteAllCategories() {

		SQLiteDatabase db = open();
		db.delete(_CategoryJsonDB.TABLE, null, null);

		db.delete("SubCategoryJson", null, null);
		db.delete("SubSubCategoryJson", null, null);

	}

}
