package jp.co.velbemex.android.mimamopli.screen;

import android.os.Bundle;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;

/**
 * Routes to the latest shown screen.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set lock screen SOS service start based on value in database.
        boolean startToggle = MimamoDb.getUserSettingTable()
                .getSettingAlertSOS();
        MimamoApplication.setLockScreenServicesEnabled(this, startToggle);
        // Runs only after the SOS lock-screen setting has been applied, so the chosen screen
        // starts with the services already matching the stored setting.
        ScreenRouter.showLastestScreen(this);
    }

    /**
     * Left empty, so this activity has no teardown of its own.
     */
    @Override
    public void destroyActivity() {

    }
}
