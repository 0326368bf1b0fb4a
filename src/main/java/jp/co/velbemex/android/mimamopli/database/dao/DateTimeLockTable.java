/*
 * Holds time-of-day lock windows in SQLite, one row per text key, each with a start time, an end
 * time, and an enable flag. Rows are written with replace, so saving a key again overwrites its
 * row, and createDefaultData seeds one enabled row under Constants.ALLDAY. isLockedDateTime asks
 * SQLite whether the device's local clock falls inside an enabled window for a key. The other
 * reads return all rows, or one row's start or end text. One static instance is shared and rebound
 * to the latest database passed to getInstance.
 */
package jp.co.velbemex.android.mimamopli.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.bean.DateTimeLockModel;
import jp.co.velbemex.android.mimamopli.util.Constants;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.Utils;

public class DateTimeLockTable extends BaseTable {

	private static DateTimeLockTable instance = null;

	// private fields
	private static final String TABLE_DATE_TIME_LOCK_SETTING = "date_time_lock";

	// Table column names
	private static final String DATE_TIME_LOCK_ID = "id";
	private static final String DATE_TIME_LOCK_START_TIME = "start_time";
	private static final String DATE_TIME_LOCK_END_TIME = "end_time";
	private static final String DATE_TIME_LOCK_ENABLE = "enable";

	/**
	 * Rebinds the shared instance to the given database, so every holder then works on that
	 * database.
	 */
	public static DateTimeLockTable getInstance(SQLiteDatabase db) {
		if (instance != null) {
			instance.setSqliteDatabase(db);
		} else {
			instance = new DateTimeLockTable(db);
		}
		return instance;
	}

	public DateTimeLockTable(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * The key is the primary key, so each key holds at most one row.
	 */
	private static final String CREATE_TABLE_DATE_TIME_LOCK_SETTING = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_DATE_TIME_LOCK_SETTING
			+ "("
			+ DATE_TIME_LOCK_ID
			+ " TEXT NOT NULL PRIMARY KEY, "
			+ DATE_TIME_LOCK_START_TIME
			+ " TIMESTAMP, "
			+ DATE_TIME_LOCK_END_TIME
			+ " TIMESTAMP, "
			+ DATE_TIME_LOCK_ENABLE + " BOOLEAN DEFAULT FALSE); ";

	@Override
	public String getSQLCreateTable() {
		return CREATE_TABLE_DATE_TIME_LOCK_SETTING;
	}

	@Override
	public String getTableName() {
		return TABLE_DATE_TIME_LOCK_SETTING;
	}

	@Override
	public void createDefaultData() {
		
		// Sets the all-day setting to true through MimamoApplication.putc before seeding the row.
		MimamoApplication.putc(Constants.SETTING_TIME_FOR_ALL_DAY, true);

		// Each time joins two values from Utils.getTime2DigitFromInt with a colon, giving a string
		// that TIME() in isLockedDateTime can read.
		String startTime = Utils.getTime2DigitFromInt(Constants.DEFAULT_START_HOUR) + ":" + Utils.getTime2DigitFromInt(Constants.DEFAULT_START_MINUTE);
		String endTime = Utils.getTime2DigitFromInt(Constants.DEFAULT_END_HOUR) + ":" + Utils.getTime2DigitFromInt(Constants.DEFAULT_END_MINUTE);
		
		insertOrUpdate(Constants.ALLDAY, startTime , endTime , true);
		
	}

	/**
	 * replace runs INSERT OR REPLACE: an existing row with the same key is removed and a new one
	 * written, so all four columns take the new values. The boolean is bound as 1 or 0, which is
	 * what isLockedDateTime and getAllDateTimeLockSetting test for.
	 */
	public void insertOrUpdate(String dayKey, String startTime,
			String endTime, boolean isEnbale) {
		
		ContentValues values = new ContentValues();

		values.put(DATE_TIME_LOCK_ID, dayKey);
		values.put(DATE_TIME_LOCK_START_TIME, startTime);
		values.put(DATE_TIME_LOCK_END_TIME, endTime);
		values.put(DATE_TIME_LOCK_ENABLE, isEnbale);
		
		/**
		 * Update if having same day or inserting a new one
		 */
		getSqliteDatabase().replace(TABLE_DATE_TIME_LOCK_SETTING, null, values);
	}

	/**
	 * Performs the same write as the four-argument form, with values taken from the model;
	 * isChecked becomes the enable flag.
	 */
	public void insertOrUpdate(DateTimeLockModel model) {
		
		ContentValues values = new ContentValues();

		values.put(DATE_TIME_LOCK_ID, model.getId());
		values.put(DATE_TIME_LOCK_START_TIME, model.getStartTime());
		values.put(DATE_TIME_LOCK_END_TIME, model.getEndTime());
		values.put(DATE_TIME_LOCK_ENABLE, model.isChecked());
		
		/**
		 * Update if having same day or inserting a new one
		 */
		getSqliteDatabase().replace(TABLE_DATE_TIME_LOCK_SETTING, null, values);
	}
	

	/**
	 * Returns 0 or 1, since the key is unique.
	 */
	public int deleteDateTimeLock(String id) {
		return getSqliteDatabase().delete(getTableName(),
				DATE_TIME_LOCK_ID + " = ?", new String[] { id });
	}	

	/**
	 * Reads columns by position in table order: key, start, end, enable; enable is true only when
	 * it equals 1. An empty table gives an empty list.
	 */
	public List<DateTimeLockModel> getAllDateTimeLockSetting() {
		
		List<DateTimeLockModel> list = new ArrayList<DateTimeLockModel>();
		String selectQuery = "SELECT * FROM " + TABLE_DATE_TIME_LOCK_SETTING;
		Cursor cursor = getSqliteDatabase().rawQuery(selectQuery, null);

		if (null != cursor && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				DateTimeLockModel model = new DateTimeLockModel();
				model.setId(cursor.getString(0));
				model.setStartTime(cursor.getString(1));
				model.setEndTime(cursor.getString(2));
				model.setChecked(cursor.getInt(3) == 1?true:false);
			
				list.add(model);
			} while (cursor.moveToNext());
		}
		if (null != cursor) {
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Returns the stored start text for the key, or an empty string when no row has that key;
	 * getCurrentlyEndTime below does the same for the end time.
	 */
	public String getCurrentlyStartTime(String id) {
		String result = "";
		Cursor cursor = getSqliteDatabase().query(
				TABLE_DATE_TIME_LOCK_SETTING,
				new String[] {DATE_TIME_LOCK_START_TIME},
				DATE_TIME_LOCK_ID+"=?",
				new String[] {String.valueOf(id)}, 
				null, null, null, null);	
		if (null != cursor && cursor.getCount()>0) {
			cursor.moveToFirst();
			result = cursor.getString(0);
		}
		if (null != cursor) {
			cursor.close();
		}
		return result ;
	}
	
	public String getCurrentlyEndTime(String id) {
		String result = "";
		Cursor cursor = getSqliteDatabase().query(
				TABLE_DATE_TIME_LOCK_SETTING,
				new String[] {DATE_TIME_LOCK_END_TIME},
				DATE_TIME_LOCK_ID+"=?",
				new String[] {String.valueOf(id)}, 
				null, null, null, null);	
		if (null != cursor && cursor.getCount()>0) {
			cursor.moveToFirst();
			result = cursor.getString(0);
		}
		if (null != cursor) {
			cursor.close();
		}
		return result ;
	}

	/**
	 * @return true when time is locked
	 */
	public boolean isLockedDateTime(String dayKey) {
		String condition = DATE_TIME_LOCK_ID + " = ?";
		// TIME() turns both bounds and the current local time into HH:MM:SS text, and BETWEEN
		// includes both ends. With start 09:00 and end 17:00, a local time of 12:30:15 compares as
		// "09:00:00" ≤ "12:30:15" ≤ "17:00:00", so the key reads as locked. A window whose start
		// is later than its end, such as 22:00 to 06:00, never matches this test.
		String query 	= "SELECT  * FROM date_time_lock WHERE\t"
				+ condition
				+ "   AND enable=1 "
				+ "\tAND  "
				+ "\t(      TIME('now', 'localtime')"
				+ "     BETWEEN "
				+ "    TIME(start_time) "
				+ "    AND  "
				+ "    TIME(end_time) "
				+ "\t)";
		// Only the key is bound; enable=1 is fixed in the SQL, and any matching row means the key
		// is locked.
		Cursor cursor = getSqliteDatabase().rawQuery(query, new String[] { String.valueOf(dayKey) });

		if (null != cursor && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (null != cursor) {
			cursor.close();
		}
		return false;
	}	
	/**
	 * Logs each row's current local time, its start and end as TIME() forms them, its key, and its
	 * enable flag under the tag "OK". Returns true only when the table has rows.
	 */
	public boolean testAll(){
		String selectQuery = "SELECT time('now', 'localtime'), TIME(start_time), TIME(end_time),id,enable FROM " + TABLE_DATE_TIME_LOCK_SETTING;
		Cursor cursor = getSqliteDatabase().rawQuery(selectQuery, null);

		if ((null != cursor && cursor.getCount() > 0)) {
			if (cursor.moveToFirst()) {
				do {
					MimamoLog.i("OK",	  "" +cursor.getString(0)+" "+cursor.getString(1)+" "+cursor.getString(2)+" "+cursor.getString(3)+" "+cursor.getString(4));
					
						} while (cursor.moveToNext());
					}
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	@Override
	public HashMap<String, String> getGeneralCreateIndex() {
		// No index is declared for this table; null is returned instead of a map.
		return null;
	}

}
