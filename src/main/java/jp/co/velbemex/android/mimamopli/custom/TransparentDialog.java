package jp.co.velbemex.android.mimamopli.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

/**
 * Keeps a zero-size, transparent window of system-alert type over the lock screen, tied to a
 * locker activity. Back, menu, search and home keys are swallowed, while volume keys, long presses
 * and search requests go to the activity. Each time the window loses focus it checks, on the next
 * loop pass, whether the recent-apps screen is on top and, if so, sends the system UI's toggle
 * intent to close it. Back and outside touches cannot cancel it.
 */
public class TransparentDialog extends Dialog {

    private Activity mLocker;

    public TransparentDialog(Activity lockerActivity) {
        super(lockerActivity, android.R.style.Theme_Translucent);
        mLocker = lockerActivity;

        // The window type is set before the dialog is shown; the system-alert type needs the
        // overlay permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();

        attributes.dimAmount = 0.0f; // this means no dimming at all
        // Width and height of 0 make the window cover nothing; with FLAG_NOT_TOUCH_MODAL, touches
        // fall through to the windows behind.
        attributes.width = 0;
        attributes.height = 0;
        attributes.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(attributes);
        // setFlags writes every bit under the 0xFFFFFF mask, so any other flag in those low 24
        // bits is cleared and only the two named flags stay set.
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        0xFFFFFF);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The owner activity is what onCreateOptionsMenu forwards to.
        setOwnerActivity(lockerActivity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    // Swallows navigation keys; volume keys go on to the locker activity.
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return mLocker.dispatchKeyEvent(event);
            default:
                break;
        }
        // Other keys are not handed to the dialog's own window; false reports them as unhandled.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MimamoLog.i("Test", "onCreateOptionsMenu");
        return getOwnerActivity().onCreateOptionsMenu(menu);
    }

    /**
     * Bound to the looper of the thread that builds the dialog, so the closer runs on that thread.
     */
    private Handler windowCloseHandler = new Handler();

    // Closes the recent-apps screen when it has come to the front.
    private Runnable windowCloserRunnable = new Runnable() {
        @Override
        public void run() {
            if (MimamoApplication.getTopComponent() != null
                    && MimamoApplication.getTopComponent().getClassName().equals("com.android.systemui.recent.RecentsActivity")) {
                toggleRecents();
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            // A delay of 0 runs the check after this focus callback returns, when the new top
            // activity can be read.
            windowCloseHandler.postDelayed(windowCloserRunnable, 0);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return mLocker.onSearchRequested();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return mLocker.onKeyLongPress(keyCode, event);
    }

    /**
     * Sends an explicit intent to the system UI recents component; excluding it from recents keeps
     * the toggle itself off that list.
     */
    private void toggleRecents() {
        Intent closeRecents = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");
        closeRecents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        ComponentName recents = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");
        closeRecents.setComponent(recents);
        mLocker.startActivity(closeRecents);
    }
}
