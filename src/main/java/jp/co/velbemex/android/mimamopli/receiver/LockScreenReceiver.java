package jp.co.velbemex.android.mimamopli.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.screen.S2_5_28_Activity;

/**
 * Shows the SOS lock screen (S2_5_28) when the screen goes off. It is registered at run time for
 * ACTION_SCREEN_OFF while the SOS lock screen setting is on
 * (MimamoApplication.setLockScreenServicesEnabled).
 */
public class LockScreenReceiver extends BroadcastReceiver {

    /** The activity that was on top before the lock screen was shown. */
    private static ComponentName saveComponentBeforeLock = null;

    /**
     * The activity that was on top before the lock screen was shown; may be null. S2_5_28 reads it
     * after the slide to unlock.
     */
    public static ComponentName getSaveComponentBeforeLock() {
        return saveComponentBeforeLock;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // When the lock screen itself is on top, the activity saved before it is kept.
            ComponentName top = MimamoApplication.getTopComponent();
            if (top == null || !S2_5_28_Activity.class.getName().equals(top.getClassName())) {
                saveComponentBeforeLock = top;
            }
            Intent lock = new Intent(context, S2_5_28_Activity.class);
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lock);
        }
    }
}
