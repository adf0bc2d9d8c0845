/*
 * Keeps per-day ad schedules in the Adv_Schedules table, one row per daypart and date, with that
 * daypart's ad ids stored as a JSON array of longs in the adv column. insertAdvPerDaypart writes
 * rows only for dayparts that _DayPartsDB resolves and Util reports as alive. getAdvsForDaypart
 * reads the ids for one daypart on one day of the month, and isAdvScheduledForNextFewDays scans
 * rows up to a day a few days ahead. Date parts are written as numbers into TEXT columns, so the
 * near-term query casts the date to INTEGER.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.et.fundoospace.http.vo.AdvDaypartVO;
import com.et.fundoospace.http.vo.AdvScheduleVO;
import com.et.fundoospace.http.vo.DayPart;
import com.et.fundoospace.managers.DatabaseManager;
import com.et.fundoospace.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class _AdvSchedulesDB extends DatabaseManager {

	private Context	mContext;

	public _AdvSchedulesDB(Context ctx) {
		super(ctx);
		mContext = ctx;
	}

	public static class _AdvSchedules {

		public static final String	TABLE			= "Adv_Schedules";

		public static final String	ID				= "_id";

		public static final String	DAYPART_ID		= "d_id";

		public static final String	DATE			= "date";

		public static final String	MONTH			= "month";

		public static final String	YEAR			= "year";

		public static final String	ADV				= "adv";

		public static final String	CREATE_TABLE	= "CREATE TABLE " + TABLE + " (" + ID + " INTEGER primary key autoincrement,"
															+ DAYPART_ID + " INTEGER," + DATE + " TEXT," + MONTH + " TEXT," + YEAR + " TEXT,"
															+ ADV + " TEXT, " + "FOREIGN KEY (" + DAYPART_ID + ") REFERENCES " + "Dayparts"
															+ " (" + "d_id" + "));";
	}

	/**
	 * Returns the ad ids of every row matching the daypart id and the day of month of its start
	 * date, joined in cursor order with duplicates kept, or an empty array when nothing matches.
	 * Month and year are not part of the filter.
	 */
	public Long[] getAdvsForDaypart(DayPart d) {

		SQLiteDatabase db = open();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d.getStartDate());
		// ***********Logic---->finds all ads
		// for the given daypart on given day
		Cursor cur = db.query(true, _AdvSchedules.TABLE, null, _AdvSchedules.DAYPART_ID + "=? AND " + _AdvSchedules.DATE + "=? ", new String[] { d.getId() + "", calendar.get(calendar.DAY_OF_MONTH) + "" },
				null, null, null, null);

		Long[] advs = new Long[cur.getCount()];

		if (cur.moveToFirst()) {
			List<Long> allAdvs = new ArrayList<Long>();
			do {

				String advJson = cur.getString(cur.getColumnIndex(_AdvSchedules.ADV));
				// Each row holds a JSON array such as [12,15]; two matching rows [12,15] and [15]
				// give 12, 15, 15.
				Collections.addAll(allAdvs, new Gson().fromJson(advJson, Long[].class));
			} while (cur.moveToNext());
			advs = allAdvs.toArray(new Long[allAdvs.size()]);
		}
		cur.close();
		return advs;
	}

	public void printAllAdvs() {

		SQLiteDatabase db = open();

		Cursor cur = db.query(_AdvSchedules.TABLE, null, null, null, null, null, null, null);

		if (cur.moveToFirst()) {
			do {
				AdvScheduleVO advSchedule = makeAdvScheduleFrom(cur);
				System.out.println("ADVschedules so far : " + advSchedule);
			} while (cur.moveToNext());
		}

		cur.close();

	}

	/**
	 * Fills only day, month and year; the daypart and ad list stay unset, so printAllAdvs shows
	 * dates only.
	 */
	private AdvScheduleVO makeAdvScheduleFrom(Cursor cur) {

		AdvScheduleVO advSchedule = new AdvScheduleVO();
		advSchedule.setDay(cur.getInt(cur.getColumnIndex(_AdvSchedules.DATE)));
		advSchedule.setMonth(cur.getInt(cur.getColumnIndex(_AdvSchedules.MONTH)));
		advSchedule.setYear(cur.getInt(cur.getColumnIndex(_AdvSchedules.YEAR)));
		return advSchedule;
	}

	public void deletePreviousSchedules() {
		SQLiteDatabase db = open();
		db.delete(_AdvSchedules.TABLE, null, null);
	}

	/**
	 * Returns true as soon as id appears in any ad list from the rows for the coming days, and
	 * false when there are none. Each schedule built by getSchedulesForNextFewDays carries exactly
	 * one AdvDaypartVO.
	 */
	public boolean isAdvScheduledForNextFewDays(long id, int nextFewdays) {

		AdvScheduleVO[] nextAvailableSchedules = getSchedulesForNextFewDays(nextFewdays);
		if (nextAvailableSchedules == null) {
			return false;
		}
		for (AdvScheduleVO schedule : nextAvailableSchedules) {

			AdvDaypartVO[] daypartVOs = schedule.getDaypartVo();
			for (AdvDaypartVO daypart : daypartVOs) {

				Long[] advIds = daypart.getAdvList();
				for (Long adId : advIds) {

					if (id == adId) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private AdvScheduleVO[] getSchedulesForNextFewDays(int nextFewdays) {

		SQLiteDatabase db = open();
		Calendar calendar = Calendar.getInstance(); // this
													// takes
													// current
													// date
		calendar.set(calendar.get(calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + nextFewdays);

		// Only the target's day of month is compared, against each row's date cast to INTEGER; the
		// month and year columns are not used.
		Cursor cur = db.query(_AdvSchedules.TABLE, null, "CAST(" + _AdvSchedules.DATE + " AS INTEGER) <=? ", new String[] { calendar.get(Calendar.DAY_OF_MONTH) + "" }, null, null, null);

		// Stays null when no rows match, which is why isAdvScheduledForNextFewDays checks for
		// null.
		AdvScheduleVO[] nextAvailableSchedules = null;

		if (cur.moveToFirst()) {

			nextAvailableSchedules = new AdvScheduleVO[cur.getCount()];
			int index = 0;

			do {
				AdvScheduleVO advSchedule = new AdvScheduleVO();
				advSchedule.setDay(cur.getInt(cur.getColumnIndex(_AdvSchedules.DATE)));
				advSchedule.setMonth(cur.getInt(cur.getColumnIndex(_AdvSchedules.MONTH)));
				advSchedule.setYear(cur.getInt(cur.getColumnIndex(_AdvSchedules.YEAR)));
				AdvDaypartVO daypart = new AdvDaypartVO();
				daypart.setAdvList(new Gson().fromJson(cur.getString(cur.getColumnIndex(_AdvSchedules.ADV)), Long[].class));
				advSchedule.setDaypartVo(new AdvDaypartVO[] { daypart });
				nextAvailableSchedules[index++] = advSchedule;
			} while (cur.moveToNext());
		}
		cur.close();

		return nextAvailableSchedules;

	}

	/**
	 * Returns the row id of the last insert, -1 if that insert failed, or 0 when no daypart
	 * qualified.
	 */
	public long insertAdvPerDaypart(AdvScheduleVO[] scheduleVOs) {
		long rows = 0;
		SQLiteDatabase db = open();
		// One ContentValues is reused for every insert; all five columns are set before each
		// insert, so nothing carries over from an earlier row.
		ContentValues values = new ContentValues();

		for (int i = 0; i < scheduleVOs.length; i++) {
			
			 AdvDaypartVO[] daypart = new AdvDaypartVO[scheduleVOs[i].getDaypartVo().length];

			for (int j = 0; j < scheduleVOs[i].getDaypartVo().length; j++) {

				
				android.util.Log.d("AdScheduler", scheduleVOs[i].getDaypartVo()[j].toString());

				daypart[j] = scheduleVOs[i].getDaypartVo()[j];
			}
			for (int k = 0; k < daypart.length; k++) {
					
					DayPart d = new _DayPartsDB(mContext).getDayPartForAdvDaypartVo(daypart[k], scheduleVOs[i]);
					if(Util.ifDaypartIsAlive(d) && daypart[k].getAdvList()!=null){
						values.put(_AdvSchedules.DATE, scheduleVOs[i].getDay());
						values.put(_AdvSchedules.MONTH, scheduleVOs[i].getMonth());
						values.put(_AdvSchedules.YEAR, scheduleVOs[i].getYear());
						values.put(_AdvSchedules.DAYPART_ID, daypart[k].getDaypartId());
						values.put(_AdvSchedules.ADV, new Gson().toJson(daypart[k].getAdvList()));
						rows = db.insert(_AdvSchedules.TABLE, null, values);
					}
				
			
			}

		}
		return rows;
	}

}
