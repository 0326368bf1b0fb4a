// Stand-in for Play services' GooglePlayServicesUtil: Play services always answer as available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Availability of Play services. The stand-in always has them, so there is no error to recover from.
 */
public class GooglePlayServicesUtil {

    /**
     * @return always {@link ConnectionResult#SUCCESS}.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * @return false: no result code other than SUCCESS is ever given, so none is recoverable.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * @return null: there is no error, so no dialog to offer.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
