package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.List;
import java.util.Map;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.host.AppHost;
import jp.co.velbemex.android.mimamopli.request.PathUrlRequest;
import jp.co.velbemex.android.mimamopli.screen.fragment.FragmentMaps;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_15;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_16;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_18;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The top screen (S2_5_8) from the app's start: the family on the map and in the sliding menu,
 * the menu's screens, refresh, and the licence check that follows every load.
 */
@RunWith(RobolectricTestRunner.class)
public class TopScreenJobTest {

    /**
     * A new host for each test, so no server state or base URL carries over from the test before.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // The constructor starts a new backend and points PathUrlRequest at it, which also undoes
        // the unreachable URL that a test sets below.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Stops this test's backend before the next test's setUp starts another.
        host.stop();
    }

    /** Waits for the latest alert to be one with this message, and returns it. */
    private static AlertDialog alertSaying(String message) {
        // Only the message is compared, so an earlier alert with other text never passes; gives up
        // after 10000 ms.
        assertTrue(message, AppHost.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog; the dialog hands the press on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        // The click alone is not enough: settle runs the main looper so the press takes effect
        // before the caller checks.
        dialog.getButton(which).performClick();
        AppHost.settle(100);
    }

    private static GoogleMap map(S2_5_8_Activity top) {
        return ((SupportMapFragment) top.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> markers(S2_5_8_Activity top) throws Exception {
        // Reads the map's private list named markers; renaming that field fails every marker check
        // with NoSuchFieldException.
        java.lang.reflect.Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<Object>) markers.get(map(top));
    }

    private static Fragment shown(S2_5_8_Activity top) {
        return top.getSupportFragmentManager().findFragmentById(R.id.idLargeFrame);
    }

    private static void pickMenu(S2_5_8_Activity top, int position) {
        ListView menu = top.getMimamoMenuSliding().getMimamoListViewMenu();
        // The view is null and the id equals the position.
        menu.performItemClick(null, position, position);
        AppHost.settle(500);
    }

    @Test
    public void topScreenShowsTheFamilyThenStopsTheServicesOfAnUnpaidFamily() throws Exception {
        // Two members plus this phone's user gives three ids, this phone's first, so three markers
        // and three avatars follow.
        List<String> ids = host.signIn(2);
        for (int i = 0; i < ids.size(); i++) {
            // Latitudes step by 0.0005 (35.68, 35.6805, 35.681), so each member stands at its own
            // point.
            host.server.call("require_registration_area_history", new JSONObject().put("user_id", ids.get(i))
                    .put("latitude", 35.68 + i * 0.0005).put("longitude", 139.76).toString());
        }
        // Both settings go in before start, so the start has the SOS watch to turn on.
        MimamoDb.getUserSettingTable().insertUserIfNotExist(ids.get(0));
        MimamoDb.getUserSettingTable().setSettingAlertSOS(true);

        S2_5_8_Activity top = (S2_5_8_Activity) host.start();
        // The start turned the SOS lock-screen watch on; the refused licence turns it off again.
        AlertDialog needBuy = alertSaying(top.getString(R.string.alert_need_buy_message));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertEquals(top.getString(R.string.s2_5_18_license_manager),
                needBuy.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        assertTrue(shown(top) instanceof FragmentMaps);
        assertEquals(3, markers(top).size());
        ViewGroup userBar = (ViewGroup) ((ViewGroup) top.findViewById(R.id.idListUsers)).getChildAt(0);
        assertEquals(3, userBar.getChildCount());
        // A member's avatar in the user bar brings that member to the middle of the map.
        userBar.getChildAt(2).performClick();
        // The third avatar and the third user of MimamoFamily must be the same member.
        assertEquals(MimamoFamily.getInstance().getAllUser().get(2).getPosition(), map(top).getCameraPosition().target);
        top.getTopActionbar().getMimamoMenuFull().performClick();
        assertTrue(top.getSlidingMenu().isMenuShowing());
        List<String> texts = AppHost.visibleTexts(top);
        assertTrue(texts.toString(), texts.contains("山田 太郎") && texts.contains("山田 家族1") && texts.contains("山田 家族2"));
    }

    @Test
    public void aMemberListedAfterOneWithoutAPositionStillGetsAMarker() throws Exception {
        List<String> ids = host.signIn(3);
        // With three members, ids run 0 to 3; member 2 gets no position, and id 3 comes after it.
        for (int i : new int[] {0, 1, 3}) {
            host.server.call("require_registration_area_history", new JSONObject().put("user_id", ids.get(i))
                    .put("latitude", 35.68 + i * 0.0005).put("longitude", 139.76).toString());
        }
        S2_5_8_Activity top = (S2_5_8_Activity) host.start();
        alertSaying(top.getString(R.string.alert_need_buy_message));
        assertEquals(3, markers(top).size());
    }

    @Test
    public void menuOpensEachScreenAndRefreshLoadsANewMember() throws Exception {
        List<String> ids = host.signIn(1);
        S2_5_8_Activity top = (S2_5_8_Activity) host.start();
        // Dismissing matters: alertSaying then waits for the check that the next load shows, not
        // this one still on screen.
        alertSaying(top.getString(R.string.alert_need_buy_message)).dismiss();

        pickMenu(top, S2_5_8_Activity.FRAGMENT_S15);
        assertTrue(shown(top) instanceof Fragment_S2_5_15);
        alertSaying(top.getString(R.string.alert_need_buy_message)).dismiss();
        pickMenu(top, S2_5_8_Activity.FRAGMENT_S16);
        assertTrue(shown(top) instanceof Fragment_S2_5_16);
        alertSaying(top.getString(R.string.alert_need_buy_message)).dismiss();
        pickMenu(top, S2_5_8_Activity.FRAGMENT_S18);
        assertTrue(shown(top) instanceof Fragment_S2_5_18);
        // No PIN yet: the limit settings ask for one first.
        pickMenu(top, S2_5_8_Activity.FRAGMENT_S21);
        // Leaves the menu for the PIN screen as a started-for-result activity.
        assertEquals(S2_5_20_Activity.class.getName(),
                shadowOf(top).getNextStartedActivityForResult().intent.getComponent().getClassName());
        pickMenu(top, S2_5_8_Activity.FRAGMENT_HELP);
        AlertDialog help = alertSaying(top.getString(R.string.s2_5_29_dialog_content));
        // The negative button of the help dialog opens a viewer.
        press(help, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(top).getNextStartedActivity().getAction());
        pickMenu(top, S2_5_8_Activity.FRAGMENT_MAP);
        assertTrue(shown(top) instanceof FragmentMaps);
        alertSaying(top.getString(R.string.alert_need_buy_message)).dismiss();

        String groupId = MimamoApplication.gets("GROUP_ID");
        // Added on the server only, so the phone learns of the new member just through the
        // refresh: this user, member1 and this one make 3.
        host.server.call("user_registration_to_family", new JSONObject().put("user_id", ids.get(0))
                .put("group_id", groupId).put("email", "new@example.com").put("last_name", "山田")
                .put("first_name", "新人").toString());
        top.getTopActionbar().getMimamoUpdateFull().performClick();
        alertSaying(top.getString(R.string.alert_need_buy_message));
        assertEquals(3, top.getMimamoMenuSliding().getMimamoAdapterUser().getCount());
        assertEquals(3, ((ViewGroup) ((ViewGroup) top.findViewById(R.id.idListUsers)).getChildAt(0)).getChildCount());
    }

    @Test
    public void aFamilyWhoseLicenceAMemberBoughtMailsThatMemberFromThe72HourDialog() throws Exception {
        List<String> ids = host.signIn(1);
        // The licence is bought by member1, not by this phone's user; the dialog's mail must go to
        // that member.
        host.server.call("add_payment", new JSONObject().put("user_id", ids.get(1))
                .put("group_id", MimamoApplication.gets("GROUP_ID"))
                .put("package_id", "jp.co.velbemex.android.familynavi.month_full2").toString());
        S2_5_8_Activity top = (S2_5_8_Activity) host.start();

        press(alertSaying(top.getString(R.string.message_72h)), AlertDialog.BUTTON_POSITIVE);
        press(alertSaying(top.getString(R.string.close_app)), AlertDialog.BUTTON_POSITIVE);
        List<Map<String, String>> events = host.server.events();
        // The newest server event is the mail from the 72-hour dialog.
        assertEquals("member1@example.com", events.get(events.size() - 1).get("to"));
        // Closing the app kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aLoginEndedOnTheServerLogsThisPhoneOut() throws Exception {
        List<String> ids = host.signIn(1);
        // Ends this phone's login on the server before the app starts, as another device's login
        // would.
        host.server.call("log_out", new JSONObject().put("user_id", ids.get(0)).toString());
        S2_5_8_Activity top = (S2_5_8_Activity) host.start();

        // Logging out clears the stored user id.
        assertTrue(AppHost.settleUntil(() -> MimamoApplication.gets("USER_ID").isEmpty(), 10000));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(S2_5_2_Activity.class.getName(), next.getComponent().getClassName());
        // The logout also leaves a notification.
        assertFalse(shadowOf((android.app.NotificationManager) top.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void anUnreachableServerEndsInTheCloseAppDialog() throws Exception {
        host.signIn(1);
        // Port 1 on loopback is expected to refuse the connection.
        PathUrlRequest.baseUrl = "http://127.0.0.1:1/";
        S2_5_8_Activity top = (S2_5_8_Activity) host.start();

        AlertDialog close = alertSaying(top.getString(R.string.popup_cant_connect_server));
        assertEquals(top.getString(R.string.popup_exit), close.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void failuresWithSuccessfulRetriesBetweenThemNeverCloseTheApp() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = (S2_5_8_Activity) host.start();
        String group = MimamoApplication.gets("GROUP_ID");
        // Five failures in all, each followed by a successful retry; the licence alert at the end
        // shows the close dialog never came.
        for (int i = 0; i < 5; i++) {
            alertSaying(top.getString(R.string.alert_need_buy_message)).dismiss();
            // The refresh fails once (the server finds no such family); its retry succeeds.
            MimamoApplication.putc("GROUP_ID", "not-found");
            top.getTopActionbar().getMimamoUpdateFull().performClick();
            MimamoApplication.putc("GROUP_ID", group);
        }
        alertSaying(top.getString(R.string.alert_need_buy_message));
    }

    @Test
    public void closingTheTopScreenReleasesItsMap() throws Exception {
        String me = host.signIn(1).get(0);
        host.server.call("require_registration_area_history", new JSONObject().put("user_id", me)
                .put("latitude", 35.68).put("longitude", 139.76).toString());
        // Built by hand rather than through start(), to keep the controller that destroys it;
        // signIn already saved S2_5_8 as the latest screen.
        ActivityController<S2_5_8_Activity> controller = Robolectric.buildActivity(S2_5_8_Activity.class).setup();
        AppHost.settle(300);
        // The same list object is kept, so the check after destroy sees that list emptied.
        List<Object> markers = markers(controller.get());
        assertEquals(1, markers.size());
        controller.pause().stop().destroy();
        assertTrue(markers.isEmpty());
    }
}
