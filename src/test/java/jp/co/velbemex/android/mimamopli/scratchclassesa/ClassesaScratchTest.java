package jp.co.velbemex.android.mimamopli.scratchclassesa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.bean.ChatManager;
import jp.co.velbemex.android.mimamopli.bean.MimamoChatMessage;
import jp.co.velbemex.android.mimamopli.bean.MimamoExceptionalContact;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.calling.CallHelper;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.database.dao.ExceptionalContactsTable;
import jp.co.velbemex.android.mimamopli.database.dao.UnreadCountTable;
import jp.co.velbemex.android.mimamopli.receiver.LockScreenReceiver;
import jp.co.velbemex.android.mimamopli.screen.S2_5_28_Activity;
import jp.co.velbemex.android.mimamopli.service.RequestAreaService;
import jp.co.velbemex.android.mimamopli.util.ImagePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassesaScratchTest {

    @Test
    public void tables() {
        UnreadCountTable u = MimamoDb.getUnreadCountTable();
        assertEquals(0, u.get("CHATALL"));
        u.increase("CHATALL");
        u.increase("CHATALL");
        u.increase("7");
        assertEquals(2, u.get("CHATALL"));
        assertEquals(1, u.get("7"));
        u.reset("CHATALL");
        assertEquals(0, u.get("CHATALL"));

        ExceptionalContactsTable t = MimamoDb.getTableExceptionalContacts();
        List<MimamoExceptionalContact> list = new ArrayList<MimamoExceptionalContact>();
        MimamoExceptionalContact a = new MimamoExceptionalContact("A", "090-1234-5678");
        a.setEnableIncomingCall(true);
        MimamoExceptionalContact b = new MimamoExceptionalContact("B", "03(1111)2222");
        b.setEnableOutgoingCall(true);
        list.add(a);
        list.add(b);
        t.replaceAllData(list);
        t.replaceAllData(list);
        assertEquals(2, t.getAllExceptionalContacs().size());
        assertTrue(t.isIncomingSettingOn("9012345678"));
        assertFalse(t.isIncomingSettingOff("9012345678"));
        assertTrue(t.isOutgoingSettingOff("9012345678"));
        assertTrue(t.isOutgoingSettingOn("311112222"));
        assertFalse(t.isOutgoingSettingOn("11112222"));
        assertFalse(t.isIncomingSettingOn("5555"));
        assertEquals(1, t.getCountIncomingSettingOn());
        assertEquals(1, t.getCountIncomingSettingOff());
        assertEquals(1, t.getCountOutgoingSettingOn());
        b.setEnableIncomingCall(true);
        t.updateContactWhiteList(b);
        assertEquals(2, t.getCountIncomingSettingOn());
        assertEquals(0, t.getCountIncomingSettingOff());
    }

    @Test
    public void chat() throws Exception {
        MimamoApplication.putc("USER_ID", "1");
        MimamoUser u2 = new MimamoUser();
        u2.setId("2");
        MimamoUser u3 = new MimamoUser();
        u3.setId("3");
        ArrayList<MimamoUser> others = new ArrayList<MimamoUser>();
        others.add(u2);
        others.add(u3);
        MimamoFamily.getInstance().setAnotherUser(others);
        final int[] refresh = {0};
        final int[] unreadUser = {0};
        ChatManager c = ChatManager.get();
        c.setOnRefresh(new ChatManager.OnRefreshListChat() {
            public void onRefreshListChat() { refresh[0]++; }
        });
        c.setOnUnreadChange(new ChatManager.OnUnreadChange() {
            public void unreadUserChange() { unreadUser[0]++; }
            public void unreadAllChange() { }
        });
        c.reset();
        assertTrue(c.isNoSelect());
        MimamoApplication.setOnChatScreen(true);
        MimamoDb.getChatStoreTable().addMessage("SESSION[2]", new MimamoChatMessage("2", "", "10:00:00 2020/01/01", "old", "", false));
        c.selectDeselectUser(u2);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("FORMAT " + RuntimeEnvironment.getApplication().getString(jp.co.velbemex.android.mimamopli.R.string.string_format_date_time));
        System.out.println("MSGS " + c.countMessages());
        assertEquals("2", c.getReceiverIds());
        c.selectDeselectUser(u3);
        assertEquals("2[MIMAMO]3", c.getReceiverIds());
        c.selectDeselectUser(u3);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        int before = c.countMessages();
        Thread t = new Thread(new Runnable() { public void run() {
            ChatManager.get().addMessage(new MimamoChatMessage("2", "1", "10:00:00 2020/01/02", "hi", "", false));
            ChatManager.get().addMessage(new MimamoChatMessage("3", "1", "10:00:00 2020/01/02", "hey", "", false));
        }});
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MSGS after " + before + " -> " + c.countMessages());
        assertEquals(1, MimamoDb.getUnreadCountTable().get("3"));
        assertEquals(0, MimamoDb.getUnreadCountTable().get("2"));
        c.clickChatAll();
        assertTrue(c.isChatAll());
        assertFalse(c.isNoSelect());
        assertEquals("2[MIMAMO]3", c.getReceiverIds());
        c.addMessage(new MimamoChatMessage("1", "2[MIMAMO]3", "10:00:00 2020/01/02", "all", "", true));
        System.out.println("MSGS all " + c.countMessages());
    }

    @Test
    public void telephonyReceiverServiceAndPicker() {
        Application app = RuntimeEnvironment.getApplication();
        CallHelper.endCall(app);
        CallHelper.silenceRinger(app);

        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(S2_5_28_Activity.class.getName(), started.getComponent().getClassName());
        System.out.println("SAVED " + LockScreenReceiver.getSaveComponentBeforeLock());

        MimamoApplication.putc("USER_ID", "1");
        MimamoDb.getUserSettingTable().insertUserIfNotExist("1");
        MimamoDb.getUserSettingTable().setTimeUpdate(5);
        RequestAreaService.actionReschedule(app);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        System.out.println("ALARM " + shadowOf(am).getNextScheduledAlarm().interval);
        RequestAreaService.actionCancel(app);
        assertNull(shadowOf(am).getNextScheduledAlarm());

        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        ImagePicker.show(act);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
        assertTrue(ImagePicker.compressImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)).size() > 0);
    }
}
