package jp.co.velbemex.android.mimamopli.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.bean.MimamoExceptionalContact;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.database.dao.ContactBlackListTable;
import jp.co.velbemex.android.mimamopli.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Which calls CallHelper blocks: by the contacts' switches and the "block all" switch of S2_5_23,
 * and by the hours of the time lock (S2_5_24).
 */
@RunWith(RobolectricTestRunner.class)
public class CallBlockingTest {

    /**
     * The test's own application, whose telephony and activity shadows the helpers drive.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> blocked = new ArrayList<String>();

    @Before
    public void setUp() {
        // Hanako may be called and may call; Ichiro is switched on (blocked) both ways.
        MimamoDb.getTableExceptionalContacts().replaceAllData(Arrays.asList(
                contact("佐藤 花子", "090-1111-2222", false), contact("鈴木 一郎", "03-3333-4444", true)));
        CallHelper helper = new CallHelper(app);
        // Both listeners feed one list, so each test asserts blocked numbers from either direction
        // in the order they happened.
        helper.setIncomingListener(blocked::add);
        helper.setOutgoingListener(blocked::add);
        helper.startBlockIncomingCall();
        helper.startBlockOutgoingCall();
        // No lock window takes in the seconds after 23:59 (the default one is 00:00-23:59).
        AppHost.settleUntil(() -> LocalTime.now().isBefore(LocalTime.of(23, 59)), 70000);
    }

    @Test
    public void blockingAllSparesTheContactsSwitchedOff() {
        MimamoApplication.putc("incoming_flag", true);
        // Rung as bare digits while the contacts hold hyphenated numbers, so matching has to
        // ignore the hyphens.
        ring("09011112222");
        ring("0333334444");
        ring("0120123456");
        // With block-all on, even a number in no contact is blocked; only the contact switched off
        // rings through.
        assertEquals(Arrays.asList("0333334444", "0120123456"), blocked);
    }

    @Test
    public void blockingByContactBlocksOnlyTheContactsSwitchedOnAndStartsTheService() {
        ring("09011112222");
        ring("0333334444");
        ring("0120123456");
        // Without block-all, the number in no contact rings through.
        assertEquals(Arrays.asList("0333334444"), blocked);

        IncomingDetectService.enableService(true);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void callsAreBlockedOnlyInTodaysLockHours() {
        MimamoApplication.putc("incoming_flag", true);
        // Off, so the per-day rows of the lock table decide the hours.
        MimamoApplication.putc("TIME_ON_FOR_ALL_DAY", false);
        // Clears the default window, so only the rows below count.
        MimamoDb.getDateTimeLockTable().deleteAllData();
        String[] days = { "Sun", "Mon", "Tues", "Weds", "Thurs", "Fri", "Sat" };
        // Calendar.SUNDAY is 1, so DAY_OF_WEEK - 1 indexes the array: Saturday (7) gives 6, "Sat".
        String today = days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        // Wraps at the week's end: Saturday gives 7 % 7 = 0, "Sun".
        String tomorrow = days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7];

        // A switched-on window on another day must not block today.
        MimamoDb.getDateTimeLockTable().insertOrUpdate(tomorrow, "00:00", "23:59", true);
        ring("0333334444");
        MimamoDb.getDateTimeLockTable().insertOrUpdate(today, "00:00", "23:59", false);
        ring("0333334444");
        assertEquals(Arrays.asList(), blocked);

        // The same day again replaces today's row rather than adding one.
        MimamoDb.getDateTimeLockTable().insertOrUpdate(today, "00:00", "23:59", true);
        ring("0333334444");
        assertEquals(Arrays.asList("0333334444"), blocked);
    }

    @Test
    public void emergencyNumbersAreNeverCancelled() {
        MimamoApplication.putc("outgoing_fag", true);
        assertEquals("110", dial("110"));
        // Null result data means a receiver cancelled the call; the number also reaches the
        // outgoing listener.
        assertEquals(null, dial("0120123456"));
        assertEquals(Arrays.asList("0120123456"), blocked);
    }

    /** The phone rings from this number, then stops. */
    private void ring(String number) {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // Back to idle, so the next ring is a new state change and not a repeat.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    /** Dials the number; returns the number the call goes on with (null: cancelled). */
    private String dial(String number) {
        final List<String> placed = new ArrayList<String>();
        // The number is the broadcast's initial result data; the final receiver reads what is left
        // after every receiver ran.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        placed.add(getResultData());
                    }
                }, null, Activity.RESULT_OK, number, null);
        // Lets the ordered broadcast reach all receivers and the final one.
        AppHost.settle(100);
        // The final receiver runs exactly once per broadcast.
        assertEquals(1, placed.size());
        return placed.get(0);
    }

    private static MimamoExceptionalContact contact(String name, String number, boolean on) {
        MimamoExceptionalContact contact = new MimamoExceptionalContact(name, number);
        contact.setEnableIncomingCall(on);
        contact.setEnableOutgoingCall(on);
        return contact;
    }

    @Test
    public void aBlockedCallEndedBeforeThePhonesScreenIsOnTopLeavesNoThreadWaiting() {
        List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        // Kept, to be put back after the threads are checked.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects crashes on any thread, including the service's own, which a test would not
        // otherwise see.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Robolectric.buildService(IncomingDetectService.class).create().startCommand(0, 1);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ActivityManager.RunningTaskInfo dialer = new ActivityManager.RunningTaskInfo();
        dialer.topActivity = new ComponentName("com.example.dialer", "com.example.dialer.InCall");
        // It rings with nothing reported on top, then with another in-call app on top.
        for (List<ActivityManager.RunningTaskInfo> onTop : Arrays.asList(new ArrayList<ActivityManager.RunningTaskInfo>(),
                Arrays.asList(dialer))) {
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(onTop);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0333334444");
            // Gives the service time to react while the phone is still ringing.
            AppHost.settle(300);
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        }

        boolean ended = AppHost.settleUntil(() -> !waitingForThePhoneScreen(), 2000);
        // Put back before the asserts, so a failing assert cannot leave the collector installed.
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(ended);
        assertEquals(Arrays.asList(), crashes);
    }

    private static boolean waitingForThePhoneScreen() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The "$" matches only the service's nested and anonymous classes, the threads it
                // starts, not the service class itself.
                if (frame.getClassName().startsWith(IncomingDetectService.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theContactsListFindsAndCountsOnlyTheContactsSwitchedOn() {
        ContactBlackListTable table = MimamoDb.getTableContactBlackList();
        assertTrue(table.hasExistedIncomingSetting("03-3333-4444"));
        assertTrue(table.hasExistedOutgoingSetting("03-3333-4444"));
        assertFalse(table.hasExistedIncomingSetting("090-1111-2222"));
        // One each, since only one of the two contacts has its switches on.
        assertEquals(1, table.getCountIncomingContactsWhiteList());
        assertEquals(1, table.getCountOutgoingContactsWhiteList());
    }
}
