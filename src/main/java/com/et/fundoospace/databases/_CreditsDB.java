/*
 * Keeps credit data in four local SQLite tables: per-user credits, a single overall total, credit
 * provider contact details and credit transaction details. Each table has a nested class holding
 * its create statement and column names. Credits, CreditProvider and CreditDetails each have
 * private helpers that map objects to ContentValues and cursor rows back to objects. Most public
 * methods call open() for the database, perform one operation per record and close any cursor they
 * open. updateTotalCredit instead uses the db field opened when the object is built, and replaces
 * the total by deleting all Credit rows before inserting one.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.http.vo.Credit;
import com.et.fundoospace.http.vo.CreditDetails;
import com.et.fundoospace.http.vo.CreditProvider;
import com.et.fundoospace.managers.DatabaseManager;

public class _CreditsDB extends DatabaseManager {

    /**
     * Opened once as the object is built. Java runs this initializer after the DatabaseManager
     * constructor returns, so open() sees the context passed to super. Only updateTotalCredit
     * reads this field; the other methods call open() themselves.
     */
    SQLiteDatabase db = open();

    public _CreditsDB(Context ctx) {
        super(ctx);
    }

    /**
     * The _id primary key holds the credit user id, so each user has at most one Credits row.
     */
    public static class _Credits {
        public static final String CREATE_TABLE = "create table Credits ("
                + "_id INTEGER primary key, " + "name TEXT, "
                + "credit_points INTEGER, "
                + "points INTEGER " + " );";

        public static final String TABLE = "Credits";
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String CREDIT_POINTS = "credit_points";
        public static final String POINTS = "points";
    }

    /**
     * Single-column table with no key, holding the overall point total. updateTotalCredit keeps it
     * to one row by deleting before inserting, while insertTotalCredit on its own adds rows
     * without clearing old ones.
     */
    public static class _TotalCredits {
        public static final String CREATE_TABLE = "create table Credit ("
                + "point INTEGER" + " );";

        public static final String TABLE = "Credit";
        public static final String POINT = "point";
    }

    public static class _CreditProvider {
        public static final String CREATE_TABLE = "create table CreditProvider ("
                + "_id INTEGER primary key, " + "first_name TEXT, "
                + "last_name Text, " + "address Text, "
                + "mobile_number Text, " + "email Text, " + "org_name Text, "
                + "org_address Text, " + "org_url TEXT " + " );";

        public static final String TABLE = "CreditProvider";
        public static final String ID = "_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String ADDRESS = "address";
        public static final String MOBILE_NUMBER = "mobile_number";
        public static final String EMAIL = "email";
        public static final String ORG_NAME = "org_name";
        public static final String ORG_ADDRESS = "org_address";
        public static final String URL = "org_url";
    }

    /**
     * created_date and user_id are declared TEXT but pass through numeric getters and setters.
     * Under SQLite's TEXT affinity, numbers written here are stored as text.
     */
    public static class _CreditDetails {
        public static final String CREATE_TABLE = "create table CreditDetails ("
                + "_id INTEGER primary key, " + "core_id INTEGER, "
                + "points INTEGER, " + "dest_user_id INTEGER, "
                + "dest_user_name TEXT, " + "phone_number Text, "
                + "created_date Text, " + "is_deleted INTEGER, "
                + "user_id Text " + " );";

        public static final String TABLE = "CreditDetails";
        public static final String ID = "_id";
        public static final String CORE_ID = "core_id";
        public static final String POINTS = "points";
        public static final String DEST_USER_ID = "dest_user_id";
        public static final String DEST_USER_NAME = "dest_user_name";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String CREATED_DATE = "created_date";
        public static final String IS_DELETED = "is_deleted";
        public static final String USER_ID = "user_id";

    }

    /**
     * Returns the point value of the first Credit row, or 0 when the table is empty. If several
     * rows exist, only the first one the query returns is used.
     */
    public int getTotalCredits() {
        SQLiteDatabase db = open();
        int count = 0;
        Cursor cur = db.query(_TotalCredits.TABLE, null, null, null, null, null,
                null);
        if (cur.moveToFirst()) {
            count = cur.getInt(cur.getColumnIndex(_TotalCredits.POINT));
        }
        cur.close();
        return count;
    }

    /**
     * Returns one Credit per row, in an array sized from getCount. It returns null rather than an
     * empty array when the table has no rows, so callers must check for null.
     */
    public Credit[] getCredits() {
        SQLiteDatabase db = open();
        Credit[] credits = null;
        Cursor cur = db.query(_Credits.TABLE, null, null, null, null, null, null);
        if (cur.moveToFirst()) {
            credits = new Credit[cur.getCount()];
            int index = 0;
            do {
                credits[index++] = makeCreditFromCursor(cur);
            } while (cur.moveToNext());
        }
        cur.close();
        return credits;

    }

    /**
     * Maps the current row, reading _id back as the credit user id. The null projection in
     * getCredits guarantees that all four columns are present.
     */
    private Credit makeCreditFromCursor(Cursor cur) {
        Credit credit = new Credit();
        credit.setCreditUserId(cur.getLong(cur
                .getColumnIndex(_Credits.ID)));
        credit.setCreditPoints(cur.getLong(cur
                .getColumnIndex(_Credits.CREDIT_POINTS)));
        credit.setName(cur.getString(cur.getColumnIndex(_Credits.NAME)));
        credit.setPoints(cur.getInt(cur.getColumnIndex(_Credits.POINTS)));
        return credit;
    }

    /**
     * Inserts each credit separately and returns only the last insert's row id. That is 0 for an
     * empty array, and -1 if the last insert failed even when earlier ones succeeded.
     */
    public long insertCredits(Credit[] credits) {
        long insertedrow = 0;
        SQLiteDatabase db = open();
        for (Credit credit : credits) {
            ContentValues values = makeCreditValues(credit);
            insertedrow = db.insert(_Credits.TABLE, null, values);
        }
        return insertedrow;
    }

    public long insertCredit(Credit credit) {
        SQLiteDatabase db = open();
        ContentValues values = makeCreditValues(credit);
        return db.insert(_Credits.TABLE, null, values);
    }

    /**
     * Updates each credit by its user id and returns the affected-row count of the last update
     * only. An empty array returns 0.
     */
    public long updateCredits(Credit[] credits) {
        long updateRow = 0;
        for (Credit credit : credits) {
            updateRow = updateCredits(credit);

        }
        return updateRow;
    }

    /**
     * Overwrites the row whose _id equals the credit user id. Returns how many rows changed, which
     * is 0 when none matched.
     */
    public long updateCredits(Credit credits) {
        SQLiteDatabase db = open();
        ContentValues values = makeCreditValues(credits);
        return db.update(_Credits.TABLE, values, _Credits.ID + "=?",
                new String[] { credits.getCreditUserId() + "" });

    }

    /**
     * The credit user id goes into _id, the primary key, so insertCredit with an id already stored
     * fails and returns -1.
     */
    private ContentValues makeCreditValues(Credit credit) {
        ContentValues values = new ContentValues();
        values.put(_Credits.ID, credit.getCreditUserId());
        values.put(_Credits.CREDIT_POINTS, credit.getCreditPoints());
        values.put(_Credits.NAME, credit.getName());
        values.put(_Credits.POINTS, credit.getPoints());
        return values;

    }

    /**
     * Replaces the total. Deleting all Credit rows first leaves a single row after the insert: a
     * stored total of 10 followed by updateTotalCredit(25) leaves one row holding 25.
     */
    public void updateTotalCredit(long point) {

        db.delete(_TotalCredits.TABLE, null, null);
        insertTotalCredit(point);

    }

    /**
     * Adds a total row without clearing old ones. getTotalCredits then reads whichever row its
     * query returns first.
     */
    public void insertTotalCredit(long point) {
        SQLiteDatabase db = open();
        ContentValues values = new ContentValues();
        values.put(_TotalCredits.POINT, point);
        db.insert(_TotalCredits.TABLE, null, values);
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example on a duplicate _id.
     */
    public long insertCreditProvider(CreditProvider creditProvider) {
        SQLiteDatabase db = open();
        ContentValues values = makeCreditProviderValues(creditProvider);
        return db.insert(_CreditProvider.TABLE, null, values);
    }

    /**
     * Stores getEmail1 and getMobileNumber1 in the email and mobile_number columns.
     * makeCreditProviderFromCursor sets them back through setEmail1 and setMobileNumber1, so the
     * pairs must stay matched.
     */
    private ContentValues makeCreditProviderValues(
            CreditProvider creditProvider) {
        ContentValues values = new ContentValues();
        values.put(_CreditProvider.ADDRESS, creditProvider.getAddress());
        values.put(_CreditProvider.EMAIL, creditProvider.getEmail1());
        values.put(_CreditProvider.FIRST_NAME, creditProvider.getFirstName());
        values.put(_CreditProvider.ID, creditProvider.getId());
        values.put(_CreditProvider.LAST_NAME, creditProvider.getLastName());
        values.put(_CreditProvider.MOBILE_NUMBER,
                creditProvider.getMobileNumber1());
        values.put(_CreditProvider.ORG_ADDRESS, creditProvider.getOrgAddress());
        values.put(_CreditProvider.ORG_NAME, creditProvider.getOrgName());
        values.put(_CreditProvider.URL, creditProvider.getOrgUrl());
        return values;
    }

    /**
     * Returns the provider with this _id, or null when no row matches.
     */
    public CreditProvider getCreditProvider(long id) {
        CreditProvider creditProvider = null;
        SQLiteDatabase db = open();
        Cursor cur = db.query(_CreditProvider.TABLE, null, _CreditProvider.ID
                + "=?", new String[] { id + "" }, null, null, null);
        if (cur.moveToFirst()) {
            creditProvider = makeCreditProviderFromCursor(cur);
        }
        cur.close();
        return creditProvider;
    }

    private CreditProvider makeCreditProviderFromCursor(Cursor cur) {
        CreditProvider creditProvider = new CreditProvider();
        creditProvider.setAddress(cur.getString(cur
                .getColumnIndex(_CreditProvider.ADDRESS)));
        creditProvider.setEmail1(cur.getString(cur
                .getColumnIndex(_CreditProvider.EMAIL)));
        creditProvider.setFirstName(cur.getString(cur
                .getColumnIndex(_CreditProvider.FIRST_NAME)));
        creditProvider.setId(cur.getLong(cur
                .getColumnIndex(_CreditProvider.ID)));
        creditProvider.setLastName(cur.getString(cur
                .getColumnIndex(_CreditProvider.LAST_NAME)));
        creditProvider.setMobileNumber1(cur.getString(cur
                .getColumnIndex(_CreditProvider.MOBILE_NUMBER)));
        creditProvider.setOrgAddress(cur.getString(cur
                .getColumnIndex(_CreditProvider.ORG_ADDRESS)));
        creditProvider.setOrgName(cur.getString(cur
                .getColumnIndex(_CreditProvider.ORG_NAME)));
        creditProvider.setOrgUrl(cur.getString(cur
                .getColumnIndex(_CreditProvider.URL)));
        return creditProvider;
    }

    /**
     * Inserts each detail row and returns only the last row id. That is 0 for an empty array and
     * -1 if the final insert failed.
     */
    public long insertCreditDetails(CreditDetails[] creditDetails) {
        SQLiteDatabase db = open();
        long rowInsert = 0;
        for (CreditDetails creditDetail : creditDetails) {
            rowInsert = db.insert(_CreditDetails.TABLE, null,
                    makeCreditDetailsValues(creditDetail));
        }
        return rowInsert;
    }

    /**
     * is_deleted is written as 1 for true and 2 for false. makeCreditDetailsFromCursor treats only
     * 1 as true, so both values read back as written.
     */
    private ContentValues makeCreditDetailsValues(CreditDetails creditDetails) {
        ContentValues values = new ContentValues();
        values.put(_CreditDetails.CORE_ID, creditDetails.getCoreId());
        values.put(_CreditDetails.CREATED_DATE, creditDetails.getCreatedDate());
        values.put(_CreditDetails.ID, creditDetails.getId());
        values.put(_CreditDetails.IS_DELETED,
                creditDetails.getIsDeleted() ? 1 : 2);
        values.put(_CreditDetails.PHONE_NUMBER, creditDetails.getPhoneNumber());
        values.put(_CreditDetails.POINTS, creditDetails.getPoints());
        values.put(_CreditDetails.USER_ID, creditDetails.getUserId());
        values.put(_CreditDetails.DEST_USER_ID, creditDetails.getDestUserId());
        values.put(_CreditDetails.DEST_USER_NAME,
                creditDetails.getDestUserName());
        return values;
    }

    /**
     * Selects rows whose user_id equals the id as text, so userId 42 matches '42'. Returns null,
     * not an empty array, when nothing matches.
     */
    public CreditDetails[] getCreditDetails(long userId) {
        SQLiteDatabase db = open();
        CreditDetails[] creditDetails = null;
        Cursor cur = db.query(_CreditDetails.TABLE, null, _CreditDetails.USER_ID
                + "=?", new String[] { userId + "" }, null, null, null);
        if (cur.moveToFirst()) {
            creditDetails = new CreditDetails[cur.getCount()];
            int index = 0;
            do {
                creditDetails[index++] = makeCreditDetailsFromCursor(cur);
            } while (cur.moveToNext());

        }
        cur.close();
        return creditDetails;
    }

    /**
     * created_date and user_id, held as TEXT, are read with getLong, which converts the stored
     * text back to a number.
     */
    private CreditDetails makeCreditDetailsFromCursor(Cursor cur) {
        CreditDetails creditDetails = new CreditDetails();
        creditDetails.setCoreId(cur.getLong(cur
                .getColumnIndex(_CreditDetails.CORE_ID)));
        creditDetails.setCreatedDate(cur.getLong(cur
                .getColumnIndex(_CreditDetails.CREATED_DATE)));
        creditDetails.setId(cur.getLong(cur.getColumnIndex(_CreditDetails.ID)));
        creditDetails.setIsDeleted(cur.getInt(cur
                .getColumnIndex(_CreditDetails.IS_DELETED)) == 1 ? true : false);
        creditDetails.setPhoneNumber(cur.getString(cur
                .getColumnIndex(_CreditDetails.PHONE_NUMBER)));
        creditDetails.setPoints(cur.getInt(cur
                .getColumnIndex(_CreditDetails.POINTS)));
        creditDetails.setUserId(cur.getLong(cur
                .getColumnIndex(_CreditDetails.USER_ID)));
        creditDetails.setDestUserId(cur.getLong(cur
                .getColumnIndex(_CreditDetails.DEST_USER_ID)));
        creditDetails.setDestUserName(cur.getString(cur
                .getColumnIndex(_CreditDetails.DEST_USER_NAME)));
        return creditDetails;
    }
}
