/*
 * Decides whether an activity may start by checking the location providers. When neither GPS nor
 * network location is on, it shows a blocking dialog that leads to the system location settings.
 * The dialog strings are read once, when the class loads.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;

/**
 * MimamoApplicationで使用される起動条件を定義するクラスです。<BR>
 */
public class CheckRunCondition {

    /**
     * These static fields are set at class load, so the application context must already exist
     * before this class is first touched.
     */
    static Context context = MimamoApplication.getmAppContext();

    static String networkTitle = context.getResources().getString(R.string.popup_network_title);
    static String networkMessage = context.getResources().getString(R.string.popup_network_message);
    static String gpsTitle = context.getResources().getString(R.string.popup_gps_title);
    static String gpsMessage = context.getResources().getString(R.string.popup_gps_message);
    static String gpsBtnSetting = context.getResources().getString(R.string.popup_gps_btnSetting);
    static String gpsBtnExit = context.getResources().getString(R.string.popup_btnExit);

    /***************************************************************************
     * Activityの起動可否をリクエスト
     *
     * @return 起動可：「true」<br>
     *         起動不可：「false」
     ***************************************************************************/
    public static boolean check() {
        boolean isOk = true;

        // When the device is offline, the location check is skipped and true is returned.
        if (MimamoApplication.isNetWorkOnline()) {
            boolean isLocationGps = false;
            boolean isLocationNetwork = false;
            LocationManager mLocation = MimamoApplication.locMan();
            // If a provider query throws, the flags keep the values reached so far, which default
            // to off.
            try {
                isLocationGps = mLocation.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isLocationNetwork = mLocation.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
                MimamoLog.exception(ex);
            }

            // Start is refused only when both providers are off; either one is enough.
            if (!isLocationGps && !isLocationNetwork) {
                isOk = false;
                showDialogLocation(gpsTitle, gpsMessage);
            }
        }
        return isOk;
    }

    public static void showDialogLocation(String title, String message) {
        // The stored activity context is cast to Activity, so it must hold one for the dialog and
        // startActivity to work.
        final Activity mContext = (Activity) MimamoApplication.getmActivityContext();
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // The dialog cannot be cancelled and has only the settings button, so the user leaves it
        // only by going to location settings.
        dialog.setCancelable(false);
        dialog.setPositiveButton(gpsBtnSetting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        dialog.show();
    }
}
