package jp.co.velbemex.android.mimamopli.bean;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.custom.MessageComparator;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.database.dao.UnreadCountTable;
import jp.co.velbemex.android.mimamopli.util.Constants;
import jp.co.velbemex.android.mimamopli.util.Utils;

/**
 * State of the family chat (Fragment_S2_5_15): the selected members or the all-members room, the
 * messages of the conversation on screen (with date separators), the stored history and the
 * unread counters.
 * <p>
 * The all-members room is stored as "SESSION[ALL]" in ChatStoreTable and counted as "CHATALL" in
 * UnreadCountTable; a one-to-one room is stored as getSessionID(user) and counted under the other
 * user's id. The message list and the selection are only changed on the main thread, and the
 * listeners are only called there, while the chat screen is shown; addMessage may be called from
 * any thread.
 */
public class ChatManager {

    /** Unread counter key of the all-members room. */
    private static final String UNREAD_ALL = "CHATALL";

    /**
     * Created on first get(); get() is synchronized, so only one instance exists.
     */
    private static ChatManager instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MimamoChatMessage> messages = new ArrayList<MimamoChatMessage>();
    /** Ids of the selected members: the family's members are rebuilt on each refresh. */
    private final List<String> selectedIds = new ArrayList<String>();
    /**
     * While this is true, selectedIds is empty: clickChatAll deselects everyone, and
     * selectDeselectUser clears this flag.
     */
    private boolean isChatAll = false;
    /** Session of the conversation in messages, null when none is shown. */
    private String displayedSession = null;
    /**
     * The task started last. An older task that finishes finds itself replaced and drops its
     * result.
     */
    private LoadSessionTask loadTask = null;

    private ViewSwitcher switcher = null;
    private OnRefreshListChat onRefresh = null;
    private OnUnreadChange onUnreadChange = null;

    public interface OnRefreshListChat {
        void onRefreshListChat();
    }

    public interface OnUnreadChange {
        void unreadUserChange();

        void unreadAllChange();
    }

    private ChatManager() {
    }

    public static synchronized ChatManager get() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Session id of the one-to-one chat with the user, as stored in ChatStoreTable.
     */
    public static String getSessionID(MimamoUser user) {
        // For the user with id 42 this gives "SESSION[42]".
        return sessionOf(user.getId());
    }

    private static String sessionOf(String userId) {
        return "SESSION[" + userId + "]";
    }

    /**
     * The rows of the conversation on screen, date separators included.
     */
    public List<MimamoChatMessage> getMessages() {
        return messages;
    }

    public int countMessages() {
        return messages.size();
    }

    /**
     * Ids of the receivers of a new message, joined with Constants.PT: every other member in the
     * all-members room, else the selected members.
     */
    public String getReceiverIds() {
        List<String> ids = new ArrayList<String>();
        if (isChatAll) {
            for (MimamoUser user : MimamoFamily.getInstance().getAnotherUser()) {
                ids.add(user.getId());
            }
        } else {
            ids.addAll(selectedIds);
        }
        return Utils.implodeArray(ids.toArray(new String[ids.size()]), Constants.PT);
    }

    public boolean isChatAll() {
        return isChatAll;
    }

    /**
     * True when there is nobody to send to: no member selected and not in the all-members room.
     */
    public boolean isNoSelect() {
        return !isChatAll && selectedIds.isEmpty();
    }

    public void setSwitcher(ViewSwitcher switcher) {
        this.switcher = switcher;
    }

    public void setOnRefresh(OnRefreshListChat onRefresh) {
        this.onRefresh = onRefresh;
    }

    public void setOnUnreadChange(OnUnreadChange onUnreadChange) {
        this.onUnreadChange = onUnreadChange;
    }

    /**
     * Clears the selection, the all-members mode and the shown conversation; calls no listener,
     * since the chat screen calls it before its views exist.
     */
    public void reset() {
        deselectAll();
        isChatAll = false;
        displayedSession = null;
        // Clearing it makes a load still running drop its result when it finishes.
        loadTask = null;
        messages.clear();
    }

    /**
     * Switches the all-members room on or off. On: the members are deselected, its history is
     * shown and its unread count goes back to 0.
     */
    public void clickChatAll() {
        isChatAll = !isChatAll;
        deselectAll();
        if (isChatAll) {
            // The count is reset before the room is shown, so the badge already reads 0 when the
            // listener below runs.
            unreadTable().reset(UNREAD_ALL);
            showSession(Constants.SESSION_ALL);
        } else {
            showSession(null);
        }
        if (onUnreadChange != null) {
            onUnreadChange.unreadAllChange();
        }
    }

    /**
     * Selects or deselects a member and leaves the all-members room. The conversation shown is
     * the one with the last selected member still selected; its unread count goes back to 0.
     */
    public void selectDeselectUser(MimamoUser user) {
        isChatAll = false;
        // Toggles the member. Selecting a member again moves it to the end, so it becomes the
        // conversation shown.
        if (!selectedIds.remove(user.getId())) {
            selectedIds.add(user.getId());
        }
        markSelected();
        if (selectedIds.isEmpty()) {
            showSession(null);
        } else {
            // Select A, then B: B is shown. Deselect B: A is shown again.
            String shown = selectedIds.get(selectedIds.size() - 1);
            unreadTable().reset(shown);
            showSession(sessionOf(shown));
        }
        if (onUnreadChange != null) {
            onUnreadChange.unreadUserChange();
        }
    }

    /**
     * Stores a message (sent by me or received by push) in its session: the all-members room,
     * else each receiver's session for my own message and the sender's session for another's.
     * If that conversation is on screen, the message is appended to it; otherwise a received
     * message counts as unread.
     */
    public void addMessage(final MimamoChatMessage message) {
        // The sender id must not be null.
        final boolean isMine = message.getSenderId().equals(MimamoFamily.getInstance().getMyId());
        final List<String> sessions = new ArrayList<String>();
        if (message.isChatAll()) {
            sessions.add(Constants.SESSION_ALL);
        } else if (isMine) {
            // Each receiver gets its own stored copy: a message to two members is stored twice.
            for (String id : message.getReceiveIds().split(Constants.PT_SPLIT)) {
                sessions.add(sessionOf(id));
            }
        } else {
            sessions.add(sessionOf(message.getSenderId()));
        }
        // The rows are stored on the calling thread before the screen is updated, so a history
        // loaded afterwards includes them.
        for (String session : sessions) {
            MimamoDb.getChatStoreTable().addMessage(session, message);
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean onScreen = MimamoApplication.isOnChatScreen();
                // When no conversation is shown, displayedSession is null and no session matches
                // it.
                if (onScreen && sessions.contains(displayedSession)) {
                    append(message);
                    if (onRefresh != null) {
                        onRefresh.onRefreshListChat();
                    }
                } else if (!isMine) {
                    unreadTable().increase(message.isChatAll() ? UNREAD_ALL : message.getSenderId());
                    // Listeners are only called while the chat screen is shown.
                    if (onScreen && onUnreadChange != null) {
                        if (message.isChatAll()) {
                            onUnreadChange.unreadAllChange();
                        } else {
                            onUnreadChange.unreadUserChange();
                        }
                    }
                }
            }
        });
    }

    private void deselectAll() {
        selectedIds.clear();
        markSelected();
    }

    /**
     * Marks the family's members as they are now, selected or not, for the member strip.
     */
    private void markSelected() {
        for (MimamoUser user : MimamoFamily.getInstance().getAnotherUser()) {
            user.setSelect(selectedIds.contains(user.getId()));
        }
    }

    /**
     * Shows the conversation of the session (none for null): empties the list, then loads its
     * history from the database while the switcher shows its loading child.
     */
    private void showSession(String session) {
        // The same session, or null twice, does not reload.
        if (session == null ? displayedSession == null : session.equals(displayedSession)) {
            return;
        }
        displayedSession = session;
        // The old conversation is cleared at once, so it is not shown while the new one loads.
        messages.clear();
        if (onRefresh != null) {
            onRefresh.onRefreshListChat();
        }
        if (session != null) {
            showLoading(true);
            loadTask = new LoadSessionTask(session);
            loadTask.execute();
        } else {
            loadTask = null;
            showLoading(false);
        }
    }

    private void showLoading(boolean loading) {
        if (switcher != null) {
            // Child 0 is the loading view, child 1 the list.
            switcher.setDisplayedChild(loading ? 0 : 1);
        }
    }

    /**
     * Appends a message, after a date separator when it is the first one or starts a new day.
     */
    private void append(MimamoChatMessage message) {
        // A separator goes in when the new message falls on a later day than the last row.
        if (messages.isEmpty() || MessageComparator.getInstance().isBeforeDay(
                messages.get(messages.size() - 1).getTime(), message.getTime())) {
            messages.add(MimamoChatMessage.initSeperator(message.getTime()));
        }
        messages.add(message);
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static UnreadCountTable unreadTable() {
        return MimamoDb.getUnreadCountTable();
    }

    /**
     * Reads the newest messages of a session; only the latest task started fills the list.
     */
    private class LoadSessionTask extends AsyncTask<Void, Void, List<MimamoChatMessage>> {

        private final String session;

        LoadSessionTask(String session) {
            this.session = session;
        }

        @Override
        protected List<MimamoChatMessage> doInBackground(Void... params) {
            // At most MAX_CHAT_TO_LOAD messages are loaded.
            return MimamoDb.getChatStoreTable().getMessagesBySessionId(session, Constants.MAX_CHAT_TO_LOAD);
        }

        @Override
        protected void onPostExecute(List<MimamoChatMessage> result) {
            // A task is stale after another session was shown or after reset.
            if (loadTask != this) {
                return;
            }
            loadTask = null;
            // The list is rebuilt from the stored rows. They must come oldest first, or the
            // separators land in the wrong places.
            messages.clear();
            for (MimamoChatMessage message : result) {
                append(message);
            }
            showLoading(false);
            if (onRefresh != null) {
                onRefresh.onRefreshListChat();
            }
        }
    }
}
