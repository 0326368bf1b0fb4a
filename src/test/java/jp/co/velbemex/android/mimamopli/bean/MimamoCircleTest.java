package jp.co.velbemex.android.mimamopli.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the area jobs rest on: inside or outside a circle, the changes of side that raise a
 * check-in/out alert, and whose alerts a circle holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MimamoCircleTest {

    private static final LatLng HOME = new LatLng(35.6812, 139.7671);

    private MimamoUser me;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(MimamoFamily.class, "instance", null);
        MimamoApplication.putc("USER_ID", "u1");
        MimamoApplication.putc("GROUP_ID", "g1");
        me = user("u1");
        MimamoFamily.getInstance().setMySelt(me);
        MimamoFamily.getInstance().setAnotherUser(new ArrayList<MimamoUser>(Arrays.asList(user("u2"), user("u3"))));
    }

    @Test
    public void insideIsWithinTheRadiusOfTheCentre() {
        MimamoCircle circle = new MimamoCircle("自宅", HOME, 300);

        assertTrue(circle.isInsideOutside(north(290)));
        assertFalse(circle.isInsideOutside(north(310)));
        assertFalse(circle.isInsideOutside((LatLng) null));
    }

    @Test
    public void onlyAChangeOfSideRaisesAnAlert() throws Exception {
        MimamoCircle circle = MimamoCircle.fromJSONObject(circleJson("u2", setting("u1", 1, 1)));
        assertTrue(circle.isLimitForMe());

        me.setPosition(HOME);
        JSONObject checkIn = circle.doCheckWithMe();
        assertEquals("{\"circle_id\":\"c1\",\"user_id\":\"u1\",\"type\":\"checkin\",\"circle_name\":\"学校\"}",
                checkIn.toString());
        me.setPosition(north(100));
        assertNull(circle.doCheckWithMe());
        me.setPosition(north(1000));
        assertEquals("checkout", circle.doCheckWithMe().getString("type"));
        assertNull(circle.doCheckWithMe());
        me.setPosition(HOME);
        assertEquals("checkin", circle.doCheckWithMe().getString("type"));
    }

    @Test
    public void myOwnCircleWatchesEveryOtherMemberKeepingTheirChoices() throws Exception {
        MimamoCircle mine = MimamoCircle.fromJSONObject(circleJson("u1", setting("u3", 1, 0), setting("u9", 1, 1)));
        MimamoCircle theirs = MimamoCircle.fromJSONObject(circleJson("u2", setting("u3", 1, 0), setting("u9", 1, 1)));

        assertEquals("[u2 false false, u3 true false]", settings(mine).toString());
        assertEquals("[u3 true false, u9 true true]", settings(theirs).toString());
        assertFalse(mine.isLimitForMe());
        assertFalse(theirs.isLimitForMe());
    }

    private static LatLng north(double metres) {
        return new LatLng(HOME.latitude + metres / 111000.0, HOME.longitude);
    }

    private static MimamoUser user(String id) throws Exception {
        return new MimamoUser().fromJSONObject(new JSONObject().put("check_sum_image", "").put("_id", id)
                .put("last_name", "山田").put("first_name", id).put("email", id + "@example.com")
                .put("password", "").put("image", "").put("is_login", 1).put("device_id", ""));
    }

    private static JSONObject setting(String userId, int checkIn, int checkOut) throws Exception {
        return new JSONObject().put("user_id", userId).put("check_in", checkIn).put("check_out", checkOut);
    }

    private static JSONObject circleJson(String creator, JSONObject... settings) throws Exception {
        return new JSONObject().put("_id", "c1").put("circle_name", "学校").put("create_id", creator)
                .put("radius", 300).put("location", new JSONObject().put("latitude", HOME.latitude)
                        .put("longitude", HOME.longitude)).put("users_circle", new JSONArray(Arrays.asList(settings)));
    }

    private static List<String> settings(MimamoCircle circle) {
        List<String> list = new ArrayList<String>();
        for (UserLimitSetting setting : circle.getUserSettings()) {
            list.add(setting.getUserId() + " " + setting.isCheckIn() + " " + setting.isCheckOut());
        }
        return list;
    }

    @Test
    public void anUnknownPositionRaisesNoAlertAndKeepsTheState() throws Exception {
        MimamoCircle circle = MimamoCircle.fromJSONObject(circleJson("u2", setting("u1", 1, 1)));
        assertNull(circle.doCheckWithMe());
        me.setPosition(north(1000));
        assertEquals("checkout", circle.doCheckWithMe().getString("type"));
    }
}
