package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.ChatManager;
import jp.co.velbemex.android.mimamopli.bean.MimamoChatMessage;
import jp.co.velbemex.android.mimamopli.bean.MimamoCircle;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.host.AppHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gcm.GCMRegistrar;

/**
 * Family chat and push messages, from the app's start: this phone's user and one other member,
 * who acts through the backend's stand-in as the other phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    private AppHost host;
    private String me;
    private String other;
    private Application app;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        List<String> ids = host.signIn(1);
        me = ids.get(0);
        other = ids.get(1);
        app = RuntimeEnvironment.getApplication();
        // The chat state is process-wide: forget the screen a previous test left open.
        MimamoApplication.setOnChatScreen(false);
        ChatManager.get().setOnRefresh(null);
        ChatManager.get().setOnUnreadChange(null);
        ChatManager.get().setSwitcher(null);
        ChatManager.get().reset();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void topScreenRegistersThePushIdWithTheServer() throws Exception {
        host.start();
        String registration = registerPushes();

        // An empty id would mean the registration never came.
        assertTrue(registration.length() > 0);
        // A message from the other phone, pushed to this phone's id.
        say(other, me, "届いた？", false);
        List<Map<String, String>> pushes = host.server.takePushes(registration);
        assertEquals(1, pushes.size());
        assertEquals("届いた？", pushes.get(0).get("text_send"));
    }

    @Test
    public void sentMessageShowsWithItsTimeIsStoredAndReachesTheMember() throws Exception {
        // The other phone registered under a known id, so its pushes can be taken below.
        host.server.call("registration_gcm", new JSONObject().put("user_id", other)
                .put("device_id", "phone-of-member1@example.com").put("registration_id", "other-phone").toString());
        Activity screen = host.start();
        awaitLicence(screen);
        openChat(screen);
        memberRow(screen).performClick();
        // Choosing the member hides its mask.
        assertEquals(View.INVISIBLE, memberRow(screen).findViewById(R.id.idMask).getVisibility());
        EditText input = (EditText) screen.findViewById(R.id.txtInput);
        input.setText("こんにちは");
        screen.findViewById(R.id.btnSend).performClick();

        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(screen).contains("こんにちは"), 10000));
        // Messages are kept per session, "SESSION[" + member id + "]"; 30 caps the number read.
        List<MimamoChatMessage> stored = MimamoDb.getChatStoreTable()
                .getMessagesBySessionId("SESSION[" + other + "]", 30);
        assertEquals(1, stored.size());
        assertEquals(me, stored.get(0).getSenderId());
        // The first five characters are HH:mm, e.g. "12:34" from "12:34:56 ...".
        assertTrue(AppHost.visibleTexts(screen).contains(stored.get(0).getTime().substring(0, 5)));
        // The input is cleared after a send.
        assertEquals("", input.getText().toString());
        List<Map<String, String>> pushes = host.server.takePushes("other-phone");
        assertEquals("こんにちは", pushes.get(0).get("text_send"));
        // A message to one member goes with chat_all false.
        assertEquals("false", pushes.get(0).get("chat_all"));
    }

    @Test
    public void sendNeedsAMemberAndText() throws Exception {
        Activity screen = host.start();
        awaitLicence(screen);
        openChat(screen);
        EditText input = (EditText) screen.findViewById(R.id.txtInput);
        input.setText("だれに？");
        screen.findViewById(R.id.btnSend).performClick();
        // No member chosen: the first toast, and nothing is sent.
        AppHost.settle(300);
        assertEquals(app.getString(R.string.toast_s2_5_15_no_user), ShadowToast.getTextOfLatestToast());

        memberRow(screen).performClick();
        // Blanks count as no input.
        input.setText("   ");
        screen.findViewById(R.id.btnSend).performClick();
        AppHost.settle(300);
        assertEquals(app.getString(R.string.toast_s2_5_15_no_input), ShadowToast.getTextOfLatestToast());
        // Neither refused send stores anything.
        assertEquals(0, MimamoDb.getChatStoreTable().getMessagesBySessionId("SESSION[" + other + "]", 30).size());
    }

    @Test
    public void liteLicenceKeepsTheChatClosed() throws Exception {
        Activity screen = host.start();
        awaitLicence(screen);
        // Set after start and before the chat opens; the screen then lacks the send label.
        MimamoFamily.getInstance().getMySelt().setLicenseType(MimamoUser.LICENSE_LITE);
        openChat(screen);

        assertFalse(AppHost.visibleTexts(screen).contains(app.getString(R.string.lbl_s2_5_15_send)));
    }

    @Test
    public void pushedMessagesAreCountedUnreadUntilTheirConversationOpens() throws Exception {
        Activity screen = host.start();
        registerPushes();
        say(other, me, "ただいま", false);
        // One direct message and one to all, to fill both unread counts.
        say(other, me, "みんなへ", true);
        host.deliverPushes();
        awaitLicence(screen);
        openChat(screen);

        View row = memberRow(screen);
        View allButton = screen.findViewById(R.id.idAreaChatAll);
        TextView allBadge = (TextView) allButton.findViewById(R.id.txtNumberUnread);
        assertEquals(View.VISIBLE, row.findViewById(R.id.idUnread).getVisibility());
        assertEquals("1", ((TextView) row.findViewById(R.id.txtNumberUnread)).getText().toString());
        assertEquals(View.VISIBLE, allBadge.getVisibility());
        assertEquals("1", allBadge.getText().toString());

        row.performClick();
        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(screen).contains("ただいま"), 10000));
        assertEquals(View.INVISIBLE, memberRow(screen).findViewById(R.id.idUnread).getVisibility());
        // A message arriving while its conversation is open shows at once and leaves the unread
        // count at 0.
        say(other, me, "おやすみ", false);
        host.deliverPushes();
        assertTrue(AppHost.visibleTexts(screen).contains("おやすみ"));
        assertEquals(0, MimamoDb.getUnreadCountTable().get(other));

        allButton.performClick();
        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(screen).contains("みんなへ"), 10000));
        assertEquals(View.INVISIBLE, allBadge.getVisibility());
        // The everyone conversation is counted under "CHATALL".
        assertEquals(0, MimamoDb.getUnreadCountTable().get("CHATALL"));
    }

    @Test
    public void newCirclePushAddsTheArea() throws Exception {
        host.start();
        registerPushes();
        JSONObject made = new JSONObject(host.server.call("registration_or_edit_area_circle", new JSONObject()
                .put("create_id", other).put("group_id", MimamoFamily.getInstance().getGroupId())
                .put("circle_id", "").put("circle_name", "学校").put("radius", 300)
                .put("latitude", "35.0").put("longitude", "139.0")
                .put("array_user_info", new JSONArray().put(new JSONObject().put("user_id", me)
                        .put("check_in", 1).put("check_out", 1))).toString()));
        // The new circle's id is returned in result_detail._id.
        String circleId = made.getJSONObject("result_detail").getString("_id");
        host.deliverPushes();

        boolean found = false;
        for (MimamoCircle circle : MimamoFamily.getInstance().getCicles()) {
            // Set only when this user is among the circle's watched members.
            found |= circle.getId().equals(circleId) && circle.isLimitForMe();
        }
        assertTrue(found);
    }

    /** Hands the app the push registration the top screen asked for, until the server has it. */
    private String registerPushes() {
        assertTrue(AppHost.settleUntil(() -> {
            // Pushes are handed over at each poll, so the registration the top screen asked for
            // arrives.
            host.deliverPushes();
            return GCMRegistrar.isRegisteredOnServer(app);
        }, 20000));
        return GCMRegistrar.getRegistrationId(app);
    }

    /** Waits on the top screen for the licence check's answer, behind which the tests run. */
    private void awaitLicence(Activity screen) {
        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(screen)
                .contains(app.getString(R.string.alert_need_buy_message)), 15000));
        // The window gets the focus, as on a phone: S2_5_8 wires its top bar then.
        screen.onWindowFocusChanged(true);
    }

    /** Opens the chat through the top screen's sliding menu. */
    private Activity openChat(Activity screen) {
        screen.findViewById(R.id.abs_mimamo_full_menu).performClick();
        ListView menu = (ListView) screen.findViewById(R.id.idListMenu);
        menu.performItemClick(menu.getAdapter().getView(S2_5_8_Activity.FRAGMENT_S15, null, menu),
                S2_5_8_Activity.FRAGMENT_S15, 0);
        AppHost.settle(1000);
        return screen;
    }

    /** The other member's row in the chat's member strip. */
    private View memberRow(Activity screen) {
        // The member strip holds one group whose first child is the other member's row.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.idListUsers)).getChildAt(0)).getChildAt(0);
    }

    /** The other phone sends a chat message. */
    private void say(String from, String to, String text, boolean toAll) throws JSONException {
        // The time format the server and the chat adapter use, e.g. "12:34:56 ...".
        String time = new SimpleDateFormat("HH:mm:ss yyyy/MM/dd").format(new Date());
        host.server.call("send_text_to_member_in_family", new JSONObject().put("senderId", from)
                .put("list_user_id", to).put("text_send", text).put("text_url", "").put("time", time)
                .put("chat_all", toAll ? "true" : "false").toString());
    }

    @Test
    public void aMessageFromSomeoneNoLongerInTheFamilyShowsNoOtherMembersNameOrPicture() throws Exception {
        awaitLicence(host.start());
        List<MimamoChatMessage> messages = ChatManager.get().getMessages();
        messages.add(new MimamoChatMessage(other, me, "12:00:00 2026/01/05", "ただいま", "", false));
        // The sender id belongs to no family member.
        messages.add(new MimamoChatMessage("member-who-left", me, "12:01:00 2026/01/05", "またね", "", false));
        jp.co.velbemex.android.mimamopli.adapter.S2_5_15_ChatAdapter chat =
                new jp.co.velbemex.android.mimamopli.adapter.S2_5_15_ChatAdapter();
        View row = chat.getView(0, null, null);
        assertEquals("山田 家族1", ((TextView) row.findViewById(R.id.txtNameL)).getText().toString());
        // The row scrolls away and comes back for the next message.
        chat.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.txtNameL)).getText().toString());
        assertEquals(null, ((android.widget.ImageView) row.findViewById(R.id.imgAvatarL)).getDrawable());
    }

    @Test
    public void aMessageAnsweredAfterTheChatWasLeftIsStillStored() throws Exception {
        S2_5_8_Activity screen = (S2_5_8_Activity) host.start();
        awaitLicence(screen);
        openChat(screen);
        memberRow(screen).performClick();
        ((EditText) screen.findViewById(R.id.txtInput)).setText("またあとで");
        screen.findViewById(R.id.btnSend).performClick();
        // The map is opened before the server has answered the send.
        screen.start_fragment_maps();
        screen.getSupportFragmentManager().executePendingTransactions();

        assertTrue(AppHost.settleUntil(() -> MimamoDb.getChatStoreTable()
                .getMessagesBySessionId("SESSION[" + other + "]", 30).size() == 1, 10000));
        // Gives late callbacks time to run while the test is still going.
        AppHost.settle(300);
    }
}
