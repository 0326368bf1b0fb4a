/*
 * Blocks outgoing and incoming calls while the app is locked, deciding each number from a global
 * flag and the exceptional contacts table. The constructor stores the context in a static field
 * that the static helpers share, and the start and stop methods register or drop the two
 * receivers. An outgoing call that must be blocked goes to the outgoing listener, is written to
 * the call log and is then cancelled. A ringing incoming call that must be blocked goes to the
 * incoming listener, and when the phone goes idle any open S2_5_25 or S2_5_26 screen is closed.
 * Set the matching listener before calling a start method, because the receivers call it without a
 * null check.
 */
package jp.co.velbemex.android.mimamopli.calling;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CallLog.Calls;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.database.dao.ExceptionalContactsTable;
import jp.co.velbemex.android.mimamopli.screen.S2_5_25_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_26_Activity;
import jp.co.velbemex.android.mimamopli.util.Constants;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class CallHelper {

	private TelephonyManager telephony = null;

	private OutgoingReceiver outgoingReceiver = null;

	private IncomingReceiver incomingReceiver = null;

	private OutgoingListener outgoingListener = null;

	private IncomingListener incomingListener = null;
	
	/**
	 * Static and replaced by each new CallHelper, so insertCallLog uses the context of the most
	 * recently built instance.
	 */
	public static Context mContext = null;

	/**
	 * Fetched once, when the class is loaded, and shared by all instances.
	 */
	private static ExceptionalContactsTable exceptionalContactsTable = MimamoDb
			.getTableExceptionalContacts();

	public CallHelper(Context context) {
		mContext = context;

		incomingReceiver = new IncomingReceiver();
		outgoingReceiver = new OutgoingReceiver();
	}

	public void startBlockOutgoingCall() {	
		// Create an IntentFilter to look for when a call is made
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL);

		// Register the BroadcastReceiver as the receiver for calls
		mContext.registerReceiver(outgoingReceiver, intentFilter);
	}

	public void stopBlockOutgoingCall() {
		try {
			// Unregistering a receiver that is not registered throws; the exception is logged and
			// ignored.
			mContext.unregisterReceiver(outgoingReceiver);
		} catch (Exception ex) {
			MimamoLog
					.e("Mimamo",
							"Error while proccess unregisterReceiver, please see exception details:\n "
									+ ex.toString());
		}

	}

	public void startBlockIncomingCall() {
		// The manager is kept in a field because stopBlockIncomingCall uses it, so that stop must
		// come after this start.
		telephony = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		telephony.listen(incomingReceiver, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void stopBlockIncomingCall() {
		telephony.listen(incomingReceiver, PhoneStateListener.LISTEN_NONE);
	}

	public class OutgoingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

			// The call is handled only if all four hold: the action matches, the number is
			// present, the number is blocked, and the app is locked.
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)
					&& phoneNumber != null && isBlockOutgoingNumber(phoneNumber)
					&& MimamoApplication.isLocked()) {
				getOutgoingListener().onProcessOutgoingCall(phoneNumber);

				// Logs the attempt as an outgoing call with duration 0, so it still shows in the
				// call history after being cancelled.
				insertCallLog(phoneNumber);

				// Setting null result data on the ordered NEW_OUTGOING_CALL broadcast cancels the
				// call; the listener and log run first.
				setResultData(null);
			}
		}
	}

	public class IncomingReceiver extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			if (state == TelephonyManager.CALL_STATE_RINGING
					&& incomingNumber != null) {

				if (isBlockIncomingNumber(incomingNumber)
						&& MimamoApplication.isLocked()) {					
					getIncomingListener().onProcessIncomingCall(incomingNumber);
				}			
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				// Once the call ends, any block screen still shown is closed.
				Activity activity = (Activity) MimamoApplication
						.getmActivityContext();

				if (activity != null && activity instanceof S2_5_26_Activity) {
					((S2_5_26_Activity) activity).finish();
				} else if (activity != null && activity instanceof S2_5_25_Activity) {
					((S2_5_25_Activity)activity).finish();
				}
			}
		}
	}

	// Simplest possible listener interface
	public interface OutgoingListener {
		public void onProcessOutgoingCall(String to);
	}

	// Simplest possible listener interface
	public interface IncomingListener {
		public void onProcessIncomingCall(String to);
	}

	/**
	 * Builds a call log row that marks the number as a new, unread outgoing call with zero
	 * duration and an empty cached name and label.
	 */
	private static void insertCallLog(String phoneNumber) {
		ContentResolver resolver = mContext.getContentResolver();

		ContentValues values = new ContentValues();

		values.put(Calls.NUMBER, phoneNumber);
		values.put(Calls.DATE, System.currentTimeMillis());
		values.put(Calls.DURATION, 0);
		values.put(Calls.TYPE, Calls.OUTGOING_TYPE);
		values.put(Calls.NEW, 1); // 1 = Unread, 0 = Read
		values.put(Calls.CACHED_NAME, ""); // Name of the peron
											// whom you spoke to
		values.put(Calls.CACHED_NUMBER_TYPE, 0);
		values.put(Calls.CACHED_NUMBER_LABEL, "");

		if (resolver != null)
			resolver.insert(Calls.CONTENT_URI, values); // Throws
																// exception if
																// permission is
																// not given
	}

	/**
	 * 
	 * @param phoneNumber
	 * @return
	 */
	private static boolean isSpecialPhoneNumber(String phoneNumber) {
		// Numbers are read from the special_phone_numbers resource array and matched exactly, with
		// no normalising.
		String[] specialNumbers = MimamoApplication
				.getmAppContext()
				.getResources()
				.getStringArray(R.array.special_phone_numbers);

		List<String> specialNumberList = Arrays.asList(specialNumbers);

		if (specialNumberList.contains(phoneNumber))
			return true;

		return false;
	}

	private static boolean isBlockIncomingNumber(String phoneNumber) {
		boolean result = false;

		// The table is queried without one leading '0': "0312345678" is looked up as "312345678".
		if (phoneNumber.length() > 0 && phoneNumber.charAt(0) == '0') {
			phoneNumber = phoneNumber.substring(1);
		}

		// With the flag on, every number is blocked except those whose incoming setting is off;
		// with it off, only numbers whose setting is on are blocked.
		if (MimamoApplication.is(Constants.INCOMING_CALL_FLAG))
			result = !exceptionalContactsTable
					.isIncomingSettingOff(phoneNumber);
		else
			result = exceptionalContactsTable.isIncomingSettingOn(phoneNumber);

		return result;

	}

	private static boolean isBlockOutgoingNumber(String phoneNumber) {
		boolean result = false;

		// Special numbers are never blocked outgoing, and they are checked before the leading '0'
		// is stripped.
		if (isSpecialPhoneNumber(phoneNumber))
			return result;

		if (phoneNumber.charAt(0) == '0') {
			phoneNumber = phoneNumber.substring(1);
		}

		// Same rule as for incoming calls, using the outgoing flag and the outgoing settings.
		if (MimamoApplication.is(Constants.OUTGOING_CALL_FLAG))
			result = !exceptionalContactsTable
					.isOutgoingSettingOff(phoneNumber);
		else
			result = exceptionalContactsTable.isOutgoingSettingOn(phoneNumber);

		return result;
	}

	/**
	 * End outgoing call
	 * @param context
	 */
	public static void endCall(Context context) {
		// Reaches the hidden ITelephony through reflection on getITelephony; if that fails, the
		// error is logged and the call goes on.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		Class<TelephonyManager> managerClass = TelephonyManager.class;
		
		try {
			Method getITelephony = managerClass.getDeclaredMethod("getITelephony");
			
			getITelephony.setAccessible(true);
			
			ITelephony iTelephony = (ITelephony) getITelephony
					.invoke(telephonyManager);
			
			iTelephony.endCall();
		} catch (Exception | NoSuchMethodError ex) {
			MimamoLog.e("Exception while proccessing end call. Exception details:"
							+ ex.getMessage());
		}
	}

	/**
	 * Silence the ringer
	 * @param context
	 */
	public static void silenceRinger(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		Class<TelephonyManager> managerClass = TelephonyManager.class;
		
		try {
			// Uses the same reflection path as endCall, but here a failure only writes a debug
			// log.
			Method getITelephony = managerClass.getDeclaredMethod("getITelephony");
			
			getITelephony.setAccessible(true);
			
			ITelephony iTelephony = (ITelephony) getITelephony
					.invoke(telephonyManager);
			
			iTelephony.silenceRinger();
		} catch (Exception | NoSuchMethodError ex) {
			Log.d("Test", ex.getMessage());
		}
		
		Log.e("Test", "silence mode");
	}

	public OutgoingListener getOutgoingListener() {
		return outgoingListener;
	}

	public void setOutgoingListener(OutgoingListener listener) {
		this.outgoingListener = listener;
	}

	public IncomingListener getIncomingListener() {
		return incomingListener;
	}

	public void setIncomingListener(IncomingListener listener) {
		this.incomingListener = listener;
	}

}
