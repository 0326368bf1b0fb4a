package jp.co.velbemex.android.mimamopli.custom;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoChatMessage;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

/**
 * Orders chat messages by their time strings and gives helpers for that same string format. One
 * lazily made instance parses and formats with a single SimpleDateFormat built from the
 * string_format_date_time resource, and its helpers share one Calendar as scratch space. Both
 * objects keep state between calls, so the instance gives consistent results only when used from
 * one thread at a time. Each helper catches parse errors and returns a fallback instead of
 * throwing.
 */
public class MessageComparator implements Comparator<MimamoChatMessage> {
    private static MessageComparator instance;

    private String strFormatDateTime = null;
    private SimpleDateFormat formatDateTime = null;
    private Calendar calendar = null;
    private Context mContext = null;

    private MessageComparator() {
        mContext = MimamoApplication.getmAppContext();
        // The pattern comes from a resource, so every method here reads and writes the same
        // layout.
        strFormatDateTime = mContext.getResources().getString(
                R.string.string_format_date_time);
        formatDateTime = new SimpleDateFormat(strFormatDateTime);
        calendar = Calendar.getInstance();
    }

    /**
     * The first call builds the instance, which needs the application context to be available by
     * then.
     */
    public static MessageComparator getInstance() {
        if (instance == null) {
            instance = new MessageComparator();
        }
        return instance;
    }

    @Override
    public int compare(MimamoChatMessage lhs, MimamoChatMessage rhs) {
        int result = 0;
        // A null on either side, an unparseable time, or equal times compare as 0.
        if (lhs != null && rhs != null) {
            String strLeft = lhs.getTime();
            String strRight = rhs.getTime();
            try {
                Date dateLeft = formatDateTime.parse(strLeft);
                Date dateRight = formatDateTime.parse(strRight);

                if (dateLeft.before(dateRight)) {
                    result = -1;
                } else if (dateLeft.after(dateRight)) {
                    result = 1;
                }
            } catch (Exception e) {
                MimamoLog.exception(e);
            }
        }

        return result;
    }

    /**
     * Returns the time one second earlier in the same format, or null if the input does not parse.
     */
    public String getBeforeDate(String time) {
        String result = null;
        try {
            Date date = formatDateTime.parse(time);
            calendar.setTime(date);
            int second = calendar.get(Calendar.SECOND);
            // Calendar is lenient by default, so a second of -1 rolls back into the minute before:
            // 10:00:00 becomes 09:59:59, if the pattern shows seconds.
            calendar.set(Calendar.SECOND, second - 1);
            date = calendar.getTime();

            result = formatDateTime.format(date);

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Rewrites a time as year, month and day joined by the kanji unit signs; if parsing fails the
     * input is returned unchanged.
     */
    public String toJapanese(String time) {
        try {
            Date date = formatDateTime.parse(time);

            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1, so the third month prints as 3.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);

            time = year + "年" + month + "月" + day + "日";
        } catch (Exception e) {

        }

        return time;
    }

    /**
     * True only when date1 falls on an earlier calendar day than date2, going by year, then month,
     * then day and ignoring time of day; the same day, a later day or a parse failure gives false.
     */
    public boolean isBeforeDay(String date1, String date2) {

        try {
            Date dateLeft = formatDateTime.parse(date1);
            Date dateRight = formatDateTime.parse(date2);

            calendar.setTime(dateLeft);
            int year1 = calendar.get(Calendar.YEAR);
            int month1 = calendar.get(Calendar.MONTH) + 1;
            int day1 = calendar.get(Calendar.DATE);

            calendar.setTime(dateRight);
            int year2 = calendar.get(Calendar.YEAR);
            int month2 = calendar.get(Calendar.MONTH) + 1;
            int day2 = calendar.get(Calendar.DATE);

            // Trace: same year and month with day1 5 and day2 6 reaches no return and yields true;
            // a smaller year1 skips the whole block and also yields true.
            if (year1 >= year2) {
                if (year1 == year2) {
                    if (month1 >= month2) {
                        if (month1 == month2) {
                            if (day1 >= day2) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            MimamoLog.exception(e);
            return false;
        }

        return true;
    }
}
