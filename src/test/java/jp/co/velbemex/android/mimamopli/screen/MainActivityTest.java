package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Each test gets its own Robolectric application, so settings stored by one test do not carry into
 * the other.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A new host per test; tearDown stops it even when an assertion fails.
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstStartOpensTheTerms() {
        Activity screen = host.start();
        // The class name is the failure message, so a wrong first screen is named in the report.
        assertTrue(screen.getClass().getName(), screen instanceof S2_5_1_Activity);
    }

    @Test
    public void aSavedSessionAppliesTheStoredSosSettingAndOpensTheTopScreen() throws Exception {
        String me = host.signIn(0).get(0);
        // The user's settings row is made before the SOS flag is set, so the flag is stored
        // against the signed-in user.
        MimamoDb.getUserSettingTable().insertUserIfNotExist(me);
        MimamoDb.getUserSettingTable().setSettingAlertSOS(true);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            boolean screenOff = false;
            // With SOS on, starting MainActivity must register a receiver for screen-off. The test
            // scans every registered receiver because the receiver's class is not known here.
            for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                screenOff |= receiver.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF);
            }
            assertTrue(screenOff);
            Activity screen = host.follow(main);
            assertTrue(screen.getClass().getName(), screen instanceof S2_5_8_Activity);
        } finally {
            // Lock screen services are turned off in finally so the screen-off receiver does not
            // leak into later tests, even after a failed assertion.
            MimamoApplication.setLockScreenServicesEnabled(main, false);
        }
    }
}
