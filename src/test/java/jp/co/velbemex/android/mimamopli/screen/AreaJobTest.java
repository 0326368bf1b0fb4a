package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoLocation;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.host.AppHost;
import jp.co.velbemex.android.mimamopli.service.RequestAreaService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The area jobs as a user runs them: the areas list, creating, editing and deleting a circle,
 * the periodic position report and the check-in/out alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaJobTest {

    private static final LatLng HOME = new LatLng(35.6812, 139.7671);

    private AppHost host;
    private List<String> ids;
    /**
     * Fix times start at now and rise by 1 ms per fix.
     */
    private long fixTime = System.currentTimeMillis();
    /** The intent each opened screen was started with, to hand its result back. */
    private final Map<Activity, Intent> startedWith = new HashMap<Activity, Intent>();

    @Before
    public void setUp() throws Exception {
        // A fresh process: no family or location kept from an earlier test.
        ReflectionHelpers.setStaticField(MimamoFamily.class, "instance", null);
        ReflectionHelpers.setStaticField(MimamoLocation.class, "instance", null);
        // Location and GPS enabled, or the app would get no fix.
        shadowOf(locationManager()).setLocationEnabled(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Placed before sign-in, so the first fix the app sees is HOME.
        placePhone(HOME);
        host = new AppHost();
        // ids.get(0) is this phone's user, ids.get(1) the one other member.
        ids = host.signIn(1);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void areasListShowsMyCirclesThenTheAddCell() throws Exception {
        circleOnServer(ids.get(0), "自宅", HOME, 300, ids.get(1), 1, 0);
        // Made by the other member, so it must not appear in this user's list.
        circleOnServer(ids.get(1), "学校", HOME, 300, ids.get(0), 1, 1);

        S2_5_8_Activity top = openAreas();

        assertEquals("[自宅, ]", cellNames(top).toString());
    }

    @Test
    public void createCircleWithItsMembersAlerts() throws Exception {
        S2_5_8_Activity top = openAreas();
        // With no circles, cell 0 is the add cell.
        cell(top, 0).performClick();
        Activity s17 = open(top, S2_5_17_35_Activity.class);

        // Cleared so the assertNull below sees only what this click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        s17.findViewById(R.id.btnSave).performClick();
        AppHost.settle(100);
        assertEquals("エリア名を入力してください。", ShadowToast.getTextOfLatestToast());
        // Saving with no name shows the toast and opens nothing.
        assertNull(shadowOf(s17).getNextStartedActivity());

        ((EditText) s17.findViewById(R.id.txtInputLocationName)).setText("学校");
        touchMap(s17, 0.25f, 0.25f, 0.25f, 0.25f);
        // Read after the tap, so the expected centre is wherever the tap moved the camera.
        LatLng centre = map(s17).getCameraPosition().target;
        ((SeekBar) s17.findViewById(R.id.seekRadius)).setProgress(300);
        s17.findViewById(R.id.btnSave).performClick();
        Activity s33 = open(s17, S2_5_33_34_Activity.class);

        ListView members = (ListView) s33.findViewById(R.id.idListView);
        assertEquals("山田 家族1", ((TextView) members.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        // Arrivals only: check_in 1, check_out 0.
        members.getChildAt(0).findViewById(R.id.checkboxIn).performClick();
        s33.findViewById(R.id.btnOk).performClick();
        AppHost.settleUntil(s33::isFinishing, 10000);
        // Results go back in reverse of opening: members screen to editor, then editor to the
        // list.
        returnTo(s17, s33);
        returnTo(top, s17);

        assertEquals("[学校, ]", cellNames(top).toString());
        JSONObject saved = onlyCircleOnServer();
        assertEquals(ids.get(0), saved.getString("create_id"));
        assertEquals(500, saved.getInt("radius"));
        // The centre saved is the camera target after the tap, within 1e-9 degrees.
        assertEquals(centre.latitude, saved.getJSONObject("location").getDouble("latitude"), 1e-9);
        // Proves the tap moved the map, so the check above is not met by HOME alone.
        assertFalse(centre.equals(HOME));
        assertEquals(new JSONArray().put(new JSONObject().put("user_id", ids.get(1)).put("check_in", 1).put("check_out", 0)).toString(),
                saved.getJSONArray("users_circle").toString());
    }

    @Test
    public void editMembersAndPlaceThenDelete() throws Exception {
        circleOnServer(ids.get(0), "自宅", HOME, 300, ids.get(1), 1, 0);
        S2_5_8_Activity top = openAreas();

        cell(top, 0).performClick();
        Activity s34 = open(top, S2_5_33_34_Activity.class);
        ((ListView) s34.findViewById(R.id.idListView)).getChildAt(0).findViewById(R.id.checkboxOut).performClick();
        s34.findViewById(R.id.btnOk).performClick();
        Activity s35 = open(s34, S2_5_17_35_Activity.class);
        assertEquals("自宅", ((EditText) s35.findViewById(R.id.txtInputLocationName)).getText().toString());
        // A drag from the middle to (0.3, 0.8) of the view, moving the camera off HOME.
        touchMap(s35, 0.5f, 0.5f, 0.3f, 0.8f);
        LatLng moved = map(s35).getCameraPosition().target;
        ((SeekBar) s35.findViewById(R.id.seekRadius)).setProgress(800);
        s35.findViewById(R.id.btnSave).performClick();
        AppHost.settleUntil(s35::isFinishing, 10000);
        returnTo(s34, s35);
        returnTo(top, s34);

        JSONObject saved = onlyCircleOnServer();
        assertEquals("自宅", saved.getString("circle_name"));
        assertEquals(1000, saved.getInt("radius"));
        assertEquals(moved.longitude, saved.getJSONObject("location").getDouble("longitude"), 1e-9);
        assertFalse(moved.equals(HOME));
        assertEquals(1, saved.getJSONArray("users_circle").getJSONObject(0).getInt("check_out"));

        cell(top, 0).performClick();
        s34 = open(top, S2_5_33_34_Activity.class);
        s34.findViewById(R.id.btnOk).performClick();
        s35 = open(s34, S2_5_17_35_Activity.class);
        // Cancel on the editor of an existing circle deletes it, as the asserts below show.
        s35.findViewById(R.id.btnCancel).performClick();
        AppHost.settleUntil(s35::isFinishing, 10000);
        returnTo(s34, s35);
        returnTo(top, s34);

        assertEquals(2, new JSONObject(circlesOnServer()).getInt("out_put_no"));
        // With no circles left the grid has no cells at all, not even the add cell.
        assertEquals("[]", cellNames(top).toString());
    }

    @Test
    public void reportsThisPhoneAtTheSetIntervalAndShowsMembersAfterRefresh() throws Exception {
        S2_5_8_Activity top = startTop();
        Application app = RuntimeEnvironment.getApplication();

        // The interval chosen in settings, then rescheduled as settings does.
        MimamoDb.getUserSettingTable().setTimeUpdate(5);
        RequestAreaService.actionReschedule(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());
        // The first report is due one interval after now, on the elapsed-realtime clock.
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000L, alarm.getTriggerAtMs());

        // Cleared so the next started service is the one the alarm started.
        shadowOf(app).clearStartedServices();
        alarm.operation.send();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RequestAreaService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service but does not run it, so it is built from the
        // recorded intent.
        Robolectric.buildService(RequestAreaService.class, started).create().startCommand(0, 1);
        assertTrue(AppHost.settleUntil(() -> HOME.equals(positionOnServer(ids.get(0))), 10000));

        // 0.001 degrees of latitude is about 111 m north of HOME.
        LatLng near = new LatLng(HOME.latitude + 0.001, HOME.longitude);
        host.server.call("require_registration_area_history", new JSONObject().put("user_id", ids.get(1))
                .put("latitude", near.latitude).put("longitude", near.longitude).toString());
        top.findViewById(R.id.abs_mimamo_full_update).performClick();
        // The other member's position shows only after the refresh button.
        assertTrue(AppHost.settleUntil(() -> markers(top).contains(near), 10000));
    }

    @Test
    public void reportedPositionEnteringAndLeavingACircleAlerts() throws Exception {
        // Its creator asked to be told of arrivals only.
        circleOnServer(ids.get(1), "学校", HOME, 300, ids.get(0), 1, 0);
        startTop();
        // Waits until the app has loaded the circle, or the report below has nothing to check
        // against.
        assertTrue(AppHost.settleUntil(() -> MimamoFamily.getInstance().getCicles().size() == 1, 10000));

        // The first report is at HOME, inside the 300 m circle: a check-in.
        Robolectric.buildService(RequestAreaService.class).create().startCommand(0, 1);
        assertTrue(AppHost.settleUntil(() -> alerts().size() == 1, 10000));
        // 0.01 degrees of latitude is about 1.1 km north, outside the 300 m circle: a check-out.
        placePhone(new LatLng(HOME.latitude + 0.01, HOME.longitude));
        Robolectric.buildService(RequestAreaService.class).create().startCommand(0, 2);
        assertTrue(AppHost.settleUntil(() -> alerts().size() == 2, 10000));

        // Both crossings are recorded as events, though the creator asked for arrivals only.
        assertEquals("[checkin 学校 " + ids.get(0) + ", checkout 学校 " + ids.get(0) + "]", alerts().toString());
        // Only the arrival is mailed, as check_in 1 and check_out 0 ask.
        assertEquals("[member1@example.com 山田 太郎さんが「学校」に入りました。]", host.server.events().stream()
                .filter(e -> e.get("kind").equals("mail")).map(e -> e.get("to") + " " + e.get("text")).collect(Collectors.toList()).toString());
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A new GPS fix for this phone; each is newer than the last. */
    private void placePhone(LatLng at) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        // Pre-increment, so no two fixes share a time.
        fix.setTime(++fixTime);
        shadowOf(locationManager()).simulateLocation(fix);
    }

    /**
     * The app's start, which opens the top screen; the tests go on behind the licence check's
     * dialog once it has come (the stand-in server's licence is always expired).
     */
    private S2_5_8_Activity startTop() {
        S2_5_8_Activity top = (S2_5_8_Activity) host.start();
        String expired = top.getString(R.string.alert_need_buy_message);
        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(top).contains(expired), 10000));
        // The window gets the focus, as on a phone, so the screen's top bar is wired.
        top.onWindowFocusChanged(true);
        return top;
    }

    /** The top screen, then its menu button and the menu's areas entry. */
    private S2_5_8_Activity openAreas() {
        S2_5_8_Activity top = startTop();
        top.findViewById(R.id.abs_mimamo_full_menu).performClick();
        ListView menu = (ListView) top.findViewById(R.id.idListMenu);
        // Position 2 is the areas entry; performItemClick needs a view, built here with no view to
        // reuse.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 0);
        AppHost.settle(1000);
        return top;
    }

    /** The names on the grid's cells, the add cell's empty one last. */
    private static List<String> cellNames(Activity top) {
        // Lets the grid lay out its cells before they are read.
        AppHost.settle(100);
        List<String> names = new ArrayList<String>();
        GridView grid = (GridView) top.findViewById(R.id.idGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    /** The button of the grid's cell at this position. */
    private static View cell(Activity top, int position) {
        AppHost.settle(100);
        return ((GridView) top.findViewById(R.id.idGrid)).getChildAt(position).findViewById(R.id.btnAreaEntry);
    }

    /** Opens the screen that {@code from} started for a result, its intent passed through a Parcel as Android does. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        // The intent goes through a Parcel, so the screen gets only what survives parcelling, as
        // on a device.
        Parcel parcel = Parcel.obtain();
        request.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        T opened = Robolectric.buildActivity(type, delivered).setup().get();
        // The original request, with its request code, is kept for returnTo to hand back.
        startedWith.put(opened, request.intent);
        // Lets the opened screen finish its loading.
        AppHost.settle(300);
        return opened;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(startedWith.get(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        AppHost.settle(300);
    }

    private static GoogleMap map(Activity screen) {
        return ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
    }

    /**
     * A finger on the map view from one point to another (a tap when they are the same), given as
     * fractions of the view's width and height.
     */
    private static void touchMap(Activity screen, float x0, float y0, float x1, float y1) {
        View view = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map).getView();
        int w = view.getWidth();
        int h = view.getHeight();
        long t = SystemClock.uptimeMillis();
        // Down, move at +50 ms and up at +100 ms; equal points make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1 * w, y1 * h, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
    }

    private static List<LatLng> markers(S2_5_8_Activity top) {
        List<LatLng> at = new ArrayList<LatLng>();
        // Read by reflection from the map object.
        List<MarkerOptions> markers = ReflectionHelpers.getField(map(top), "markers");
        for (MarkerOptions marker : markers) {
            at.add(marker.getPosition());
        }
        return at;
    }

    /** A circle made on its creator's phone, watching one member. */
    private void circleOnServer(String creator, String name, LatLng centre, int radius, String watched,
            int checkIn, int checkOut) throws Exception {
        host.server.call("registration_or_edit_area_circle", new JSONObject().put("create_id", creator)
                .put("group_id", MimamoFamily.getInstance().getGroupId()).put("circle_id", "")
                .put("circle_name", name).put("latitude", centre.latitude).put("longitude", centre.longitude)
                .put("radius", radius).put("array_user_info", new JSONArray().put(new JSONObject()
                        .put("user_id", watched).put("check_in", checkIn).put("check_out", checkOut))).toString());
    }

    private String circlesOnServer() throws Exception {
        return host.server.call("get_all_circle_create_by_me",
                new JSONObject().put("group_id", MimamoFamily.getInstance().getGroupId()).toString());
    }

    private JSONObject onlyCircleOnServer() throws Exception {
        JSONArray all = new JSONObject(circlesOnServer()).getJSONArray("result_detail");
        assertEquals(1, all.length());
        return all.getJSONObject(0);
    }

    private LatLng positionOnServer(String userId) {
        try {
            JSONObject area = new JSONObject(host.server.call("get_list_area_of_user_in_history",
                    new JSONObject().put("user_id", userId).toString())).optJSONObject("result_detail");
            // Null while the user has no position reported.
            return area == null ? null : new LatLng(area.getJSONObject("location").getDouble("latitude"),
                    area.getJSONObject("location").getDouble("longitude"));
        } catch (Exception e) {
            // Unchecked, so the call can sit in the lambda of settleUntil.
            throw new IllegalStateException(e);
        }
    }

    private List<String> alerts() {
        List<String> alerts = new ArrayList<String>();
        for (Map<String, String> event : host.server.events()) {
            // Every event other than a mail or an SOS counts as an alert.
            if (!event.get("kind").equals("mail") && !event.get("kind").equals("sos")) {
                alerts.add(event.get("kind") + " " + event.get("circle_name") + " " + event.get("user_id"));
            }
        }
        return alerts;
    }
}
