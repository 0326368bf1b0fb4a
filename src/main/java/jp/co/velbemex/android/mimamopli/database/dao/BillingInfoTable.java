/*
 * Stores billing fields as text in BILLING_INFO, one row per group id, with start date, end date
 * and version info columns. set and getString pick the row by the group id MimamoFamily currently
 * reports, so both do nothing useful without one. insertIfNotExist must create the group's row
 * first, because set only updates and never inserts. Errors are logged through MimamoLog rather
 * than thrown.
 */
package jp.co.velbemex.android.mimamopli.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class BillingInfoTable extends BaseTable {

    private static final String _TABLE_NAME = "BILLING_INFO";


    private static final String _GROUP_ID = "group_id";
    private static final String _START_TIME = "start_date";
    private static final String _END_TIME = "end_date";
    private static final String _VERSION_INFO = "version_info";

    private static BillingInfoTable instance;

    public static BillingInfoTable getInstance(SQLiteDatabase sqliteDatabase) {
        if (instance != null) {
            instance.setSqliteDatabase(sqliteDatabase);
        } else {
            instance = new BillingInfoTable(sqliteDatabase);
        }
        return instance;
    }

    private BillingInfoTable(SQLiteDatabase sqliteDatabase) {
        super(sqliteDatabase);
    }

    @Override
    public String getSQLCreateTable() {
        StringBuilder strb = new StringBuilder();
        strb.append("CREATE TABLE IF NOT EXISTS ");
        strb.append(_TABLE_NAME);
        strb.append("( ");
        // group_id is the primary key, so the table holds at most one row per group.
        strb.append(_GROUP_ID).append(" text primary key ");
        strb.append(", ").append(_START_TIME).append(" text ");
        strb.append(", ").append(_END_TIME).append(" text ");
        strb.append(", ").append(_VERSION_INFO).append(" text ");
        strb.append(");");
        return strb.toString();
    }

    @Override
    public String getTableName() {
        return _TABLE_NAME;
    }

    @Override
    public void createDefaultData() {
    }

    /**
     * The column name is used as given, so it must be one of the table's columns; an unknown name
     * makes update throw, which is logged. Returns silently when the group id or column name is
     * null or empty, and changes nothing when the group has no row yet.
     */
    public void set(String columeName, String value){
        String group = MimamoFamily.getInstance().getGroupId();
        if(group == null || group.length() <= 0 || columeName == null || columeName.length() <= 0) return;
        ContentValues args = new ContentValues();
        args.put(columeName, value);
        try{
            getSqliteDatabase().update(_TABLE_NAME, args, _GROUP_ID +" =? ", new String[]{group});
        }catch (Exception e){
            MimamoLog.exception(e);
        }
    }

    /**
     * Returns an empty string when the group id or column name is missing, when no row exists,
     * when the value is NULL, or on any error. Example: with current group g1, after
     * insertIfNotExist("g1") and set("end_date", "x"), getString("end_date") returns "x".
     */
    public String getString(String columeName){
        String ret = "";
        String group = MimamoFamily.getInstance().getGroupId();
        if(group == null || group.length() <= 0 || columeName == null || columeName.length() <= 0) return ret;
        try
        {
            Cursor cursor = getSqliteDatabase().query(_TABLE_NAME, new String[]{_GROUP_ID, columeName}, _GROUP_ID +" =? ", new String[]{group}
                    , null, null, null);
            if(cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(1);
                if(ret == null) ret = "";
            }

        }catch (Exception e){
            MimamoLog.exception(e);
        }
        return ret;
    }

    /**
     * Returns early when the id is null or empty or a row for it already exists; otherwise inserts
     * a row with only group_id, leaving the other columns NULL, which getString reports as empty
     * strings.
     */
    public void insertIfNotExist(String GroupId){
        if(GroupId == null || GroupId.length() <= 0) return ;
        try{
            Cursor cursor = getSqliteDatabase().query(_TABLE_NAME, new String[]{_GROUP_ID}, _GROUP_ID +" =? ", new String[]{GroupId}
                    , null, null, null);
            if(cursor != null && cursor.getCount() > 0) return;

            ContentValues args = new ContentValues();
            args.put(_GROUP_ID, GroupId);
            getSqliteDatabase().insert(_TABLE_NAME, null, args);

        }catch (Exception e){
            MimamoLog.exception(e);
        }

    }

    /**
     * Null tells BaseTable.createIndex to create no indexes for this table.
     */
    @Override
    public HashMap<String, String> getGeneralCreateIndex() {
        return null;
    }
}
