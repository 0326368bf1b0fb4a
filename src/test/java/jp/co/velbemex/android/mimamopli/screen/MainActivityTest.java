package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import jp.co.velbemex.android.mimamopli.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    public void firstStartOpensTheTerms() {
        Activity screen = host.start();
        assertTrue(screen.getClass().getName(), screen instanceof S2_5_1_Activity);
    }
}
