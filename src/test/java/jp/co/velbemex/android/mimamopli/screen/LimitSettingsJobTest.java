package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velbemex.android.mimamopli.AdminActive;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.calling.IncomingDetectService;
import jp.co.velbemex.android.mimamopli.calling.OutgoingDetectService;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.host.AppHost;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_19;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_21;
import jp.co.velbemex.android.mimamopli.service.LockAppWatcher;
import jp.co.velbemex.android.mimamopli.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The limit settings as a user runs them: the PIN gate in front of them, the limit menu, app lock,
 * call blocking, the time lock schedule and device admin.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitSettingsJobTest {

    private AppHost host;
    /**
     * Keyed by identity: each opened screen maps to the very intent it was requested with, so
     * returnTo can answer that request.
     */
    private final Map<Activity, Intent> startedWith = new IdentityHashMap<Activity, Intent>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstOpeningSetsAPinAndOpensTheLimitMenu() throws Exception {
        // The second signed-in id is the member checked below.
        String member = host.signIn(1).get(1);
        S2_5_8_Activity top = start();
        top.findViewById(R.id.abs_mimamo_full_menu).performClick();
        ListView menu = (ListView) top.findViewById(R.id.idListMenu);
        menu.performItemClick(menu.getAdapter().getView(S2_5_8_Activity.FRAGMENT_S21, null, menu),
                S2_5_8_Activity.FRAGMENT_S21, 0);

        S2_5_20_Activity s20 = open(top, S2_5_20_Activity.class);
        type(s20, R.id.pin_code, R.id.idKeyboard20, "1234");
        type(s20, R.id.pin_code_confirm, R.id.idKeyboard20, "1234");
        ((EditText) s20.findViewById(R.id.edtHint)).setText("誕生日");
        ListView members = (ListView) s20.findViewById(R.id.listUsers);
        // Scrolls the list so that the member's row is among the shown children that row()
        // searches.
        members.setSelection(1);
        AppHost.settle(100);
        row(members, "山田 家族1").findViewById(R.id.idCheckbox).performClick();
        s20.findViewById(R.id.btnOk).performClick();
        returnTo(top, s20);

        assertTrue(shown(top) instanceof Fragment_S2_5_21);
        assertEquals("1234", MimamoDb.getUserSettingTable().getPin());
        assertEquals("誕生日", MimamoDb.getUserSettingTable().getPinHint());
        assertEquals(member, MimamoDb.getUserSettingTable().getUserToSendPin());
    }

    @Test
    public void storedPinIsAskedForAWrongOneRefusedAndAForgottenOneMailed() throws Exception {
        String member = host.signIn(1).get(1);
        S2_5_8_Activity top = startLocked();
        assertTrue(shown(top) instanceof Fragment_S2_5_19);
        MimamoDb.getUserSettingTable().setUserToSendPin(member);
        top.findViewById(R.id.btnUnlock).performClick();
        S2_5_26_Activity s26 = open(top, S2_5_26_Activity.class);
        type(s26, R.id.pin_code, R.id.idKeyboard26, "4321");
        // The OK button gets real touch events through tap.
        tap(s26.findViewById(R.id.btnOk));
        assertEquals(s26.getString(R.string.toast_s2_5_26_pin_faild), ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the screen open.
        assertFalse(s26.isFinishing());

        s26.findViewById(R.id.abs_mimamo_simple_help).performClick();
        S2_5_27_Activity s27 = open(s26, S2_5_27_Activity.class);
        s27.findViewById(R.id.btnOk).performClick();
        final String sent = s27.getString(R.string.toast_s2_5_27_send_mail_pin_code_successful);
        // The mail is sent in the background, so the toast is awaited for up to 10000 ms.
        assertTrue(AppHost.settleUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, String> mail = host.server.events().get(host.server.events().size() - 1);
        assertEquals("member1@example.com", mail.get("to"));
        // The mail carries the stored PIN "1234".
        assertTrue(mail.get("text").contains("1234"));
    }

    @Test
    public void pinIsChangedAfterTheOldOneIsGiven() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = startLocked();
        top.findViewById(R.id.btnSetting).performClick();
        S2_5_26_Activity s26 = open(top, S2_5_26_Activity.class);
        type(s26, R.id.pin_code, R.id.idKeyboard26, "1234");
        tap(s26.findViewById(R.id.btnOk));
        S2_5_20_Activity s20 = open(s26, S2_5_20_Activity.class);
        type(s20, R.id.pin_code, R.id.idKeyboard20, "98765");
        type(s20, R.id.pin_code_confirm, R.id.idKeyboard20, "98765");
        s20.findViewById(R.id.btnOk).performClick();
        returnTo(s26, s20);
        returnTo(top, s26);

        assertTrue(shown(top) instanceof Fragment_S2_5_21);
        assertEquals("98765", MimamoDb.getUserSettingTable().getPin());
    }

    @Test
    public void pinSetupRefusesAnEmptyOrMismatchedPin() {
        // Built on its own, without signing in.
        S2_5_20_Activity s20 = Robolectric.buildActivity(S2_5_20_Activity.class).setup().get();
        type(s20, R.id.pin_code, R.id.idKeyboard20, "1234");
        type(s20, R.id.pin_code_confirm, R.id.idKeyboard20, "1243");
        s20.findViewById(R.id.btnOk).performClick();
        assertEquals(s20.getString(R.string.lbl_s2_5_20_pin_not_match), ShadowToast.getTextOfLatestToast());

        clearPin(s20);
        s20.findViewById(R.id.btnOk).performClick();
        assertEquals(s20.getString(R.string.lbl_s2_5_20_no_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(s20.isFinishing());
    }

    @Test
    public void timeLockRefusesAWindowThatEndsBeforeItStarts() {
        S2_5_24_Activity s24 = Robolectric.buildActivity(S2_5_24_Activity.class).setup().get();
        s24.findViewById(R.id.editTextAllDayStartHour).requestFocus();
        // The end is still 23:59, so a start of 23:59 does not come before it and is refused; the
        // stored start stays 00:00.
        pickTime(23, 59);
        assertEquals(s24.getString(R.string.s2_5_24_error_start_time_must_be_less_than_end_time),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("00:00", MimamoDb.getDateTimeLockTable().getCurrentlyStartTime("All"));
    }

    @Test
    public void lockedAppOnTopMeetsTheGateWhichAsksThePinAndLetsItThrough() throws Exception {
        switchOnTheLockOfTheGame();
        // Begun behind the licence check, which stops the limit services while no licence holds.
        MimamoApplication.app().startAllService();
        outsideTheLastMinuteOfTheDay();
        S2_5_25_Activity s25 = gateInFrontOf("com.example.game");
        s25.findViewById(R.id.btnUnlock).performClick();
        S2_5_26_Activity s26 = open(s25, S2_5_26_Activity.class);
        type(s26, R.id.pin_code, R.id.idKeyboard26, "1111");
        tap(s26.findViewById(R.id.btnOk));
        assertEquals(s26.getString(R.string.toast_s2_5_26_pin_faild), ShadowToast.getTextOfLatestToast());
        tap(s26.findViewById(R.id.btnCancel));

        s25 = open(s26, S2_5_25_Activity.class);
        s25.findViewById(R.id.btnUnlock).performClick();
        s26 = open(s25, S2_5_26_Activity.class);
        type(s26, R.id.pin_code, R.id.idKeyboard26, "1234");
        tap(s26.findViewById(R.id.btnOk));
        assertTrue(s26.isFinishing());
        // The right PIN sends the gate's task back and records the game as let through, so the
        // next watch opens no gate for it.
        assertTrue(shadowOf(s26).isTaskMovedToBack());
        assertEquals("com.example.game", MimamoApplication.gets("package_name"));
        assertEquals(null, watchWith("com.example.game"));
    }

    @Test
    public void gateOpensOnlyForALockedAppInsideTheLockHoursAndAgainAfterAnotherApp() throws Exception {
        switchOnTheLockOfTheGame();
        MimamoApplication.app().startAllService();
        outsideTheLastMinuteOfTheDay();
        // A system app such as the settings is not locked, so no gate opens.
        assertEquals(null, watchWith("com.android.settings"));
        MimamoApplication.putc("package_name", "com.example.game");
        // The game was the last app let through, so it passes again.
        assertEquals(null, watchWith("com.example.game"));
        assertEquals(null, watchWith("com.android.settings"));
        // After another app came to the top, the game meets the gate again.
        gateInFrontOf("com.example.game");

        // With the "All" window stored as 00:00 to 23:59 and its flag false, the game passes.
        MimamoDb.getDateTimeLockTable().insertOrUpdate("All", "00:00", "23:59", false);
        assertEquals(null, watchWith("com.example.game"));
    }

    @Test
    public void timeLockScheduleIsStoredAndReadBack() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = unlockedLimitMenu();
        S2_5_24_Activity s24 = openTimeLock(top);
        s24.findViewById(R.id.editTextAllDayStartHour).requestFocus();
        pickTime(8, 30);
        s24.onBackPressed();
        returnTo(top, s24);

        s24 = openTimeLock(top);
        // Only the start was picked; the end keeps 23:59.
        assertEquals(Arrays.asList("開始", "08", ":", "30", "終了", "23", ":", "59"),
                texts(s24.findViewById(R.id.linearLayoutSettingForAllDay)));
        s24.findViewById(R.id.radioBtnForEveryDay).performClick();
        AppHost.settle(300);
        // Child 1 is the Monday row, as the texts asserted below show.
        View monday = ((ListView) s24.findViewById(R.id.listViewAllDaysOfWeek)).getChildAt(1);
        monday.findViewById(R.id.chckDayName).performClick();
        monday.findViewById(R.id.endHoursEditText).performClick();
        pickTime(17, 0);
        s24.onBackPressed();
        returnTo(top, s24);

        s24 = openTimeLock(top);
        assertTrue(((RadioButton) s24.findViewById(R.id.radioBtnForEveryDay)).isChecked());
        monday = ((ListView) s24.findViewById(R.id.listViewAllDaysOfWeek)).getChildAt(1);
        assertTrue(((CheckBox) monday.findViewById(R.id.chckDayName)).isChecked());
        assertEquals(Arrays.asList("月曜日", "開始", "00", ":", "00", "終了", "17", ":", "00"), texts(monday));
        // Monday's window is stored under "Mon".
        assertEquals("17:00", MimamoDb.getDateTimeLockTable().getCurrentlyEndTime("Mon"));
    }

    @Test
    public void deviceAdminIsRequestedAndItsStateShownBack() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = unlockedLimitMenu();
        top.findViewById(R.id.button_admin).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.s2_5_21_dialog_active_title), shadowOf(offer).getTitle());
        // Here the negative button is the one that goes ahead, both to activate and to deactivate.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(100);

        ShadowActivity.IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(AdminActive.Receiver.class.getName(), admin.getClassName());
        // The user accepts on the system's screen.
        shadowOf((DevicePolicyManager) top.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        shadowOf(top).receiveResult(request.intent, Activity.RESULT_OK, null);
        AppHost.settle(100);

        top.findViewById(R.id.button_admin).performClick();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.s2_5_21_dialog_deactive_title), shadowOf(remove).getTitle());
        remove.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(100);
        // Deactivating on the second offer leaves no active admin.
        assertFalse(AdminActive.isActive());
    }

    @Test
    public void callFromABlockedNumberMeetsTheLockGate() throws Exception {
        // Every incoming call limited (the block's switch), but calls from Hanako.
        ListView contacts = contactsOfCallLimit(R.id.linearLayoutBlocIncoming, R.id.mainSwitchLock);
        row(contacts, "佐藤 花子").findViewById(R.id.switchLock).performClick();

        Application app = RuntimeEnvironment.getApplication();
        // The service is built with the intent the app itself started it with, then given one
        // start command.
        Robolectric.buildService(IncomingDetectService.class, started(IncomingDetectService.class)).create()
                .startCommand(0, 1);
        // While it rings, the phone's own call screen is on top.
        ActivityManager.RunningTaskInfo inCall = new ActivityManager.RunningTaskInfo();
        inCall.topActivity = new ComponentName("com.android.phone", "com.android.phone.InCallScreen");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(inCall));
        // Drained so the next started activity can only come from the ringing call.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Screens opened before the call.
        }
        outsideTheLastMinuteOfTheDay();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The number is Ichiro's 03-3333-4444 without hyphens, so blocking must match numbers
        // regardless of hyphens.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0333334444");
        assertTrue(AppHost.settleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));

        Intent gate = shadowOf(app).getNextStartedActivity();
        assertEquals(S2_5_25_Activity.class.getName(), gate.getComponent().getClassName());
        S2_5_25_Activity s25 = Robolectric.buildActivity(S2_5_25_Activity.class, gate).setup()
                .windowFocusChanged(true).get();
        s25.findViewById(R.id.btnUnlock).performClick();
        S2_5_26_Activity s26 = open(s25, S2_5_26_Activity.class);
        // Back hangs up through CallHelper.endCall, which this host's telephony cannot do.
        s26.onBackPressed();
        assertTrue(s26.isFinishing());
    }

    @Test
    public void callToABlockedContactIsCancelled() throws Exception {
        // Outgoing calls limited to Hanako only (the block's switch stays off).
        ListView contacts = contactsOfCallLimit(R.id.linearLayoutBlockOutgoing, R.id.showContactList);
        row(contacts, "佐藤 花子").findViewById(R.id.switchLock).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(OutgoingDetectService.class, started(OutgoingDetectService.class)).create()
                .startCommand(0, 1);
        outsideTheLastMinuteOfTheDay();
        final List<String> dialled = new ArrayList<String>();
        // An ordered broadcast carrying the number as its result data; the final receiver sees
        // what the app's receiver left. 09011112222 is Hanako's 090-1111-2222 without hyphens.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "09011112222"), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        dialled.add(getResultData());
                    }
                }, null, Activity.RESULT_OK, "09011112222", null);
        AppHost.settle(300);

        // A single null result means the app cleared the number and so cancelled the call.
        assertEquals(Arrays.asList((String) null), dialled);
        assertEquals(app.getString(R.string.warning_message_end_call_proccessing, "09011112222"),
                ShadowToast.getTextOfLatestToast());
        // The first insert statement goes to the call log.
        assertEquals(CallLog.Calls.CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    /** The phone's contacts: two people, each with one number. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each entry: contact id, display name, one number.
         */
        static final String[][] PEOPLE = { { "1", "佐藤 花子", "090-1111-2222" }, { "2", "鈴木 一郎", "03-3333-4444" } };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor;
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHONETIC_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER });
                for (String[] person : PEOPLE) {
                    // No phonetic name; the "1" marks that the person has a number.
                    cursor.addRow(new Object[] { person[0], person[1], "", "1" });
                }
            } else {
                cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER });
                for (String[] person : PEOPLE) {
                    // Number rows are selected by the contact id given as the first argument.
                    if (person[0].equals(args[0])) {
                        cursor.addRow(new Object[] { ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, person[2] });
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * No time-lock window takes in the seconds after 23:59 (windows end at "23:59"): a call then
     * is never blocked, so a call test waits for the next day.
     */
    static void outsideTheLastMinuteOfTheDay() {
        // Waits while the clock reads 23:59; that minute lasts at most 60 s, so 70000 ms always
        // reaches 00:00. If the wait times out, the test goes on without failing.
        AppHost.settleUntil(() -> LocalTime.now().isBefore(LocalTime.of(23, 59)), 70000);
    }

    /** The intent the app last started this service with. */
    private static Intent started(Class<?> service) {
        Intent found = null;
        // The last matching start is kept, so the most recent intent wins; none at all fails the
        // test.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                found = intent;
            }
        }
        assertNotNull(service.getName(), found);
        return found;
    }

    /** The app started from its launcher, its top screen focused. */
    private S2_5_8_Activity start() {
        S2_5_8_Activity top = (S2_5_8_Activity) host.start();
        controller(top).windowFocusChanged(true);
        return top;
    }

    /** The app started with the PIN "1234" stored, the top bar's limit button tapped. */
    private S2_5_8_Activity startLocked() {
        S2_5_8_Activity top = start();
        // The PIN is stored before the limit button is tapped, so the gate asks for it instead of
        // setting one.
        MimamoDb.getUserSettingTable().setPin("1234");
        top.findViewById(R.id.abs_mimamo_full_setting).performClick();
        AppHost.settle(300);
        return top;
    }

    /** The app started, its PIN "1234" given on S2_5_26: the limit menu is shown. */
    private S2_5_8_Activity unlockedLimitMenu() {
        S2_5_8_Activity top = startLocked();
        top.findViewById(R.id.btnUnlock).performClick();
        S2_5_26_Activity s26 = open(top, S2_5_26_Activity.class);
        type(s26, R.id.pin_code, R.id.idKeyboard26, "1234");
        tap(s26.findViewById(R.id.btnOk));
        returnTo(top, s26);
        assertTrue(shown(top) instanceof Fragment_S2_5_21);
        return top;
    }

    /** Signed in with the PIN "1234", two apps installed, the game's lock switched on in S2_5_22. */
    private void switchOnTheLockOfTheGame() throws Exception {
        host.signIn(1);
        install("com.example.game", "ゲーム", 0);
        install("com.android.settings", "設定", ApplicationInfo.FLAG_SYSTEM);
        S2_5_8_Activity top = unlockedLimitMenu();
        top.findViewById(R.id.button_s22).performClick();
        S2_5_22_Activity s22 = open(top, S2_5_22_Activity.class);
        ExpandableListView apps = (ExpandableListView) s22.findViewById(R.id.listApps);
        // Opening group 0 puts the system app under it, which moves the second group header to
        // position 2: headers and rows then read as asserted below.
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        AppHost.settle(100);
        apps.performItemClick(apps.getChildAt(2), 2, 0);
        AppHost.settle(100);
        assertEquals(Arrays.asList("上級（システムのアプリ）", "設定", "一般（インストールしたアプリ）", "ゲーム"),
                texts(apps));
        row(apps, "ゲーム").findViewById(R.id.switchLock).performClick();
    }

    /**
     * Puts the app's main activity on top of the task list while the app-lock watcher reads it once;
     * returns the screen the watcher started, or null.
     */
    private static Intent watchWith(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The same activity name that install() registers.
        task.topActivity = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        // Earlier screens are drained so that the next started activity can only be the watcher's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Screens opened before.
        }
        // Idles the main looper for one PLAY_INTERVAL so the watcher reads the task list once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LockAppWatcher.PLAY_INTERVAL));
        return shadowOf(app).getNextStartedActivity();
    }

    /** The lock gate that the watcher opens in front of the locked app. */
    private S2_5_25_Activity gateInFrontOf(String packageName) {
        Intent gate = watchWith(packageName);
        assertEquals(S2_5_25_Activity.class.getName(), gate.getComponent().getClassName());
        // The gate is told which activity it stands in front of.
        assertEquals(packageName + ".MainActivity", gate.getStringExtra("last_activity"));
        return Robolectric.buildActivity(S2_5_25_Activity.class, gate).setup().windowFocusChanged(true).get();
    }

    /** S2_5_23 opened from the limit menu, the contact list of one block shown by its control. */
    private ListView contactsOfCallLimit(int block, int control) throws Exception {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        host.signIn(1);
        S2_5_8_Activity top = unlockedLimitMenu();
        top.findViewById(R.id.button_s23).performClick();
        View panel = open(top, S2_5_23_Activity.class).findViewById(block);
        panel.findViewById(control).performClick();
        final ListView contacts = (ListView) panel.findViewById(R.id.list_contact);
        // Waits until both contacts are shown, up to 10000 ms.
        assertTrue(AppHost.settleUntil(() -> contacts.getChildCount() == 2, 10000));
        return contacts;
    }

    private S2_5_24_Activity openTimeLock(S2_5_8_Activity top) {
        top.findViewById(R.id.button_s24).performClick();
        return open(top, S2_5_24_Activity.class);
    }

    private static Object shown(S2_5_8_Activity top) {
        return top.getSupportFragmentManager().findFragmentById(R.id.idLargeFrame);
    }

    /** An installed app with a launcher activity, as the phone's package manager lists it. */
    private static void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        // A plain label, so the list can show it without resources.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        // A launcher filter, so the app is listed among the phone's apps.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** Picks a time on the picker dialog that opened, and confirms it. */
    private static void pickTime(int hour, int minute) {
        AppHost.settle(100);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The time is set, then the positive button passes it on to the screen.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
    }

    /** Taps the field, then the digits on the screen's PIN pad. */
    private static void type(Activity screen, int field, int keyboard, String digits) {
        tap(screen.findViewById(field));
        View pad = screen.findViewById(keyboard);
        int[] keys = { R.id.kb0, R.id.kb1, R.id.kb2, R.id.kb3, R.id.kb4, R.id.kb5, R.id.kb6, R.id.kb7,
                R.id.kb8, R.id.kb9 };
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its key, e.g. '7' to kb7; only digits 0 to 9
            // map to a key.
            pad.findViewById(keys[c - '0']).performClick();
        }
    }

    /** Empties the PIN field with the pad's delete key. */
    private static void clearPin(Activity screen) {
        EditText pin = (EditText) screen.findViewById(R.id.pin_code);
        tap(pin);
        // The delete key is pressed until the field is empty.
        while (pin.getText().length() > 0) {
            screen.findViewById(R.id.kbCancel).performClick();
        }
    }

    /** A finger down and up on the view. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (1, 1): a short tap inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.settle(100);
    }

    /** The shown row of the list that holds this text. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently shown are searched; a row scrolled off is not found.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown");
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        // Empty texts are left out, so the lists hold only words on the screen.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Opens the screen that {@code from} started, its intent passed through a Parcel as Android
     * does; {@code from} goes behind it.
     */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        AppHost.settle(100);
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // The starting screen loses focus, pauses and stops before the new one is built, in the
        // order Android uses.
        controller(from).windowFocusChanged(false).pause().stop();
        // The intent goes through a Parcel as on a phone, so an extra that does not survive
        // parcelling fails here too.
        Parcel parcel = Parcel.obtain();
        request.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        T opened = Robolectric.buildActivity(type, delivered).setup().windowFocusChanged(true).get();
        // The original request intent is kept, not the parcelled copy, because receiveResult is
        // matched against the request.
        startedWith.put(opened, request.intent);
        AppHost.settle(300);
        return opened;
    }

    /** Hands the finished screen's result back to the one that started it, which comes to the front. */
    private void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        ActivityController<?> behind = controller(parent);
        // Restarted first, then given the result, then resumed: Android delivers onActivityResult
        // before onResume.
        behind.restart();
        shadowOf(parent).receiveResult(startedWith.get(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        behind.resume().postResume().windowFocusChanged(true);
        AppHost.settle(300);
    }

    /** The controller that built the activity (the host's, for the screens it opened). */
    private static ActivityController<?> controller(Activity activity) {
        // Reads the controller that built the activity from the shadow's private field.
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    @Test
    public void membersCheckedInARecycledRowAreTheOnesTheForgottenPinGoesTo() throws Exception {
        host.signIn(1);
        start();
        S2_5_20_Activity s20 = Robolectric.buildActivity(S2_5_20_Activity.class).setup().get();
        ListView members = (ListView) s20.findViewById(R.id.listUsers);
        View row = members.getAdapter().getView(0, null, members);
        row.findViewById(R.id.idCheckbox).performClick();
        // The row scrolls away and comes back for the other member, who is not checked.
        members.getAdapter().getView(1, row, members);
        assertFalse(((CheckBox) row.findViewById(R.id.idCheckbox)).isChecked());
        row.findViewById(R.id.idCheckbox).performClick();
        type(s20, R.id.pin_code, R.id.idKeyboard20, "1234");
        type(s20, R.id.pin_code_confirm, R.id.idKeyboard20, "1234");
        s20.findViewById(R.id.btnOk).performClick();
        // Both checked ids, in list order and joined by "[MIMAMO]", are stored.
        assertEquals(id(members, 0) + "[MIMAMO]" + id(members, 1), MimamoDb.getUserSettingTable().getUserToSendPin());
    }

    private static String id(ListView members, int position) {
        return ((jp.co.velbemex.android.mimamopli.bean.MimamoUser) members.getAdapter().getItem(position)).getId();
    }

    @Test
    public void everyDayModeWithADayUncheckedAgainStaysAsTheUserLeftIt() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = unlockedLimitMenu();
        S2_5_24_Activity s24 = openTimeLock(top);
        s24.findViewById(R.id.radioBtnForEveryDay).performClick();
        AppHost.settle(300);
        ListView days = (ListView) s24.findViewById(R.id.listViewAllDaysOfWeek);
        View monday = days.getChildAt(1);
        monday.findViewById(R.id.chckDayName).performClick();
        monday.findViewById(R.id.endHoursEditText).performClick();
        pickTime(17, 0);
        // Unchecked again after its end time was picked.
        monday.findViewById(R.id.chckDayName).performClick();
        // The row scrolls away and comes back.
        days.getAdapter().getView(1, monday, days);
        assertFalse(((CheckBox) monday.findViewById(R.id.chckDayName)).isChecked());
        // An unchecked day shows the default 00:00 to 23:59, not the picked 17:00.
        assertEquals(Arrays.asList("月曜日", "開始", "00", ":", "00", "終了", "23", ":", "59"), texts(monday));
        s24.onBackPressed();
        returnTo(top, s24);

        s24 = openTimeLock(top);
        assertTrue(((RadioButton) s24.findViewById(R.id.radioBtnForEveryDay)).isChecked());
        // Every-day mode is kept, with the all-day flag off.
        assertFalse(MimamoApplication.is("TIME_ON_FOR_ALL_DAY"));
    }

    @Test
    public void anAfternoonLockTimeReadsAsItsHourOfTheDay() {
        // The hour of "13:05" is 13.
        assertEquals(13, Utils.getHourFromTimeString("13:05"));
    }

    @Test
    public void leavingTheLimitMenuClearsItsLayout() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = unlockedLimitMenu();
        ViewGroup menu = (ViewGroup) top.findViewById(R.id.s2_5_21);
        top.start_fragment_maps();
        // Runs the pending replacement now, so the limit menu has been left when checked.
        top.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, menu.getChildCount());
    }
}
