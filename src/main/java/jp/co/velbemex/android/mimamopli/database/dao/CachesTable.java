/*
 * Keeps a timestamp per string key in the caches table. setLastUpdated checks whether the key
 * exists and then updates its date or inserts a new row, and getLastUpdated reads the date back,
 * giving 0 when the key is unknown. As with the other table helpers, one shared instance is
 * rebound to whichever database getInstance last received.
 */
package jp.co.velbemex.android.mimamopli.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class CachesTable extends BaseTable {

    /**
     * key is neither unique nor indexed, so avoiding duplicate keys depends on setLastUpdated
     * checking before it inserts.
     */
    private static final String CREATE_CACHE_TBL_MSG = "CREATE TABLE IF NOT EXISTS caches(id integer primary key autoincrement, key text not null, date integer);";
    private static final String TABLE_CACHES = "caches";
    private static CachesTable instance = null;


    public static CachesTable getInstance(SQLiteDatabase sqliteDatabase) {
        if (instance != null) {
            instance.setSqliteDatabase(sqliteDatabase);
        } else {
            instance = new CachesTable(sqliteDatabase);
        }
        return instance;
    }

    public CachesTable(SQLiteDatabase sqliteDatabase) {
        super(sqliteDatabase);
    }

    @Override
    public String getSQLCreateTable() {
        return CREATE_CACHE_TBL_MSG;
    }

    @Override
    public String getTableName() {
        return TABLE_CACHES;
    }

    @Override
    public void createDefaultData() {
    }

    /**
     * Runs a DISTINCT query on the date column; if the key has rows with different dates, only the
     * first returned is used. Returns 0 for an unknown key, a null cursor or an error.
     */
    public long getLastUpdated(String str) {
        final Cursor mCursor = getSqliteDatabase().query(true, TABLE_CACHES,
                new String[] { "date" }, "key=?", new String[] { str }, null,
                null, null, null);
        long ts = 0;
        if (mCursor != null) {
            try {
                if (mCursor.getCount() > 0) {
                    mCursor.moveToFirst();
                    ts = mCursor.getLong(0);
                }
                mCursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ts;
    }

    /**
     * Returns false when the cursor is null or counting throws, which makes setLastUpdated insert
     * rather than update.
     */
    private boolean checkKey(String str) {
        final Cursor mCursor = getSqliteDatabase().query(true, TABLE_CACHES,
                new String[] { "date" }, "key=?", new String[] { str }, null,
                null, null, null);
        boolean ret = false;
        if (mCursor != null) {
            try {
                int count = mCursor.getCount();

                if (count > 0) {
                    ret = true;
                } else {
                    ret = false;
                }
                mCursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Example: setLastUpdated("k", 100) on an empty table inserts a row with key k and date 100; a
     * second call with 200 finds the key and sets the date to 200 in every row with key k.
     */
    public void setLastUpdated(String str, long val) {
        try {

            if (checkKey(str)) {
                ContentValues values = new ContentValues();
                values.put("date", val);
                getSqliteDatabase().update(TABLE_CACHES, values, "key=?", new String[] { str });
            } else {
                ContentValues values = new ContentValues();
                values.put("key", str);
                values.put("date", val);
                getSqliteDatabase().insert(TABLE_CACHES, null, values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null tells BaseTable.createIndex to build no index here.
     */
    @Override
    public HashMap<String, String> getGeneralCreateIndex() {
        return null;
    }
}
