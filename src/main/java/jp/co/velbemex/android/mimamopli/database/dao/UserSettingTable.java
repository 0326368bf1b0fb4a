/*
 * Stores each user's settings as one row of a single SQLite table keyed by user ID.
 * insertUserIfNotExist creates a row holding only the ID. The setters only update an existing row,
 * so a write made before that row exists matches nothing and changes nothing. Every getter and
 * setter except insert and delete works on the row of the current user, whose ID comes from
 * MimamoFamily. Without that ID they write nothing and return a fixed default: "" for text, -1
 * from getInt, 0 from getTimeUpdate and 1 from getLicenseType.
 */
package jp.co.velbemex.android.mimamopli.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

/**
 * ユーザー設定値を格納するテーブルのDAO
 *
 */
public class UserSettingTable extends BaseTable {
    /** テーブル名 */
    private static final String _NAME = "UserSetting";

    /**
     * Primary key column, so the table holds at most one row per user ID and each lookup here
     * reads at most that one row.
     */
    private static final String _USER_ID = "userID";

    /** time_update	更新間隔 */
    private static final String _TIME_UPDATE = "time_update";

    /** PIN	PINコード */
    private static final String _PIN = "pin";

    /** _PIN_HINT	PIN忘れ対応 */
    private static final String _PIN_HINT = "pin_hint";

    /** PINの通知先 */
    private static final String _USER_TO_SEND_PIN = "users_to_send_pin";

    /** SOSアラート設定 */
    private static final String _ALERT_SOS = "alert_sos";

    /** ライセンスタイプ */
    private static final String _LICENSE_TYPE = "license_type";

    /** インスタンス */
    private static UserSettingTable instance = null;

    /**
     * デフォルトのコンストラクタ
     * @param database SQLiteDatabaseオブジェクト
     */
    private UserSettingTable(SQLiteDatabase database) {
        super(database);
    }

    /**
     * The first call creates the single shared instance. Each later call swaps in the given
     * database handle, so every holder of the instance uses whichever handle was passed most
     * recently.
     */
    public static UserSettingTable getInstance(SQLiteDatabase database) {
        if (UserSettingTable.instance == null) {
            UserSettingTable.instance = new UserSettingTable(database);
        } else {
            UserSettingTable.instance.setSqliteDatabase(database);
        }
        return UserSettingTable.instance;
    }

    /**
     * Because of "IF NOT EXISTS", running this statement against an existing table leaves it and
     * its rows unchanged. time_update, alert_sos and license_type are integer columns; the rest
     * are text.
     */
    @Override
    public String getSQLCreateTable() {
        StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE IF NOT EXISTS ").append(_NAME).append("( ");
        builder.append(_USER_ID).append(" text primary key ");
        builder.append(", ").append(_TIME_UPDATE).append(" integer ");
        builder.append(", ").append(_PIN).append(" text ");
        builder.append(", ").append(_PIN_HINT).append(" text ");
        builder.append(", ").append(_USER_TO_SEND_PIN).append(" text ");
        builder.append(", ").append(_ALERT_SOS).append(" integer ");
        builder.append(", ").append(_LICENSE_TYPE).append(" integer ");

        builder.append(");");

        return builder.toString();
    }

    @Override
    public String getTableName() {
        return UserSettingTable._NAME;
    }

    @Override
    public void createDefaultData() {
        // 初期データは無し
    }

    /**
     * ユーザー設定値が存在しない場合は追加する
     * @param userID ユーザーID
     */
    public void insertUserIfNotExist(String userID) {
        // A null or empty ID skips the whole method, so no row is ever created with an empty key.
        if (userID != null && userID.length() > 0) {
            try {
                Cursor cursor = this.getSqliteDatabase().query(UserSettingTable._NAME, new String[] { UserSettingTable._USER_ID },
                        UserSettingTable._USER_ID + " =? ", new String[] { userID }, null, null, null);
                // Inserts only when no row matched. This keeps the insert from meeting the primary
                // key on a second call for the same ID.
                if (cursor == null || cursor.getCount() <= 0) {
                    ContentValues values = new ContentValues();
                    values.put(UserSettingTable._USER_ID, userID);
                    // Only the ID is written, so every setting column of a new row starts as NULL
                    // until a setter fills it.
                    this.getSqliteDatabase().insert(UserSettingTable._NAME, null, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                // Query and insert errors are only logged; the caller gets no sign of failure.
                MimamoLog.exception(ex);
            }
        }
    }

    /**
     * 汎用設定
     */
    public void set(String columeName, String value) {
        // Generic writer used for any column by name. The name goes straight into the update, so
        // an unknown column makes update fail; that error is logged here and nothing is written.
        String userID = MimamoFamily.getInstance().getMyId();
        // Nothing is written unless there is a current user ID and a non-empty column name. A null
        // value is stored as SQL NULL.
        if (userID != null && userID.length() > 0 && columeName != null && columeName.length() > 0) {
            ContentValues values = new ContentValues();
            values.put(columeName, value);
            try {
                this.getSqliteDatabase().update(UserSettingTable._NAME, values, UserSettingTable._USER_ID + " =? ", new String[] { userID });
            } catch (Exception ex) {
                MimamoLog.exception(ex);
            }
        }
    }

    /**
     * 汎用設定
     */
    public void set(String columeName, int value) {
        // Same as the String overload except for the value type; setSettingAlertSOS stores its 1
        // or 0 through this method.
        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0 && columeName != null && columeName.length() > 0) {
            ContentValues values = new ContentValues();
            values.put(columeName, value);
            try {
                this.getSqliteDatabase().update(UserSettingTable._NAME, values, UserSettingTable._USER_ID + " =? ", new String[] { userID });
            } catch (Exception ex) {
                MimamoLog.exception(ex);
            }
        }
    }

    /**
     * 汎用取得
     * @return 取得結果String型、取得失敗した場合は空文字を返す
     */
    public String getString(String columeName) {
        String result = "";
        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {
            if (columeName != null && columeName.length() > 0) {
                try {
                    // Both the ID and the requested column are selected, so the requested value
                    // sits at column index 1.
                    Cursor cursor = this.getSqliteDatabase().query(UserSettingTable._NAME, new String[] { UserSettingTable._USER_ID, columeName },
                            UserSettingTable._USER_ID + " =? ", new String[] { userID }, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // A NULL column becomes "", so an unset value and an empty string look the
                        // same to callers.
                        result = cursor.getString(1);
                        if (result == null) {
                            result = "";
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    MimamoLog.exception(ex);
                }
            }
        }
        return result;
    }

    /**
     * 汎用取得
     * @return 取得結果int型、取得失敗した場合は-1を返す
     */
    public int getInt(String columeName) {
        // Returns -1 when there is no user ID, no column name, no row, or an exception. For
        // example, getSettingAlertSOS reads that -1 as false.
        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {
            if (columeName != null && columeName.length() > 0) {
                try {
                    Cursor cursor = this.getSqliteDatabase().query(UserSettingTable._NAME, new String[] { UserSettingTable._USER_ID, columeName },
                            UserSettingTable._USER_ID + " =? ", new String[] { userID }, null, null, null);
                    // The inner finally closes the cursor even when the value is returned from
                    // inside the try.
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            return cursor.getInt(1);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception ex) {
                    MimamoLog.exception(ex);
                }
            }
        }
        return -1;
    }

    /**
     * ユーザー設定値を削除する
     * @param userID ユーザーID
     */
    public void deleteUser(String userID) {
            // Deletes by the given ID, not the current user's ID, so any user's row can be
            // removed. Errors are logged and swallowed.
            try {
                this.getSqliteDatabase().delete(UserSettingTable._NAME, UserSettingTable._USER_ID + " =? ", new String[] { userID });
            } catch (Exception ex) {
                MimamoLog.exception(ex);
            }
    }
    /**
     * 更新間隔を取得する
     * time_updateが3未満の場合は3を返す
     * ユーザーIDが無い場合は0を返す
     * @return int 更新間隔
     */
    public int getTimeUpdate() {
        // Stays 0 only when there is no current user ID; every path that has an ID ends at 3 or at
        // a stored value of 3 or more.
        int result = 0;
        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {
            try {
                Cursor cursor = this.getSqliteDatabase().query(UserSettingTable._NAME, new String[] { UserSettingTable._USER_ID, UserSettingTable._TIME_UPDATE },
                        UserSettingTable._USER_ID + " =? ", new String[] { userID }, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getInt(1);
                    	// Stored values of 3 or more come back unchanged, e.g. 5 returns 5; a
                    	// stored 1 falls through to the floor below.
                    	if (result >= 3) {
                    		return result;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                MimamoLog.exception(ex);
            }

            // Reached when the row is missing, the value is below 3, or the query threw. All three
            // cases yield 3, matching the lower bound that setTimeUpdate enforces.
            result = 3;
        }

        return result;
    }

    /**
     * 更新間隔を設定する
     * 3未満の場合は3を設定する
     * @param timeUpdate 更新間隔
     * @return なし
     */
    public void setTimeUpdate(int timeUpdate) {

        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {

        	// Clamps to the same floor the getter uses, e.g. 0 or -2 is stored as 3. Unlike set(),
        	// this update is not inside a try, so its exceptions reach the caller.
        	if (timeUpdate < 3) {
                timeUpdate = 3;
        	}
            ContentValues values = new ContentValues();
            values.put(UserSettingTable._TIME_UPDATE, timeUpdate);
            this.getSqliteDatabase().update(UserSettingTable._NAME, values, UserSettingTable._USER_ID +
                    " =? ", new String[] { userID });
        }

    }

    /**
     * PINを設定する
     * @param pin　PIN
     * @return なし
     */
    public void setPin(String pin) {

        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {
            // A null or empty PIN is ignored, so this method cannot clear a stored PIN.
            if (pin != null && pin.length() > 0) {
                ContentValues values = new ContentValues();
                values.put(UserSettingTable._PIN, pin);
                this.getSqliteDatabase().update(UserSettingTable._NAME, values, UserSettingTable._USER_ID +
                        " =? ", new String[] { userID });
            }
        }

    }

    /**
     * PINを取得する
     * @param なし
     * @return String PIN
     */
    public String getPin() {
        String result = "";
        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {
            // No try here, so a failing query throws to the caller instead of returning "".
            Cursor cursor = this.getSqliteDatabase().query(UserSettingTable._NAME, new String[] { UserSettingTable._USER_ID, UserSettingTable._PIN },
                    UserSettingTable._USER_ID + " =? ", new String[] { userID }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(1);
                if (result == null) {
                	result = "";
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * PINヒントを設定する
     * @param pinHint　PINヒント
     * @return なし
     */
    public void setPinHint(String pinHint) {

        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {
            // As with the PIN, an empty or null hint is skipped and the old value stays.
            if (pinHint != null && pinHint.length() > 0) {
                ContentValues values = new ContentValues();
                values.put(UserSettingTable._PIN_HINT, pinHint);
                this.getSqliteDatabase().update(UserSettingTable._NAME, values, UserSettingTable._USER_ID +
                        " =? ", new String[] { userID });
            }
        }
    }

    /**
     * PINヒントを取得する
     * @param なし
     * @return String PINヒント
     */
    public String getPinHint() {
        String result = "";
        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {
            // Column index 1 below is the hint, because the ID is selected first.
            Cursor cursor = this.getSqliteDatabase().query(UserSettingTable._NAME, new String[] {
                    UserSettingTable._USER_ID, UserSettingTable._PIN_HINT }, UserSettingTable._USER_ID + " =? ",
                    new String[] { userID }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(1);
                if (result == null) {
                	result = "";
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * PIN通知先を設定する
     * @param data PIN通知先
     * @return なし
     */
    public void setUserToSendPin(String data) {
        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {
            // A null or empty value leaves the stored notification target as it is.
            if (data != null && data.length() > 0) {
                ContentValues values = new ContentValues();
                values.put(UserSettingTable._USER_TO_SEND_PIN, data);
                this.getSqliteDatabase().update(UserSettingTable._NAME, values, UserSettingTable._USER_ID +
                        " =? ", new String[] { userID });
            }
        }
    }

    /**
     * PIN通知先を取得する
     * @param なし
     * @return PIN通知先
     */
    public String getUserToSendPin() {
        String result = "";
        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {
            Cursor cursor = this.getSqliteDatabase().query(UserSettingTable._NAME, new String[] { UserSettingTable._USER_ID, UserSettingTable._USER_TO_SEND_PIN },
                    UserSettingTable._USER_ID + " =? ", new String[] { userID }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // NULL is turned into "", as in the other text getters.
                result = cursor.getString(1);
                if (result == null) {
                    result = "";
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * SOSアラート設定
     * @param enabled true:有効 false:無効
     * @return なし
     */
    public void setSettingAlertSOS(boolean enabled) {
       // The flag is stored as integer 1 or 0 through the generic int setter, which applies the
       // same user ID check.
       this.set(UserSettingTable._ALERT_SOS, enabled ? 1 : 0);
    }

    /**
     * SOSアラート設定
     * @param なし
     * @return true:有効 false:無効
     */
    public boolean getSettingAlertSOS() {
        // Any positive stored value counts as enabled. 0, and the -1 that getInt returns on any
        // failure, both count as disabled.
        return (this.getInt(UserSettingTable._ALERT_SOS) > 0) ? true : false;
    }

    @Override
    public HashMap<String, String> getGeneralCreateIndex() {
        // Returns null; this table defines no index statements.
        return null;
    }

    /**
     * ライセンスタイプ設定
     * @param licenseType ライセンスタイプ
     * @return なし
     */
    public void setLicenseType(int licenseType) {

        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {

            ContentValues values = new ContentValues();
            // Any int is stored as given; no range is checked.
            values.put(UserSettingTable._LICENSE_TYPE, licenseType);
            this.getSqliteDatabase().update(UserSettingTable._NAME, values, UserSettingTable._USER_ID +
                    " =? ", new String[] { userID });

        }

    }

    /**
     * ライセンスタイプ取得
     * 取得できない場合は1
     * @return ライセンスタイプ
     */
    public int getLicenseType() {
        // Stays 1 when there is no current user ID or no row matches.
        int result = 1;
        String userID = MimamoFamily.getInstance().getMyId();
        if (userID != null && userID.length() > 0) {

            Cursor cursor = this.getSqliteDatabase().query(UserSettingTable._NAME, new String[] { UserSettingTable._USER_ID, UserSettingTable._LICENSE_TYPE },
                        UserSettingTable._USER_ID + " =? ", new String[] { userID }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(1);
            }
        }
        return result;
    }

}
