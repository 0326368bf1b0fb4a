package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Start and onboarding, run as a user runs them: from MainActivity, through the screens' own
 * fields and buttons, against the backend's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobTest {

    /**
     * A fresh host per test; it is stopped after each so no screen or server state carries over.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void termsCancelLeavesTheAppUntilTheNextStartAndAgreeOpensTheTutorial() {
        Activity terms = host.start();
        terms.findViewById(R.id.btnCancel).performClick();
        assertTrue(terms.isFinishing());
        assertNull(shadowOf(terms).getNextStartedActivity());

        // Cancel recorded no agreement, so the next start opens the terms again rather than the
        // tutorial.
        terms = host.start();
        assertTrue(terms.getClass().getName(), terms instanceof S2_5_1_Activity);
        terms.findViewById(R.id.btnAgree).performClick();
        assertTrue(host.follow(terms) instanceof S2_5_2_Activity);
    }

    /** The email check goes through the app's request layer to the server, which knows the account. */
    @Test
    public void beginRoutesANewAddressToRegistrationAndAnExistingOneToLogin() throws Exception {
        host.server.addAccount("hanako@example.com", "password9", "佐藤", "花子");
        Activity tutorial = tutorial();
        // The tutorial pager has five pages, and the page indicator must show with it.
        assertEquals(5, ((ViewPager) tutorial.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(tutorial.findViewById(R.id.indicator).isShown());

        // The mixed-case address must reach the registration form exactly as typed, with no
        // lower-casing on the way.
        Activity register = press(type(tutorial, R.id.emailEditText, "New@Example.com"), R.id.btnBegin);
        assertTrue(register.getClass().getName(), register instanceof S2_5_3_Activity);
        assertEquals("New@Example.com", text(register, R.id.editTextEmail));

        // Cancel on registration leads back to the tutorial, so the same screen can try the second
        // address.
        tutorial = press(register, R.id.btnCancel);
        Activity login = press(type(tutorial, R.id.emailEditText, "hanako@example.com"), R.id.btnBegin);
        assertTrue(login.getClass().getName(), login instanceof S2_5_5_Activity);
        assertEquals("hanako@example.com", text(login, R.id.txtEmail));
    }

    @Test
    public void anEmptyOrMalformedEmailIsRefusedOnTheScreen() {
        Activity tutorial = tutorial();
        tutorial.findViewById(R.id.btnBegin).performClick();
        AppHost.settle(300);
        assertTrue(AppHost.visibleTexts(tutorial).contains(tutorial.getString(R.string.toast_s2_5_2_no_email)));

        type(tutorial, R.id.emailEditText, "taro@").findViewById(R.id.btnBegin).performClick();
        AppHost.settle(300);
        assertTrue(AppHost.visibleTexts(tutorial).contains(tutorial.getString(R.string.toast_s2_5_2_email_faild)));
        assertFalse(tutorial.isFinishing());
    }

    @Test
    public void registrationWithAnAvatarCreatesTheAccountAndItsFamilyAndOpensTheTopScreen() throws Exception {
        Activity register = press(type(tutorial(), R.id.emailEditText, "ichiro@example.com"), R.id.btnBegin);
        // The picker's answer is this content URI, and the resolver serves PNG bytes for it.
        // Without the supplier the app could not open the chosen picture.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(register.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png()));
        // Tapping the avatar text starts the picker; receiveResult answers that exact intent with
        // RESULT_OK and the URI, as a user picking a picture would.
        register.findViewById(R.id.txtChangeAvatar).performClick();
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picture));
        type(register, R.id.edtLastName, "鈴木");
        type(register, R.id.edtFirstName, "一郎");
        type(register, R.id.editTextPassword1, "secret12");
        type(register, R.id.editTextPassword2, "secret12").findViewById(R.id.btnRegister1).performClick();
        // The first register button only shows a confirmation panel with the avatar and names;
        // nothing is created until btnRegister2.
        assertTrue(register.findViewById(R.id.s2_5_13_2).isShown());
        assertTrue(register.findViewById(R.id.imageAvatar).isShown());
        assertEquals("鈴木", text(register, R.id.tvLastName));

        Activity top = press(register, R.id.btnRegister2);
        assertTrue(top.getClass().getName(), top instanceof S2_5_8_Activity);
        JSONArray family = family();
        assertEquals(1, family.length());
        // The one family member is the new account itself, and its id is the USER_ID the app
        // stored.
        assertEquals(MimamoApplication.gets("USER_ID"), family.getJSONObject(0).getString("_id"));
        assertEquals("一郎", family.getJSONObject(0).getString("first_name"));
        assertFalse(family.getJSONObject(0).getString("image").isEmpty());
    }

    @Test
    public void anInvitedMemberSetsAPasswordAndLandsOnTheTopScreen() throws Exception {
        String[] taro = account("phone-of-taro");
        String jiro = invite(taro, "jiro@example.com");
        Activity setPassword = press(type(tutorial(), R.id.emailEditText, "jiro@example.com"), R.id.btnBegin);
        assertTrue(setPassword.getClass().getName(), setPassword instanceof S2_5_4_Activity);
        // A 32-character first password brings up a warning dialog instead of leaving the screen.
        type(setPassword, R.id.edtInvitationPass1, "a".repeat(32)).findViewById(R.id.btnOk).performClick();
        AppHost.settle(300);
        // The warning turns the button off until its OK: back must not close it.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.onBackPressed();
        assertTrue(warning.isShowing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second field is empty until now; both must hold the same password for OK to open the
        // top screen.
        type(setPassword, R.id.edtInvitationPass1, "jiropass");
        type(setPassword, R.id.edtInvitationPass2, "jiropass");

        Activity top = press(setPassword, R.id.btnOk);
        assertTrue(top.getClass().getName(), top instanceof S2_5_8_Activity);
        assertEquals(jiro, MimamoApplication.gets("USER_ID"));
        // The family now holds the inviter and the invitee.
        assertEquals(2, family().length());
    }

    /** Login on a new phone: a wrong password, the PIN step left and taken again, then the device is bound. */
    @Test
    public void loginRefusesAWrongPasswordThenThePinStepBindsThisDevice() throws Exception {
        String hanako = host.server.addAccount("hanako@example.com", "password9", "佐藤", "花子");
        Activity login = press(type(tutorial(), R.id.emailEditText, "hanako@example.com"), R.id.btnBegin);
        // The answer comes through the request layer, hence the wait of up to 10 s for the error
        // text; the screen must stay open.
        type(login, R.id.edtPassword, "password8").findViewById(R.id.btnLogin).performClick();
        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(login).contains(
                login.getString(R.string.error_on_s2_5_5_password_is_not_match)), 10000));
        assertFalse(login.isFinishing());

        Activity pin = press(type(login, R.id.edtPassword, "password9"), R.id.btnLogin);
        assertTrue(pin.getClass().getName(), pin instanceof S2_5_6_Activity);
        // Cancel on the PIN step opens a new login screen, not the finishing one, so the next
        // attempt types into back.
        Activity back = press(pin, R.id.btnCancel);
        assertTrue(back.getClass().getName(), back instanceof S2_5_5_Activity);

        pin = press(type(back, R.id.edtPassword, "password9"), R.id.btnLogin);
        Activity top = press(typePin(pin), R.id.btnOk);
        assertTrue(top.getClass().getName(), top instanceof S2_5_8_Activity);
        assertEquals(hanako, MimamoApplication.gets("USER_ID"));
        // Binding writes this phone's device id on the account, which is the family's only member.
        assertEquals(MimamoApplication.getDeviceID(), family().getJSONObject(0).getString("device_id"));
    }

    /** A member logs in on a phone that taro already uses and picks themself from the family. */
    @Test
    public void onASharedDeviceTheUserPickedGoesThroughThePinStepToTheTopScreen() throws Exception {
        String jiro = sharedDevice()[1];
        ListView users = userList();
        Activity list = (Activity) users.getContext();
        // taro is logged in on this phone: refused
        users.performItemClick(users.getChildAt(0), 0, 0);
        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(list).contains(list.getString(
                R.string.error_on_s2_5_5_user_is_cerrently_logged_in_on_another_device)), 10000));
        assertFalse(list.isFinishing());

        // Jiro is logged out on his own phone but still has a device, so he must pass the PIN
        // step.
        users.performItemClick(users.getChildAt(1), 1, 1);
        AppHost.settleUntil(list::isFinishing, 10000);
        Activity pin = host.follow(list);
        assertTrue(pin.getClass().getName(), pin instanceof S2_5_6_Activity);
        Activity top = press(typePin(pin), R.id.btnOk);
        assertTrue(top.getClass().getName(), top instanceof S2_5_8_Activity);
        assertEquals(jiro, MimamoApplication.gets("USER_ID"));
    }

    @Test
    public void onASharedDeviceAnInviteeWithoutADeviceIsBoundAtOnce() throws Exception {
        String saburo = sharedDevice()[2];
        ListView users = userList();
        Activity list = (Activity) users.getContext();
        // Saburo has never had a device, so choosing him skips the PIN step and goes straight to
        // the top screen.
        users.performItemClick(users.getChildAt(2), 2, 2);
        AppHost.settleUntil(list::isFinishing, 10000);
        Activity top = host.follow(list);
        assertTrue(top.getClass().getName(), top instanceof S2_5_8_Activity);
        assertEquals(saburo, MimamoApplication.gets("USER_ID"));
        assertEquals(MimamoApplication.getDeviceID(), family().getJSONObject(2).getString("device_id"));
    }

    /** From the app's start: agrees to the terms and returns the tutorial screen. */
    private Activity tutorial() {
        Activity terms = host.start();
        terms.findViewById(R.id.btnAgree).performClick();
        return host.follow(terms);
    }

    /**
     * Returns the screen so a type call can be nested inside press or followed by a click.
     */
    private static Activity type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /** Presses the button and returns the screen that opens once the server has answered. */
    private Activity press(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.settleUntil(screen::isFinishing, 10000);
        return host.follow(screen);
    }

    /** Opens the PIN pad by tapping the field and types 1234 on it. */
    private static Activity typePin(Activity pin) {
        // The pad opens only on a tap of the field; the 600 ms settle lets it show before its keys
        // are pressed.
        pin.findViewById(R.id.pin_code).performClick();
        AppHost.settle(600);
        for (int key : new int[] { R.id.kb1, R.id.kb2, R.id.kb3, R.id.kb4, R.id.kbUnlock }) {
            pin.findViewById(key).performClick();
        }
        // The four digits are shown masked, one mark each.
        assertEquals("●●●●", text(pin, R.id.pin_code));
        return pin;
    }

    /** Taro's account, logged in on the given device; returns its id and its family's id. */
    private String[] account(String deviceId) throws Exception {
        String taro = host.server.addAccount("taro@example.com", "password1", "山田", "太郎");
        // change_device_id logs the account in on deviceId; its reply holds the family, whose id
        // is returned second.
        JSONObject session = new JSONObject(host.server.call("change_device_id", new JSONObject()
                .put("user_id", taro).put("device_id", deviceId).toString())).getJSONObject("result_detail");
        return new String[] { taro, session.getJSONObject("group_detail").getString("_id") };
    }

    private String invite(String[] by, String email) throws Exception {
        return new JSONObject(host.server.call("user_registration_to_family", new JSONObject()
                .put("user_id", by[0]).put("group_id", by[1]).put("email", email)
                .put("last_name", "山田").put("first_name", email.substring(0, email.indexOf('@'))).toString()))
                .getJSONObject("result_detail").getJSONObject("user_detail").getString("_id");
    }

    /**
     * Taro's family, taro logged in on this phone; jiro has set his password on his own phone and
     * logged out there; saburo is invited and has no device yet. Returns the three ids.
     */
    private String[] sharedDevice() throws Exception {
        String[] taro = account(MimamoApplication.getDeviceID());
        String jiro = invite(taro, "jiro@example.com");
        // Jiro gets a password and a device of his own, then logs out there; this is what sends
        // him through the PIN step on this phone.
        host.server.call("change_password", new JSONObject().put("email", "jiro@example.com")
                .put("password", "jiropass").put("device_id", "phone-of-jiro").toString());
        host.server.call("log_out", new JSONObject().put("user_id", jiro).toString());
        // The ids come back in the order the family list shows them: taro, jiro, saburo.
        return new String[] { taro[0], jiro, invite(taro, "saburo@example.com") };
    }

    /** Jiro logs in on this phone from the app's start; the shared device answers with the family. */
    private ListView userList() {
        Activity login = press(type(tutorial(), R.id.emailEditText, "jiro@example.com"), R.id.btnBegin);
        Activity list = press(type(login, R.id.edtPassword, "jiropass"), R.id.btnLogin);
        assertTrue(list.getClass().getName(), list instanceof S2_5_7_Activity);
        ListView users = (ListView) list.findViewById(R.id.listUsers);
        // Three rows, one per member of sharedDevice; the tests tap them by index.
        assertEquals(3, users.getCount());
        return users;
    }

    /** The members of the stored family, as the server keeps them. */
    private JSONArray family() throws Exception {
        // Reads the GROUP_ID the app has stored, so it only works once a sign-in has stored one.
        return new JSONObject(host.server.call("get_list_user_from_family", new JSONObject()
                .put("group_id", MimamoApplication.gets("GROUP_ID")).toString()))
                .getJSONObject("result_detail").getJSONArray("list_user");
    }

    private static byte[] png() {
        // A solid 300 × 200 bitmap is enough for a real, decodable picture; PNG is lossless, so
        // the quality 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffe53935);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void onASharedDeviceAMemberDeletedMeanwhileIsRefusedWithTheServersMessage() throws Exception {
        String saburo = sharedDevice()[2];
        ListView users = userList();
        Activity list = (Activity) users.getContext();
        // The user is deleted on the server after the list is shown, so the row is still there to
        // tap.
        host.server.call("delete_user", new JSONObject().put("user_id", saburo).toString());

        users.performItemClick(users.getChildAt(2), 2, 2);
        // The text shown is the server's own message, not a string of the app's.
        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(list).contains("ユーザーが見つかりません。"), 10000));
    }

    @Test
    public void showingThePasswordKeepsTheFieldsForTypedText() {
        // Built directly, with no intent, to test the checkbox alone.
        Activity setPassword = org.robolectric.Robolectric.buildActivity(S2_5_4_Activity.class).setup().get();
        setPassword.findViewById(R.id.chkShowPassword).performClick();
        // Showing the password must switch the second field as well to a visible-password text
        // type.
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) setPassword.findViewById(R.id.edtInvitationPass2)).getInputType());
    }
}
