/*
 * Foreground service that watches outgoing calls through a CallHelper. For each blocked call it
 * shows a centred toast naming the number and ends the call through reflection. onStartCommand
 * builds the helper, sets its listener and registers the receiver, and onDestroy unregisters it.
 * enableService starts or stops the service from the caller's flag and the block-outgoing setting.
 */
package jp.co.velbemex.android.mimamopli.calling;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.Gravity;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class OutgoingDetectService extends Service {
	private CallHelper callHelper = null;
	private Context context = this;

	public void onCreate() {
		int CODE_NOTIFICATION = 1107;

		Notification notification = new Notification();

		startForeground(CODE_NOTIFICATION, notification);

		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		callHelper = new CallHelper(context);

		callHelper.setOutgoingListener(new CallHelper.OutgoingListener() {
			@Override
			public void onProcessOutgoingCall(String to) {
				// Formats the warning string with the dialled number.
				String msg = getString(
						R.string.warning_message_end_call_proccessing, to);

				// The toast is shown for 5500 ms, centred.
				MimamoApplication.toast(
						5500,
						Gravity.CENTER, msg);

				// Ends the call directly; the receiver then also cancels the broadcast after this
				// returns.
				CallHelper.endCall(context);
			}
		});
		callHelper.startBlockOutgoingCall();

		return Service.START_STICKY;
	}

	public void onDestroy() {
		MimamoLog.d("OK", "Service onDestroy");
		stopForeground(true);

		super.onDestroy();

		// Unregister callHelper outgoing call.
		if (callHelper != null) {
			callHelper.stopBlockOutgoingCall();
		}

		callHelper = null;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * It is started only when enable is true, the block-outgoing setting is on and the service is
	 * not running; otherwise a running service is stopped.
	 */
	public static void enableService(boolean enable) {
		Intent outgoingService = new Intent(
				MimamoApplication.getmAppContext(),
				OutgoingDetectService.class);
		if (enable && MimamoApplication.isSettingBlockOutgoingCall()) {
			if (!MimamoApplication.app()
					.isMyServiceRunning(OutgoingDetectService.class)) {
				MimamoLog.d("OK",
						"MimamoAplication: Starting OutgoingDetectService");
				MimamoApplication.getmAppContext().startService(outgoingService);
			}
		} else {
			if (MimamoApplication.app().isMyServiceRunning(OutgoingDetectService.class)) {
				MimamoLog.d("OK",
						"MimamoAplication: Stopping OutgoingDetectService");
				MimamoApplication.getmAppContext().stopService(outgoingService);
			}
		}

	}
}
