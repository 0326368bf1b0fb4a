/*
 * Base for the table helpers: subclasses supply the create statement, table name, default rows and
 * index definitions, and this class runs them against the database it holds. createTable executes
 * the create SQL, then createDefaultData, then createIndex, so defaults and indexes always apply
 * to an existing table. Drop, delete-all and count build their SQL by appending getTableName to
 * fixed prefixes. The held database can be swapped through setSqliteDatabase, which the
 * subclasses' getInstance methods do.
 */
package jp.co.velbemex.android.mimamopli.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public abstract class BaseTable {
    protected SQLiteDatabase sqliteDatabase;

    public BaseTable(SQLiteDatabase sqliteDatabase) {
        this.sqliteDatabase = sqliteDatabase;
    }
    private static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";
    private static final String DELETE_ALL_RECORDS_IN_TABLE = "DELETE FROM ";
    protected static final String SELECT_ALL_FROM = "SELECT  * FROM ";
    public abstract String getSQLCreateTable();

    public abstract String getTableName();

    public abstract void createDefaultData();
    public abstract HashMap<String, String> getGeneralCreateIndex();
    /**
     * An exception from any step is logged and skips the steps after it, so a failed create leaves
     * no default data or indexes.
     */
    public void createTable() {
        try {

            sqliteDatabase.execSQL(getSQLCreateTable());
            createDefaultData();
            createIndex();
        } catch (Exception e) {
            MimamoLog.e("Error while creating table: " + getTableName() + ".\n Exception detail: " + e.toString());
        }
    }

    /**
     * A null map means no indexes. Example: key App_Lock_Key with value "is_lock" ASC on table
     * app_locked yields CREATE INDEX "App_Lock_Key" ON "app_locked" ("is_lock" ASC). Without IF
     * NOT EXISTS, an index that already exists makes execSQL throw, which createTable catches and
     * logs.
     */
    public void createIndex() {
        if (null != getGeneralCreateIndex()) {
            for (Map.Entry<String, String> index : getGeneralCreateIndex()
                    .entrySet()) {
                String keyIndex = index.getKey();
                String valueIndex = index.getValue();
                StringBuilder str = new StringBuilder();
                str.append("CREATE INDEX \"").append(keyIndex).append("\" ON \"")
                        .append(getTableName());
                str.append("\" (").append(valueIndex).append(")");
                sqliteDatabase.execSQL(str.toString());
            }
        }
    }

    public void dropTable() {
        try {
            sqliteDatabase.execSQL(DROP_TABLE_IF_EXISTS + getTableName());
        } catch (Exception e) {
            MimamoLog.e("Error while dropping table: " + getTableName() + ".\n Exception detail: " + e.toString());
        }
    }

    public void deleteAllData() {
        try {
            sqliteDatabase.execSQL(DELETE_ALL_RECORDS_IN_TABLE + getTableName());
        } catch (Exception e) {
            MimamoLog.e("Error while deleting all data on table: " + getTableName() + ".\n Exception detail: " + e.toString());
        }
    }

    /**
     * Counts rows by fetching them all; returns 0 when the cursor is null or counting throws, and
     * the finally block closes any cursor it got.
     */
    public int getCount() {
        final Cursor cursor = sqliteDatabase.rawQuery(SELECT_ALL_FROM + getTableName(), null);
        int count = 0;
        if (cursor != null) {
            try {
                count = cursor.getCount();
            } catch (Exception e) {
                MimamoLog.e("Error while querying data on table: " + getTableName() + ".\n Exception detail: " + e.toString());
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    public SQLiteDatabase getSqliteDatabase() {
        return sqliteDatabase;
    }

    public void setSqliteDatabase(SQLiteDatabase sqliteDatabase) {
        this.sqliteDatabase = sqliteDatabase;
    }
}
