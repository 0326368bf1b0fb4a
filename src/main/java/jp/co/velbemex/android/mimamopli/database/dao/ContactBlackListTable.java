/*
 * Keeps a list of phone contacts in SQLite, each with an incoming flag and an outgoing flag stored
 * as 0 or 1. Contacts are added, updated, and deleted by id or by name and phone pair. They are
 * read back as full objects, as number lists filtered by one flag, as counts, or as yes/no checks.
 * The isExists checks need an exact number match, while the two hasExisted methods match any
 * stored number that contains the given digits. One static instance is shared and rebound to the
 * latest database passed to getInstance.
 */
package jp.co.velbemex.android.mimamopli.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velbemex.android.mimamopli.bean.MimamoExceptionalContact;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class ContactBlackListTable extends BaseTable {

	private static ContactBlackListTable instance = null;

	// private fields
	private static final String TABLE_CONTACTS_BLACK_LIST = "contact_black_list";

	// Contacts Table Columns names
	private static final String BLACK_LIST_PHONE_NUMBER = "phone_number";
	/**
	 * The table's column order is id, phone_number, contact_name, incoming flag, outgoing flag;
	 * getAllContactWhiteList reads SELECT * results by these positions.
	 */
	private static final String BLACK_LIST_ID = "id";
	private static final String BLACK_LIST_CONTACT_NAME = "contact_name";
	private static final String BLACK_LIST_ENABLE_INCOMING_CALL = "enable_incoming_call";
	private static final String BLACK_LIST_ENABLE_OUTGOING_CALL = "enable_outgoing_call";

	/**
	 * Reuses the shared instance and swaps in the given database, so every holder then works on
	 * that database; the public constructor can still create separate instances.
	 */
	public static ContactBlackListTable getInstance(SQLiteDatabase db) {
		if (instance != null) {
			instance.setSqliteDatabase(db);
		} else {
			instance = new ContactBlackListTable(db);
		}
		return instance;
	}

	public ContactBlackListTable(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Both flags default to 0 when a row is inserted without them.
	 */
	private static final String CREATE_TABLE_CONTACTS_BLACK_LIST = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_CONTACTS_BLACK_LIST
			+ "("
			+ BLACK_LIST_ID
			+ " integer primary key autoincrement, "
			+ BLACK_LIST_PHONE_NUMBER
			+ " TEXT NOT NULL, "
			+ BLACK_LIST_CONTACT_NAME
			+ " TEXT NOT NULL, "
			+ BLACK_LIST_ENABLE_INCOMING_CALL
			+ " INTEGER DEFAULT 0, "
			+ BLACK_LIST_ENABLE_OUTGOING_CALL
			+ " INTEGER DEFAULT 0); ";

	@Override
	public String getSQLCreateTable() {
		return CREATE_TABLE_CONTACTS_BLACK_LIST;
	}

	@Override
	public String getTableName() {
		return TABLE_CONTACTS_BLACK_LIST;
	}

	@Override
	public void createDefaultData() {
	}

	/**
	 * Inserts a new row on every call with no duplicate check, so the same number can be stored
	 * more than once; each flag is written as 1 or 0.
	 */
	public void addContactWhiteList(MimamoExceptionalContact contact) {
		ContentValues values = new ContentValues();

		values.put(BLACK_LIST_PHONE_NUMBER, contact.getPhoneNumber());
		values.put(BLACK_LIST_CONTACT_NAME, contact.getName());
		values.put(BLACK_LIST_ENABLE_INCOMING_CALL,
				contact.isEnableIncomingCall() ? 1 : 0);
		values.put(BLACK_LIST_ENABLE_OUTGOING_CALL,
				contact.isEnableOutgoingCall() ? 1 : 0);

		getSqliteDatabase().insert(TABLE_CONTACTS_BLACK_LIST, null, values);
	}

	/**
	 * The projection order is id, name, phone, so the constructor receives the id parsed from
	 * text, then the name, then the number. The result is null when no row matches, and also when
	 * parsing throws, since the error is only printed.
	 */
	public MimamoExceptionalContact getContactWhiteListById(int id) {
		Cursor cursor = getSqliteDatabase().query(TABLE_CONTACTS_BLACK_LIST,
				new String[] { BLACK_LIST_ID, BLACK_LIST_CONTACT_NAME,
						BLACK_LIST_PHONE_NUMBER }, BLACK_LIST_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		MimamoExceptionalContact contact = null;
		try {
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				contact = new MimamoExceptionalContact(Integer.parseInt(cursor
						.getString(0)), cursor.getString(1), cursor.getString(2));
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return contact;
	}

	/**
	 * True when at least one row holds exactly this number, whatever its flags.
	 */
	public boolean isExistsPhoneNumber(String phoneNumber) {
		Cursor cursor = getSqliteDatabase().query(TABLE_CONTACTS_BLACK_LIST,
				new String[] { BLACK_LIST_ID, BLACK_LIST_CONTACT_NAME,
						BLACK_LIST_PHONE_NUMBER },
				BLACK_LIST_PHONE_NUMBER + "=?", new String[] { phoneNumber },
				null, null, null, null);
		
		if (null != cursor && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			if (null != cursor) {
				cursor.close();
			}
			return false;
		}
	}
	
	/**
	 * Exact number match, limited to rows whose incoming flag is 1; isExistsOutgoingPhoneNumber
	 * below does the same for the outgoing flag.
	 */
	public boolean isExistsIncomingPhoneNumber(String phoneNumber) {
		Cursor cursor = getSqliteDatabase().query(TABLE_CONTACTS_BLACK_LIST,
				new String[] { BLACK_LIST_ID, BLACK_LIST_CONTACT_NAME,
						BLACK_LIST_PHONE_NUMBER }, BLACK_LIST_PHONE_NUMBER + "=? AND "
						+ BLACK_LIST_ENABLE_INCOMING_CALL +" = ? ", 
				new String[] { phoneNumber, String.valueOf(1) }, null, null, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			if (null != cursor) {
				cursor.close();
			}
			return false;
		}
	}
	
	public boolean isExistsOutgoingPhoneNumber(String phoneNumber) {
		Cursor cursor = getSqliteDatabase().query(TABLE_CONTACTS_BLACK_LIST,
				new String[] { BLACK_LIST_ID, BLACK_LIST_CONTACT_NAME,
						BLACK_LIST_PHONE_NUMBER }, BLACK_LIST_PHONE_NUMBER + "=? AND "
						+ BLACK_LIST_ENABLE_OUTGOING_CALL +" = ? ", 
				new String[] { phoneNumber, String.valueOf(1) }, null, null, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			if (null != cursor) {
				cursor.close();
			}
			return false;
		}
	}

	/**
	 * Reads every row regardless of flags, and a flag reads as true only when it equals exactly 1.
	 * If an error occurs partway, the contacts read so far are returned.
	 */
	public List<MimamoExceptionalContact> getAllContactWhiteList() {
		List<MimamoExceptionalContact> exceptionalContactList = new ArrayList<MimamoExceptionalContact>();

		String selectQuery = "SELECT * FROM " + TABLE_CONTACTS_BLACK_LIST;
		Cursor cursor = getSqliteDatabase().rawQuery(selectQuery, null);

		try {
			if (null != cursor && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						MimamoExceptionalContact exceptionalContact = new MimamoExceptionalContact();
						exceptionalContact.setID(Integer.parseInt(cursor
								.getString(0)));
						exceptionalContact.setPhoneNumber(cursor.getString(1));
						exceptionalContact.setName(cursor.getString(2));
						exceptionalContact
								.setEnableIncomingCall(cursor.getInt(3) == 1);
						exceptionalContact
								.setEnableOutgoingCall(cursor.getInt(4) == 1);
						exceptionalContactList.add(exceptionalContact);
					} while (cursor.moveToNext());
				}
			}

			if (null != cursor) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return exceptionalContactList;
	}

	/**
	 * Returns the numbers of rows whose outgoing flag is 1, in no set order and possibly with
	 * repeats, since numbers are not unique.
	 */
	public List<String> getAllOutgoingPhoneNumber() {
		List<String> numberList = new ArrayList<String>();

		Cursor cursor = getSqliteDatabase().query(TABLE_CONTACTS_BLACK_LIST,
				new String[] { BLACK_LIST_PHONE_NUMBER }, 
				BLACK_LIST_ENABLE_OUTGOING_CALL + " = ? ",
				new String[] { String.valueOf(1) }, 
				null, null, null, null);

		if (null != cursor) {
			try {
				// On an empty result moveToFirst fails and isAfterLast is already true, so the
				// loop never runs and an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					numberList.add(cursor.getString(0));
					cursor.moveToNext();
				}
			} catch (Exception e) {
				MimamoLog.e("Mimamo", e.toString());
			} finally {
				cursor.close();
			}
		}
		return numberList;
	}


	/**
	 * Works the same as getAllOutgoingPhoneNumber, but filters on the incoming flag.
	 */
	public List<String> getAllIncomingPhoneNumber() {
		List<String> numberList = new ArrayList<String>();

		Cursor cursor = getSqliteDatabase().query(TABLE_CONTACTS_BLACK_LIST,
				new String[] { BLACK_LIST_PHONE_NUMBER }, 
				BLACK_LIST_ENABLE_INCOMING_CALL + " = ? ",
				new String[] { String.valueOf(1) }, 
				null, null, null, null);
		if (null != cursor) {
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					numberList.add(cursor.getString(0));
					cursor.moveToNext();
				}
			} catch (Exception e) {
				MimamoLog.e("Mimamo", e.toString());
			} finally {
				cursor.close();
			}
		}
		return numberList;
	}

	/**
	 * Counts the rows whose incoming flag is 1. The outgoing counterpart below counts those whose
	 * outgoing flag is 1.
	 */
	public int getCountIncomingContactsWhiteList() {
		// The count comes from the cursor's row count over the fetched matching rows; an exception
		// before counting leaves 0.
		String countQuery = "SELECT  * FROM " + TABLE_CONTACTS_BLACK_LIST + " WHERE "
				+ BLACK_LIST_ENABLE_INCOMING_CALL + " = ?";
		Cursor cursor = getSqliteDatabase().rawQuery(countQuery, new String[] { String.valueOf(1) });
		int count = 0;

		try {
			if (null != cursor) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Uses the same counting scheme as the incoming count, over rows whose outgoing flag is 1.
	 */
	public int getCountOutgoingContactsWhiteList() {
		String countQuery = "SELECT  * FROM " + TABLE_CONTACTS_BLACK_LIST + " WHERE "
				+ BLACK_LIST_ENABLE_OUTGOING_CALL + " = ?";
		Cursor cursor = getSqliteDatabase().rawQuery(countQuery, new String[] { String.valueOf(1) });
		int count = 0;

		try {
			if (null != cursor) {
				count = cursor.getCount();
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return count;
	}
	/**
	 * Rows are found by the contact's phone number and name together, so this only rewrites the
	 * flags of an existing pair. If either value differs from the stored one, no row matches and 0
	 * is returned; duplicate matching rows are all updated.
	 */
	public int updateContactWhiteList(MimamoExceptionalContact contact) {
		
		ContentValues values = new ContentValues();
		values.put(BLACK_LIST_PHONE_NUMBER, contact.getPhoneNumber());
		values.put(BLACK_LIST_CONTACT_NAME, contact.getName());
		values.put(BLACK_LIST_ENABLE_INCOMING_CALL,
				contact.isEnableIncomingCall() ? 1 : 0);
		values.put(BLACK_LIST_ENABLE_OUTGOING_CALL,
				contact.isEnableOutgoingCall() ? 1 : 0);

		return getSqliteDatabase().update(
				TABLE_CONTACTS_BLACK_LIST, values,
				BLACK_LIST_PHONE_NUMBER + " = ? AND " + BLACK_LIST_CONTACT_NAME +" = ? ",
				new String[] { String.valueOf(contact.getPhoneNumber()), contact.getName() });
	}

	/**
	 * Deletes by id passed as text and returns the number of rows removed, 0 when none match.
	 */
	public int deleteContactWhiteList(String id) {
		return getSqliteDatabase().delete(TABLE_CONTACTS_BLACK_LIST,
				BLACK_LIST_ID + " = ?", new String[] { id });
	}
	/**
	 * Removes every row with this exact name and number pair, duplicates included, and returns how
	 * many were removed.
	 */
	public int deleteContactWhiteList(MimamoExceptionalContact contact) {
		return getSqliteDatabase().delete(TABLE_CONTACTS_BLACK_LIST,
				BLACK_LIST_CONTACT_NAME + "=? AND " + BLACK_LIST_PHONE_NUMBER +"= ?",
				new String[] { contact.getName() ,contact.getPhoneNumber()});
	}

	/**
	 * True when a row with the flag set to 1 holds a number containing the given one.
	 */
	public boolean hasExistedOutgoingSetting(String phoneNumber) {
		// The argument is wrapped in % wildcards, so a stored "0312345678" matches the argument
		// "12345".
		Cursor cursor = getSqliteDatabase().query(TABLE_CONTACTS_BLACK_LIST, 
				new String[] {BLACK_LIST_PHONE_NUMBER}, 
				BLACK_LIST_ENABLE_OUTGOING_CALL + " = ? AND " + BLACK_LIST_PHONE_NUMBER + " LIKE ? ", 
				new String[] {String.valueOf(1), "%" + phoneNumber + "%"}, 
				null, null, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			if (null != cursor) {
				cursor.close();
			}
			return false;
		}
	}

	/**
	 * Uses the same substring match as hasExistedOutgoingSetting, over rows whose incoming flag is
	 * 1.
	 */
	public boolean hasExistedIncomingSetting(String phoneNumber) {
		Cursor cursor = getSqliteDatabase().query(TABLE_CONTACTS_BLACK_LIST, 
				new String[] {BLACK_LIST_PHONE_NUMBER}, 
				BLACK_LIST_ENABLE_INCOMING_CALL + " = ? AND " + BLACK_LIST_PHONE_NUMBER + " LIKE ? ", 
				new String[] {String.valueOf(1), "%" + phoneNumber + "%"}, 
				null, null, null, null);
		if (null != cursor && cursor.getCount() > 0) {
			cursor.close();
			return true;
		} else {
			if (null != cursor) {
				cursor.close();
			}
			return false;
		}
	}

	@Override
	public HashMap<String, String> getGeneralCreateIndex() {
		// No index is declared for this table; null is returned instead of a map.
		return null;
	}

}
