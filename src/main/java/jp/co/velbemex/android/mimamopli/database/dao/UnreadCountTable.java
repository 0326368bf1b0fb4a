package jp.co.velbemex.android.mimamopli.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * Unread chat message counters: one row per chat room key, "CHATALL" for the all-members room
 * and the other user's id for a one-to-one room. A key without a row counts 0.
 */
public class UnreadCountTable extends BaseTable {

    private static final String TABLE_UNREAD_COUNT = "unread_count";
    private static final String CREATE_UNREAD_COUNT_TBL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_UNREAD_COUNT + "(key text primary key, count integer default 0);";
    private static final String INCREASE_COUNT = "INSERT OR REPLACE INTO " + TABLE_UNREAD_COUNT
            + "(key, count) VALUES (?, 1 + IFNULL((SELECT count FROM " + TABLE_UNREAD_COUNT
            + " WHERE key = ?), 0))";
    private static UnreadCountTable instance = null;

    public static UnreadCountTable getInstance(SQLiteDatabase sqliteDatabase) {
        if (instance != null) {
            instance.setSqliteDatabase(sqliteDatabase);
        } else {
            instance = new UnreadCountTable(sqliteDatabase);
        }
        return instance;
    }

    public UnreadCountTable(SQLiteDatabase sqliteDatabase) {
        super(sqliteDatabase);
    }

    @Override
    public String getSQLCreateTable() {
        return CREATE_UNREAD_COUNT_TBL;
    }

    @Override
    public String getTableName() {
        return TABLE_UNREAD_COUNT;
    }

    @Override
    public void createDefaultData() {
    }

    /**
     * Returns the unread count of the key, 0 when the key has no row.
     */
    public int get(String key) {
        final Cursor mCursor = getSqliteDatabase().query(TABLE_UNREAD_COUNT,
                new String[] { "count" }, "key=?", new String[] { key }, null, null, null);
        try {
            return mCursor.moveToFirst() ? mCursor.getInt(0) : 0;
        } finally {
            mCursor.close();
        }
    }

    /**
     * Adds one unread message to the key.
     */
    public void increase(String key) {
        getSqliteDatabase().execSQL(INCREASE_COUNT, new String[] { key, key });
    }

    /**
     * Sets the key back to 0 unread messages.
     */
    public void reset(String key) {
        getSqliteDatabase().delete(TABLE_UNREAD_COUNT, "key=?", new String[] { key });
    }

    @Override
    public HashMap<String, String> getGeneralCreateIndex() {
        return null;
    }
}
