// The start command: runs the app from its launcher activity in Robolectric (see README).
package jp.co.velbemex.android.mimamopli.host;

import android.app.Activity;

import java.io.File;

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
