/*
 * Stores chat messages in one SQLite table and reads them back by session, by sender, or by both.
 * Each read asks SQLite for the newest rows by descending id, up to a limit. It then re-sorts them
 * with one shared MessageComparator, so callers get the comparator's order rather than insert
 * order. clearOverLimit trims each known session down to its newest rows, taking the list of
 * sessions from the family singleton. One static instance is shared and is rebound to whichever
 * database the latest getInstance call passes.
 */
package jp.co.velbemex.android.mimamopli.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.co.velbemex.android.mimamopli.bean.ChatManager;
import jp.co.velbemex.android.mimamopli.bean.MimamoChatMessage;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.custom.MessageComparator;
import jp.co.velbemex.android.mimamopli.util.Constants;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class ChatStoreTable extends BaseTable {

	/** Database column name */
	private static final String TABLE_NAME = "ChatStore";
	/**
	 * The id column is an autoincrement key, so its order follows insert order; sessionId is the
	 * only text column without NOT NULL, so a message may be stored with no session.
	 */
	private static final String CHATSTORE_ID = "id";
	private static final String CHATSTORE_SESSIONID = "sessionId";
	private static final String CHATSTORE_SENDERID = "senderId";
	private static final String CHATSTORE_MESSAGE = "message";
	private static final String CHATSTORE_TIME = "time";
	private static final String CHATSTORE_URL = "url";
	private static final String CHATSTORE_CHATALL = "chatAll";

	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(" + CHATSTORE_ID
			+ " integer primary key autoincrement, " + CHATSTORE_SESSIONID
			+ " text, " + CHATSTORE_SENDERID + "  text not null, "
			+ CHATSTORE_MESSAGE + "  text not null, " + CHATSTORE_TIME
			+ " text not null, " + CHATSTORE_URL + " text not null, "
			+ CHATSTORE_CHATALL + " integer );";
	private static ChatStoreTable instance = null;

	/**
	 * Fetched once in the constructor and reused by every read and by sortMessage.
	 */
	private MessageComparator comparator = null;

	private ChatStoreTable(SQLiteDatabase db) {
		super(db);
		comparator = MessageComparator.getInstance();
	}

	/**
	 * Returns the shared instance; a later call with a different database switches that database
	 * for every existing holder of the instance.
	 */
	public static ChatStoreTable getInstance(SQLiteDatabase db) {
		if (instance != null) {
			instance.setSqliteDatabase(db);
		} else {
			instance = new ChatStoreTable(db);
		}
		return instance;
	}

	@Override
	public String getSQLCreateTable() {
		return CREATE_TABLE;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public void createDefaultData() {
	}

	/**
	 * A null message is skipped silently; otherwise exactly one row is inserted, with chatAll
	 * written as 1 or 0.
	 */
	public void addMessage(String sessionId, MimamoChatMessage messge) {
		if (null != messge) {
			ContentValues values = new ContentValues();
			values.put(CHATSTORE_SENDERID, messge.getSenderId());
			values.put(CHATSTORE_SESSIONID, sessionId);
			values.put(CHATSTORE_MESSAGE, messge.getMsg());
			values.put(CHATSTORE_TIME, messge.getTime());
			values.put(CHATSTORE_URL, messge.getUrlImage());
			values.put(CHATSTORE_CHATALL, messge.isChatAll() ? 1 : 0);
			// Inserting Row
			getSqliteDatabase().insert(TABLE_NAME, null, values);
		}

	}

	public ArrayList<MimamoChatMessage> getMessagesBySessionId(
			String sessionId, int limit) {
		ArrayList<MimamoChatMessage> messages = new ArrayList<MimamoChatMessage>();
		Cursor cursor = getSqliteDatabase().query(TABLE_NAME, new String[] {
				CHATSTORE_ID, CHATSTORE_SENDERID, CHATSTORE_SESSIONID,
				CHATSTORE_MESSAGE, CHATSTORE_TIME, CHATSTORE_URL,
				CHATSTORE_CHATALL }, CHATSTORE_SESSIONID + " = ? ",
				new String[] { sessionId },
				null, null, CHATSTORE_ID + " DESC", limit + ""); // newest rows first, at most limit

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {

					// Indexes follow the projection order: 1 sender, 3 message, 4 time, 5 image
					// URL, 6 chatAll; any nonzero chatAll reads as true.
					String senderId = cursor.getString(1);
					String msg = cursor.getString(3);
					String time = cursor.getString(4);
					String imageURL = cursor.getString(5);
					boolean isChatAll = cursor.getInt(6) > 0;

					// The session id is not carried into the message; an empty string goes in as
					// the second constructor argument.
					MimamoChatMessage message = new MimamoChatMessage(
							senderId, "", time, msg, imageURL, isChatAll);
					messages.add(message);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// The sort runs after SQLite has applied the limit, so with limit 20 the result is the
		// newest 20 rows by id, arranged by the comparator.
		Collections.sort(messages, comparator);
		return messages;
	}
	
	/**
	 * Sorts the given list in place with the same comparator and returns that same list object.
	 */
	public List<MimamoChatMessage> sortMessage(List<MimamoChatMessage> messages){
		Collections.sort(messages, comparator);
		return messages;
	}

	/**
	 * Like the session read, but filtered on sender across all sessions; the sender id on each
	 * message is taken from the argument, not from the row.
	 */
	public ArrayList<MimamoChatMessage> getMessagesBySenderId(String senderId, int limit) {
		ArrayList<MimamoChatMessage> messages = new ArrayList<MimamoChatMessage>();
		Cursor cursor = getSqliteDatabase().query(TABLE_NAME, new String[] {
				CHATSTORE_ID, CHATSTORE_SENDERID, CHATSTORE_SESSIONID,
				CHATSTORE_MESSAGE, CHATSTORE_TIME, CHATSTORE_URL,
				CHATSTORE_CHATALL }, CHATSTORE_SENDERID + " = ? ",
				new String[] { senderId },
				null, null, CHATSTORE_ID + " DESC", limit + ""); 

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					String msg = cursor.getString(3);
					String time = cursor.getString(4);
					String imageURL = cursor.getString(5);
					boolean isChatAll = cursor.getInt(6) > 0;

					MimamoChatMessage message = new MimamoChatMessage(
							senderId, "", time, msg, imageURL, isChatAll);

					messages.add(message);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		Collections.sort(messages, comparator);
		return messages;
	}
	
	public ArrayList<MimamoChatMessage> getMessagesBySenderAndSession(String senderId, String sessionId, int limit) {
		ArrayList<MimamoChatMessage> messages = new ArrayList<MimamoChatMessage>();
		// Only rows from this sender in this session are returned.
		Cursor cursor = getSqliteDatabase().query(TABLE_NAME, new String[] {
				CHATSTORE_ID, CHATSTORE_SENDERID, CHATSTORE_SESSIONID,
				CHATSTORE_MESSAGE, CHATSTORE_TIME, CHATSTORE_URL,
				CHATSTORE_CHATALL }, CHATSTORE_SENDERID + " = ? AND " + CHATSTORE_SESSIONID + " = ?",
				new String[] { senderId, sessionId },
				null, null, CHATSTORE_ID + " DESC", limit + "");

		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					String msg = cursor.getString(3);
					String time = cursor.getString(4);
					String imageURL = cursor.getString(5);
					boolean isChatAll = cursor.getInt(6) > 0;

					MimamoChatMessage message = new MimamoChatMessage(
							senderId, "", time, msg, imageURL, isChatAll);

					messages.add(message);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		Collections.sort(messages, comparator);
		return messages;
	}

	// number of the messages limitation
	public void clearOverLimit(int recentlyMessageLimitedOfChatStore) {		
		
		// Nothing is trimmed when the family singleton or its other-user list is null, or its full
		// user list is empty.
		MimamoFamily mFamily = MimamoFamily.getInstance();
		
		if(mFamily == null || mFamily.getAnotherUser() == null
				|| mFamily.getAllUser().size() <= 0) return;
		
		// The shared all-members session is trimmed first, then one session per other user, named
		// by the string form of ChatManager.getSessionID.
		String sessionName = Constants.SESSION_ALL; 
		delOverLimitRows(sessionName, recentlyMessageLimitedOfChatStore);
		
		int numberOfUser = mFamily.getAnotherUser().size();
		for (int i = 0; i < numberOfUser; i++) {
			MimamoUser user =  mFamily.getAnotherUser().get(i);
			sessionName = String.valueOf(ChatManager.getSessionID(user));
			delOverLimitRows(sessionName, recentlyMessageLimitedOfChatStore);
		}
		
		
	}
	
	private void delOverLimitRows(String sessionName, int recentlyMessageLimitedOfChatStore) {
		// The subquery picks the ids of the session's newest N rows, and the delete removes every
		// other row of that session; with N 100 and 130 rows, the 30 lowest ids go. The limit is
		// pasted into the SQL text, while the session name is bound twice, once for the outer
		// filter and once for the subquery.
		String subQuery = "SELECT " + CHATSTORE_ID + " FROM " + TABLE_NAME
				+ " WHERE " + CHATSTORE_SESSIONID + " = ?"
				+ " ORDER BY " + CHATSTORE_ID + " DESC LIMIT "
				+ recentlyMessageLimitedOfChatStore;

		try {
			getSqliteDatabase().delete(
					TABLE_NAME,
					CHATSTORE_SESSIONID + " = ? AND "
							+ CHATSTORE_ID + " NOT IN (" + subQuery + ")",
					new String[] { sessionName, sessionName });
		} catch (Exception e) {
			// Errors are logged and swallowed, so a failure on one session does not stop
			// clearOverLimit from trimming the rest.
			MimamoLog.exception(e);
		}
	}

	@Override
	public HashMap<String, String> getGeneralCreateIndex() {
		HashMap<String,String> indexes = new HashMap<String,String>();
		// Declares one ascending index on sessionId, the column that the session reads and the
		// trim filter on.
		indexes.put("Chat_Session_Id", "\""+CHATSTORE_SESSIONID+"\" ASC");
		return indexes;
	}

}
