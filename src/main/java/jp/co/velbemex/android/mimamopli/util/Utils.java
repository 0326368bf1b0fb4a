/*
 * Static helpers shared across the app, with no instances and no state besides one compiled
 * pattern. Reading server JSON safely returns a default instead of throwing: zero, false, an empty
 * string, the current time or null. Time helpers parse and compare "HH:mm" strings and format
 * dates, including a Japanese relative-time phrase. Two file helpers read and write private app
 * storage through the application context. The remaining helpers classify single characters by
 * Unicode block, join string arrays and map today's weekday to a constant.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Patterns;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velbemex.android.mimamopli.MimamoApplication;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.impl.ResourcesTimeFormat;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;
import org.ocpsoft.prettytime.units.Day;
import org.ocpsoft.prettytime.units.Hour;
import org.ocpsoft.prettytime.units.JustNow;
import org.ocpsoft.prettytime.units.Millisecond;
import org.ocpsoft.prettytime.units.Minute;
import org.ocpsoft.prettytime.units.Second;

public class Utils {
    /**
     * Two capture groups of exactly two digits each: group 1 is the hour text and group 2 the
     * minute text, as read by the two HHmm getters below.
     */
    private static Pattern hhmmPattern = Pattern.compile("(\\d{2}):(\\d{2})");

    /**
     * Joins the items with the glue placed only between them, so {"a","b","c"} with "," gives
     * "a,b,c" and a one-item array gives that item alone.
     */
    public static String implodeArray(String[] inputArray, String glueString) {

        /** Set initial output string empty */
        String output = "";

        /** If input arrays length is greater than 0 */
        if (inputArray.length > 0) {

            /** Set StringBuilder to store string data */
            StringBuilder sb = new StringBuilder();

            /** Append first input value [or first index] */
            sb.append(inputArray[0]);

            /**
             * Start for loop from 1 as input str/index 0 already appended to
             * string builder
             */
            for (int i = 1; i < inputArray.length; i++) {

                /** Append glue string to string builder */
                sb.append(glueString);

                /** Append array string value at index i */
                sb.append(inputArray[i]);

            }

            /** Build the imploded string */
            output = sb.toString();

        }

        /** Return output string */
        return output;
    }

    /**
     * Comma-separated kana lists, one per row of the Japanese syllabary, each holding hiragana,
     * katakana and half-width forms, with voiced variants where the row has them.
     */
    public static final String japannesHead_A = "あ, ア,ｱ,い, イ,ｲ,う, ウ,ｳ,え,エ,ｴ,お,オ,ｵ";
    public static final String japannesHead_KA = "か,カ,が,ガ,ｶ,き,キ,ぎ,ギ,ｷ,く,ク,ぐ,グ,ｸ,け,ケ,げ,ゲ,ｹ,こ,コ,ご,ゴ,ｺ";
    public static final String japannesHead_SA = "さ,サ,ざ,ザ,ｻ,し,シ,じ,ジ,ｼ,す,ス,ず,ズ,ｽ,せ,セ,ぜ,ゼ,ｾ,そ,ソ,ぞ,ゾ,ｿ";
    public static final String japannesHead_TA = "た,タ,だ,ダ,ﾀ,ち,チ,ぢ,ヂ,ﾁ,つ,ツ,づ,ヅ,ﾂ,て,テ,で,デ,ﾃ,と,ト,ど,ド,ﾄ";
    public static final String japannesHead_NA = "な,ナ,ﾅ,に,ニ,ﾆ,ぬ,ヌ,ﾇ,ね, ネ,ﾈ,の,ノ,ﾉ";
    public static final String japannesHead_HA = "は,ハ,ば,バ,ぱ,パ,ﾊ,ひ, ヒ,び,ビ,ぴ,ピ,ﾋ,ふ,フ,ぶ,ブ,ぷ,プ,ﾌ,へ,ヘ,べ,ベ,ぺ,ペ,ﾍ,ほ,ホ,ぼ,ボ,ぽ,ポ,ﾎ";
    public static final String japannesHead_MA = "ま,マ,ﾏ,み,ミ,ﾐ,む,ム,ﾑ,め,メ,ﾒ,も,モ,ﾓ";
    public static final String japannesHead_YA = "や, ヤ,ﾔ,ゆ,ユ,ﾕ,よ, ヨ,ﾖ";
    public static final String japannesHead_RA = "ら,ラ ,ﾗ,り,リ,ﾘ,る,ル,ﾙ,れ,レ,ﾚ,ろ,ロ,ﾛ";
    public static final String japannesHead_WA = "わ,ワ,ﾜ,を,ヲ,ｦ,ん,ン,ﾝ";

    public static boolean isJapaneseCharacter(char c) {
        // Counts a character as Japanese if it falls in any listed block. Because the half-width
        // and full-width block is included, full-width Latin letters and digits also return true.
        if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HIRAGANA
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.KATAKANA
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    public static boolean isJapaneseKANJICharacter(char c) {
        if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
            return true;
        }
        return false;
    }

    /**
     * Katakana characters also return true here, not only hiragana.
     */
    public static boolean isJapaneseHIRAGANACharacter(char c) {
        if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HIRAGANA
                || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.KATAKANA) {
            return true;
        }
        return false;
    }

    /**
     * BASIC_LATIN covers U+0000 to U+007F, so ASCII digits, punctuation and control characters
     * also count as Latin.
     */
    public static boolean isLatinCharacter(char c) {
        if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.BASIC_LATIN) {
            return true;
        }
        return false;
    }

    public static Object getObjFromJson(byte[] json) {
        // The bytes are decoded with the platform's default charset before parsing.
        return getObjFromJson(new String(json));
    }

    public static Object getObjFromJson(String json) {
        Object item = null;
        try {
            JSONTokener jt = new JSONTokener(json);
            // nextValue returns whichever JSON value comes first, such as an object, array,
            // string, number or boolean; on any parse failure the trace is printed and null is
            // returned.
            item = jt.nextValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        return item;
    }

    public static int parseInt(String text){
        int value = 0;
        try {
            // Surrounding quotes are stripped first, so "\"42\"" gives 42; null or non-numeric
            // text gives 0 without logging.
            value = Integer.parseInt(text.replaceAll("\"", ""));
        }catch (Exception e) {
        }
        return value;
    }

    public static boolean parseBoolean(String text){
        boolean ret = false;
        try {
            // After the quotes are removed, only a case-insensitive "true" yields true; anything
            // else, including null, yields false.
            ret = Boolean.parseBoolean(text.replaceAll("\"", ""));
        }catch (Exception e){
        }
        return ret;
    }


    @SuppressLint("SimpleDateFormat")
    public static String getDateString(Date date) {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return formater.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getShortDateString(Date date) {
        SimpleDateFormat formater = new SimpleDateFormat("MMM d, yyyy");
        return formater.format(date);
    }

    public static Date getDateFromJson(JSONObject json, String key) {
        Date ret;
        // The JSON value is read as whole seconds since the epoch and scaled by 1000 into
        // milliseconds; long arithmetic keeps the product from overflowing.
        long seconds = 0;
        try {
            if (json.has(key)) {
                seconds = json.getInt(key);
            }
        } catch (Exception e) {

        }
        // A missing key, a non-numeric value, zero or a negative number all fall back to the
        // current time.
        if (seconds > 0) {
            ret = new Date(seconds * 1000);
        } else {
            ret = new Date();
        }
        return ret;
    }

    public static String getStringFromJson(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return json.getString(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public static boolean getBooleanFromJson(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                int value = json.getInt(key);
                // Only the integer 1 means true; 0, 2 or any other number gives false.
                if (value == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getIntFromJson(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return json.getInt(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static long getLongFromJson(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return json.getLong(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static float getFloatFromJson(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                // Going through toString lets both numeric and string values parse, so 1.5 and
                // "1.5" both give 1.5f.
                return Float.parseFloat(json.get(key).toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static void saveFile(byte[] in, String path) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name rather than appending, and the
        // finally block closes the stream even when the write throws.
        FileOutputStream out = MimamoApplication.getmAppContext().openFileOutput(path, Context.MODE_PRIVATE);
        try {
            out.write(in);
        } finally {
            out.close();
        }
    }

    public static byte[] readWholeFile(String path) throws IOException {

        Context context = MimamoApplication.getmAppContext();
        // Reads from the same private app storage that saveFile writes to, so a name passed to
        // saveFile can be read back here.
        FileInputStream in = context.openFileInput(path);
        byte[] b = new byte[in.available()];
        in.read(b);
        in.close();
        return b;
    }

    public static String encodeFileName(String name) {
        if (name == null) {
            return "default";
        } else {
            // Slashes and colons become underscores so the result can be used as a flat file name,
            // for example "a/b:c" becomes "a_b_c".
            String fileName = name.replaceAll("/", "_").replaceAll(":", "_");
            return fileName;
        }
    }

    public static boolean validEmail(String email) {
        // The whole string must match Android's built-in email pattern, not just a substring of
        // it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @SuppressLint("SimpleDateFormat")
    public static int getHourFromTimeString(String timeString) {
        // The parsed Date carries only the time of day; the calendar is used only to pull the hour
        // field back out.
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
        Date startTime;
        int hour = 0;
        try {
            startTime = parser.parse(timeString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(startTime);
            // Calendar.HOUR_OF_DAY is the 24-hour field, so "13:05" gives 13; unparseable input
            // gives 0.
            hour = cal.get(Calendar.HOUR_OF_DAY);
        } catch (Exception e) {
            hour = 0;
        }
        return hour;
    }

    @SuppressLint("SimpleDateFormat")
    public static int getMinuteFromTimeString(String timeString) {
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
        Date startTime;
        int minute = 0;
        try {
            startTime = parser.parse(timeString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(startTime);
            // "08:45" gives 45; any text that cannot be parsed gives 0.
            minute = cal.get(Calendar.MINUTE);
        } catch (Exception e) {
            minute = 0;
        }
        return minute;
    }

    public static String getHourFromTimeStringHHmm(String hhmmTime) {
        Matcher m = hhmmPattern.matcher(hhmmTime);
        // matches() needs the whole string to fit the pattern, so "9:05" falls back to "00";
        // digits are returned unchecked, so "99:99" gives "99".
        return (m.matches()) ? m.group(1) : "00";
    }

    public static String getMinuteFromTimeStringHHmm(String hhmmTime) {
        Matcher m = hhmmPattern.matcher(hhmmTime);
        return (m.matches()) ? m.group(2) : "00";
    }


    private static void addUnit(PrettyTime p, ResourcesTimeUnit unit) {
        // Each unit is paired with a resource-backed format, which supplies the wording for the
        // locale set on the instance.
        p.registerUnit(unit, new ResourcesTimeFormat(unit));
    }

    public static String PrettyTimeConvert(Date date) {
        PrettyTime p = new PrettyTime();
        p.setLocale(new Locale("ja"));
        // The defaults are cleared and only units up to Day are registered, so spans longer than a
        // day are expressed in days.
        p.clearUnits();
        addUnit(p, new JustNow());
        addUnit(p, new Millisecond());
        addUnit(p, new Second());
        addUnit(p, new Minute());
        addUnit(p, new Hour());
        addUnit(p, new Day());

        return p.format(date);
    }

    public static Date toDate(String iso8601string) throws ParseException {
        // The trailing Z is matched as a literal, so the text is read in the device's default time
        // zone. Input without the three-digit millisecond part throws ParseException.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Date date = format.parse(iso8601string);
        return date;
    }

    public static String getTime2DigitFromInt(int time) {
        // Pads single digits with a leading zero, so 7 gives "07" and 12 gives "12".
        if (time < 10)
            return "0" + time;
        else
            return String.valueOf(time);
    }

    public static boolean compareTwoTimeString(String startTime, String endTime) {
        boolean result = false;
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm", Locale.JAPANESE);
        try {
            Date time1 = parser.parse(startTime);
            Date time2 = parser.parse(endTime);
            // Both times are parsed onto the same base day, so the result is true only if the end
            // time is strictly later: "09:00" to "17:00" gives true, while equal times or an end
            // past midnight such as "23:00" to "01:00" give false. Unparseable input also gives
            // false.
            if(time2.after(time1))
                result = true;
        }catch (ParseException e) {
        }
        return result;
    }

    public static String getCurrentDay(){
        String dayName = "";
        // The weekday comes from the device's default time zone and locale. Every Calendar day
        // value has a case below, so the empty initial name is not returned for valid values.
        int dayofweek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (dayofweek) {
            case Calendar.MONDAY:
                dayName = Constants.MONDAY;
                break;
            case Calendar.TUESDAY:
                dayName = Constants.TUESDAY;
                break;
            case Calendar.WEDNESDAY:
                dayName = Constants.WEDNESDAY;
                break;
            case Calendar.THURSDAY:
                dayName = Constants.THURSDAY;
                break;
            case Calendar.FRIDAY:
                dayName = Constants.FRIDAY;
                break;
            case Calendar.SATURDAY:
                dayName = Constants.SATURDAY;
                break;
            case Calendar.SUNDAY:
                dayName = Constants.SUNDAY;
                break;
        }

        return dayName;
    }
}
