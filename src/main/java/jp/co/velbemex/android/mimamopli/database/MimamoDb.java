/*
 * Keeps one process-wide SQLite database for the app and hands it to the table helpers. open
 * builds a SQLiteOpenHelper subclass whose first writable open creates all nine tables, or drops
 * and recreates them on a version change, and stores the resulting database in a static field. The
 * static table getters pass that field into each table's shared instance, so open must run before
 * any getter or table call, otherwise the tables receive null. deleteAllRecodInAllTable empties
 * rows in the same set of tables without touching their schema.
 */
package jp.co.velbemex.android.mimamopli.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.velbemex.android.mimamopli.database.dao.AppLockedTable;
import jp.co.velbemex.android.mimamopli.database.dao.BillingInfoTable;
import jp.co.velbemex.android.mimamopli.database.dao.CachesTable;
import jp.co.velbemex.android.mimamopli.database.dao.ChatStoreTable;
import jp.co.velbemex.android.mimamopli.database.dao.ContactBlackListTable;
import jp.co.velbemex.android.mimamopli.database.dao.DateTimeLockTable;
import jp.co.velbemex.android.mimamopli.database.dao.ExceptionalContactsTable;
import jp.co.velbemex.android.mimamopli.database.dao.UnreadCountTable;
import jp.co.velbemex.android.mimamopli.database.dao.UserSettingTable;

public class MimamoDb {
    /**
     * Schema version given to the helper; raising it makes the helper call onUpgrade, which drops
     * every table and so discards all stored rows.
     */
    private static final int VERSION = 1;
    public static final String DBNAME = "mimamoDB.db";
    /**
     * Static so that the static table getters can reach the database opened through the singleton
     * instance; stays null until open runs.
     */
    private static SQLiteDatabase mDatabase;
    private static MimamoDb sDB;
    private Context dbContext;
    private DataStorageHelper mStoreHelper;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static MimamoDb getInstance() {
        if (sDB == null) {
            sDB = new MimamoDb();
        }
        return sDB;
    }

    /**
     * Drops references to any previous context and helper and closes any previously opened
     * database before opening a new one, so repeated calls leave only the newest connection in
     * use. getWritableDatabase is the call that makes SQLiteOpenHelper run onCreate on a new file,
     * or onUpgrade when the stored version is lower than VERSION.
     */
    public void open(Context context) {
        if( dbContext!=null ) {
            dbContext = null;
        }
        if( mStoreHelper!=null ) {
            mStoreHelper = null;
        }
        if( mDatabase!=null ) {
            mDatabase.close();
            mDatabase = null;
        }
        dbContext = context;
        mStoreHelper = new DataStorageHelper(context);
        mDatabase = mStoreHelper.getWritableDatabase();
    }

    /**
     * Closes the database but leaves the field set, so the getters keep handing out the same
     * closed object until open is called again.
     */
    public void close() {
        if(mDatabase!=null) {
            mDatabase.close();
        }
    }

    /**
     * Each getter rebinds that table's shared instance to the current database before returning
     * it, so callers see the connection from the latest open.
     */
    public static ExceptionalContactsTable getTableExceptionalContacts() {
        return ExceptionalContactsTable.getInstance(mDatabase);
    }
    public static ContactBlackListTable getTableContactBlackList() {
        return ContactBlackListTable.getInstance(mDatabase);
    }
    public static CachesTable getCachesTable() {
        return CachesTable.getInstance(mDatabase);
    }
    public static AppLockedTable getAppLockedTable() { return AppLockedTable.getInstance(mDatabase); }
    public static DateTimeLockTable getDateTimeLockTable() {
        return DateTimeLockTable.getInstance(mDatabase);
    }
    public static ChatStoreTable getChatStoreTable() {
        return ChatStoreTable.getInstance(mDatabase);
    }
    public static UserSettingTable getUserSettingTable() {
        return UserSettingTable.getInstance(mDatabase);
    }
    public static BillingInfoTable getBillingInfoTable() {
        return BillingInfoTable.getInstance(mDatabase);
    }
    public static UnreadCountTable getUnreadCountTable() {
        return UnreadCountTable.getInstance(mDatabase);
    }

    /**
     * Creates the nine tables in a fixed order; each createTable logs and swallows its own
     * failure, so one bad table does not stop the rest.
     */
    private static void onCreate(SQLiteDatabase db) {
        ExceptionalContactsTable.getInstance(db).createTable();
        ContactBlackListTable.getInstance(db).createTable();
        CachesTable.getInstance(db).createTable();
        AppLockedTable.getInstance(db).createTable();
        DateTimeLockTable.getInstance(db).createTable();
        ChatStoreTable.getInstance(db).createTable();
        UserSettingTable.getInstance(db).createTable();
        BillingInfoTable.getInstance(db).createTable();
        UnreadCountTable.getInstance(db).createTable();
    }

    /**
     * Removes all rows from the same nine tables but keeps their structure and indexes; a failure
     * in one table is logged by deleteAllData and the remaining calls still run.
     */
    public void deleteAllRecodInAllTable(){
        ExceptionalContactsTable.getInstance(mDatabase).deleteAllData();
        ContactBlackListTable.getInstance(mDatabase).deleteAllData();
        CachesTable.getInstance(mDatabase).deleteAllData();
        AppLockedTable.getInstance(mDatabase).deleteAllData();
        DateTimeLockTable.getInstance(mDatabase).deleteAllData();
        ChatStoreTable.getInstance(mDatabase).deleteAllData();
        UserSettingTable.getInstance(mDatabase).deleteAllData();
        BillingInfoTable.getInstance(mDatabase).deleteAllData();
        UnreadCountTable.getInstance(mDatabase).deleteAllData();
    }

    /**
     * Drops every table and creates them again empty, as onCreate does on a fresh database.
     */
    private static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ExceptionalContactsTable.getInstance(db).dropTable();
        ContactBlackListTable.getInstance(db).dropTable();
        CachesTable.getInstance(db).dropTable();
        AppLockedTable.getInstance(db).dropTable();
        DateTimeLockTable.getInstance(db).dropTable();
        ChatStoreTable.getInstance(db).dropTable();
        UserSettingTable.getInstance(db).dropTable();
        BillingInfoTable.getInstance(db).dropTable();
        UnreadCountTable.getInstance(db).dropTable();
        onCreate(db);
    }

    /**
     * Forwards SQLiteOpenHelper's lifecycle callbacks to the static methods of MimamoDb, keeping
     * table creation and upgrade steps in one place.
     */
    public static class DataStorageHelper extends SQLiteOpenHelper {
        /**
         * Opens the file named by DBNAME with the default cursor factory and the schema version
         * VERSION.
         */
        DataStorageHelper(Context context) {
            super(context, DBNAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MimamoDb.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            MimamoDb.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
