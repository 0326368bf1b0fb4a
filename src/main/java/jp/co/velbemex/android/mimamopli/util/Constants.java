/*
 * Gathers app-wide constant keys, flags, limits and billing product ids, plus one mutable image
 * folder path that getImageFolder fills in at run time.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * アプリで利用する定数定義
 */
public class Constants {
    /**
     * Text codes for the days of the week and for all days.
     */
    public static final String ALLDAY ="All";
    public static final String MONDAY ="Mon";
    public static final String TUESDAY ="Tues";
    public static final String WEDNESDAY ="Weds";
    public static final String THURSDAY ="Thurs";
    public static final String FRIDAY ="Fri";
    public static final String SATURDAY ="Sat";
    public static final String SUNDAY ="Sun";
    public static final String PT = "[MIMAMO]";
    /**
     * PT_SPLIT is PT with its brackets escaped, so it can be used as a regular expression, such as
     * in String.split.
     */
    public static final String PT_SPLIT = "\\[MIMAMO\\]";
    public static final String COLON = ":";
    public static final String STRING_FLAG_FALSE = "FALSE";
    public static final String STRING_FLAG_TRUE = "TRUE";
    public static final String FULL_NAME = "FULL_NAME";
    public static final String USER_ID = "USER_ID";
    public static final String USER_TYPE = "USER_TYPE";
	public static final String STRING_EMPTY = "";
	public static final int INTEGER_TRUE = 1;
	public static final int INTEGER_FALSE = 0;
	public static final String GROUP_ID = "GROUP_ID";
    public static final String FIRST_STARTUP_FLAG = "FIRST_STARTUP_FLAG";
	public static final String LATEST_OPENING_SCREEN = "LATEST_SCREEN";
    /**
     * Screen codes follow the pattern S2_5_n, with n from 2 to 8.
     */
    public static final String SCREEN_2_5_2 = "S2_5_2";
    public static final String SCREEN_2_5_3 = "S2_5_3";
    public static final String SCREEN_2_5_4 = "S2_5_4";
    public static final String SCREEN_2_5_5 = "S2_5_5";
    public static final String SCREEN_2_5_6 = "S2_5_6";
    public static final String SCREEN_2_5_7 = "S2_5_7";
    public static final String SCREEN_2_5_8 = "S2_5_8";
    public static final String COMPATIBLE_USER_LIST = "USER_LIST";
    /** 画像保存先フォルダのパス */
    public static String IMAGE_FOLDER = "";

    public static final String SETTING_TIME_FOR_ALL_DAY = "TIME_ON_FOR_ALL_DAY";
    public static final String INCOMING_CALL_FLAG = "incoming_flag";
    public static final String OUTGOING_CALL_FLAG = "outgoing_fag";
    public static final int ZERO_LENGTH = 0;

    /**
     * The default time window runs from 00:00 to 23:59, the whole day to the minute.
     */
    public static final int DEFAULT_START_HOUR = 0;
    public static final int DEFAULT_START_MINUTE = 0;
    public static final int DEFAULT_END_HOUR = 23;
    public static final int DEFAULT_END_MINUTE = 59;
	public static final int MAX_LENGTH_64 = 64;
	public static final int MAX_LENGTH_32 = 32;
	public static final int MAX_CHAT_TO_LOAD = 30;

    public static final String SHOW_TUTORIAL_SCREEN = "SHOW_TUTORIAL_SCREEN";
    
	/**
	 * パラメータ
	 */
	public static final int EMAIL_NOT_YET_REGISTERED		= 0;
	/**
	 * The registration states are the distinct codes 0 to 3.
	 */
	public static final int PASSWORD_NOT_YET_REGISTERED		= 1;
	public static final int EMAIL_PASSWORD_ALREADY_EXISTS	= 2;
	public static final int VALID_USER_ID					= 3;

    public static final String SESSION_ALL = "SESSION[ALL]";

    /**
     * ログインステータス
     */
    public static final int ONE_DEVICE = 4;
    /**
     * The login status codes 4 and 5 come after the registration codes, so the two sets never
     * share a value.
     */
    public static final int MULTI_DEVICE = 5;
    public static final String EMAIL_LOGIN = "EMAIL";

    /** BILLING */
    /** Lite*/
    public static final String SKU_LITE_MONTH = "jp.co.velbemex.android.familynavi.month_lite2";
    /**
     * Product id strings are grouped by plan; each plan has a monthly id and, except the free one,
     * a yearly id.
     */
    public static final String SKU_LITE_YEAR = "jp.co.velbemex.android.familynavi.year_lite";
    /** FULL*/
    public static final String SKU_FULL_MONTH = "jp.co.velbemex.android.familynavi.month_full2";
    public static final String SKU_FULL_YEAR = "jp.co.velbemex.android.familynavi.year_full";
    /** FREE*/
    public static final String SKU_FREE = "jp.co.velbemex.android.familynavi.month_free";

    /***************************************************************************
     * 画像保存先フォルダ・パス取得
     */
    public static void getImageFolder(Activity activ) {
        // Sets IMAGE_FOLDER, which stays empty until this runs, so it must be called before any
        // code builds paths from it.
        String state = Environment.getExternalStorageState();

        // External storage is used only when it is mounted read-write; otherwise the app's private
        // files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            IMAGE_FOLDER = Environment.getExternalStorageDirectory() + "/SmartMimamo";
        } else {
            IMAGE_FOLDER = activ.getFilesDir().getPath() + "/SmartMimamo";
        }
        File f = new File(IMAGE_FOLDER);
        // mkdir makes just the final directory level, whose parent is the storage root or files
        // directory in both branches.
        if (!f.exists()) {
            f.mkdir();
        }

        MimamoLog.d("ReportConst", "IMAGE_FOLDER:" + IMAGE_FOLDER);
    }

}
