package jp.co.velbemex.android.mimamopli;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;

import jp.co.velbemex.android.mimamopli.bean.Toasts;
import jp.co.velbemex.android.mimamopli.callback.FullDialogCallback;
import jp.co.velbemex.android.mimamopli.callback.LockAppListener;
import jp.co.velbemex.android.mimamopli.callback.SimpleDialogCallback;
import jp.co.velbemex.android.mimamopli.calling.IncomingDetectService;
import jp.co.velbemex.android.mimamopli.calling.OutgoingDetectService;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.receiver.LockScreenReceiver;
import jp.co.velbemex.android.mimamopli.screen.S2_5_2_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_31_Activity;
import jp.co.velbemex.android.mimamopli.service.LockAppWatcher;
import jp.co.velbemex.android.mimamopli.service.RequestAreaService;
import jp.co.velbemex.android.mimamopli.util.CacheBitmap;
import jp.co.velbemex.android.mimamopli.util.Constants;
import jp.co.velbemex.android.mimamopli.util.Keyguard;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.Utils;

import org.json.JSONArray;

/**
 * The application: holds the contexts, the stored preferences, the bitmap cache and the
 * app-wide dialogs, and starts and stops the services. The dialog, indicator and toast helpers
 * may be called from any thread; their UI work runs on the main thread.
 */
public class MimamoApplication extends Application {
    /**
     * SDK level of the running device, read once when the class loads.
     */
    public static final int MimamoSDK = Build.VERSION.SDK_INT;
    /**
     * Name of the preferences file; renaming it makes every stored value, the device id included,
     * read as missing.
     */
    private static final String PREFS_NAME = "mimamo_prefs";
    /** Preference key of the device id, kept so that it stays the same across launches. */
    private static final String DEVICE_ID = "DEVICE_ID";
    /** The keys of the logged-in session; logOut removes them and keeps every other key. */
    private static final String[] SESSION_KEYS = { Constants.USER_ID, Constants.GROUP_ID,
            Constants.EMAIL_LOGIN, Constants.FULL_NAME, Constants.LATEST_OPENING_SCREEN,
            Constants.USER_TYPE, Constants.COMPATIBLE_USER_LIST };

    /**
     * Created in onCreate; every helper that posts to the main thread relies on it.
     */
    private static Handler mMainHandler;
    private static MimamoApplication mInstance;
    private static Context mAppContext;
    /**
     * Holds an activity, not the application, and stays set after that activity finishes.
     */
    private static Context mActivityContext;
    private static SharedPreferences mPrefs;
    private static CacheBitmap mCacheBitmap;
    /**
     * Only read or written on the main thread, inside runOnMain; at most one indicator exists at a
     * time.
     */
    private static ProgressDialog mIndicator;
    /**
     * Non-null exactly while registered; unregistering a receiver that is not registered throws,
     * hence the null checks below.
     */
    private static BroadcastReceiver mLockScreenReceiver;
    private static boolean mLoggedin = false;
    private static boolean mOnChatScreen = false;
    private final LockAppListener mLockAppWatcher = new LockAppWatcher();

    /**
     * The order matters: classes read the context in static initialisers, the database's default
     * rows write a preference, and the bitmap cache ignores every bitmap until it is initialised.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mAppContext = this;
        mMainHandler = new Handler(Looper.getMainLooper());
        mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        MimamoDb.getInstance().open(this);
        mCacheBitmap = new CacheBitmap();
        mCacheBitmap.initCachingBitmap();
    }

    /***************************************************************************
     * Contexts
     ***************************************************************************/
    public static MimamoApplication app() {
        return mInstance;
    }

    public static Context getmAppContext() {
        return mAppContext;
    }

    /**
     * The activity created last (S2_5_8 sets itself again on resume); null when none is set.
     */
    public static Context getmActivityContext() {
        return mActivityContext;
    }

    public static void setmActivityContext(Context context) {
        mActivityContext = context;
    }

    public static Resources resources() {
        return mAppContext.getResources();
    }

    /***************************************************************************
     * System services and device
     ***************************************************************************/
    public static LocationManager locMan() {
        return (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static AudioManager audioMan() {
        return (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static KeyguardManager keyguardMan() {
        return (KeyguardManager) mAppContext.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static DevicePolicyManager devpolMan() {
        return (DevicePolicyManager) mAppContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * The top activity of the foreground task, or null when none is reported.
     */
    public static ComponentName getTopComponent() {
        ActivityManager manager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task is asked for. Newer platform levels report only this app's own tasks
        // here.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity;
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the count; the match is on the exact class name, so a
        // subclass does not count.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetWorkOnline() {
        ConnectivityManager manager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // There is no active network info when the device has no network, and that reads as
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * The id sent to the server as device_id: ANDROID_ID, or a random id when there is none,
     * stored on first use so that it never changes.
     */
    public static synchronized String getDeviceID() {
        // The method is synchronized so that two first calls cannot each store a different random
        // id.
        if (!has(DEVICE_ID)) {
            String id = Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A missing or empty ANDROID_ID falls back to a random UUID; once stored, it is
            // returned from then on.
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString();
            }
            // commit writes before returning, so the id is already on disk when the caller uses
            // it.
            putc(DEVICE_ID, id);
        }
        return gets(DEVICE_ID);
    }

    /**
     * The current time in seconds.
     */
    public static long time() {
        // The fraction is dropped: 12,345,678 ms gives 12,345 s.
        return System.currentTimeMillis() / 1000;
    }

    /***************************************************************************
     * Stored preferences
     ***************************************************************************/
    /**
     * @return the stored string, or "" when the key is missing
     */
    public static String gets(String key) {
        // A missing key and a stored "" read the same; use has() to tell them apart.
        return mPrefs.getString(key, "");
    }

    public static boolean is(String key) {
        // The key must have been stored with the boolean putc: SharedPreferences throws
        // ClassCastException when a key holds another type.
        return mPrefs.getBoolean(key, false);
    }

    public static boolean has(String key) {
        return mPrefs.contains(key);
    }

    public static void putc(String key, String value) {
        // commit writes to disk before returning and blocks the caller until then. A value is
        // therefore kept even when killApp ends the process right after.
        mPrefs.edit().putString(key, value).commit();
    }

    /**
     * Also takes a Boolean object (unboxed), so that is() reads it back.
     */
    public static void putc(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    public static void putc(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }

    /**
     * Stored as its JSON text, read back with gets.
     */
    public static void putc(String key, JSONArray value) {
        putc(key, value.toString());
    }

    /***************************************************************************
     * Dialogs, indicator, toasts, keyboard
     ***************************************************************************/
    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once and in order with the caller. From any other
        // thread it is posted, and the call returns before the UI changes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * The activity a dialog is shown on: the given context when it is an activity, otherwise the
     * current activity; null when that is missing or finishing.
     */
    private static Context dialogContext(Context context) {
        // The application context cannot host an ordinary dialog window, so only an activity is
        // used.
        Context result = (context instanceof Activity) ? context : mActivityContext;
        // A dialog shown on a finishing activity fails for want of a valid window, so such an
        // activity counts as none.
        if (result instanceof Activity && !((Activity) result).isFinishing()) {
            return result;
        }
        return null;
    }

    public static void showIndicator(int titleId, int messageId, boolean cancelable, boolean canceledOnTouchOutside) {
        showIndicator(mAppContext.getString(titleId), mAppContext.getString(messageId), cancelable,
                canceledOnTouchOutside);
    }

    /**
     * Shows the one progress indicator, replacing one already shown.
     */
    public static void showIndicator(final String title, final String message, final boolean cancelable,
            final boolean canceledOnTouchOutside) {
        runOnMain(new Runnable() {
            public void run() {
                // The old indicator is dismissed first, so its reference is never overwritten
                // while it is still showing.
                dismissIndicatorNow();
                Context context = dialogContext(null);
                if (context == null) {
                    // With no activity to show on, nothing is shown and mIndicator stays null.
                    return;
                }
                try {
                    mIndicator = new ProgressDialog(context);
                    mIndicator.setTitle(title);
                    mIndicator.setMessage(message);
                    mIndicator.setIndeterminate(true);
                    mIndicator.setCancelable(cancelable);
                    mIndicator.setCanceledOnTouchOutside(canceledOnTouchOutside);
                    mIndicator.show();
                } catch (Exception ex) {
                    MimamoLog.exception(ex);
                    mIndicator = null;
                }
            }
        });
    }

    public static void dismissIndicator() {
        runOnMain(new Runnable() {
            public void run() {
                dismissIndicatorNow();
            }
        });
    }

    /**
     * It must run on the main thread; it is only called from runnables passed to runOnMain.
     */
    private static void dismissIndicatorNow() {
        if (mIndicator != null) {
            try {
                if (mIndicator.isShowing()) {
                    mIndicator.dismiss();
                }
            } catch (Exception ex) {
                MimamoLog.exception(ex);
            }
            mIndicator = null;
        }
    }

    public static void toast(final int stringId) {
        runOnMain(new Runnable() {
            public void run() {
                Toasts.show(stringId);
            }
        });
    }

    public static void toast(final String text) {
        runOnMain(new Runnable() {
            public void run() {
                Toast.makeText(mAppContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the text at the gravity for about the given milliseconds. A toast lasts 3.5 s at most,
     * so a longer duration shows it again for the rest.
     */
    public static void toast(final int duration, final int gravity, final String text) {
        runOnMain(new Runnable() {
            public void run() {
                // A short toast lasts about 2 s and a long one about 3.5 s. For 8000 ms: long at 0
                // s, then 4500 left; long at 3.5 s, then 1000 left; short at 7 s. That ends near 9
                // s.
                Toast toast = Toast.makeText(mAppContext, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setGravity(gravity, 0, 0);
                toast.show();
                if (duration > 3500) {
                    mMainHandler.postDelayed(new Runnable() {
                        public void run() {
                            // This already runs on the main thread, so the repeat shows at once.
                            toast(duration - 3500, gravity, text);
                        }
                    }, 3500);
                }
            }
        });
    }

    /**
     * Error dialog with the error title.
     */
    public static MimamoAlert errorAlert(int messageId) {
        // With no context, the dialog is shown on the current activity.
        return new MimamoAlert(null, mAppContext.getString(R.string.dialog_title_error),
                mAppContext.getString(messageId), mAppContext.getString(R.string.common_warning_dialog_button_ok), null);
    }

    public static MimamoAlert errorAlert(int titleId, int buttonId, int messageId, DialogInterface.OnClickListener listener) {
        return new MimamoAlert(null, mAppContext.getString(titleId), mAppContext.getString(messageId),
                mAppContext.getString(buttonId), listener);
    }

    /**
     * Warning dialog whose button enables the button again and gives the field the focus; either
     * may be null.
     */
    public static MimamoAlert errorAlert(final Button button, final EditText editText, int messageId) {
        // cancelable(false) means back cannot close it. The user must press OK, which makes the
        // button usable again.
        return errorAlert(R.string.common_warning_dialog_tile, R.string.common_warning_dialog_button_ok, messageId,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (button != null) {
                            button.setClickable(true);
                            button.setEnabled(true);
                        }
                        if (editText != null) {
                            editText.requestFocus();
                        }
                    }
                }).cancelable(false);
    }

    /**
     * Error dialog with a message from the server.
     */
    public static MimamoAlert errorAlert(Activity activity, String message) {
        // A finishing activity is replaced by the current activity.
        return new MimamoAlert(activity, mAppContext.getString(R.string.dialog_title_error), message,
                mAppContext.getString(R.string.common_warning_dialog_button_ok), null);
    }

    /**
     * Error dialog with the common warning title.
     */
    public static MimamoAlert errorAlertCommon(int messageId) {
        return errorAlert(R.string.common_warning_dialog_tile, R.string.common_warning_dialog_button_ok, messageId, null);
    }

    /**
     * Message dialog, shown at once; a later show() does not show it twice. With no screen of the
     * app showing, it shows as a system alert window over whatever is on screen.
     */
    public static MimamoAlert alertMessage(Context context, String message) {
        return new MimamoAlert(context, null, message, mAppContext.getString(R.string.common_warning_dialog_button_ok),
                null).overAll().show();
    }

    public static void alertDialogSimple(String title, String message, final String button,
            final SimpleDialogCallback callback) {
        new MimamoAlert(null, title, message, button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The callback must not be null; it runs on the main thread and gets the button's
                // label.
                callback.onFinish(button);
            }
        }).cancelable(false).show();
    }

    public static void alertDialogFull(String title, String message, final String ok, final String cancel,
            final FullDialogCallback callback) {
        new MimamoAlert(null, title, message, ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Each callback gets the label of the button pressed.
                callback.onOk(ok);
            }
        }).negative(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel(cancel);
            }
        }).cancelable(false).show();
    }

    /**
     * The licence has expired: the user opens the licence manager to buy one, or ends the app.
     */
    public static void alertNeedBuy() {
        // The dialog cannot be cancelled, so the only ways out are the licence manager or ending
        // the app.
        new MimamoAlert(null, mAppContext.getString(R.string.common_warning_dialog_tile),
                mAppContext.getString(R.string.alert_need_buy_message),
                mAppContext.getString(R.string.s2_5_18_license_manager), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openLicenseManager();
                    }
                }).negative(mAppContext.getString(R.string.popup_exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        killApp();
                    }
                }).cancelable(false).show();
    }

    /**
     * The family has as many members as the licence allows; the licence manager offers more.
     */
    public static void alertFullUser() {
        new MimamoAlert(null, mAppContext.getString(R.string.common_warning_dialog_tile),
                mAppContext.getString(R.string.alert_full_user_message),
                mAppContext.getString(R.string.s2_5_18_license_manager), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openLicenseManager();
                    }
                }).negative(mAppContext.getString(R.string.dialog_btn_close), null).show();
    }

    private static void openLicenseManager() {
        Intent intent = new Intent(mAppContext, S2_5_31_Activity.class);
        // NEW_TASK is required when starting an activity from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAppContext.startActivity(intent);
    }

    /**
     * A dialog whose only button ends the app.
     */
    public static void showKillDialog(String title, String message) {
        new MimamoAlert(null, title, message, mAppContext.getString(R.string.popup_exit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        killApp();
                    }
                }).cancelable(false).show();
    }

    /**
     * Posts the message to the status bar, so that it stays after the screens have changed.
     *
     * @param contentIntent started when the notification is tapped; may be null
     */
    public static void notify(int messageId, PendingIntent contentIntent) {
        Notification notification = new Notification.Builder(mAppContext)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(mAppContext.getString(R.string.app_name))
                .setContentText(mAppContext.getString(messageId))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(messageId, notification);
    }

    public static void hideSoftKeyboard() {
        // When the current context is not an activity, nothing is hidden.
        if (mActivityContext instanceof Activity) {
            View view = ((Activity) mActivityContext).getCurrentFocus();
            if (view != null) {
                // Hiding needs a window token, taken from the focused view; with no focused view
                // nothing is hidden.
                inputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void showHideSoftKeyboard(EditText editText, boolean show) {
        if (show) {
            inputMethodManager().showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private static InputMethodManager inputMethodManager() {
        return (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /***************************************************************************
     * Bitmap cache
     ***************************************************************************/
    public static CacheBitmap getCacheBitmap() {
        return mCacheBitmap;
    }

    /**
     * Empties the cache; the bitmaps it held are recycled.
     */
    public static void clearCache() {
        mCacheBitmap.destroyMemCache();
    }

    /***************************************************************************
     * State, time lock and call blocking
     ***************************************************************************/
    public static void setLoggedin(boolean loggedin) {
        mLoggedin = loggedin;
    }

    public static void setOnChatScreen(boolean onChatScreen) {
        mOnChatScreen = onChatScreen;
    }

    /**
     * True while the chat screen is shown.
     */
    public static boolean isOnChatScreen() {
        return mOnChatScreen;
    }

    /**
     * True while now is inside an enabled time-lock window: the "All" row when the one window for
     * every day is on, otherwise today's row.
     */
    public static boolean isLocked() {
        // The "All" row replaces the weekday rows while the every-day setting is on.
        String dayKey = is(Constants.SETTING_TIME_FOR_ALL_DAY) ? Constants.ALLDAY : Utils.getCurrentDay();
        return MimamoDb.getDateTimeLockTable().isLockedDateTime(dayKey);
    }

    /**
     * True while incoming calls are limited: every number (the switch on) or some contacts (their
     * own switches on, with the switch off).
     */
    public static boolean isSettingBlockIncomingCall() {
        return is(Constants.INCOMING_CALL_FLAG)
                || MimamoDb.getTableExceptionalContacts().getCountIncomingSettingOn() > 0;
    }

    public static boolean isSettingBlockOutgoingCall() {
        return is(Constants.OUTGOING_CALL_FLAG)
                || MimamoDb.getTableExceptionalContacts().getCountOutgoingSettingOn() > 0;
    }

    /***************************************************************************
     * Services and account
     ***************************************************************************/
    /**
     * Turns the SOS lock screen on or off: the screen-off receiver (registered on the application
     * context, so it outlives the calling screen) and the system keyguard.
     */
    public static synchronized void setLockScreenServicesEnabled(Context context, boolean enabled) {
        // At most one receiver is registered, however often this is called with true.
        if (enabled && mLockScreenReceiver == null) {
            mLockScreenReceiver = new LockScreenReceiver();
            // SCREEN_OFF is only delivered to receivers registered at run time, not to ones
            // declared in the manifest.
            mAppContext.registerReceiver(mLockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        } else if (!enabled && mLockScreenReceiver != null) {
            mAppContext.unregisterReceiver(mLockScreenReceiver);
            mLockScreenReceiver = null;
        }
        if (enabled) {
            Keyguard.getInstance().change();
        } else {
            Keyguard.getInstance().enable();
        }
    }

    public void startAllService() {
        IncomingDetectService.enableService(true);
        OutgoingDetectService.enableService(true);
        RequestAreaService.actionReschedule(this);
        mLockAppWatcher.startLockApp(this, LockAppWatcher.PLAY_INTERVAL);
        // The lock screen is on only while the SOS alert setting is on.
        setLockScreenServicesEnabled(this, MimamoDb.getUserSettingTable().getSettingAlertSOS());
    }

    public void stopAllService() {
        IncomingDetectService.enableService(false);
        OutgoingDetectService.enableService(false);
        RequestAreaService.actionCancel(this);
        mLockAppWatcher.finishLockApp();
        // It is turned off here whatever the SOS setting says.
        setLockScreenServicesEnabled(this, false);
    }

    /**
     * Logs out on this device: stops the services, forgets the session and opens the start screen.
     * The first-startup and tutorial flags stay.
     */
    public void logOut() {
        // The services stop before the session keys are removed and the start screen opens.
        stopAllService();
        setLoggedin(false);
        SharedPreferences.Editor editor = mPrefs.edit();
        // All the keys go in one editor, so they are removed by a single write.
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.commit();
        Intent intent = new Intent(this, S2_5_2_Activity.class);
        // CLEAR_TASK finishes the screens already open, so back cannot return to a logged-in
        // screen. NEW_TASK is needed alongside it from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Deletes the local settings and avatar files of the deleted user, then logs out.
     */
    public void deleteAccount(String userId) {
        MimamoDb.getUserSettingTable().deleteUser(userId);
        for (String file : fileList()) {
            if (file.startsWith("mimamo_" + userId)) {
                deleteFile(file);
            }
        }
        // logOut comes last, after the files and settings are removed.
        logOut();
    }

    /**
     * Ends the app: finishes the current activity and kills the process.
     */
    public static void killApp() {
        // The activity is finished before the process ends.
        if (mActivityContext instanceof Activity) {
            ((Activity) mActivityContext).finish();
        }
        // The process ends at once: posted runnables never run, but values written with commit are
        // kept.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * A dialog for the current activity (one made overAll shows over any screen when none of the
     * app's shows). It may be built and shown from any thread: show() runs on the main thread and
     * shows the dialog once only.
     */
    public static class MimamoAlert {
        private final Context mContext;
        private final CharSequence mTitle;
        private final CharSequence mMessage;
        private final CharSequence mPositive;
        private final DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegative = null;
        private DialogInterface.OnClickListener mNegativeListener = null;
        private boolean mCancelable = true;
        /**
         * Set before the dialog is posted, so a second show() does nothing, even when the first
         * one showed nothing.
         */
        private boolean mShown = false;
        private boolean mOverAll = false;

        MimamoAlert(Context context, CharSequence title, CharSequence message, CharSequence positive,
                DialogInterface.OnClickListener positiveListener) {
            mContext = context;
            mTitle = title;
            mMessage = message;
            mPositive = positive;
            mPositiveListener = positiveListener;
        }

        MimamoAlert negative(CharSequence negative, DialogInterface.OnClickListener negativeListener) {
            mNegative = negative;
            mNegativeListener = negativeListener;
            return this;
        }

        MimamoAlert cancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        MimamoAlert overAll() {
            mOverAll = true;
            return this;
        }

        /**
         * synchronized, so calls from two threads still post the dialog once only.
         */
        public synchronized MimamoAlert show() {
            if (!mShown) {
                mShown = true;
                runOnMain(new Runnable() {
                    public void run() {
                        Context context = dialogContext(mContext);
                        // A stopped activity's screen is hidden: a dialog on it would not be seen.
                        if (mOverAll && (context == null || !((Activity) context).getWindow().getDecorView().isShown())) {
                            // The application context only works here together with the system
                            // alert window type set below.
                            context = mAppContext;
                        }
                        if (context == null) {
                            // Nothing is shown and there is no retry, since mShown is already
                            // true.
                            return;
                        }
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(mTitle);
                            builder.setMessage(mMessage);
                            builder.setCancelable(mCancelable);
                            builder.setPositiveButton(mPositive, mPositiveListener);
                            if (mNegative != null) {
                                builder.setNegativeButton(mNegative, mNegativeListener);
                            }
                            AlertDialog dialog = builder.create();
                            if (!(context instanceof Activity)) {
                                // TYPE_SYSTEM_ALERT needs the system overlay permission.
                                dialog.getWindow().setType(android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            }
                            dialog.show();
                        } catch (Exception ex) {
                            MimamoLog.exception(ex);
                        }
                    }
                });
            }
            return this;
        }
    }
}
