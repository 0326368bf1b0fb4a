/*
 * Foreground service that watches incoming calls through a CallHelper and, for a blocked number,
 * shows the S2_5_25 screen over the phone app. onStartCommand builds the helper, sets its incoming
 * listener and starts listening; onDestroy stops listening. The listener starts a thread that
 * waits until the phone app is the top component, closes any old block screen and launches a new
 * one. enableService starts or stops the service from the caller's flag and the block-incoming
 * setting.
 */
package jp.co.velbemex.android.mimamopli.calling;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.screen.S2_5_25_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_26_Activity;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class IncomingDetectService extends Service {	
	
	private CallHelper callHelper = null;
	
	private Context context = this;
	
	public void onCreate ()
	{
		// The same notification id, 1107, is used by OutgoingDetectService.
		int CODE_NOTIFICATION = 1107;

		Notification notification = new Notification();

		startForeground(CODE_NOTIFICATION, notification);
		super.onCreate ();
	}


    public int onStartCommand(Intent intent, int flags, int startId) 
    {	
    	// A new helper is built on every start command, and its listener must be set before
    	// listening starts.
    	callHelper = new CallHelper(context);
		
    	callHelper.setIncomingListener(new CallHelper.IncomingListener() {
			
			@Override
			public void onProcessIncomingCall(final String to) {
				
				// Runs off the listener thread because it blocks until the phone app is on top or the call ends.
				Runnable runnable =  new Runnable() {
					
					@Override
					public void run() {
				    	// Poll interval in milliseconds for the top-component check.
				    	int sleepTime = 30 ;
				    	
				    	// Wait until the default phone screen is on top, or the call has ended
				    	ComponentName top;
				    	// Loops until the top component is in the "com.android.phone" package; if
				    	// the call goes idle first, it returns without showing anything.
				    	while ((top = MimamoApplication.getTopComponent()) == null || !top.getPackageName().equals("com.android.phone"))
						{
							if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
								return;
							}
							// wait() needs the runnable's monitor, so it is held here; wait is
							// used only as a timed sleep.
							synchronized (this) {
								try {
									wait(sleepTime);
								} catch (Exception ex) {
									MimamoLog.d("Error while starting thread check default Incoming Call Screen: " + ex.getMessage());
								}
							}
						}
				    		
				    			// Closes any block screen that is already open so that a single
				    			// new one is launched.
				    			Activity activity = (Activity) MimamoApplication.getmActivityContext ();
				    			
				    			if (activity != null && activity instanceof S2_5_26_Activity) 
				    			{
				    				((S2_5_26_Activity) activity).finish();
				    			}
				    			else if (activity != null && activity instanceof S2_5_25_Activity) {
				    				((S2_5_25_Activity)activity).finish();
				    			}
				    		
				    		// The launch from the service context needs FLAG_ACTIVITY_NEW_TASK,
				    		// and NO_HISTORY keeps the screen off the back stack.
				    		Intent i = new Intent(context, S2_5_25_Activity.class);

							i.putExtra("activity",
									"IncmoingCallService");

							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

							context.startActivity(i);
					}
				};
				
				Thread thread = new Thread(runnable) ;
				thread.start();
												
			}
		});
    	
    	callHelper.startBlockIncomingCall();

        // START_STICKY asks the system to restart the service after it is killed, which runs
        // onStartCommand again.
        return Service.START_STICKY;
    }
    public void onDestroy() 
    {
		stopForeground(true);

		super.onDestroy();
		
		// Unregister callHelper incoming call.
    	if (callHelper != null) {
    		callHelper.stopBlockIncomingCall();
    	}

    	callHelper = null;
    }
    
    public IBinder onBind(Intent intent) {
		return null;
	}
    
    /**
     * With enable true and the block-incoming setting on, the service is started only if it is not
     * already running; in every other case, for example enable true but the setting off, a running
     * service is stopped.
     */
    public static void enableService(boolean enable) {
    	Intent incomingService = new Intent (MimamoApplication.getmAppContext (), IncomingDetectService.class);
    	if(enable && MimamoApplication.isSettingBlockIncomingCall()) {
    		if (!MimamoApplication.app().isMyServiceRunning (IncomingDetectService.class)) {
    			MimamoLog.d("OK", "MimamoAplication: Starting IncomingDetectService");
    			MimamoApplication.getmAppContext ().startService (incomingService);
    		}
    	} else {
    		if (MimamoApplication.app().isMyServiceRunning (IncomingDetectService.class)) {
    			MimamoLog.d("OK", "MimamoAplication: Stopping IncomingDetectService");
        		MimamoApplication.getmAppContext ().stopService (incomingService);
    		}
    	}
    	
    }
}
