/*
 * Records usage time per feature as separate rows in Usage_Stats and totals them on demand.
 * insertUsageStats appends one entry, getCurrentTotalStats sums every entry for a feature type,
 * and clearAllStats empties the table.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.managers.DatabaseManager;

public class _UsageStatisticsDB extends DatabaseManager {

    /**
     * The constructor is protected, so only subclasses or classes in this package can create an
     * instance.
     */
    protected _UsageStatisticsDB(Context ctx) {
        super(ctx);
    }

    public static class _UsageStatistics {
        public static final String TABLE = "Usage_Stats";

        public static final String ID = "_id";
        public static final String FEATURE_TYPE = "type";
        public static final String USAGE_TIME = "usage_time";

        /**
         * The autoincrement id gives each entry its own row, so repeated inserts for one feature
         * add up rather than replace each other.
         */
        public static final String CREATE_TABLE = " create table " + TABLE + " (" +
                ID + " INTEGER primary key autoincrement, " +
                FEATURE_TYPE + " INTEGER, " +
                USAGE_TIME + " INTEGER);";

    }

    public void insertUsageStats(int featureType, int usageTime) {
        SQLiteDatabase db = this.open();
        ContentValues values = new ContentValues();
        values.put(_UsageStatistics.FEATURE_TYPE, featureType);
        values.put(_UsageStatistics.USAGE_TIME, usageTime);
        db.insert(_UsageStatistics.TABLE, null, values);
    }

    /**
     * Sums usage_time in Java across every row for featureType: entries of 30 and 45 give 75, and
     * no entries give 0. The total is an int, so it wraps past Integer.MAX_VALUE.
     */
    public int getCurrentTotalStats(int featureType) {
        SQLiteDatabase db = this.open();
        String whereClause = _UsageStatistics.FEATURE_TYPE + "=?";
        Cursor cursor = db.query(_UsageStatistics.TABLE, new String[]{_UsageStatistics.FEATURE_TYPE,
                _UsageStatistics.USAGE_TIME}, whereClause, new String[]{featureType + ""}, null, null, null);

        int totalTime = 0;
        if (cursor.moveToFirst()) {
            do {
                totalTime = totalTime + cursor.getInt(cursor.getColumnIndex(_UsageStatistics.USAGE_TIME));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return totalTime;
    }

    public void clearAllStats() {
        SQLiteDatabase db = this.open();
        db.delete(_UsageStatistics.TABLE, null, null);
    }
}
