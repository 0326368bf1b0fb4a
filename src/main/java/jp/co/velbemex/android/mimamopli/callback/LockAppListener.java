package jp.co.velbemex.android.mimamopli.callback;

import android.content.Context;

import jp.co.velbemex.android.mimamopli.bean.MimamoAppLocked;

/**
 * Class active when app lock, unlock
 */
public class LockAppListener {

	/**
	 * Start lock app
	 * 
	 * @param context
	 */
	public void startLockApp(Context context, int playInterval) {
	}

	/**
	 * end lock app
	 */
	public void finishLockApp() {
	}

	/**
	 * Override only the hooks needed. Every method here is an empty default, so unimplemented
	 * events are ignored.
	 */
	public void onResult(Context context, int playInterval, MimamoAppLocked mimamoApp, String activity) {
	}
	
	public void controllerCommandCompleted (boolean isRemove) {};
	
}
