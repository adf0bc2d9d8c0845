/*
 * Stores advertisement records (Adv) in the SQLite table Promo and reads them back, using the
 * connection that DatabaseManager's open() supplies to each method. makePromoContentValues
 * flattens an Adv into column values and serialises its widget-item list to JSON text. makePromo
 * rebuilds an Adv from a cursor row and parses that JSON back, and the insert, update and list
 * methods all go through these two. Rows are split by the is_promo flag: the general list and
 * count queries select is_promo = 1, while the channel queries select is_promo = 0 rows for one
 * c_id. cleanUpPromos removes rows by end_date.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.http.vo.WidItem;
import com.et.fundoospace.managers.DatabaseManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class _PromoDB extends DatabaseManager {
    public _PromoDB(Context ctx) {
        super(ctx);

    }

    /**
     * Holds the table name, column names and CREATE TABLE statement; every query in this class
     * names its columns through these constants, so a column renamed here changes everywhere at
     * once.
     */
    public static class _Promo {
        public static final String TABLE = "Promo";
        public static final String ID = "_id";
        public static final String C_ID = "c_id";
        public static final String NAME = "name";
        public static final String FILE_NAME = "file_name";
        public static final String DURATION = "duration";
        public static final String STATUS = "status";
        /**
         * The DESCRIPTION constant is bound to the column text visit_status, and both
         * makePromoContentValues and makePromo use it for the Adv description.
         */
        public static final String DESCRIPTION = "visit_status";
        public static final String PAID = "paid";
        public static final String IS_PROMO_FOR_CITY = "is_promo_for_city";
        public static final String IS_PROMO = "is_promo";
        public static final String IS_FAV_MARKED = "is_fav_marked";
        public static final String ADV_TYPE = "adv_type";
        public static final String PRODUCT_TYPE = "product_type";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String ADVERTISEMENT_ITEM = "adertisement_item";
        public static final String WIDGET_ITEM = "widget_item";
        public static final String VIEW_COUNT = "view_count";
        public static final String LIKE_COUNT = "like_count";
        public static final String SCHEDULE_ID = "schedule_id";

        /**
         * Because _id is INTEGER primary key, each row's id is unique, and inserting an Adv whose
         * id is already stored violates the constraint.
         */
        public static final String CREATE_TABLE = "create table " + TABLE + " ("
                + ID + " INTEGER primary key, "
                + C_ID + " INTEGER, "
                + NAME + " TEXT, "
                + FILE_NAME + " TEXT, "
                + DURATION + " INTEGER, "
                + STATUS + " INTEGER, "
                + DESCRIPTION + " TEXT, "
                + PAID + " INTEGER, "
                + IS_PROMO_FOR_CITY + " INTEGER, "
                + IS_PROMO + " INTEGER, "
                + IS_FAV_MARKED + " INTEGER, "
                + ADV_TYPE + " INTEGER, "
                + PRODUCT_TYPE + " INTEGER, "
                + START_DATE + " INTEGER, "
                + END_DATE + " INTEGER, "
                + ADVERTISEMENT_ITEM + " TEXT, "
                + WIDGET_ITEM + " TEXT, "
                + LIKE_COUNT + " INTEGER, "
                + VIEW_COUNT + " INTEGER, "
                + SCHEDULE_ID + " TEXT, "
                + "FOREIGN KEY (c_id) REFERENCES Channels(c_id)"
                + ");";
    }

    /**
     * Passing null as the where clause removes every row of the table.
     */
    public int deletePromo() {
        SQLiteDatabase db = this.open();
        return db.delete(_Promo.TABLE, null, null);
    }

    /**
     * Removes only the row whose _id matches, with the id bound as a string argument; a null
     * promoId throws a NullPointerException at toString().
     */
    public int deletePromo(Long promoId) {
        SQLiteDatabase db = this.open();
        return db.delete(_Promo.TABLE, _Promo.ID + "=?", new String[]{promoId.toString()});
    }

    /**
     * Copies adv's fields into values keyed by column name. The fav mark is stored as 1 or 0
     * because SQLite has no boolean type, and makePromo turns it back with == 1.
     */
    private ContentValues makePromoContentValues(Adv adv) {
        ContentValues cv = new ContentValues();
        cv.put(_Promo.ID, adv.getId());

        cv.put(_Promo.NAME, adv.getName());
        cv.put(_Promo.FILE_NAME, adv.getFileName());
        cv.put(_Promo.DURATION, adv.getDuration());

        cv.put(_Promo.DESCRIPTION, adv.getDescription());

        cv.put(_Promo.ADV_TYPE, adv.getType());

        cv.put(_Promo.IS_FAV_MARKED, adv.isFavMarked() ? 1 : 0);
        cv.put(_Promo.ADVERTISEMENT_ITEM, adv.getThumbnailURL());

        // converting ArrayList<WidItem> to String for storing in Database
        if (adv.getWidItems() != null) {
            // When getWidItems() is null, the widget_item key is left out, so an insert stores
            // NULL there and an update leaves the stored value unchanged.
            Gson gs = new Gson();
            String widItemsJson = gs.toJson(adv.getWidItems());
            cv.put(_Promo.WIDGET_ITEM, widItemsJson);
        }
        return cv;
    }

    /**
     * Reads the row at the cursor's current position. The cursor must include every column read
     * here, since getColumnIndex returns -1 for a missing one; the full-row queries in this class
     * pass a null projection, which supplies them all.
     */
    private Adv makePromo(Cursor cu) {
        Adv adv = new Adv();
        adv.setId(cu.getLong(cu.getColumnIndex(_Promo.ID)));

        adv.setName(cu.getString(cu.getColumnIndex(_Promo.NAME)));
        adv.setFileName(cu.getString(cu.getColumnIndex(_Promo.FILE_NAME)));
        adv.setDuration(cu.getLong(cu.getColumnIndex(_Promo.DURATION)));

        adv.setDescription(cu.getString(cu.getColumnIndex(_Promo.DESCRIPTION)));

        adv.setType(cu.getInt(cu.getColumnIndex(_Promo.ADV_TYPE)));

        adv.setIsFavMarked(cu.getInt(cu.getColumnIndex(_Promo.IS_FAV_MARKED)) == 1);
        adv.setThumbnailURL(cu.getString(cu.getColumnIndex(_Promo.ADVERTISEMENT_ITEM)));

        // A NULL widget_item makes Gson's fromJson return null, so widItems is set to null. Text
        // that isn't a valid JSON list of WidItem throws; that is caught below, setWidItems is
        // skipped, and the rest of the Adv is still returned.
        String widItemString = cu.getString(cu.getColumnIndex(_Promo.WIDGET_ITEM));
        Gson gson = new Gson();
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // WidItem objects rather than generic maps.
            Type itemSetType = new TypeToken<ArrayList<WidItem>>() {
            }.getType();
            ArrayList<WidItem> widItemsList = gson.fromJson(widItemString, itemSetType);
            adv.setWidItems(widItemsList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return adv;
    }

    /**
     * Returns the row id that insert gives back. SQLiteDatabase.insert itself reports a failed
     * insert, such as a duplicate _id, as -1. The value stays 0 only if a
     * SQLiteConstraintException reaches the catch.
     */
    public long insertPromo(Adv adv) {
        SQLiteDatabase db = this.open();
        ContentValues values = makePromoContentValues(adv);

        long result = 0;
        try {
            result = db.insert(_Promo.TABLE, null, values);
        } catch (SQLiteConstraintException ex) {
        }
        return result;
    }

    /**
     * Rewrites the row matching adv's id with every value from makePromoContentValues and returns
     * how many rows changed, which is 0 when no row has that id.
     */
    public long updatePromo(Adv adv) {
        SQLiteDatabase db = this.open();
        ContentValues values = makePromoContentValues(adv);
        return db.update(_Promo.TABLE, values, _Promo.ID + "=?", new String[]{adv.getId() + ""});
    }

    /**
     * Changes only is_fav_marked and keeps the other stored columns; the updated row count is
     * discarded.
     */
    public void updatePromoFavCounts(Adv adv) {
        SQLiteDatabase db = this.open();
        ContentValues values = new ContentValues();
        values.put(_Promo.IS_FAV_MARKED, adv.isFavMarked() ? 1 : 0);
        db.update(_Promo.TABLE, values, _Promo.ID + "=?", new String[]{adv.getId() + ""});
    }

    /**
     * Returns promotions (is_promo = 1) whose is_promo_for_city equals isForCity, latest end_date
     * first; for example, isForCity 1 binds the arguments "1" and "1". No match gives an empty
     * list, and a null isForCity throws at toString().
     */
    public ArrayList<Adv> getAllPromo(Integer isForCity) {
        SQLiteDatabase db = this.open();
        ArrayList<Adv> arrAdvs = new ArrayList<>();
        String whereClause = _Promo.IS_PROMO_FOR_CITY + "=? AND " + _Promo.IS_PROMO + " =?";
        String orderBy = _Promo.END_DATE + " desc";
        Cursor cu = db.query(_Promo.TABLE, null, whereClause, new String[]{isForCity.toString(), "1"}, null, null, orderBy, null);
        if (cu.moveToFirst()) {
            do {
                Adv adv = makePromo(cu);
                arrAdvs.add(adv);
            } while (cu.moveToNext());
        }
        cu.close();
        return arrAdvs;
    }

    // Used to get all the promotions
    public ArrayList<Adv> getAllPromo() {
        SQLiteDatabase db = this.open();
        ArrayList<Adv> arrAdvs = new ArrayList<>();
        String whereClause = _Promo.IS_PROMO + "=?";
        String orderBy = _Promo.END_DATE + " ASC";
        Cursor cu = db.query(_Promo.TABLE, null, whereClause, new String[]{"1"}, null, null, orderBy, null);
        if (cu.moveToFirst()) {
            do {
                Adv adv = makePromo(cu);
                arrAdvs.add(adv);
            } while (cu.moveToNext());
        }
        cu.close();
        return arrAdvs;
    }

    /**
     * Returns the open cursor itself, so the caller must close it. There is no is_promo filter, so
     * both kinds of row appear. Only seven columns are selected, which makes these rows unusable
     * with makePromo. The order by end_date with no direction is ascending, and the limit goes in
     * as text, so 20 becomes "20".
     */
    public Cursor getAllReceivedPromotionsCursor(int limit) {
        SQLiteDatabase db = this.open();
        String[] columns = {_Promo.ID, _Promo.NAME, _Promo.START_DATE, _Promo.END_DATE,
                _Promo.PAID, _Promo.STATUS, _Promo.ADVERTISEMENT_ITEM};
        String orderBy = _Promo.END_DATE + " ";
        Cursor c = db.query(_Promo.TABLE, columns, null, null, null, null, orderBy, String.valueOf(limit));
        return c;
    }

    // Used for getting promotions for channels
    public ArrayList<Adv> getPromosForChannel(long cId) {
        SQLiteDatabase db = this.open();
        ArrayList<Adv> arrAdvs = new ArrayList<>();
        String whereClause = _Promo.C_ID + " =? AND " + _Promo.IS_PROMO + " =?";
        String orderBy = _Promo.END_DATE + " desc";
        Cursor cu = db.query(_Promo.TABLE, null, whereClause, new String[]{cId + "", "0"}, null, null, orderBy, null);
        if (cu.moveToFirst()) {
            do {
                Adv adv = makePromo(cu);
                arrAdvs.add(adv);
            } while (cu.moveToNext());
        }
        cu.close();
        return arrAdvs;
    }

    /**
     * Returns null when no row has this id.
     */
    public Adv getPromo(Long id) {
        SQLiteDatabase db = this.open();
        Adv adv = null;
        String whereClause = _Promo.ID + " = ?";
        Cursor cu = db.query(_Promo.TABLE, null, whereClause, new String[]{id.toString()}, null, null, null);
        if (cu.moveToFirst()) {
            adv = makePromo(cu);
        }
        cu.close();
        return adv;
    }

    /**
     * Only checks whether a row with this _id exists; both branches close the cursor before
     * returning.
     */
    public boolean isPromoAvailable(Long promoId) {
        boolean isPromoAvailable = false;
        SQLiteDatabase db = this.open();
        String whereClause = _Promo.ID + " = ?";
        Cursor cu = db.query(_Promo.TABLE, null, whereClause, new String[]{promoId.toString()}, null, null, null);
        if (cu.moveToFirst()) {
            isPromoAvailable = true;
            cu.close();
        } else {
            cu.close();
        }
        return isPromoAvailable;
    }

    /**
     * Counts by loading the matching rows into a cursor and reading getCount(); on an empty result
     * moveToFirst fails and the count stays 0. The filter is the same as in getPromosForChannel,
     * so the count equals that list's size.
     */
    public long getPromoCountForChannel(Long cId) {
        SQLiteDatabase db = this.open();
        long advsCount = 0;
        String whereClause = _Promo.C_ID + " =? AND " + _Promo.IS_PROMO + " =?";
        Cursor cu = db.query(_Promo.TABLE, new String[]{_Promo.ID, _Promo.C_ID, _Promo.IS_PROMO}, whereClause, new String[]{cId + "", "0"}, null, null, null);
        if (cu.moveToFirst()) {
            advsCount = cu.getCount();
            cu.close();
        } else {
            cu.close();
        }
        return advsCount;
    }

    /**
     * Counts is_promo = 1 rows, the same set that getAllPromo() returns.
     */
    public int getCountOfPromos() {
        SQLiteDatabase db = this.open();
        int count = 0;
        String whereClause = _Promo.IS_PROMO + "=?";
        Cursor cu = db.query(_Promo.TABLE, new String[]{_Promo.ID, _Promo.IS_PROMO}, whereClause, new String[]{"1"}, null, null, null);
        if (cu.moveToFirst()) {
            count = cu.getCount();
            cu.close();
        } else {
            cu.close();
        }
        return count;
    }

    /**
     * Deletes rows whose end_date is strictly below expiryDate. With expiryDate 1000, a row ending
     * at 999 is removed and one ending at 1000 stays. Rows with a NULL end_date don't satisfy the
     * comparison and are kept.
     */
    public void cleanUpPromos(Long expiryDate) {
        SQLiteDatabase db = this.open();
        String whereClause = _Promo.END_DATE + "<?";
        db.delete(_Promo.TABLE, whereClause, new String[]{expiryDate.toString()});
    }
}
