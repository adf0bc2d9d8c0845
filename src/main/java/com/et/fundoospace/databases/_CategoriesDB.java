/*
 * Stores categories as Tag objects in the Categories table and their links to channels in
 * Tag_to_Channel_map. Inserting or updating a category writes its own row and then adds one map
 * row per channel id through insertChannelIdsOfCategory, which skips pairs already stored.
 * getChannelsFromCategory reads the channel ids linked to a category, and getPreviousCategories
 * lists all categories by name.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.et.fundoospace.http.vo.Tag;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;

public class _CategoriesDB extends DatabaseManager {

	public static class _Categories {

		public static final String	TABLE					= "Categories";
		public static final String	ID						= "t_id";
		public static final String	NAME					= "name";
		public static final String	DESCRIPTION				= "description";
		public static final String	CHANNEL_COUNT			= "channel_count";
		public static final String	IS_CHANNEL_AVAILABLE	= "is_channel_available";

		public static final String	CREATE_TABLE			= " create table " + TABLE + " (" + ID + " INTEGER primary key, " + NAME + " TEXT, "
																	+ DESCRIPTION + " TEXT, " + CHANNEL_COUNT + " INTEGER, " + IS_CHANNEL_AVAILABLE + " INTEGER " + ");";
	}

	public static class _TAG_TO_CHANNEL_MAP {

		public static final String	TABLE			= "Tag_to_Channel_map";
		public static final String	ID				= "_id";
		public static final String	T_ID			= "t_id";
		public static final String	C_ID			= "c_id";

		/**
		 * Map rows carry their own autoincrement key; the schema does not make the (t_id, c_id)
		 * pair unique, so uniqueness rests on the check in insertChannelIdsOfCategory.
		 */
		public static final String	CREATE_TABLE = " create table " + TABLE + " (" + ID + " INTEGER primary key autoincrement, " + T_ID
														+ " INTEGER, " + C_ID + " INTEGER, " + "FOREIGN KEY (" + T_ID + ") REFERENCES " + _Categories.TABLE + " ("
														+ _Categories.ID + ")," + " FOREIGN KEY (" + C_ID + ") REFERENCES " + "Channels" + " ("
														+ "c_id" + ")" + ");";
	}

	public _CategoriesDB(Context ctx) {
		super(ctx);
	}

	/**
	 * Returns the row id of the category insert, or -1 when it fails, in which case no channel
	 * links are added; a category whose id already exists fails here.
	 */
	public long insertCategory(Tag category) {

		long count = 0;
		SQLiteDatabase db = open();

		ContentValues values = makeCategory(category);
		count = db.insert(_Categories.TABLE, null, values);

		if (count != -1) {
			Long[] channelIds = category.getChannelIds();
			if (channelIds != null) {
				for (Long cIds : category.getChannelIds()) {
					insertChannelIdsOfCategory(cIds, category);
				}
				getChannelsFromCategory(category.id);
			}
		}
		return count;
	}

	/**
	 * Returns null when no category has the given t_id.
	 */
	public Tag getCategory(long id) {

		SQLiteDatabase db = open();
		Tag tag;
		Cursor cur = db.query(_Categories.TABLE, null, _Categories.ID + "=?", new String[] { id + "" }, null, null, null);

		if (cur.moveToFirst()) {
			tag = makeCategoryFrom(cur);
			cur.close();
		} else {
			cur.close();
			tag = null;
		}

		return tag;
	}

	/**
	 * Looks for an existing (category, channel) pair before inserting, so a list such as [7, 7, 9]
	 * for category 5 leaves exactly the rows (5,7) and (5,9).
	 */
	private void insertChannelIdsOfCategory(long cIds, Tag category) {

		SQLiteDatabase db = open();

		Cursor cur = db.query(_TAG_TO_CHANNEL_MAP.TABLE, null, _TAG_TO_CHANNEL_MAP.T_ID + " =? AND " + _TAG_TO_CHANNEL_MAP.C_ID + " =?", new String[] { category.id + "", cIds + "" }, null, null, null);
		
		if (!cur.moveToFirst()) {
			ContentValues values = makeChannelIdsFrom(cIds, category);
			db.insert(_TAG_TO_CHANNEL_MAP.TABLE, null, values);
		}

		cur.close();
	}

	private ContentValues makeChannelIdsFrom(long cIds, Tag category) {

		ContentValues values = new ContentValues();
		values.put(_TAG_TO_CHANNEL_MAP.T_ID, category.id);
		values.put(_TAG_TO_CHANNEL_MAP.C_ID, cIds);

		return values;
	}

	/**
	 * Returns the channel ids linked to the category in cursor order, or an empty list when there
	 * are none.
	 */
	public ArrayList<Long> getChannelsFromCategory(long mCategoryId) {

		SQLiteDatabase db = open();

		Cursor cur = db.query(_TAG_TO_CHANNEL_MAP.TABLE, null, _TAG_TO_CHANNEL_MAP.T_ID + "=?", new String[] { mCategoryId + "" }, null, null, null);
		ArrayList<Long> ChannelList = new ArrayList<Long>();

		if (cur.moveToFirst()) {
			do {
				long cId = cur.getLong(cur.getColumnIndex(_TAG_TO_CHANNEL_MAP.C_ID));
				ChannelList.add(cId);
			} while (cur.moveToNext());
		}
		cur.close();
		return ChannelList;
	}

	public ArrayList<Tag> getPreviousCategories() {

		SQLiteDatabase db = open();

		// Sorted by name ascending with SQLite's default text comparison.
		Cursor cur = db.query(_Categories.TABLE, null, null, null, null, null, _Categories.NAME + " " + "asc");
		ArrayList<Tag> categories = new ArrayList<Tag>();

		if (cur.moveToFirst()) {
			do {
				Tag tag = makeCategoryFrom(cur);
				categories.add(tag);
			} while (cur.moveToNext());
		}

		cur.close();

		return categories;
	}

	private ContentValues makeCategory(Tag category) {

		ContentValues values = new ContentValues();

		values.put(_Categories.ID, category.id);
		values.put(_Categories.NAME, category.cName);
		values.put(_Categories.DESCRIPTION, category.cDescription);
		values.put(_Categories.CHANNEL_COUNT, category.channelCount);
		// The boolean is stored as 1 or 0, and makeCategoryFrom reads back only 1 as true.
		values.put(_Categories.IS_CHANNEL_AVAILABLE, category.isChannelAvailable ? 1 : 0);

		return values;
	}

	private Tag makeCategoryFrom(Cursor cur) {

		Tag tag = new Tag();
		tag.cName = cur.getString(cur.getColumnIndex(_Categories.NAME));
		tag.cDescription = cur.getString(cur.getColumnIndex(_Categories.DESCRIPTION));
		tag.id = cur.getLong(cur.getColumnIndex(_Categories.ID));
		tag.channelCount = cur.getInt(cur.getColumnIndex(_Categories.CHANNEL_COUNT));
		tag.isChannelAvailable = cur.getInt(cur.getColumnIndex(_Categories.IS_CHANNEL_AVAILABLE)) == 1;

		return tag;
	}

	/**
	 * Updates the category row by t_id, then adds any channel links not yet stored; links missing
	 * from the new channel list are not removed.
	 */
	public void updateCategory(Tag category) {

		SQLiteDatabase db = open();

		long count = db.update(_Categories.TABLE, makeCategory(category), _Categories.ID + " =?", new String[] { category.id + "" });
		Log.d("FundooSpaceRevised", "TAG: " + category);
		if (count != -1) {
			Long[] channelIds = category.getChannelIds();
			if (channelIds != null) {

				for (Long cIds : category.getChannelIds()) {
					insertChannelIdsOfCategory(cIds, category);
				}

				getChannelsFromCategory(category.id);
			}

		}

	}

	/**
	 * Clears only the Categories table; rows in Tag_to_Channel_map stay in place.
	 */
	public void deletePreviousCategories() {

		SQLiteDatabase db = open();

		db.delete(_Categories.TABLE, null, null);
	}
}
