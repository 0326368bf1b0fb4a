package jp.co.velbemex.android.mimamopli.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.host.AppHost;
import jp.co.velbemex.android.mimamopli.screen.S2_5_1_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_4_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_5_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_6_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_7_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_8_Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenRouterTest {

    @Test
    public void showLastestScreenOpensTheScreenOfTheSavedState() {
        // Nothing is saved yet, so the first screen opens.
        assertOpens(S2_5_1_Activity.class);
        ScreenRouter.updateFlagFirstStartup("FALSE");
        MimamoApplication.putc("USER_ID", "u2");
        MimamoApplication.putc("GROUP_ID", "g1");
        MimamoApplication.putc("LATEST_SCREEN", "S2_5_7");
        assertOpens(S2_5_7_Activity.class);
        MimamoApplication.putc("LATEST_SCREEN", "S2_5_6");
        assertOpens(S2_5_6_Activity.class);
        MimamoApplication.putc("LATEST_SCREEN", "S2_5_8");
        // With a user and group stored, the saved screen opens even with the first-start flag back
        // at TRUE.
        ScreenRouter.updateFlagFirstStartup("TRUE");
        assertOpens(S2_5_8_Activity.class);
    }

    @Test
    public void analyseLoginResultsRoutesTheOtherAnswersOfTheLogin() throws Exception {
        // Logged in on this device before: the session is stored and the top screen opens.
        Activity login = login();
        // The stored user id drops the trailing space of "u2 ".
        ScreenRouter.analyseLoginResults(login, null, reply(1, 1, new JSONObject()
                .put("user_detail", new JSONObject().put("_id", "u2 ").put("email", "taro@example.com")
                        .put("last_name", "山田").put("first_name", "太郎"))
                .put("group_detail", new JSONObject().put("_id", "g1"))));
        assertEquals(S2_5_8_Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("u2", MimamoApplication.gets("USER_ID"));
        assertEquals("g1", MimamoApplication.gets("GROUP_ID"));
        assertEquals("S2_5_8", MimamoApplication.gets("LATEST_SCREEN"));

        // The address has no password yet: it goes to set one.
        login = login();
        ScreenRouter.analyseLoginResults(login, null, reply(1, 3, new JSONObject()
                .put("user_detail", new JSONObject().put("email", " jiro@example.com"))));
        assertEquals(S2_5_4_Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("jiro@example.com", MimamoApplication.gets("EMAIL"));

        // The user is logged in on another device: refused on the screen.
        login = login();
        // A value of 0 with is_login 1 is the other-device refusal.
        ScreenRouter.analyseLoginResults(login, null, reply(1, 0, new JSONObject()
                .put("user_detail", new JSONObject().put("_id", "u2").put("is_login", 1))));
        assertRefused(login, login.getString(R.string.error_on_s2_5_5_user_is_cerrently_logged_in_on_another_device));

        // Any other answer: the server's own message, and a restart comes back to the login.
        login = login();
        // With out_put_no 0 the detail is the server's message text itself.
        ScreenRouter.analyseLoginResults(login, null, reply(0, 0, "このメールアドレスは登録されていません。"));
        assertRefused(login, "このメールアドレスは登録されていません。");
        assertEquals("S2_5_5", MimamoApplication.gets("LATEST_SCREEN"));
    }

    private static void assertOpens(Class<? extends Activity> expected) {
        // A plain activity is enough, since only the intent it starts is checked.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenRouter.showLastestScreen(main);
        assertEquals(expected.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static Activity login() {
        // EMAIL is reset each time because the second case stores another address.
        MimamoApplication.putc("EMAIL", "taro@example.com");
        return Robolectric.buildActivity(S2_5_5_Activity.class).setup().get();
    }

    private static void assertRefused(Activity login, String message) {
        AppHost.settle(100);
        assertTrue(AppHost.visibleTexts(login).contains(message));
        // No next activity: the login screen stays.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static JSONObject reply(int outPutNo, int value, Object detail) throws Exception {
        return new JSONObject().put("out_put_no", outPutNo).put("value", value).put("result_detail", detail);
    }
}
