/*
 * Stores chat messages in the IM_Text table, one row per message, keyed by a master id for the
 * conversation and a detail id within it. Inserts first go through _ImMasterDB so the
 * conversation's master row exists and its last conversation time moves forward; incoming
 * responses also register an unread chat through _IMUnreadChatsDB. Outgoing messages are stored as
 * read under the user's own phone number with display name "Me", and incoming ones as unread under
 * the sender. Readers build IMTextVO objects from cursors, look up display names through
 * ContactManager, and page backwards through a conversation by row id.
 */
package com.et.fundoospace.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.SparseIntArray;

import com.et.fundoospace.R;
import com.et.fundoospace.http.vo.IMTextResponseVO;
import com.et.fundoospace.http.vo.IMTextVO;
import com.et.fundoospace.http.vo.Recipient;
import com.et.fundoospace.managers.ContactManager;
import com.et.fundoospace.managers.DatabaseManager;
import com.et.fundoospace.managers.ETPreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class _ImTextDB extends DatabaseManager {
    /**
     * Used for contact lookups, the user's preferences and the sibling table helpers, while the
     * database itself comes from open().
     */
    private Context mContext;

    public _ImTextDB(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Column names and DDL for IM_Text; TIME holds the message timestamp taken from the value
     * object's created date.
     */
    public static class _ImText {
        public static final String TABLE = "IM_Text";

        public static final String ID = "_id";
        public static final String IM_MASTER_ID = "im_master_id";
        public static final String TYPE = "type";
        public static final String TIME = "time";
        public static final String IM_DETAIL_ID = "im_detail_id";
        public static final String NUMBER = "number";
        public static final String MESSAGE = "message";
        public static final String STATUS = "status";
        public static final String CREATED_DATE = "created_date";
        public static final String MODIFIED_DATE = "modified_date";
        public static final String DISPLAY_NAME = "display_name";
        public static final String SPANNED = "spanned";

        public static final String CREATE_TABLE = "create table " + TABLE + " (" +
                ID + " INTEGER primary key autoincrement, " +
                IM_MASTER_ID + " INTEGER, " +
                IM_DETAIL_ID + " INTEGER, " +
                DISPLAY_NAME + " TEXT, " +
                TYPE + " INTEGER, " +
                TIME + " INTEGER, " +
                NUMBER + " TEXT, " +
                MESSAGE + " TEXT, " +
                CREATED_DATE + " INTEGER, " +
                STATUS + " INTEGER, " +
                MODIFIED_DATE + " INTEGER);";
    }


    /**
     * Returns null when no row matches the master and detail pair; if several match, only the
     * first row the query returns is mapped.
     */
    public IMTextVO getImtextVo(long im_master_id, long im_detail_id) {
        SQLiteDatabase database = open();
        IMTextVO vo = null;
        Cursor c =
                database.query(_ImText.TABLE, null, _ImText.IM_MASTER_ID + " =? AND " +
                        _ImText.IM_DETAIL_ID + " =?", new String[]{"" + im_master_id, "" + im_detail_id}, null, null, null);
        if (c.moveToFirst())
            vo = makeIMtextVo(c);
        c.close();
        return vo;
    }

    /**
     * Returns last conversation message corresponding to given masterId
     * @param im_master_id MasterId for which last conversation, if any, is to be fetched
     * @return IMTextVO with type and message as mandatory fields
     */
    public IMTextVO getLastCoversation(long im_master_id) {
        SQLiteDatabase database = open();
        Cursor c =
                database.query(_ImText.TABLE, null,
                        _ImText.IM_MASTER_ID + "=?",
                        new String[] { im_master_id + "" }, null, null, _ImText.ID + " DESC LIMIT 1");

        // The value object is created before the query result is checked, so a master with no
        // messages still returns a non-null object whose type and message were never set.
        IMTextVO vo=new IMTextVO();
        if (c.moveToFirst()) {
            do {
                vo.setType(c.getInt(c.getColumnIndex(_ImText.TYPE)));
                vo.setMessage(c.getString(c.getColumnIndex(_ImText.MESSAGE)));

            } while (c.moveToNext());
        }
        c.close();
        return vo;
    }

    /**
     * The master row and group name are written even when there is no sender, but the message row,
     * the unread marker and the time update happen only with a sender, so -1 means either no
     * sender or a failed insert.
     */
    public long insertIMTextResponse(IMTextResponseVO vo, Context context) {
        SQLiteDatabase database = open();
        long id = -1;

        _ImMasterDB imMasterDB = new _ImMasterDB(mContext);
        imMasterDB.insertMasterId(vo.getImMasterID(), vo.getRecepientList(), vo.getCreatedBy(), vo.getCreatedDate(), vo.isGroup(), vo.isBlock());
        imMasterDB.setGroupNameForMasterId(vo.getImMasterID(), vo.getGroupName());

        if (vo.getSender() != null) {

            // The passed context, not mContext, is used to rewrite system messages and resolve the
            // sender's name.
            ContentValues values = makeIMTextContentValue(vo, context);

            new _IMUnreadChatsDB(mContext).insertUnreadChat(vo.getImMasterID());
            imMasterDB.updateLastConverationTimeOfMasterId(vo.getImMasterID(), vo.getCreatedDate());
            id = database.insert(_ImText.TABLE, null, values);
        }
        return id;
    }

    /**
     * Reads the current cursor row without moving it; the cursor must include the ID, MESSAGE,
     * NUMBER, TIME, TYPE and detail and master id columns, or getColumnIndex gives -1.
     */
    public IMTextVO makeIMtextVo(Cursor c) {
        IMTextVO vo = new IMTextVO();
        long imtextId = c.getLong(c.getColumnIndex(_ImText.ID));
        String msg = c.getString(c.getColumnIndex(_ImText.MESSAGE));
        String from = c.getString(c.getColumnIndex(_ImText.NUMBER));
        String time = c.getString(c.getColumnIndex(_ImText.TIME));
        int type = c.getInt(c.getColumnIndex(_ImText.TYPE));
        Long imDetailid = c.getLong(c.getColumnIndex(_ImText.IM_DETAIL_ID));
        Long imMasterId = c.getLong(c.getColumnIndex(_ImText.IM_MASTER_ID));

        vo.setId(imtextId);
        // The display name is looked up again from the stored number and ignores the DISPLAY_NAME
        // column.
        vo.displayName = ContactManager.getInstance(mContext).getContactDisplayNameByNumberForIM(from);
        vo.setImMasterID(imMasterId);
        vo.setMessage(msg);
        vo.setType(type);
        vo.setDetailId(imDetailid);
        if (time != null) {
            // TIME is read as text and parsed, so a non-numeric value throws
            // NumberFormatException; a null time leaves the created date unset.
            vo.setCreatedDate(Long.parseLong(time.trim()));
        }

        return vo;
    }

    /**
     * Builds the row for a message the user sent: the number is the user's own phone from
     * preferences, and the status is READ because the user already saw it.
     */
    private ContentValues makeIMTextContentValue(IMTextVO vo) {
        ContentValues values = new ContentValues();

        values.put(_ImText.IM_MASTER_ID, vo.getImMasterID());
        values.put(_ImText.MESSAGE, vo.getMessage());
        values.put(_ImText.IM_DETAIL_ID, vo.getDetailId());
        values.put(_ImText.NUMBER, ETPreferenceManager.getUserVO(mContext).getPhoneNo());
        values.put(_ImText.TYPE, vo.getType());
        values.put(_ImText.STATUS, IMTextResponseVO.READ);
        values.put(_ImText.DISPLAY_NAME, "Me");
        values.put(_ImText.TIME, vo.getCreatedDate());


        return values;

    }

    /**
     * Matches by the value object's master id and the given detail id and leaves MESSAGE
     * untouched, then moves the master's last conversation time to the object's created date.
     */
    public void updateImTextVo(long detail_id, IMTextVO vo) {
        SQLiteDatabase database = open();
        ContentValues values = makeIMTextContentValuesExcludingMessage(vo);
        database.update(_ImText.TABLE, values, _ImText.IM_MASTER_ID + "=? AND " + _ImText.IM_DETAIL_ID + "=?", new String[]{vo.getImMasterID() + "", detail_id + ""});
        new _ImMasterDB(mContext).updateLastConverationTimeOfMasterId(vo.getImMasterID(), vo.getCreatedDate());
    }

    private ContentValues makeIMTextContentValuesExcludingMessage(IMTextVO vo) {
        ContentValues values = new ContentValues();
        values.put(_ImText.IM_MASTER_ID, vo.getImMasterID());
        values.put(_ImText.IM_DETAIL_ID, vo.getDetailId());
        values.put(_ImText.NUMBER, ETPreferenceManager.getUserVO(mContext).getPhoneNo());
        values.put(_ImText.DISPLAY_NAME, "Me");
        values.put(_ImText.STATUS, IMTextResponseVO.READ);

        values.put(_ImText.TIME, vo.getCreatedDate());
        return values;
    }

    /**
     * Marks every message of the conversation READ, whatever its earlier status.
     */
    public void updateStatusOfImText(long im_master_id) {
        SQLiteDatabase database = open();

        ContentValues values = new ContentValues();
        values.put(_ImText.STATUS, IMTextResponseVO.READ);

        database.update(_ImText.TABLE, values, _ImText.IM_MASTER_ID + "=?", new String[]{"" + im_master_id});
    }

    /**
     * Keys are cursor positions 0, 1, 2 and so on, and values are master ids of rows stored with
     * status 0, so a conversation with three such rows appears three times.
     */
    public SparseIntArray getUnreadImTexts() {
        SQLiteDatabase database = open();
        SparseIntArray list = new SparseIntArray();
        Cursor c =
                database.query(_ImText.TABLE, new String[]{_ImText.IM_MASTER_ID, _ImText.STATUS}, _ImText.STATUS + "=?", new String[]{"0"}, null, null, null);

        if (c.moveToFirst()) {
            do {
                int master_id = c.getInt(c.getColumnIndex(_ImText.IM_MASTER_ID));
                list.put(c.getPosition(), master_id);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Builds the row for a received message, stored UNREAD with the sender's number and contact
     * display name.
     */
    private ContentValues makeIMTextContentValue(IMTextResponseVO vo, Context context) {
        ContentValues values = new ContentValues();

        values.put(_ImText.IM_MASTER_ID, vo.getImMasterID());
        values.put(_ImText.IM_DETAIL_ID, vo.getDetailId());
        // Only type 1 messages from the sender "Team FundooSpace" are rewritten; all others are
        // stored as received.
        if (vo.getType() == 1) {
            if ((vo.getSender()).contentEquals("Team FundooSpace")) {
                if (vo.getMessage().contains("ADDED")) {
                    // For example, "ADDED123, 456" loses its first five characters, leaving "123,
                    // 456", which splits into "123" and "456"; each is then mapped to a contact
                    // display name.
                    List<String> items = Arrays.asList(vo.getMessage().substring(5).split("\\s*,\\s*"));
                    StringBuffer sb = new StringBuffer();
                    for (String item : items) {
                        sb.append(ContactManager.getInstance(context).getContactDisplayNameByNumber(item) + ", ");
                    }
                    // Drops the trailing ", " left by the loop; split always yields at least one
                    // item, so the buffer holds at least these two characters.
                    sb.replace(sb.length() - 2, sb.length(), "");
                    values.put(_ImText.MESSAGE, context.getString(R.string._added_to_group_, sb.toString()));
                } else if (vo.getMessage().contains(context.getString(R.string.not_installed))) {
                    // The first 13 characters are dropped before the rest is split on commas and
                    // mapped to names the same way.
                    List<String> items = Arrays.asList(vo.getMessage().substring(13).split("\\s*,\\s*"));
                    StringBuffer sb = new StringBuffer();
                    for (String item : items) {
                        sb.append(ContactManager.getInstance(context).getContactDisplayNameByNumber(item) + ", ");
                    }
                    sb.replace(sb.length() - 2, sb.length(), "");
                    values.put(_ImText.MESSAGE, context.getString(R.string._does_not_have_fs_installed_yet_, sb.toString()));
                } else {
                    values.put(_ImText.MESSAGE, vo.getMessage());
                }
            } else {
                values.put(_ImText.MESSAGE, vo.getMessage());
            }
        } else {
            values.put(_ImText.MESSAGE, vo.getMessage());

        }
        values.put(_ImText.NUMBER, vo.getSender());
        values.put(_ImText.TYPE, vo.getType());
        values.put(_ImText.STATUS, IMTextResponseVO.UNREAD);
        values.put(_ImText.TIME, vo.getCreatedDate());
        values.put(_ImText.DISPLAY_NAME, ContactManager.getInstance(context).getContactDisplayNameByNumber(vo.getSender()));
        return values;

    }

    /**
     * Unlike the response path, this path always inserts the row and registers no unread chat,
     * since it stores the user's own message.
     */
    public long insertIMText(IMTextVO vo) {
        SQLiteDatabase database = open();
        long id;

        _ImMasterDB imMasterDB = new _ImMasterDB(mContext);
        imMasterDB.insertMasterId(vo.getImMasterID(), vo.getRecepientList(), vo.getCreatedBy(), vo.getCreatedDate(), vo.isGroup(), vo.isBlock());

        ContentValues values = makeIMTextContentValue(vo);

        imMasterDB.updateLastConverationTimeOfMasterId(vo.getImMasterID(), vo.getCreatedDate());
        id = database.insert(_ImText.TABLE, null, values);

        return id;
    }

    /**
     * At most limit rows of the master come back in ascending _id order, and the caller owns the
     * cursor and must close it.
     */
    public Cursor getChatConversationsCursor(long masterId, int limit) {
        SQLiteDatabase database = open();
        Cursor c =
                database.query(_ImText.TABLE, null, _ImText.IM_MASTER_ID + "=?",
                        new String[] { "" + masterId }, null, null, _ImText.ID + " ASC", String.valueOf(limit));
        return c;
    }

    /**
     * @param masterId Id for which previous conversations are to be fetched
     * @param currentId Id as a pointer, before which conversations are to be fetched.
     * @param limit Number of previous conversations to be fetched
     * @return list of IMTextVO as queried
     */
    public ArrayList<IMTextVO> loadPreviousFewConversations(long masterId, long currentId, int limit) {
        // The query takes the newest limit rows with ids below currentId, and walking the cursor
        // from last to first yields them in ascending id order.
        ArrayList<IMTextVO> list = new ArrayList<IMTextVO>();
        SQLiteDatabase database = open();
        // The limit is appended to the order clause, which SQLite accepts as ORDER BY ... LIMIT n.
        Cursor c = database.query(_ImText.TABLE, null, _ImText.IM_MASTER_ID + "=? AND " + _ImText.ID + "<?",
                new String[] { masterId + "", currentId + "" }, null, null, _ImText.ID + " DESC LIMIT "
                + limit);

        if (c.moveToLast()) {
            do {
                IMTextVO vo = new IMTextVO();
                long id = c.getLong(c.getColumnIndex(_ImText.ID));
                String msg = c.getString(c.getColumnIndex(_ImText.MESSAGE));
                String from = c.getString(c.getColumnIndex(_ImText.NUMBER));
                String time = c.getString(c.getColumnIndex(_ImText.TIME));
                int type = c.getInt(c.getColumnIndex(_ImText.TYPE));
                Long imDetailid = c.getLong(c.getColumnIndex(_ImText.IM_DETAIL_ID));

                vo.setId(id);
                vo.displayName = ContactManager.getInstance(mContext).getContactDisplayNameByNumberForIM(from);
                vo.setImMasterID(masterId);
				// HTML markup in the stored text is reduced to plain text before it goes into the
				// value object.
				msg = (Html.fromHtml(msg)).toString();
                vo.setMessage(msg);
                vo.setType(type);
                vo.setDetailId(imDetailid);
                if (time != null) {
                    vo.setCreatedDate(Long.parseLong(time.trim()));
                }

                list.add(vo);
            } while (c.moveToPrevious());
        }
        // The list is then re-sorted by created date, so the final order follows timestamps rather
        // than ids.
        list = sortImTextsAccordingToDate(list);
        c.close();
        return list;
    }

    /**
     * Returns 0 for a conversation with no rows; the count comes from the full result set and not
     * a COUNT query.
     */
    public int getTotalConversations(long masterId) {
        SQLiteDatabase database = open();
        int totalCount = 0;
        Cursor c =
                database.query(_ImText.TABLE, new String[]{_ImText.ID, _ImText.IM_MASTER_ID},
                         _ImText.IM_MASTER_ID + "=?", new String[]{"" + masterId}, null, null, null);

        if (c.moveToFirst()) {
            totalCount = c.getCount();
        }
        c.close();
        return totalCount;
    }

    /**
     * Returns the newest limit messages of the conversation in created date order; the stored
     * message text is passed through unchanged.
     */
    public ArrayList<IMTextVO> getPreviousIMMessage(Long masterId, Integer limit) {
        ArrayList<IMTextVO> list = new ArrayList<IMTextVO>();
        SQLiteDatabase database = open();
        Cursor c =
                database.query(_ImText.TABLE, null, _ImText.IM_MASTER_ID + "=?",
                        new String[]{masterId.toString()}, null, null, _ImText.ID + " DESC LIMIT " + limit);

        if (c.moveToLast()) {
            do {
                IMTextVO vo = new IMTextVO();
                String msg = c.getString(c.getColumnIndex(_ImText.MESSAGE));
                String from = c.getString(c.getColumnIndex(_ImText.NUMBER));
                String time = c.getString(c.getColumnIndex(_ImText.TIME));
                int type = c.getInt(c.getColumnIndex(_ImText.TYPE));

                vo.setId(c.getLong(c.getColumnIndex(_ImText.ID)));
                vo.displayName = ContactManager.getInstance(mContext).getContactDisplayNameByNumberForIM(from);
                vo.setImMasterID(masterId);
                vo.setMessage(msg);
                vo.setType(type);
                if (time != null) {
                    vo.setCreatedDate(Long.parseLong(time.trim()));
                }
                list.add(vo);
            } while (c.moveToPrevious());
        }

        list = sortImTextsAccordingToDate(list);
        c.close();
        return list;
    }

    /**
     * Returns one Recipient per stored message, so a number that sent several messages appears
     * several times, and the list is empty when the conversation has none.
     */
    public ArrayList<Recipient> getRecipientsForMasterId(long master_id) {
        SQLiteDatabase database = open();

        Cursor c =
                database.query(_ImText.TABLE, new String[]{_ImText.IM_MASTER_ID, _ImText.NUMBER},
                        _ImText.IM_MASTER_ID + " =?",
                        new String[]{master_id + ""}, null, null, null, null);
        ArrayList<Recipient> receps = new ArrayList<Recipient>();

        if (c.moveToFirst()) {

            do {

                Recipient recep = new Recipient();
                recep.setNumber(c.getString(c.getColumnIndex(_ImText.NUMBER)));
                receps.add(recep);
            }
            while (c.moveToNext());
        }
        c.close();
        return receps;
    }

    /**
     * Sorts the given list in place and returns it; Collections.sort is stable, so messages with
     * equal dates keep their incoming order.
     */
    private ArrayList<IMTextVO> sortImTextsAccordingToDate(ArrayList<IMTextVO> list) {
        Collections.sort(list, new Comparator<IMTextVO>() {

            @Override
            public int compare(IMTextVO lhs, IMTextVO rhs) {
                Date date1 = new Date(lhs.getCreatedDate());
                Date date2 = new Date(rhs.getCreatedDate());
                return date1.compareTo(date2);
            }
        });
        return list;
    }

    /**
     * Removes a single message by its row _id.
     */
    public void deleteChat(Long imTextId) {
        SQLiteDatabase database = open();
        database.delete(_ImText.TABLE, _ImText.ID + "=?", new String[] { imTextId + "" });
    }
    /**
     * Removes every message of the conversation; no other table is touched here.
     */
    public void clearChatHistory(Long masterId){
        SQLiteDatabase database = open();
        database.delete(_ImText.TABLE, _ImText.IM_MASTER_ID + "=?",new String[] { masterId + "" });
    }
}
