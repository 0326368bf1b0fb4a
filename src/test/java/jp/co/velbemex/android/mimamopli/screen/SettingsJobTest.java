package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.host.AppHost;
import jp.co.velbemex.android.mimamopli.service.RequestAreaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings (Fragment_S2_5_18) and help, from the top screen's sliding menu, signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Positions in the settings list's adapter; they must follow its row order.
     */
    private static final int ROW_SOS_SWITCH = 1;
    private static final int ROW_INTERVAL = 3;
    private static final int ROW_LICENSE_MANAGER = 5;
    private static final int ROW_TERMS = 6;
    private static final int ROW_ABOUT = 9;

    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private Activity top;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // One other member besides the signed-in user.
        host.signIn(1);
        top = host.start();
        // The licence check (the stand-in refuses every licence) ends the start; the jobs go on
        // behind its alert.
        assertTrue(AppHost.settleUntil(() -> AppHost.visibleTexts(top)
                .contains(top.getString(R.string.alert_need_buy_message)), 15000));
    }

    @After
    public void tearDown() {
        // The SOS switch enables these services; they are turned off so no later test gets a lock
        // screen on screen-off.
        MimamoApplication.setLockScreenServicesEnabled(app, false);
        host.stop();
    }

    /** Opens the sliding menu with the top bar's button and taps the menu row. */
    private void tapMenu(int position) {
        top.findViewById(R.id.abs_mimamo_full_menu).performClick();
        ListView menu = (ListView) top.findViewById(R.id.idListMenu);
        // The row's view comes from the adapter, so the tap works whether or not the list has laid
        // the row out.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, 0);
        AppHost.settle(300);
    }

    private ListView openSettings() {
        // Row 4 of the sliding menu is settings.
        tapMenu(4);
        return (ListView) top.findViewById(R.id.s18_setting);
    }

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        AppHost.settle(100);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** As the system does when the screen goes off; returns the screen that was opened, if any. */
    private Intent screenOff() {
        // Drains intents started earlier, so the one read after the broadcast is the one it
        // opened, or null.
        while (nextStarted() != null) {
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.settle(100);
        return nextStarted();
    }

    @Test
    public void intervalChosenOnTheSeekBarReachesTheReportingService() {
        tapRow(openSettings(), ROW_INTERVAL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.select_distance)).setProgress(57);
        dialog.findViewById(R.id.btnOK).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(60, MimamoDb.getUserSettingTable().getTimeUpdate());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60 * 60 * 1000L, alarm.interval);
        assertEquals(RequestAreaService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void sosSwitchTurnsTheLockScreenOn() {
        ListView list = openSettings();
        // getChildAt needs the row laid out; it matches the position only while the list is
        // scrolled to the top.
        list.getChildAt(ROW_SOS_SWITCH).findViewById(R.id.setting_switch).performClick();

        assertTrue(MimamoDb.getUserSettingTable().getSettingAlertSOS());
        assertEquals(S2_5_28_Activity.class.getName(), screenOff().getComponent().getClassName());
    }

    @Test
    public void sosSwitchOffOrOnALiteLicenceLeavesNoLockScreen() {
        ListView list = openSettings();
        CompoundButton sosSwitch = (CompoundButton) list.getChildAt(ROW_SOS_SWITCH)
                .findViewById(R.id.setting_switch);
        sosSwitch.performClick();
        sosSwitch.performClick();
        assertFalse(MimamoDb.getUserSettingTable().getSettingAlertSOS());
        assertNull(screenOff());

        // With a lite licence the switch must refuse to turn on: it stays unchecked and nothing is
        // stored.
        MimamoFamily.getInstance().getMySelt().setLicenseType(MimamoUser.LICENSE_LITE);
        sosSwitch.performClick();
        assertFalse(sosSwitch.isChecked());
        assertFalse(MimamoDb.getUserSettingTable().getSettingAlertSOS());
        assertNull(screenOff());
    }

    @Test
    public void termsReadOnlyAboutAndLicenceManagerOpenFromTheirRows() {
        ListView list = openSettings();

        tapRow(list, ROW_TERMS);
        // Built with the intent the row started, so the terms open in their read-only form.
        Activity terms = Robolectric.buildActivity(S2_5_1_Activity.class, nextStarted()).setup().get();
        assertEquals(View.GONE, terms.findViewById(R.id.btnAgree).getVisibility());
        Button back = (Button) terms.findViewById(R.id.btnCancel);
        assertEquals(terms.getString(R.string.popup_back), back.getText().toString());
        // The phone's back does what that button does.
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
        // Reading the terms again does not send the next start back to them.
        assertEquals("FALSE", MimamoApplication.gets("FIRST_STARTUP_FLAG"));

        tapRow(list, ROW_ABOUT);
        Activity about = Robolectric.buildActivity(S2_5_30_Activity.class, nextStarted()).setup().get();
        assertTrue(AppHost.visibleTexts(about).contains(about.getString(R.string.s2_5_30_title)));

        tapRow(list, ROW_LICENSE_MANAGER);
        assertEquals(S2_5_31_Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void helpAsksAndItsYesOpensTheHelpSiteInABrowser() {
        // Row 5 of the sliding menu is help.
        tapMenu(5);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppHost.visibleTexts(top).contains(top.getString(R.string.s2_5_29_dialog_content)));
        // The "yes" label sits on the negative button, so the test selects it by that button and
        // checks its label.
        Button yes = ask.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(top.getString(R.string.popup_yes), yes.getText().toString());
        yes.performClick();
        AppHost.settle(100);

        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(top.getString(R.string.s2_5_29_help_site_url), browser.getDataString());
    }
}
