package jp.co.velbemex.android.mimamopli.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.custom.MessageComparator;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.database.dao.UnreadCountTable;
import jp.co.velbemex.android.mimamopli.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat's rules: which conversation a message is kept in, what counts as unread, and where the
 * date separators go. This phone's user is "me"; the family also holds "u2" and "u3".
 */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    private ChatManager chat;
    private MimamoUser u2;
    private MimamoUser u3;
    private UnreadCountTable unread;

    @Before
    public void setUp() {
        MimamoApplication.putc("USER_ID", "me");
        u2 = user("u2");
        u3 = user("u3");
        ArrayList<MimamoUser> others = new ArrayList<MimamoUser>();
        others.add(u2);
        others.add(u3);
        MimamoFamily.getInstance().setAnotherUser(others);
        chat = ChatManager.get();
        chat.setOnRefresh(null);
        chat.setOnUnreadChange(null);
        chat.setSwitcher(null);
        chat.reset();
        unread = MimamoDb.getUnreadCountTable();
        MimamoApplication.setOnChatScreen(false);
    }

    @Test
    public void messagesAreKeptInTheirConversations() {
        chat.selectDeselectUser(u2);
        // A refresh of the family rebuilds its members; the selection holds.
        ArrayList<MimamoUser> refreshed = new ArrayList<MimamoUser>();
        refreshed.add(user("u2"));
        refreshed.add(user("u3"));
        MimamoFamily.getInstance().setAnotherUser(refreshed);
        chat.selectDeselectUser(refreshed.get(1));
        assertTrue(refreshed.get(0).isSelect());
        assertEquals("u2[MIMAMO]u3", chat.getReceiverIds());
        chat.addMessage(message("me", chat.getReceiverIds(), "10:00:00 2024/05/01", "ふたりへ", false));
        chat.addMessage(message("u3", "me", "10:01:00 2024/05/01", "u3から", false));
        chat.addMessage(message("u2", "me[MIMAMO]u3", "10:02:00 2024/05/01", "全員へ", true));

        assertEquals(texts("ふたりへ"), stored("SESSION[u2]"));
        assertEquals(texts("ふたりへ", "u3から"), stored("SESSION[u3]"));
        assertEquals(texts("全員へ"), stored("SESSION[ALL]"));

        chat.clickChatAll();
        assertEquals("u2[MIMAMO]u3", chat.getReceiverIds());
        assertTrue(AppHost.settleUntil(() -> chat.countMessages() == 2, 5000));
        assertEquals("全員へ", chat.getMessages().get(1).getMsg());
        chat.clickChatAll();
        assertTrue(chat.isNoSelect());
    }

    @Test
    public void unreadCountsWhatIsNotOnScreen() {
        chat.addMessage(message("u2", "me", "10:00:00 2024/05/01", "1", false));
        chat.addMessage(message("u2", "me", "10:01:00 2024/05/01", "2", false));
        chat.addMessage(message("u3", "me[MIMAMO]u2", "10:02:00 2024/05/01", "3", true));
        chat.addMessage(message("me", "u3", "10:03:00 2024/05/01", "4", false));
        assertEquals(2, unread.get("u2"));
        assertEquals(1, unread.get("CHATALL"));
        assertEquals(0, unread.get("u3"));

        MimamoApplication.setOnChatScreen(true);
        chat.selectDeselectUser(u2);
        assertEquals(0, unread.get("u2"));
        chat.addMessage(message("u2", "me", "10:04:00 2024/05/01", "5", false));
        chat.addMessage(message("u3", "me", "10:05:00 2024/05/01", "6", false));
        assertEquals(0, unread.get("u2"));
        assertEquals(1, unread.get("u3"));

        chat.clickChatAll();
        assertEquals(0, unread.get("CHATALL"));
    }

    @Test
    public void aSeparatorStartsEachDay() {
        MimamoApplication.setOnChatScreen(true);
        chat.clickChatAll();
        AppHost.settle(300);
        chat.addMessage(message("u2", "me", "23:59:00 2024/05/01", "a", true));
        chat.addMessage(message("me", "u2", "23:59:30 2024/05/01", "b", true));
        chat.addMessage(message("u2", "me", "00:00:10 2024/05/02", "c", true));
        List<String> shown = rows();
        assertEquals(texts("2024年5月1日", "a", "b", "2024年5月2日", "c"), shown);

        // Opened again, the stored conversation is laid out the same way.
        chat.clickChatAll();
        chat.clickChatAll();
        assertTrue(AppHost.settleUntil(() -> chat.countMessages() == 5, 5000));
        assertEquals(shown, rows());
    }

    private static MimamoUser user(String id) {
        MimamoUser user = new MimamoUser();
        user.setId(id);
        return user;
    }

    private static MimamoChatMessage message(String from, String to, String time, String text, boolean all) {
        return new MimamoChatMessage(from, to, time, text, "", all);
    }

    private static List<String> texts(String... texts) {
        List<String> list = new ArrayList<String>();
        for (String text : texts) {
            list.add(text);
        }
        return list;
    }

    private static List<String> stored(String session) {
        List<String> list = new ArrayList<String>();
        for (MimamoChatMessage message : MimamoDb.getChatStoreTable().getMessagesBySessionId(session, 30)) {
            list.add(message.getMsg());
        }
        return list;
    }

    /** The conversation's rows as the chat list shows them: a separator shows its date. */
    private List<String> rows() {
        List<String> list = new ArrayList<String>();
        for (MimamoChatMessage message : chat.getMessages()) {
            list.add(message.getSenderId().equals("")
                    ? MessageComparator.getInstance().toJapanese(message.getTime()) : message.getMsg());
        }
        return list;
    }

    @Test
    public void aSendersMessagesInAConversationAreOnlyTheirsThere() {
        chat.addMessage(message("me", "u3", "10:00:00 2024/05/01", "u3へ", false));
        chat.addMessage(message("u3", "me", "10:01:00 2024/05/01", "u3から", false));
        chat.addMessage(message("u3", "me[MIMAMO]u2", "10:02:00 2024/05/01", "全員へ", true));
        List<String> list = new ArrayList<String>();
        for (MimamoChatMessage message : MimamoDb.getChatStoreTable().getMessagesBySenderAndSession("u3", "SESSION[u3]", 30)) {
            list.add(message.getMsg());
        }
        assertEquals(texts("u3から"), list);
    }
}
