package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.bean.PlayerSOS;
import jp.co.velbemex.android.mimamopli.host.AppHost;
import jp.co.velbemex.android.mimamopli.receiver.LockScreenReceiver;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.request.PathUrlRequest;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SOS lock screen (S2_5_28) opened by the screen going off, and an SOS from another member.
 */
@RunWith(RobolectricTestRunner.class)
public class SosJobTest {

    /** The push registration of the other member's phone. */
    private static final String OTHER_PHONE = "registration-of-member1";

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private List<String> ids;
    private Activity top;

    @Before
    public void setUp() throws Exception {
        // The media stand-in plays any source that opens; the siren asset must open to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        host = new AppHost();
    }

    @After
    public void tearDown() {
        PlayerSOS.get(app).stop();
        MimamoApplication.setLockScreenServicesEnabled(app, false);
        host.stop();
    }

    /**
     * Signed in with one other member whose phone takes pushes; this phone reported its position
     * before. Returns when the start has ended in the licence check.
     */
    private void start() throws Exception {
        ids = host.signIn(1);
        // A position reported earlier, so the SOS has one to send.
        host.server.call("require_registration_area_history", new JSONObject().put("user_id", ids.get(0))
                .put("latitude", 35.68).put("longitude", 139.76).toString());
        // Pushes to member1 collect under OTHER_PHONE, where otherPhonePushes reads them.
        host.server.call("registration_gcm", new JSONObject().put("registration_id", OTHER_PHONE)
                .put("user_id", ids.get(1)).put("device_id", "phone-of-member1").toString());
        top = host.start();
        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(top)
                .contains(top.getString(R.string.alert_need_buy_message)), 15000));
    }

    /** Settings from the sliding menu, then the SOS lock-screen switch. */
    private void turnLockScreenOn() {
        top.findViewById(R.id.abs_mimamo_full_menu).performClick();
        ListView menu = (ListView) top.findViewById(R.id.idListMenu);
        // Menu row 4 is settings; its row 1 is the SOS switch, as in SettingsJobTest.
        menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 0);
        AppHost.settle(300);
        ListView settings = (ListView) top.findViewById(R.id.s18_setting);
        settings.getChildAt(1).findViewById(R.id.setting_switch).performClick();
    }

    /** What the system reports on top of the foreground task. */
    private void onTop(ComponentName component) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        // The lock-screen receiver reads the top activity of the foreground task; this sets a
        // single task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The screen goes off; returns the lock screen it opened. */
    private Activity screenOff() {
        // Drains intents started earlier so the one read below is the lock screen this broadcast
        // opened.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.settle(100);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(S2_5_28_Activity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(S2_5_28_Activity.class, opened).setup().get();
    }

    private static void slideToTheEnd(Activity lock) {
        View hold = lock.findViewById(R.id.btnHold);
        long t = SystemClock.uptimeMillis();
        // Down near the button's left edge, then a move to x 2000, past the end of the track.
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 2000, 5, 0));
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 2000, 5, 0));
        AppHost.settle(100);
    }

    private static void pressSpeaker(Activity lock, long millis) {
        View speaker = lock.findViewById(R.id.btnSpeaker);
        long t = SystemClock.uptimeMillis();
        speaker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the main looper's clock by the hold time between down and up, so timed
        // callbacks see the full press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        speaker.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The pushes the other member's phone has got, waiting at most for the first. */
    private List<Map<String, String>> otherPhonePushes(long waitMillis) {
        List<Map<String, String>> pushes = new ArrayList<>();
        // addAll returns true only once some push was added, which ends the wait. The extra 200 ms
        // and the second take catch a late duplicate, so a count of 1 means exactly one.
        AppHost.settleUntil(() -> pushes.addAll(host.server.takePushes(OTHER_PHONE)), waitMillis);
        AppHost.settle(200);
        pushes.addAll(host.server.takePushes(OTHER_PHONE));
        return pushes;
    }

    @Test
    public void screenOffShowsTheClockAndSlidingUnlocksBackToTheApp() throws Exception {
        start();
        turnLockScreenOn();
        // With the app itself on top, unlocking finishes the lock screen without moving its task
        // to the back.
        onTop(top.getComponentName());
        Activity lock = screenOff();

        TextView time = (TextView) lock.findViewById(R.id.tvTime);
        // The clock is filled in after the screen opens, as two-digit hours and minutes.
        assertTrue(AppHost.settleUntil(() -> time.getText().toString().matches("\\d\\d:\\d\\d"), 5000));
        // Month and day numbers with a one-character weekday in parentheses.
        assertTrue(((TextView) lock.findViewById(R.id.tvDate)).getText().toString().matches("\\d+月\\d+日\\(.\\)"));

        slideToTheEnd(lock);
        assertTrue(lock.isFinishing());
        assertFalse(shadowOf(lock).isTaskMovedToBack());
    }

    @Test
    public void longPressSendsTheSosToTheFamilyAndPlaysTheSiren() throws Exception {
        start();
        turnLockScreenOn();
        Activity lock = screenOff();

        // 3100 ms sends and 2000 ms does not, so the long-press threshold the tests rely on lies
        // between the two.
        pressSpeaker(lock, 3100);
        List<Map<String, String>> pushes = otherPhonePushes(5000);
        assertEquals(1, pushes.size());
        assertEquals("2", pushes.get(0).get("type"));
        assertEquals(ids.get(0), pushes.get(0).get("senderId"));
        assertTrue(PlayerSOS.get(lock).isPlaying());
        assertTrue(PlayerSOS.get(lock).isLooping());
    }

    @Test
    public void shortPressDoesNothingAndASecondLongPressStopsTheSiren() throws Exception {
        start();
        // Built directly: the long press works without the switch or a screen-off.
        Activity lock = Robolectric.buildActivity(S2_5_28_Activity.class).setup().get();

        pressSpeaker(lock, 2000);
        assertEquals(0, otherPhonePushes(1000).size());
        assertFalse(PlayerSOS.get(lock).isPlaying());

        pressSpeaker(lock, 3100);
        assertEquals(1, otherPhonePushes(5000).size());
        // A second long press while the siren plays stops it and sends no further SOS.
        pressSpeaker(lock, 3100);
        assertFalse(PlayerSOS.get(lock).isPlaying());
        assertEquals(0, otherPhonePushes(1000).size());
    }

    @Test
    public void unlockShowsAgainTheOtherAppThatWasOnTopBeforeTheLock() {
        LockScreenReceiver receiver = new LockScreenReceiver();
        // The receiver saves the app on top at screen-off and shows it again after unlock.
        onTop(new ComponentName("com.example.other", "com.example.other.Main"));
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen goes off again while the lock screen is on top: the app before it is kept.
        onTop(new ComponentName(app, S2_5_28_Activity.class));
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        Activity lock = Robolectric.buildActivity(S2_5_28_Activity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        slideToTheEnd(lock);
        assertTrue(lock.isFinishing());
        assertTrue(shadowOf(lock).isTaskMovedToBack());
    }

    /** The other member sends an SOS; this phone registers for pushes and gets it as GCM would. */
    private void sosFromTheOtherMember() throws Exception {
        // The first delivery completes this phone's push registration; the SOS is sent only once
        // the server has it.
        host.deliverPushes();
        assertTrue(AppHost.settleUntil(() -> GCMRegistrar.isRegisteredOnServer(app), 5000));

        host.server.call("send_area_position_to_group", new JSONObject().put("senderId", ids.get(1))
                .put("latitude", 35.7).put("longitude", 139.7).toString());
        host.deliverPushes();
    }

    @Test
    public void sosFromAnotherMemberShowsItsAlertWithTheSiren() throws Exception {
        start();
        sosFromTheOtherMember();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(AppHost.visibleTexts(top).contains(
                top.getString(R.string.s2_5_28_sos_message, "山田 家族1")));
        assertTrue(PlayerSOS.get(app).isPlaying());
    }

    @Test
    public void sosWithNoScreenOfTheAppShowingShowsOverWhateverIsOnScreen() throws Exception {
        start();
        // Back on the map leaves the app: no screen of it shows.
        top.onBackPressed();
        assertTrue(top.isFinishing());
        sosFromTheOtherMember();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(top.getString(R.string.s2_5_28_sos_message, "山田 家族1"), shadowOf(alert).getMessage().toString());
        // A system-alert window type lets the alert show over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, alert.getWindow().getAttributes().type);
    }

    @Test
    public void anSosBeforeThisPhoneKnowsItsOwnPositionStillReachesTheFamily() throws Exception {
        ids = host.signIn(1);
        host.server.call("registration_gcm", new JSONObject().put("registration_id", OTHER_PHONE)
                .put("user_id", ids.get(1)).put("device_id", "phone-of-member1").toString());
        // With the static instance cleared, the SOS is sent without the family held in memory.
        ReflectionHelpers.setStaticField(MimamoFamily.class, "instance", null);
        Activity lock = Robolectric.buildActivity(S2_5_28_Activity.class).setup().get();

        pressSpeaker(lock, 3100);
        assertEquals(1, otherPhonePushes(5000).size());
    }

    @Test
    public void aSecondSosWhileTheSirenPlaysStillGivesBackTheAlarmVolume() throws Exception {
        // A fresh player, so the volume it saves is the 2 set below and not one left by another
        // test.
        ReflectionHelpers.setStaticField(PlayerSOS.class, "instance", null);
        AudioManager audio = MimamoApplication.audioMan();
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        start();
        sosFromTheOtherMember();
        // The second SOS arrives while the siren still plays; stopping must still restore the
        // volume saved by the first.
        sosFromTheOtherMember();

        PlayerSOS.get(app).stop();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void anSosThatTimesOutIsReportedFailedOnce() throws Exception {
        List<Object> failures = new CopyOnWriteArrayList<Object>();
        // Port 0 picks a free port; the socket accepts the request and never answers, so it times
        // out. The 5 s accept timeout keeps the test from hanging if no request arrives.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PathUrlRequest.baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            silent.setSoTimeout(5000);
            CallServerAPI.sendSOS(new OnFinish() {
                public void onSuccess(Object obj) {
                }

                public void onFaild(Object obj) {
                    failures.add(obj);
                }
            });
            try (Socket waiting = silent.accept()) {
                // Twenty seconds on the main looper's clock lets any timeout and retry run;
                // failure must be reported once only.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
                AppHost.settle(1000);
            }
        }
        assertEquals(1, failures.size());
    }

    @Test
    public void aSliderLetGoShortOfTheEndSnapsBackAndKeepsTheLock() {
        onTop(new ComponentName("com.example.other", "com.example.other.Main"));
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        Activity lock = Robolectric.buildActivity(S2_5_28_Activity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        AppHost.settle(100);
        View hold = lock.findViewById(R.id.btnHold);
        int track = lock.findViewById(R.id.slidetounlock).getWidth();
        // Let go with the button's right edge half a button short of the track's end.
        int at = track - hold.getWidth() * 3 / 2;
        long t = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, at + 5, 5, 0));
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, at + 5, 5, 0));
        AppHost.settle(100);
        // Zero widths would give at = 0 and a let-go at the start; this keeps the test meaningful
        // only with a laid-out slider.
        assertTrue(at > 0);
        assertFalse(lock.isFinishing());
    }
}
