/*
 * Stores day parts, which are time-of-day windows, in a SQLite table and turns rows back into
 * DayPart objects whose start and end are full Dates. Each read joins a calendar-date prefix with
 * the stored time text and parses the result. The prefix is today's date or a schedule's year,
 * month and day. The stored text must therefore fit the time half of the parse pattern. Every
 * method gets the database through the inherited open(), and every query closes its cursor before
 * returning.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.http.vo.AdvDaypartVO;
import com.et.fundoospace.http.vo.AdvScheduleVO;
import com.et.fundoospace.http.vo.DayPart;
import com.et.fundoospace.managers.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class _DayPartsDB extends DatabaseManager {

	public _DayPartsDB(Context context) {
		super(context);
	}

	public static class _DayParts {
		public static final String TABLE = "Dayparts";
		public static final String D_ID = "d_id";
		public static final String START_TIME = "start_time";
		public static final String END_TIME = "end_time";
		public static final String IS_PRIME_TIME = "is_prime_time";
		public static final String NAME = "name";
		/**
		 * Start and end are stored as time-of-day text and must parse as "HH:mm:ss" after a date
		 * prefix. Prime time is stored as 0 or 1.
		 */
		public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (" + D_ID + " INTEGER primary key autoincrement," + START_TIME + " TEXT," + END_TIME + " TEXT," + NAME + " TEXT,"+ IS_PRIME_TIME +" INTEGER);";
	}

	public long insertDaypart(DayPart[] daypart) {
		// Gets the data repository in write mode
		SQLiteDatabase db = open();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		// Stays 0 when the array is empty. Otherwise it holds the row id of the last insert, or -1
		// if that last insert failed, so the ids of earlier rows are not returned.
		long newRowId = 0;
		// The same ContentValues is reused, but every pass puts all four columns again, so no
		// value carries over from the previous day part.
		for (int i = 0; i < daypart.length; i++) {
			values.put(_DayParts.START_TIME, daypart[i].getStartTime()
					.toString());
			values.put(_DayParts.END_TIME, daypart[i].getEndTime().toString());
			// Stored as 1 or 0 to fit the INTEGER column.
			values.put(_DayParts.IS_PRIME_TIME, daypart[i].getIsPrimeTime() ? 1 : 0);
			values.put(_DayParts.NAME, daypart[i].getName());

			// Insert the new row, returning the primary key value of the new row
			newRowId = db.insert(_DayParts.TABLE, null, values);
			
		}
		return newRowId;
	}

	public DayPart[] getAllDayparts() {
		SQLiteDatabase db = open();
		String[] DayPorjection = { 
				_DayParts.D_ID,
				_DayParts.START_TIME,
				_DayParts.END_TIME,
				_DayParts.IS_PRIME_TIME };
		Cursor cursor = db.query(_DayParts.TABLE, DayPorjection,
				null, null, null, null, null);
		// Sized to the row count before parsing. i only advances when both times parse, so filled
		// entries run from index 0 and each row that fails leaves a null slot at the end.
		DayPart[] dayparts = new DayPart[cursor.getCount()];

		int i = 0;
		if (cursor.moveToFirst()) {
			DayPart daypart;
			// Every day part is anchored to today's date, so the returned Dates describe today's
			// windows.
			Date currentDate = new Date(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale
					.getDefault());
			// The trailing space separates the date prefix from the stored time, giving "yy-MM-dd
			// HH:mm:ss" for sdf.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yy-MM-dd ", Locale
					.getDefault());
			do {
				String startTime = cursor.getString(cursor.getColumnIndex(_DayParts.START_TIME));
				String endTime = cursor.getString(cursor.getColumnIndex(_DayParts.END_TIME));
				long id = cursor.getLong(cursor.getColumnIndex(_DayParts.D_ID));
				try {
					// For a stored time of 09:00:00, the parsed string is today's yy-MM-dd prefix
					// followed by 09:00:00.
					Date startdate = sdf.parse(sdf1.format(currentDate)	+ startTime);
					Date endDate = sdf.parse(sdf1.format(currentDate) + endTime);
					daypart = new DayPart();
					daypart.setId(id);
					daypart.setStartDate(startdate);
					daypart.setEndDate(endDate);
					dayparts[i++] = daypart;
				} catch (ParseException e) {
					// A row whose time text does not match the pattern is logged and skipped.
					e.printStackTrace();
				} 
			} while (cursor.moveToNext());
		}
		cursor.close();
		return dayparts;
	}

	public DayPart getDayPartForAdvDaypartVo(AdvDaypartVO advDaypartVo, AdvScheduleVO advScheduleVo) {
		SQLiteDatabase db = open();
		String[] DayPorjection = { _DayParts.D_ID, _DayParts.START_TIME, _DayParts.END_TIME };
		Cursor cursor = db.query(_DayParts.TABLE, DayPorjection,
				_DayParts.D_ID + "=?", new String[] { "" + advDaypartVo.getDaypartId() },
				null, null, null);
		// Schedule months are 1-based while GregorianCalendar months are 0-based, so month 3
		// becomes index 2, which is March.
		GregorianCalendar calendar = new GregorianCalendar(advScheduleVo.getYear(), (advScheduleVo.getMonth() - 1), advScheduleVo.getDay());
		Date currentDate = calendar.getTime();
		// Colons separate the date parts here, and sdf1 uses the same separator, so the formatted
		// prefix always fits this parse pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yy:MM:dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat sdf1 = new SimpleDateFormat("yy:MM:dd ", Locale.getDefault());
		if (cursor.moveToFirst()) {
			String startTime = cursor.getString(cursor.getColumnIndex(_DayParts.START_TIME));
			String endTime = cursor.getString(cursor.getColumnIndex(_DayParts.END_TIME));
			long id = cursor.getLong(cursor.getColumnIndex(_DayParts.D_ID));
			try {
				Date startdate = sdf.parse(sdf1.format(currentDate)	+ startTime);
				Date endDate = sdf.parse(sdf1.format(currentDate) + endTime);
				DayPart daypart = new DayPart();
				daypart.setId(id);
				daypart.setStartDate(startdate);
				daypart.setEndDate(endDate);
				// Closed here because the early return skips the close at the end.
				cursor.close();
				return daypart;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		// Null when no row has the daypart id or its times fail to parse.
		return null;
	}

	public DayPart getCurrentDaypart() {
		SQLiteDatabase db = open();
		Date currentDate = new Date(System.currentTimeMillis());
		String[] DayPorjection = { _DayParts.D_ID, _DayParts.START_TIME, _DayParts.END_TIME, _DayParts.IS_PRIME_TIME };
		Cursor cursor = db.query(_DayParts.TABLE, DayPorjection, null, null, null, null, null);
		SimpleDateFormat sdf = new SimpleDateFormat("yy:MM:dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat sdf1 = new SimpleDateFormat("yy:MM:dd ", Locale	.getDefault());
		if (cursor.moveToFirst()) {
			do {
				String startTime = cursor.getString(cursor.getColumnIndex(_DayParts.START_TIME));
				String endTime = cursor.getString(cursor.getColumnIndex(_DayParts.END_TIME));
				long id = cursor.getLong(cursor.getColumnIndex(_DayParts.D_ID));
				try {
					Date startdate = sdf.parse(sdf1.format(currentDate)	+ startTime);
					Date endDate = sdf.parse(sdf1.format(currentDate) + endTime);
					// The comparisons are strict, so a moment exactly at a start or end matches no
					// day part. Both ends share today's date, so a row only matches when its end
					// time is later than its start. The first matching row in query order wins.
					if ((currentDate.getTime() > startdate.getTime()) && (currentDate.getTime() < endDate.getTime())) {
						DayPart daypart = new DayPart();
						daypart.setId(id);
						daypart.setStartDate(startdate);
						daypart.setEndDate(endDate);
						cursor.close();
						return daypart;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		// Null when no row's window contains the current time.
		return null;

	}
}
