package jp.co.velbemex.android.mimamopli.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.co.velbemex.android.mimamopli.bean.MimamoExceptionalContact;

/**
 * Per-contact call-block settings of the call limit screen (S2_5_23), read by CallHelper. A flag
 * of 1 means "block this contact in that direction". It keeps its rows in ContactBlackListTable's
 * table (same bean, same columns) and adds the lookups, counts and bulk replace the callers use.
 */
public class ExceptionalContactsTable extends ContactBlackListTable {

	private static ExceptionalContactsTable instance = null;

	// Columns of the shared table
	private static final String PHONE_NUMBER = "phone_number";
	private static final String ENABLE_INCOMING_CALL = "enable_incoming_call";
	private static final String ENABLE_OUTGOING_CALL = "enable_outgoing_call";

	/**
	 * The stored number with its formatting ('-', '(', ')') removed, compared with the looked-up
	 * number as it is or with one leading '0' added back, since CallHelper drops one leading '0'
	 * before the lookup while the stored numbers keep it.
	 */
	private static final String MATCH_PHONE_NUMBER = "REPLACE(REPLACE(REPLACE(" + PHONE_NUMBER
			+ ", '-', ''), '(', ''), ')', '') IN (?, '0' || ?)";

	/**
	 * Returns the shared instance and rebinds it to the given database handle.
	 */
	public static ExceptionalContactsTable getInstance(SQLiteDatabase db) {
		if (instance != null) {
			// The one instance is shared, so every caller's next query uses the latest db passed
			// in here.
			instance.setSqliteDatabase(db);
		} else {
			instance = new ExceptionalContactsTable(db);
		}
		return instance;
	}

	public ExceptionalContactsTable(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Returns a new list, which the callers may clear.
	 */
	public List<MimamoExceptionalContact> getAllExceptionalContacs() {
		return getAllContactWhiteList();
	}

	/**
	 * Deletes every row and inserts the given contacts, in one transaction.
	 */
	public void replaceAllData(List<MimamoExceptionalContact> contacts) {
		SQLiteDatabase db = getSqliteDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts commit together; an exception in any insert rolls back to
			// the old rows. An empty list leaves the table empty.
			db.delete(getTableName(), null, null);
			for (MimamoExceptionalContact contact : contacts) {
				addContactWhiteList(contact);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public boolean isIncomingSettingOn(String phoneNumber) {
		return hasSetting(ENABLE_INCOMING_CALL, 1, phoneNumber);
	}

	/**
	 * Off checks for a stored 0, so a number with no row is neither on nor off.
	 */
	public boolean isIncomingSettingOff(String phoneNumber) {
		return hasSetting(ENABLE_INCOMING_CALL, 0, phoneNumber);
	}

	public boolean isOutgoingSettingOn(String phoneNumber) {
		return hasSetting(ENABLE_OUTGOING_CALL, 1, phoneNumber);
	}

	public boolean isOutgoingSettingOff(String phoneNumber) {
		return hasSetting(ENABLE_OUTGOING_CALL, 0, phoneNumber);
	}

	public int getCountIncomingSettingOn() {
		return countSetting(ENABLE_INCOMING_CALL, 1);
	}

	public int getCountIncomingSettingOff() {
		return countSetting(ENABLE_INCOMING_CALL, 0);
	}

	public int getCountOutgoingSettingOn() {
		return countSetting(ENABLE_OUTGOING_CALL, 1);
	}

	public int getCountOutgoingSettingOff() {
		return countSetting(ENABLE_OUTGOING_CALL, 0);
	}

	/**
	 * True when a row for this number has the given value in the given flag column.
	 */
	private boolean hasSetting(String column, int value, String phoneNumber) {
		// The number is bound twice, once for each placeholder in MATCH_PHONE_NUMBER. Example:
		// "9012345678" matches the stored "090-1234-5678".
		Cursor cursor = getSqliteDatabase().query(getTableName(), new String[] { PHONE_NUMBER },
				column + " = ? AND " + MATCH_PHONE_NUMBER,
				new String[] { String.valueOf(value), phoneNumber, phoneNumber },
				null, null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Number of rows with the given value in the given flag column.
	 */
	private int countSetting(String column, int value) {
		Cursor cursor = getSqliteDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + getTableName() + " WHERE " + column + " = ?",
				new String[] { String.valueOf(value) });
		try {
			// COUNT(*) always returns exactly one row, so moveToFirst always succeeds.
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}
}
