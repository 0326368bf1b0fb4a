// The start command: runs the app from its launcher activity in Robolectric (see README).
package jp.co.velbemex.android.mimamopli.host;

import android.app.Activity;

import java.io.File;

import jp.co.velbemex.android.mimamopli.MimamoApplication;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            // -Dstart.state: first (default), tutorial, S2_5_3 .. S2_5_7 (as showLastestScreen
            // routes a saved LATEST_SCREEN; S2_5_7 lists the family), signedin (AppHost.signIn).
            String state = System.getProperty("start.state", "first");
            if (!state.equals("first")) {
                host.signIn(1);
                MimamoApplication.putc("USER_LIST", new JSONObject(host.server.call("get_list_user_from_family",
                        new JSONObject().put("group_id", MimamoApplication.gets("GROUP_ID")).toString()))
                        .getJSONObject("result_detail").getJSONArray("list_user"));
                MimamoApplication.putc("SHOW_TUTORIAL_SCREEN", state.equals("tutorial"));
                MimamoApplication.putc("LATEST_SCREEN", state.equals("signedin") ? "S2_5_8" : state);
            }
            Activity screen = host.start();
            File png = new File(System.getProperty("start.png", "target/start-screen.png"));
            AppHost.screenshot(screen, png);
            System.out.println("Screen opened: " + screen.getClass().getSimpleName());
            for (String text : AppHost.visibleTexts(screen)) {
                System.out.println("  " + text);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }
}
