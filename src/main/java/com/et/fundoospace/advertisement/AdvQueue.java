/*
 * Stores advertisements in an SQLite table whose name the subclass supplies, keeping only each
 * advertisement's id. The constructor creates the table if needed, and each operation calls the
 * inherited open() before using db to insert, delete or read rows. Reads rebuild Adv objects that
 * hold just the id, in whatever order the query returns them.
 */
package com.et.fundoospace.advertisement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.et.fundoospace.http.vo.Adv;
import com.et.fundoospace.queues.Queue;

import java.util.ArrayList;

public class AdvQueue extends Queue<Adv> {
    private String adv_table_name;

    public AdvQueue(Context con, String advTable) {
        super(con);
        adv_table_name = advTable;
        // The table name is put into the create statement, so each subclass gets its own table,
        // and "if not exists" lets repeat construction reuse a table that is already there.
        createTable(String.format(_QueuedAdv.CREATE_TABLE, advTable));
    }

    /**
     * Adds advertised events
     *
     * @throws Exception
     * @return<code>long</code> => row id of the inserted row, 0 if the insert threw
     */
    @Override
    protected long add(Adv adv) throws Exception {
        open();
        ContentValues values = new ContentValues();
        values.put(_QueuedAdv.ID, adv.getId());
        // This stays 0 only if insert throws; SQLite's insert itself returns -1 on a failure such
        // as a duplicate primary key.
        long id = 0;
        try {
            id = db.insert(adv_table_name, null, values);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    protected int delete(Long advId) throws Exception {
        open();
        // Returns the number of rows removed, which is 0 when no row has that id.
        return db.delete(adv_table_name, "id=?",
                new String[]{advId.toString()});
    }

    @Override
    protected int clear() throws Exception {
        open();
        return db.delete(adv_table_name, null, null);
    }

    @Override
    protected Adv retriveFirst() throws Exception {
        open();
        Adv adv = null;
        // There is no ORDER BY, so the first row is whichever one the query happens to return
        // first.
        Cursor cur = db.query(adv_table_name, null, null, null, null, null, null);
        if (cur.moveToFirst()) {
            adv = makeAdvFromCursor(cur);
        }
        cur.close();
        return adv;
    }

    @Override
    protected ArrayList<Adv> retriveAll() throws Exception {
        open();
        ArrayList<Adv> events = new ArrayList<Adv>();
        Cursor cur = db.query(adv_table_name, null, null,
                null, null, null, null);
        if (cur.moveToFirst()) {

            do {
                Adv adv = makeAdvFromCursor(cur);
                events.add(adv);
            } while (cur.moveToNext());
        }
        cur.close();
        return events;

    }

    /**
     * Counts by loading every row, so the cost grows with the size of the queue.
     */
    public int getQueuedEventCount() throws Exception {
        return this.retriveAll().size();
    }

    public void printQueue() {
        ArrayList<Adv> advs = null;
        try {
            advs = this.retriveAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != advs) {
            for (Adv r : advs) {
            }
        }
    }

    private Adv makeAdvFromCursor(Cursor cur) {
        Adv r = new Adv();
        r.setId(cur.getLong(cur.getColumnIndex(_QueuedAdv.ID)));
        return r;
    }

    private static class _QueuedAdv {


        static final String ID = "id";
        static final String CREATE_TABLE = "create table if not exists  %s  ("
                + ID + " INTEGER primary key);";
    }

}
