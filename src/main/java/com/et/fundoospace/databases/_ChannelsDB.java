/*
 * Stores and reads channel records in a local SQLite Channels table, converting between Channel
 * objects and rows. Each public method gets the database through open() from DatabaseManager, runs
 * one query, insert, update or delete, and closes any cursor it opens. makeChannelFrom and
 * makeChannel are the two mapping points, and they hold booleans as 1 or 0 integers. The is_new
 * flag is set only by insertChannel and cleared by updateChannelAsOld, because makeChannel never
 * writes it. Full updates therefore keep the flag, and getNewChannelsCount counts subscribed
 * channels still flagged new.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.http.vo.Channel;
import com.et.fundoospace.managers.DatabaseManager;

import java.util.ArrayList;

public class _ChannelsDB extends DatabaseManager
{

	public _ChannelsDB(Context ctx)
	{
		super(ctx);
	}

	/**
	 * Table name, column names and create statement for Channels. Every query and mapping here
	 * refers to these constants, so a renamed column must change in CREATE_TABLE and in its
	 * constant together.
	 */
	public static class _Channels
	{
		/**
		 * c_id is the integer primary key, so inserting an id already in the table fails. The flag
		 * columns such as is_subscribed hold 1 for true and 0 for false.
		 */
		public static final String CREATE_TABLE = " create table Channels (" + "c_id INTEGER primary key, " + "name TEXT, " + "description TEXT, " + "category_id INTEGER, " + "is_subscribed INTEGER, "
				+ "is_deleted INTEGER, " + "is_compulsory INTEGER, " + "is_contract_accepted INTEGER, " + "contract_image_name TEXT, " + "contract_image_path TEXT, "
				+ "url TEXT, " + "contract_text TEXT, " + "path TEXT, " + "mobile_number TEXT, " + "subscription_count INTEGER, " + "subscription_date INTEGER, "
				+ "friend_subscription_list TEXT, " + "friend_subscription_count INTEGER, " + "is_paid INTEGER, " + "is_new INTEGER, " + "is_fav_marked INTEGER, "
				+ "fav_count INTEGER, "+"display_priority INTEGER"+" );";
		public static final String TABLE = "Channels";
		public static final String ID = "c_id";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String CATEGORY_ID = "category_id";
		public static final String IS_SUBSCRIBED = "is_subscribed";
		public static final String IS_DELETED = "is_deleted";
		public static final String URL = "url";
		public static final String CONTRACT_IMAGE_PATH = "contract_image_path";
		public static final String CONTRACT_IMAGE_NAME = "contract_image_name";
		public static final String CONTRACT_TEXT = "contract_text";
		public static final String IS_COMPULSORY = "is_compulsory";
		public static final String IS_CONTRACT_ACCEPTED = "is_contract_accepted";
		public static final String PATH = "path";
		public static final String MOBILE_NUMBER = "mobile_number";
		public static final String SUBSCRIPTION_COUNT = "subscription_count";
		public static final String SUBSCRIPTION_DATE = "subscription_date";
		public static final String FRIEND_SUBSCRIPTION_LIST = "friend_subscription_list";
		public static final String FRIEND_SUBSCRIPTION_COUNT = "friend_subscription_count";
		public static final String IS_PAID = "is_paid";
		public static final String IS_NEW = "is_new";
		public static final String IS_FAV_MARKED = "is_fav_marked";
		public static final String FAV_COUNT = "fav_count";
		public static final String DISPLAY_PRIORITY = "display_priority";
	}

	/**
	 * Returns all rows whose is_subscribed is 1, sorted ascending by display_priority. A query
	 * with no matches gives an empty list, never null.
	 */
	public ArrayList<Channel> getSubscribedChannels()
	{
		SQLiteDatabase db = open();

		Cursor cur = db.query(_Channels.TABLE, null, _Channels.IS_SUBSCRIBED + " =?", new String[] {"1"}, null, null, _Channels.DISPLAY_PRIORITY);

		ArrayList<Channel> channels = new ArrayList<Channel>();

		// moveToFirst is false when no row matched, which skips the loop. Otherwise the do-while
		// handles the first row before advancing.
		if (cur.moveToFirst())
		{
			Channel channel;
			do
			{
				channel = makeChannelFrom(cur);
				channels.add(channel);
			}
			while (cur.moveToNext());
			
		}
		cur.close();
		
		return channels;
	}

	/**
	 * Like getSubscribedChannels, but keeps only rows with a non-null mobile_number and applies no
	 * ordering, so rows come back in whatever order SQLite returns them.
	 */
	public ArrayList<Channel> getSubscribedChannelsWithNumber()
	{
		SQLiteDatabase db = open();

		Cursor cur = db.query(_Channels.TABLE, null, _Channels.IS_SUBSCRIBED + " =? AND " + _Channels.MOBILE_NUMBER + " IS NOT NULL", new String[] {"1"}, null,
				null, null);

		ArrayList<Channel> channels = new ArrayList<Channel>();

		if (cur.moveToFirst())
		{
			Channel channel;
			do
			{
				channel = makeChannelFrom(cur);
				channels.add(channel);
			}
			while (cur.moveToNext());
		
		}
		cur.close();
		return channels;
	}

	/**
	 * Builds a Channel from the cursor's current row. It needs every column present, which holds
	 * because both list queries and getChannel use a null projection, meaning all columns. Each
	 * integer flag becomes true only when it equals exactly 1.
	 */
	private Channel makeChannelFrom(Cursor cur)
	{
		Channel channel = new Channel();
		channel.setId(cur.getLong(cur.getColumnIndex(_Channels.ID)));
		channel.setSubCName(cur.getString(cur.getColumnIndex(_Channels.NAME)));
		channel.setSubCDescription(cur.getString(cur.getColumnIndex(_Channels.DESCRIPTION)));
		channel.setContractImageName(cur.getString(cur.getColumnIndex(_Channels.CONTRACT_IMAGE_NAME)));
		channel.setContractImagePath(cur.getString(cur.getColumnIndex(_Channels.CONTRACT_IMAGE_PATH)));
		channel.setCompulsory(cur.getInt(cur.getColumnIndex(_Channels.IS_COMPULSORY)) == 1 ? true : false);
		channel.setContractAccepted(cur.getInt(cur.getColumnIndex(_Channels.IS_CONTRACT_ACCEPTED)) == 1 ? true : false);
		// The is_subscribed column feeds the Channel's selected flag, the same pairing makeChannel
		// uses when writing.
		channel.setSelected(cur.getInt(cur.getColumnIndex(_Channels.IS_SUBSCRIBED)) == 1 ? true : false);
		channel.setDeleted(cur.getInt(cur.getColumnIndex(_Channels.IS_DELETED)) == 1 ? true : false);
		channel.setContractText(cur.getString(cur.getColumnIndex(_Channels.CONTRACT_TEXT)));
		channel.setFriendSubscriptionList(cur.getString(cur.getColumnIndex(_Channels.FRIEND_SUBSCRIPTION_LIST)));
		channel.setIsPaid(cur.getInt(cur.getColumnIndex(_Channels.IS_PAID)) == 1 ? true : false);
		channel.setIsNew(cur.getInt(cur.getColumnIndex(_Channels.IS_NEW)) == 1 ? true : false);
		channel.setPath(cur.getString(cur.getColumnIndex(_Channels.PATH)));
		channel.setMobileNumber(cur.getString(cur.getColumnIndex(_Channels.MOBILE_NUMBER)));
		channel.setSubscriptionCount(cur.getInt(cur.getColumnIndex(_Channels.SUBSCRIPTION_COUNT)));
		channel.setFriendSubscriptionCount(cur.getInt(cur.getColumnIndex(_Channels.FRIEND_SUBSCRIPTION_COUNT)));
		channel.setSubscriptionDate(cur.getLong(cur.getColumnIndex(_Channels.SUBSCRIPTION_DATE)));
		// category_id is read into the channel's tag id, matching makeChannel's write of getTagId.
		channel.setTagId(cur.getLong(cur.getColumnIndex(_Channels.CATEGORY_ID)));
		channel.setUrl(cur.getString(cur.getColumnIndex(_Channels.URL)));
		channel.setFavMarked(cur.getInt(cur.getColumnIndex(_Channels.IS_FAV_MARKED)) == 1 ? true : false);
		channel.setFavCount(cur.getInt(cur.getColumnIndex(_Channels.FAV_COUNT)));
		channel.setDisplayPriority(cur.getInt(cur.getColumnIndex(_Channels.DISPLAY_PRIORITY)));
		return channel;
	}

	/**
	 * Writes a new row with is_new forced to 1 and returns the row id from SQLiteDatabase.insert.
	 * That id is -1 if the insert fails, for example on a c_id already present.
	 */
	public long insertChannel(Channel channel)
	{
		SQLiteDatabase db = open();
		ContentValues values = makeChannel(channel);
		values.put(_Channels.IS_NEW, 1);
		return db.insert(_Channels.TABLE, null, values);
	}

	/**
	 * Maps a Channel to column values for insert or update. is_new is left out, so an update
	 * through this map never changes a row's new flag.
	 */
	private ContentValues makeChannel(Channel channel)
	{
		ContentValues values = new ContentValues();
		values.put(_Channels.ID, channel.getId());
		values.put(_Channels.NAME, channel.getSubCName());
		values.put(_Channels.DESCRIPTION, channel.getSubCDescription());
		values.put(_Channels.CATEGORY_ID, channel.getTagId());
		values.put(_Channels.IS_SUBSCRIBED, channel.isSelected() ? 1 : 0);
		values.put(_Channels.IS_DELETED, channel.isDeleted() ? 1 : 0);
		values.put(_Channels.CONTRACT_IMAGE_PATH, channel.getContractImagePath());
		values.put(_Channels.CONTRACT_IMAGE_NAME, channel.getContractImageName());
		values.put(_Channels.CONTRACT_TEXT, channel.getContractText());
		values.put(_Channels.IS_COMPULSORY, channel.isCompulsory() ? 1 : 0);
		values.put(_Channels.IS_CONTRACT_ACCEPTED, channel.isContractAccepted() ? 1 : 0);
		values.put(_Channels.URL, channel.getUrl());
		values.put(_Channels.PATH, channel.getPath());
		values.put(_Channels.MOBILE_NUMBER, channel.getMobileNumber());
		values.put(_Channels.SUBSCRIPTION_COUNT, channel.getSubscriptionCount());
		values.put(_Channels.SUBSCRIPTION_DATE, channel.getSubscriptionDate());
		values.put(_Channels.FRIEND_SUBSCRIPTION_LIST, channel.getFriendSubscriptionList());
		values.put(_Channels.FRIEND_SUBSCRIPTION_COUNT, channel.getFriendSubscriptionCount());
		values.put(_Channels.IS_PAID, channel.getIsPaid() ? 1 : 0);
		values.put(_Channels.IS_FAV_MARKED, channel.isFavMarked() ? 1 : 0);
		values.put(_Channels.FAV_COUNT, channel.getFavCount());
		values.put(_Channels.DISPLAY_PRIORITY, channel.getDisplayPriority());
		return values;
	}

	/**
	 * Overwrites every mapped column of the row whose c_id equals the channel id. With no matching
	 * row nothing changes and no row is created.
	 */
	public void updateChannel(Channel channel)
	{
		SQLiteDatabase db = open();
		db.update(_Channels.TABLE, makeChannel(channel), _Channels.ID + " =?", new String[] {channel.getId() + ""});
	}
	
	/**
	 * Writes only fav_count and is_fav_marked and leaves the rest of the row untouched. The row is
	 * matched through the public id field rather than getId.
	 */
	public void updateChannelFavCounts(Channel channel)
	{
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		values.put(_Channels.FAV_COUNT, channel.getFavCount());
		values.put(_Channels.IS_FAV_MARKED,channel.isFavMarked().booleanValue()? 1:0);
		db.update(_Channels.TABLE, values, _Channels.ID + "=?", new String[]{channel.id+""});
	}

	/**
	 * Returns the row with this c_id as a Channel, or null when none exists. The cursor is closed
	 * on both branches.
	 */
	public Channel getChannel(Long id)
	{
		Channel channel = null;
		SQLiteDatabase db = open();

		Cursor cur = db.query(_Channels.TABLE, null, _Channels.ID + "=?", new String[] {id + ""}, null, null, null);
		if (cur.moveToFirst())
		{
			channel = makeChannelFrom(cur);
			cur.close();
		}
		else
		{
			cur.close();
		}
		return channel;
	}

	/**
	 * Reports whether a row with this c_id exists by trying to move to the first result. It
	 * fetches all columns, though only existence is checked.
	 */
	public boolean isChannelAvailable(Long id)
	{
		SQLiteDatabase db = open();
		Cursor cur = db.query(_Channels.TABLE, null, _Channels.ID + "=?", new String[] {id + ""}, null, null, null);
		if (cur.moveToFirst())
		{
			cur.close();
			return true;
		}
		else
		{
			cur.close();
			return false;
		}
	}

	/**
	 * Counts subscribed rows from the cursor's row count. With three rows having is_subscribed 1,
	 * count is 3. With none, moveToFirst fails and 0 is returned.
	 */
	public int getCountOfSubscribedChannels()
	{
		int count = 0;
		SQLiteDatabase db = open();
		Cursor cur = db.query(_Channels.TABLE, new String[] {_Channels.ID, _Channels.IS_SUBSCRIBED}, _Channels.IS_SUBSCRIBED + " =?", new String[] {"1"}, null,
				null, null);
		if (cur.moveToFirst())
		{
			count = cur.getCount();
			cur.close();
		}
		else
		{
			cur.close();
		}
		return count;

	}

	/**
	 * Deletes every channel row, since a null where clause matches all rows.
	 */
	public void deletePreviousChannels()
	{
		open().delete(_Channels.TABLE, null, null);
	}

	/**
	 * Deletes the row with this c_id. The id is a long, so concatenating it yields a numeric
	 * comparison such as c_id = 42.
	 */
	public void deleteChannelsFromId(long id)
	{
		String whereClause = _Channels.ID + " = " + id;
		open().delete(_Channels.TABLE, whereClause, null);
	}

	/**
	 * Clears is_new for the given c_id, which drops that channel from getNewChannelsCount.
	 */
	public void updateChannelAsOld(long id)
	{
		String whereClause = _Channels.ID + " = " + id;
		SQLiteDatabase db = open();
		ContentValues values = new ContentValues();
		values.put(_Channels.IS_NEW, 0);
		db.update(_Channels.TABLE, values, whereClause, null);

	}

	/**
	 * Counts rows that are both subscribed and new. getCount is read directly, so an empty result
	 * gives 0 without a moveToFirst check.
	 */
	public int getNewChannelsCount()
	{
		SQLiteDatabase db = open();
		String whereClause = _Channels.IS_SUBSCRIBED + " = 1" + " AND " + _Channels.IS_NEW + " = 1";
		String query = "select * from " + _Channels.TABLE + " where " + whereClause;
		Cursor c = db.rawQuery(query, null);
		int count = c.getCount();
		c.close();
		return count;
	}
}
