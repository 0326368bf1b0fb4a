/*
 * Reads the device's contacts and call log through a ContentResolver and turns the rows into the
 * app's bean objects. It also holds fixed ordering strings that chain Japanese rows, Latin
 * letters, digits and two symbols with '<' separators. getContactList and getSpecialContactList
 * each walk every contact and run one extra phone query per contact that has numbers. getCallLog
 * keeps one entry per distinct number. The phone-number lookup resolves matching contact IDs and
 * passes each to getFisrtNameLastNameEmailFromContact, which gathers names and emails with two
 * further queries.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoCallLog;
import jp.co.velbemex.android.mimamopli.bean.MimamoContact;
import jp.co.velbemex.android.mimamopli.bean.MimamoExceptionalContact;
import jp.co.velbemex.android.mimamopli.bean.MimamoPhone;

/**
 * Stateless holder of static helpers; every method takes its ContentResolver or Context from the
 * caller and closes each cursor it opens before returning.
 */
public class ContactUtils {

    /**
     * Row strings are also used by getJapaneseAphabetFirstChartter as plain substring pools, so
     * every character in them, including the '<' separators and the stray spaces, can produce a
     * match.
     */
    public static final String A_ROW = "\u3042< \u30a2<\uff71<\u3044< \u30a4<\uff72<\u3046< \u30a6<\uff73<\u3048<\u30a8<\uff74<\u304a<\u30aa<\uff75";

    public static final String KA_ROW = "\u304b<\u30ab<\u304c<\u30ac<\uff76<\u304d<\u30ad<\u304e<\u30ae<\uff77<\u304f<\u30af<\u3050<\u30b0<\uff78<\u3051<\u30b1<\u3052<\u30b2<\uff79<\u3053<\u30b3<\u3054<\u30b4<\uff7a";

    public static final String SA_ROW = "\u3055<\u30b5<\u3056<\u30b6<\uff7b<\u3057<\u30b7<\u3058<\u30b8<\uff7c<\u3059<\u30b9<\u305a<\u30ba<\uff7d<\u305b<\u30bb<\u305c<\u30bc<\uff7e<\u305d<\u30bd<\u305e<\u30be<\uff7f";

    public static final String TA_ROW = "\u305f<\u30bf<\u3060<\u30c0<\uff80<\u3061<\u30c1<\u3062<\u30c2<\uff81<\u3064<\u30c4<\u3065<\u30c5<\uff82<\u3066<\u30c6<\u3067<\u30c7<\uff83<\u3068<\u30c8<\u3069<\u30c9<\uff84";

    public static final String NA_ROW = "\u306a<\u30ca<\uff85<\u306b<\u30cb<\uff86<\u306c<\u30cc<\uff87<\u306d< \u30cd<\uff88<\u306e<\u30ce<\uff89";

    public static final String HA_ROW = "\u306f<\u30cf<\u3070<\u30d0<\u3071<\u30d1<\uff8a<\u3072< \u30d2<\u3073<\u30d3<\u3074<\u30d4<\uff8b<\u3075<\u30d5<\u3076<\u30d6<\u3077<\u30d7<\uff8c<\u3078<\u30d8<\u3079<\u30d9<\u307a<\u30da<\uff8d<\u307b<\u30db<\u307c<\u30dc<\u307d<\u30dd<\uff8e";

    public static final String MA_ROW = "\u307e<\u30de<\uff8f<\u307f<\u30df<\uff90<\u3080<\u30e0<\uff91<\u3081<\u30e1<\uff92<\u3082<\u30e2<\uff93";

    public static final String YA_ROW = "\u3084< \u30e4<\uff94<\u3086<\u30e6<\uff95<\u3088< \u30e8<\uff96";

    public static final String RA_ROW = "\u3089<\u30e9 <\uff97<\u308a<\u30ea<\uff98<\u308b<\u30eb<\uff99<\u308c<\u30ec<\uff9a<\u308d<\u30ed<\uff9b ";

    public static final String WA_ROW = "\u308f<\u30ef<\uff9c<\u3092<\u30f2<\uff66";

    public static final String N_ROW = "\u3093<\u30f3<\uff9d";

    /**
     * Ordering with the rows first, then Latin letters, then the two escaped symbols, then digits;
     * each letter or digit entry puts its variants on one level with commas, and '<' steps to the
     * next level.
     */
    public static final String japanRulesJP_ABC_NUMBER = new StringBuilder()
            .append("<")
            .append(A_ROW)
            .append(" <")
            .append(KA_ROW)
            .append("<")
            .append(SA_ROW)
            .append("<")
            .append(TA_ROW)
            .append("<")
            .append(NA_ROW)
            .append(" <")
            .append(HA_ROW)
            .append(" <")
            .append(MA_ROW)
            .append(" <")
            .append(YA_ROW)
            .append(" <")
            .append(RA_ROW)
            .append("<")
            .append(WA_ROW)
            .append("<")
            .append(N_ROW)
            .append("< ")
            .append("\uff41,\uff21,a,A < ")
            .append("\uff42,\uff22,b,B < ")
            .append("\uff43,\uff23,c,C < ")
            .append("\uff44,\uff24,d,D < ")
            .append("\uff45,\uff25,e,E < ")
            .append("\uff46,\uff26,f,F < ")
            .append("\uff47,\uff27,g,G < ")
            .append("\uff48,\uff28,h,H < ")
            .append("\uff49,\uff29,i,I < ")
            .append("\uff4a,\uff2a,j,J < ")
            .append("\uff4b,\uff2b,k,K < ")
            .append("\uff4c,\uff2c,l,L < ")
            .append("\uff4d,\uff2d,m,M < ")
            .append("\uff4e,\uff2e,n,N < ")
            .append("\uff4f,\uff2f,o,O < ")
            .append("\uff50,\uff30,p,P < ")
            .append("\uff51,\uff31,q,Q <")
            .append("\uff52,\uff32,r,R < ")
            .append("\uff53,\uff33,s,S < ")
            .append("\uff54,\uff34,t,T < ")
            .append("\uff55,\uff35,u,U < ")
            .append("\uff56,\uff36,v,V < ")
            .append("\uff57,\uff37,w,W < ")
            .append("\uff58,\uff38,x,X < ")
            .append("\uff59,\uff39,y,Y < ")
            .append("\uff5a,\uff3a,z,Z  < ")
            .append("\u2122<\u00c5< ")
            .append("\uff10,0 < ")
            .append("\uff11,1 < ")
            .append("\uff12,2 < ")
            .append("\uff13,3 < ")
            .append("\uff14,4 < ")
            .append("\uff15,5 < ")
            .append("\uff16,6 < ")
            .append("\uff17,7 < ")
            .append("\uff18,8 < ")
            .append("\uff19,9 ")
            .toString();

    /**
     * Same rows and letters as japanRulesJP_ABC_NUMBER, but digits come before Latin letters and
     * the two escaped symbols close the string instead of sitting between letters and digits.
     */
    public static final String japanRulesJP_NUMBER_ABC = new StringBuilder()
            .append("<")
            .append(A_ROW)
            .append(" <")
            .append(KA_ROW)
            .append("<")
            .append(SA_ROW)
            .append("<")
            .append(TA_ROW)
            .append("<")
            .append(NA_ROW)
            .append(" <")
            .append(HA_ROW)
            .append(" <")
            .append(MA_ROW)
            .append(" <")
            .append(YA_ROW)
            .append(" <")
            .append(RA_ROW)
            .append("<")
            .append(WA_ROW)
            .append("<")
            .append(N_ROW)
            .append("< ")
            .append("\uff10,0 < ")
            .append("\uff11,1 < ")
            .append("\uff12,2 < ")
            .append("\uff13,3 < ")
            .append("\uff14,4 < ")
            .append("\uff15,5 < ")
            .append("\uff16,6 < ")
            .append("\uff17,7 < ")
            .append("\uff18,8 < ")
            .append("\uff19,9 < ")
            .append("\uff41,\uff21,a,A < ")
            .append("\uff42,\uff22,b,B < ")
            .append("\uff43,\uff23,c,C < ")
            .append("\uff44,\uff24,d,D < ")
            .append("\uff45,\uff25,e,E < ")
            .append("\uff46,\uff26,f,F < ")
            .append("\uff47,\uff27,g,G < ")
            .append("\uff48,\uff28,h,H < ")
            .append("\uff49,\uff29,i,I < ")
            .append("\uff4a,\uff2a,j,J < ")
            .append("\uff4b,\uff2b,k,K < ")
            .append("\uff4c,\uff2c,l,L < ")
            .append("\uff4d,\uff2d,m,M < ")
            .append("\uff4e,\uff2e,n,N < ")
            .append("\uff4f,\uff2f,o,O < ")
            .append("\uff50,\uff30,p,P < ")
            .append("\uff51,\uff31,q,Q <")
            .append("\uff52,\uff32,r,R < ")
            .append("\uff53,\uff33,s,S < ")
            .append("\uff54,\uff34,t,T < ")
            .append("\uff55,\uff35,u,U < ")
            .append("\uff56,\uff36,v,V < ")
            .append("\uff57,\uff37,w,W < ")
            .append("\uff58,\uff38,x,X < ")
            .append("\uff59,\uff39,y,Y < ")
            .append("\uff5a,\uff3a,z,Z  < ")
            .append("\u2122<\u00c5")
            .toString();

    /**
     * Maps one character to the head character of the row that contains it, using String.contains,
     * so any substring of a row matches, not only single characters.
     */
    public static String getJapaneseAphabetFirstChartter(String chartterString) {

        // Rows are tested in fixed order and the first hit wins; a bare '<' or a space is in
        // A_ROW, so either returns A_ROW's head. A string that appears in no row gets "", and a
        // null argument throws from contains.
        if (A_ROW.contains(chartterString))
            return getFirstCharter(A_ROW);

        else if (KA_ROW.contains(chartterString))
            return getFirstCharter(KA_ROW);

        else if (SA_ROW.contains(chartterString))
            return getFirstCharter(SA_ROW);

        else if (TA_ROW.contains(chartterString))
            return getFirstCharter(TA_ROW);

        else if (NA_ROW.contains(chartterString))
            return getFirstCharter(NA_ROW);

        else if (HA_ROW.contains(chartterString))
            return getFirstCharter(HA_ROW);

        else if (MA_ROW.contains(chartterString))
            return getFirstCharter(MA_ROW);

        else if (YA_ROW.contains(chartterString))
            return getFirstCharter(YA_ROW);

        else if (RA_ROW.contains(chartterString))
            return getFirstCharter(RA_ROW);

        else if (WA_ROW.contains(chartterString))
            return getFirstCharter(WA_ROW);

        else if (N_ROW.contains(chartterString))
            return getFirstCharter(N_ROW);

        else
            return "";
    }

    /**
     * Returns the first character of the row after upper-casing, which works because each row
     * constant is non-empty.
     */
    private static String getFirstCharter(String row) {

        // subSequence(0, 1) followed by charAt(0) yields the same char as charAt(0) on the
        // upper-cased string; Character.toString then wraps it as a one-character String.
        char firstChartter = row.toUpperCase(Locale.JAPANESE).subSequence(0, 1).charAt(0);
        return Character.toString(firstChartter);
    }

    /**
     * Ordering with no Japanese rows: Latin letters, then digits, then the two escaped symbols,
     * each level separated by '<'.
     */
    public static final String noneJapanRules = new StringBuilder()
            .append("< ")
            .append("\uff41,\uff21,a,A < ")
            .append("\uff42,\uff22,b,B < ")
            .append("\uff43,\uff23,c,C < ")
            .append("\uff44,\uff24,d,D < ")
            .append("\uff45,\uff25,e,E < ")
            .append("\uff46,\uff26,f,F < ")
            .append("\uff47,\uff27,g,G < ")
            .append("\uff48,\uff28,h,H < ")
            .append("\uff49,\uff29,i,I < ")
            .append("\uff4a,\uff2a,j,J < ")
            .append("\uff4b,\uff2b,k,K < ")
            .append("\uff4c,\uff2c,l,L < ")
            .append("\uff4d,\uff2d,m,M < ")
            .append("\uff4e,\uff2e,n,N < ")
            .append("\uff4f,\uff2f,o,O < ")
            .append("\uff50,\uff30,p,P < ")
            .append("\uff51,\uff31,q,Q <")
            .append("\uff52,\uff32,r,R < ")
            .append("\uff53,\uff33,s,S < ")
            .append("\uff54,\uff34,t,T < ")
            .append("\uff55,\uff35,u,U < ")
            .append("\uff56,\uff36,v,V < ")
            .append("\uff57,\uff37,w,W < ")
            .append("\uff58,\uff38,x,X < ")
            .append("\uff59,\uff39,y,Y < ")
            .append("\uff5a,\uff3a,z,Z < ")
            .append("\uff10,0 < ")
            .append("\uff11,1 < ")
            .append("\uff12,2 < ")
            .append("\uff13,3 < ")
            .append("\uff14,4 < ")
            .append("\uff15,5 < ")
            .append("\uff16,6 < ")
            .append("\uff17,7 < ")
            .append("\uff18,8 < ")
            .append("\uff19,9  <")
            .append("\u2122<\u00c5").toString();

    /**
     * This API to get all of contact from Android device
     * 
     * @param cr ContentResolver.
     * @return List<Contact>
     */

    public static List<MimamoContact> getContactList(ContentResolver cr) {
        List<MimamoContact> contacts = new ArrayList<MimamoContact>();

        // Queries every contact with no projection, filter or sort, so the list order is whatever
        // the provider returns.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        // An empty result skips the loop and the method returns an empty list, never null; the
        // cursor is still closed afterwards.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {

                MimamoContact miamoContact = new MimamoContact();

                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                miamoContact.setId(id);

                String displayName = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                String phoneticName = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.Contacts.PHONETIC_NAME));

                // A null display name becomes "Unknow" and a null phonetic name becomes "", so
                // callers of this method never see null in either field.
                if (displayName == null)
                    displayName = "Unknow";

                miamoContact.setDisplayName(displayName);

                if (phoneticName == null)
                    phoneticName = "";

                miamoContact.setPhoneticName(phoneticName);

                // HAS_PHONE_NUMBER is read as a string and parsed; only a value above zero
                // triggers the per-contact phone query, so contacts without numbers keep the
                // bean's default phone value.
                if (Integer
                        .parseInt(cur
                                .getString(cur
                                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // One extra query per contact with numbers; for 50 such contacts the method
                    // issues 51 queries in total.
                    miamoContact.setPhone(getPhoneNumbers(id, cr));
                }

                contacts.add(miamoContact);
            }
        }
        cur.close();
        return contacts;
    }

    /**
     * This API will get number phone from contact ID
     * 
     * @param contactId The contact ID - String.
     * @param cr ContentResolver.
     * @return ArrayList< MimamoPhone>
     */

    private static ArrayList<MimamoPhone> getPhoneNumbers(String contactId, ContentResolver cr) {

        ArrayList<MimamoPhone> phones = new ArrayList<MimamoPhone>();

        // Selects Phone rows whose CONTACT_ID equals the bound argument; the id is passed as a
        // selection argument, not concatenated into the SQL.
        Cursor pCur = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[] {
                    contactId
                }, null);

        // Each phone row becomes one MimamoPhone of raw number and type code; numbers are not
        // trimmed or deduplicated here, unlike generateListContactByPhoneType.
        while (pCur.moveToNext()) {

            MimamoPhone mimamoPhone = new MimamoPhone(pCur.getString(pCur
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),
                    pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
            phones.add(mimamoPhone);
        }
        pCur.close();
        return phones;
    }

    /**
     * This API to get special contact from Android device
     * 
     * @param context Context.
     * @param contentResover ContentResolver.
     * @return List<MimamoExceptionalContact>
     */
    public static List<MimamoExceptionalContact> getSpecialContactList(Context context,
            ContentResolver contentResover) {

        // Unlike getContactList, this returns one flat entry per phone number rather than one bean
        // per contact, and contacts without numbers add nothing.
        List<MimamoExceptionalContact> contactsList =
                new ArrayList<MimamoExceptionalContact>();
        Cursor cur = contentResover.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {

                String contactId = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                // displayName is not defaulted here, so a null name is passed on and later
                // concatenated with a suffix.
                String displayName = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                String phoneticName = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.Contacts.PHONETIC_NAME));

                // Same HAS_PHONE_NUMBER gate as getContactList; only contacts passing it reach the
                // phone query.
                if (Integer
                        .parseInt(cur
                                .getString(cur
                                        .getColumnIndex(
                                                ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    // Appends straight into contactsList, so entries keep the contact order first
                    // and the phone row order within each contact.
                    generateListContactByPhoneType(context, contentResover,
                            contactId, displayName, phoneticName, contactsList);
                }
            }
        }
        cur.close();
        return contactsList;

    }

    /**
     * This API adds one entry per phone number of the given contact to the list.
     * @param context - Context.
     * @param contentResolver content Resolver - ContentResolver.
     * @param contactId contact ID - String
     * @param displayName contact display name.
     * @param phoneticName contact phonetic name
     * @param contactWhiteList the list the entries are added to.
     */
    private static void generateListContactByPhoneType(Context context,
            ContentResolver contentResolver, String contactId,
            String displayName, String phoneticName,
            List<MimamoExceptionalContact> contactWhiteList) {
        // Fetches every Phone row of this contact; the same query shape as getPhoneNumbers, but
        // here the rows are filtered and named.
        Cursor pCur = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[] {
                    contactId
                }, null);
        // phoneCount counts all rows, including ones with null or empty numbers that are skipped
        // below; a contact with one real number and one empty row still counts as 2 and gets a
        // suffix.
        int phoneCount = pCur.getCount();
        while (pCur.moveToNext()) {
            int phoneType = pCur.getInt(pCur
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            String phoneNumber = pCur
                    .getString(pCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // Rows without a usable number are dropped, so a contact can contribute fewer entries
            // than phoneCount.
            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                String countactHomeName = displayName;
                // With a single row the plain display name is used; with more, mobile and home
                // numbers get a type suffix from resources, e.g. name "X" with a mobile and a home
                // row yields "X" plus the mobile string and "X" plus the home string.
                if (phoneCount == 1) {
                    countactHomeName = displayName;

                } else if (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE == phoneType) {
                    // Types other than mobile and home keep the bare display name, so two work
                    // numbers on one contact produce two entries with the same name.
                    countactHomeName = displayName
                            + context.getResources().getString(
                                    R.string.string_phone_type_mobile);
                } else if (ContactsContract.CommonDataKinds.Phone.TYPE_HOME == phoneType) {
                    countactHomeName = displayName
                            + context.getResources().getString(
                                    R.string.string_phone_type_home);
                }
                MimamoExceptionalContact mimamoExceptionalContact =
                        new MimamoExceptionalContact();
                mimamoExceptionalContact.setName(countactHomeName);
                mimamoExceptionalContact.setPhoneticName(phoneticName);
                // Every run of whitespace is removed from the number, so "12 34\t56" is stored as
                // "123456".
                mimamoExceptionalContact
                        .setPhoneNumber(phoneNumber.replaceAll("\\s+", ""));
                contactWhiteList.add(mimamoExceptionalContact);
            }
        }
        pCur.close();
    }

    /**
     * This API will get all call log.
     * 
     * @param cr ContentResolver.
     * @return List<MimamoCallLog>.
     */

    public static List<MimamoCallLog> getCallLog(ContentResolver cr) {

        // phoneNumber tracks numbers already emitted; List.contains makes the check linear per
        // row, so the whole loop is quadratic in the call count.
        List<MimamoCallLog> callLog = new ArrayList<MimamoCallLog>();
        List<String> phoneNumber = new ArrayList<String>();
        // No sort order is passed, so which call counts as first for a number depends on the
        // provider's default order.
        Cursor mCallCur = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, null);

        // Column indices are resolved once before the loop rather than per row.
        int idx = mCallCur.getColumnIndex(CallLog.Calls._ID);
        int name = mCallCur.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int phoneNumberCol = mCallCur.getColumnIndex(CallLog.Calls.NUMBER);
        int type = mCallCur.getColumnIndex(CallLog.Calls.TYPE);
        int date = mCallCur.getColumnIndex(CallLog.Calls.DATE);
        int duration = mCallCur.getColumnIndex(CallLog.Calls.DURATION);

        if (mCallCur.getCount() > 0) {

            while (mCallCur.moveToNext()) {

                int callId = mCallCur.getInt(idx);
                String callName = mCallCur.getString(name);
                String phNumber = mCallCur.getString(phoneNumberCol);
                String callType = mCallCur.getString(type);
                String callDate = mCallCur.getString(date);
                // DATE holds epoch milliseconds as text; it is parsed to long and wrapped in a
                // java.sql.Date, and a non-numeric value would throw.
                Date callDayTime = new Date(Long.valueOf(callDate));
                String callDuration = mCallCur.getString(duration);
                String dir = null;
                // The type column is read as a string and parsed; the switch maps only the three
                // basic types, so any other type leaves dir as null.
                int dircode = Integer.parseInt(callType);

                switch (dircode) {

                    case CallLog.Calls.OUTGOING_TYPE:
                        dir = "OUTGOING";
                        break;

                    case CallLog.Calls.INCOMING_TYPE:
                        dir = "INCOMING";
                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        dir = "MISSED";
                        break;
                }

                // only the first entry per phone number is kept
                if (!phoneNumber.contains(phNumber)) {
                    phoneNumber.add(phNumber);
                    // The stored entry keeps both the raw type string and the derived direction
                    // label, plus the date as text and as Date.
                    MimamoCallLog detailCall = new MimamoCallLog(callId, callName, phNumber,
                            callType,
                            dir, callDate, callDayTime, callDuration);

                    callLog.add(detailCall);

                }
            }
        }
        mCallCur.close();
        return callLog;
    }

    public static List<MimamoContact> getFirstNameLastNameEmailFromPhoneNumber(
            ContentResolver cr, String phNumber) {

        // Builds a PhoneLookup filter URI with the number URI-encoded, so characters like '+' or
        // spaces survive as part of the path.
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNumber));

        String[] projection = new String[] {
                ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID
        };
        // list stays null when the cursor is null or no contact matches, so callers must handle a
        // null result as well as a list.
        List<MimamoContact> list = null;
        Cursor cursor = cr.query(uri, projection, null, null, null);

        if (cursor != null) {

            // Each match overwrites list, so with several matching contacts only the last one's
            // details are returned.
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(
                        cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

                list = getFisrtNameLastNameEmailFromContact(cr, contactId);

            }

            cursor.close();
        }
        return list;
    }

    public static List<MimamoContact> getFisrtNameLastNameEmailFromContact(ContentResolver cr,
            String contactId) {
        // parseLong throws NumberFormatException for a non-numeric contactId; the data directory
        // of that contact is then addressed by appending CONTENT_DIRECTORY.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                Long.parseLong(contactId));
        Uri dataUri;
        dataUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

        // query the structured name rows of the contact
        Cursor cursor;
        cursor = cr.query(dataUri, null,
                ContactsContract.Contacts.Data.MIMETYPE + "=?",
                new String[] {
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                },
                null);
        // Given and family names go into separate lists; since nulls are skipped independently,
        // index i of one list need not belong to the same name row as index i of the other.
        LinkedList<String> fisrtNameList = new LinkedList<String>();
        LinkedList<String> lastNameList = new LinkedList<String>();
        // Collect the given and family names of each name row
        while (cursor.moveToNext()) {
            String fisrtName = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
            String lastName = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

            if (fisrtName != null) {
                fisrtNameList.add(fisrtName);
            }

            if (lastName != null) {
                lastNameList.add(lastName);
            }
        }

        cursor.close();

        // A second query collects every email row for the same contact ID, reading the DATA column
        // and skipping nulls.
        Cursor emailCur = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[] {
                    contactId
                }, null);
        LinkedList<String> emailList = new LinkedList<String>();
        while (emailCur.moveToNext()) {
            String email = emailCur
                    .getString(emailCur
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

            if (email != null) {
                emailList.add(email);
            }

        }
        emailCur.close();

        // Always returns a one-element list holding only the id, emails, given names and family
        // names; display name, phonetic name and phones are not set here.
        List<MimamoContact> contacts = new ArrayList<MimamoContact>();

        MimamoContact mimamo = new MimamoContact();

        mimamo.setId(contactId);
        mimamo.setEmailAddress(emailList);
        mimamo.setFirstName(fisrtNameList);
        mimamo.setLastName(lastNameList);

        contacts.add(mimamo);

        return contacts;
    }

}
