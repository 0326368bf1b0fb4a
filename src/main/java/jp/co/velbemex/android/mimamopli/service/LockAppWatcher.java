package jp.co.velbemex.android.mimamopli.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.bean.MimamoAppLocked;
import jp.co.velbemex.android.mimamopli.callback.LockAppListener;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.screen.S2_5_25_Activity;

/**
 * The app lock: every playInterval it reads the app on top and, when that app is locked and the
 * time lock holds, puts the lock gate (S2_5_25) in front of it. The package let through with the
 * PIN (the "package_name" preference) is forgotten when another app comes to the front.
 */
public class LockAppWatcher extends LockAppListener implements Runnable {

    /** How often the app on top is read, in milliseconds. */
    public static final int PLAY_INTERVAL = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private int mPlayInterval;

    @Override
    public void startLockApp(Context context, int playInterval) {
        mContext = context;
        mPlayInterval = playInterval;
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, playInterval);
    }

    @Override
    public void finishLockApp() {
        mHandler.removeCallbacks(this);
    }

    public void run() {
        mHandler.postDelayed(this, mPlayInterval);
        ComponentName top = MimamoApplication.getTopComponent();
        String letThrough = MimamoApplication.gets("package_name");
        if (top == null || top.getPackageName().equals(mContext.getPackageName())
                || top.getPackageName().equals(letThrough)) {
            return;
        }
        if (letThrough.length() > 0) {
            MimamoApplication.putc("package_name", "");
        }
        MimamoAppLocked app = MimamoDb.getAppLockedTable().getAppLockFromPackage(top.getPackageName());
        if (app != null && app.getIsLocked() == 1 && MimamoApplication.isLocked()) {
            onResult(mContext, mPlayInterval, app, top.getClassName());
        }
    }

    /**
     * Opens the lock gate in front of the locked app; "activity" is the class on top of it.
     */
    @Override
    public void onResult(Context context, int playInterval, MimamoAppLocked mimamoApp, String activity) {
        Intent gate = new Intent(context, S2_5_25_Activity.class);
        gate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gate.putExtra("activity", "commonActivity");
        gate.putExtra("last_activity", activity);
        gate.putExtra("package_name", mimamoApp.getPakageName());
        context.startActivity(gate);
    }
}
