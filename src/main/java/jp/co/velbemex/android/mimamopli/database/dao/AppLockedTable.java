/*
 * Persists one row per app in the app_locked table, holding its name, package name, a lock flag
 * and begin and end lock times. A single shared instance is rebound to whatever database
 * getInstance last received, and each method reads or writes through that database. Reads turn
 * cursor strings into numbers with Integer.parseInt and build MimamoAppLocked objects; writes map
 * an object's getters to columns with ContentValues. Query or parsing failures are printed and the
 * method falls back to its default result.
 */
package jp.co.velbemex.android.mimamopli.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velbemex.android.mimamopli.bean.MimamoAppLocked;

public class AppLockedTable extends BaseTable {
	/**
	 * Columns in table order are id, app_name, package_name, is_lock, time_end_locked,
	 * time_begin_locked; SELECT * reads rely on this order. time_begin_locked has no declared type
	 * and no NOT NULL constraint.
	 */
	private static final String CREATE_APP_LOCKED = "CREATE TABLE IF NOT EXISTS app_locked(id integer primary key autoincrement, app_name text not null, package_name text not null, is_lock integer, time_end_locked integer, time_begin_locked);";
	private static final String TABLE_APP_LOCKED = "app_locked";
	private static AppLockedTable instance = null;
	private static final String APP_LOCKED_KEY_ID = "id";
	private static final String APP_LOCKED_KEY_NAME = "app_name";
	private static final String APP_LOCKED_KEY_PACKAGE_NAME = "package_name";
	private static final String APP_LOCKED_KEY_IS_LOCK = "is_lock";
	private static final String APP_LOCKED_KEY_TIME_END_LOCKED = "time_end_locked";
	private static final String APP_LOCKED_KEY_TIME_BEGIN_LOCKED = "time_begin_locked";

	/**
	 * All callers share one instance; each call repoints it at the given database, so earlier
	 * holders of the instance also switch to that database.
	 */
	public static AppLockedTable getInstance(SQLiteDatabase sqliteDatabase) {
		if (instance != null) {
			instance.setSqliteDatabase(sqliteDatabase);
		} else {
			instance = new AppLockedTable(sqliteDatabase);
		}
		return instance;
	}

	public AppLockedTable(SQLiteDatabase sqliteDatabase) {
		super(sqliteDatabase);
	}

	@Override
	public String getSQLCreateTable() {
		return CREATE_APP_LOCKED;
	}

	@Override
	public String getTableName() {
		return TABLE_APP_LOCKED;
	}

	@Override
	public void createDefaultData() {

	}

	/**
	 * The id column is left out so SQLite assigns the next autoincrement value; the insert result
	 * is not returned.
	 */
	public void addAppLock(MimamoAppLocked app) {
		ContentValues values = new ContentValues();
		values.put(APP_LOCKED_KEY_NAME, app.getAppName());
		values.put(APP_LOCKED_KEY_PACKAGE_NAME, app.getPakageName());
		values.put(APP_LOCKED_KEY_IS_LOCK, app.getIsLocked());
		values.put(APP_LOCKED_KEY_TIME_BEGIN_LOCKED, app.getTimeBiginLocked());
		values.put(APP_LOCKED_KEY_TIME_END_LOCKED, app.getTimeEndLocked());

		getSqliteDatabase().insert(TABLE_APP_LOCKED, null, values);
	}

	/**
	 * The projection lists time_begin_locked before time_end_locked, so here cursor index 4 is the
	 * begin time and 5 the end time, unlike the table order. Returns null when no row has the id
	 * or when a column fails to parse, for example a NULL time value, since Integer.parseInt
	 * rejects null.
	 */
	public MimamoAppLocked getAppLock(int id) {
		MimamoAppLocked app = null;
		final Cursor cursor = getSqliteDatabase().query(TABLE_APP_LOCKED, new String[] { APP_LOCKED_KEY_ID, APP_LOCKED_KEY_NAME, APP_LOCKED_KEY_PACKAGE_NAME, APP_LOCKED_KEY_IS_LOCK, APP_LOCKED_KEY_TIME_BEGIN_LOCKED,
				APP_LOCKED_KEY_TIME_END_LOCKED }, APP_LOCKED_KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					app = new MimamoAppLocked(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)), Integer
							.parseInt(cursor.getString(5)));
				}

				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return app;
	}

	/**
	 * package_name is not unique in the schema, so if several rows share it only the first row the
	 * query yields is returned; null when none match or parsing fails.
	 */
	public MimamoAppLocked getAppLockFromPackage(String package_name) {
		MimamoAppLocked app = null;
		final Cursor cursor = getSqliteDatabase().query(TABLE_APP_LOCKED, new String[] { APP_LOCKED_KEY_ID, APP_LOCKED_KEY_NAME, APP_LOCKED_KEY_PACKAGE_NAME, APP_LOCKED_KEY_IS_LOCK, APP_LOCKED_KEY_TIME_BEGIN_LOCKED,
				APP_LOCKED_KEY_TIME_END_LOCKED }, APP_LOCKED_KEY_PACKAGE_NAME + "=?", new String[] { package_name }, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					app = new MimamoAppLocked(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)), Integer
							.parseInt(cursor.getString(5)));
				}

				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return app;
	}

	/**
	 * Returns an empty list when the table is empty; if a row fails to parse, rows already added
	 * stay in the list and the rest are skipped.
	 */
	public List<MimamoAppLocked> getAllAppLockList() {
		List<MimamoAppLocked> app = new ArrayList<MimamoAppLocked>();
		String selectQuery = SELECT_ALL_FROM + TABLE_APP_LOCKED;
		final Cursor cursor = getSqliteDatabase().rawQuery(selectQuery, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {

					if (cursor.moveToFirst()) {
						do {
							MimamoAppLocked appLock = new MimamoAppLocked();
							appLock.setID(Integer.parseInt(cursor.getString(0)));
							appLock.setAppName(cursor.getString(1));
							appLock.setPakageName(cursor.getString(2));
							appLock.setIsLocked(Integer.parseInt(cursor.getString(3)));
							// table column order: time_end_locked (4), time_begin_locked (5)
							appLock.setTimeBiginLocked(Integer.parseInt(cursor.getString(5)));
							appLock.setTimeEndLocked(Integer.parseInt(cursor.getString(4)));
							app.add(appLock);
						} while (cursor.moveToNext());
					}
				}
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return app;
	}

	/**
	 * Fetches every row and counts the cursor, returning 0 if the query yields no cursor or
	 * counting throws.
	 */
	public int getAppLockListCount() {
		String countQuery = SELECT_ALL_FROM + TABLE_APP_LOCKED;
		int count = 0;
		final Cursor cursor = getSqliteDatabase().rawQuery(countQuery, null);
		if (cursor != null) {
			try {
				count = cursor.getCount();
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return count;
	}

	/**
	 * Rewrites all five data columns of the row whose id equals app.getID(); returns the number of
	 * rows changed, 0 when that id is absent.
	 */
	public int updateAppLock(MimamoAppLocked app) {
		ContentValues values = new ContentValues();

		values.put(APP_LOCKED_KEY_NAME, app.getAppName());
		values.put(APP_LOCKED_KEY_PACKAGE_NAME, app.getPakageName());
		values.put(APP_LOCKED_KEY_IS_LOCK, app.getIsLocked());
		values.put(APP_LOCKED_KEY_TIME_BEGIN_LOCKED, app.getTimeBiginLocked());
		values.put(APP_LOCKED_KEY_TIME_END_LOCKED, app.getTimeEndLocked());

		return getSqliteDatabase().update(TABLE_APP_LOCKED, values, APP_LOCKED_KEY_ID + " = ?", new String[] { String.valueOf(app.getID()) });
	}

	/**
	 * Only the id is used to match; returns the number of rows deleted.
	 */
	public int deleteAppLock(MimamoAppLocked app) {
		return getSqliteDatabase().delete(TABLE_APP_LOCKED, APP_LOCKED_KEY_ID + " = ?", new String[] { String.valueOf(app.getID()) });
	}

	/**
	 * Empties the table while keeping its structure and index; errors are printed instead of
	 * thrown.
	 */
	public void deleteTables() {
		try {
			getSqliteDatabase().execSQL("DELETE FROM " + TABLE_APP_LOCKED);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * True when at least one row has is_lock exactly 1; rows with 0 or any other value do not
	 * count. Example: two rows with is_lock 0 and 1 give a count of 1 and return true.
	 */
	public boolean checkOnOff() {
		String countQuery = SELECT_ALL_FROM + TABLE_APP_LOCKED + " WHERE " + APP_LOCKED_KEY_IS_LOCK + " = 1";

		int count = 0;
		final Cursor cursor = getSqliteDatabase().rawQuery(countQuery, null);
		if (cursor != null) {
			try {
				count = cursor.getCount();
				cursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (count > 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * BaseTable.createIndex turns this entry into an index named App_Lock_Key on is_lock
	 * ascending, right after the table is created.
	 */
	@Override
	public HashMap<String, String> getGeneralCreateIndex() {
		HashMap<String, String> indexes = new HashMap<String, String>();
		indexes.put("App_Lock_Key", "\"is_lock\" ASC");
		return indexes;
	}
}
