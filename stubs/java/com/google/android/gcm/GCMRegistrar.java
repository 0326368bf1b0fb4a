// Stand-in for the GCM client's GCMRegistrar: makes a registration id itself and hands it to the app's GCMIntentService, as GCM would.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Registration of this device for push messages. There is no GCM server: register makes an id at
 * once and starts the app's service (package name + ".GCMIntentService") with the REGISTRATION
 * intent GCM would send. The id is kept by that service when it handles the intent.
 */
public final class GCMRegistrar {
    /** Action of a registration result. Extras: "registration_id", or "unregistered", or "error". */
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /** Action of a push message. Extras: the message's payload keys. */
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String PREFERENCES = "gcm_stand_in";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    /**
     * Every device can take the stand-in's pushes; nothing to check.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Checks that the manifest declares the service the intents are delivered to.
     *
     * @throws IllegalStateException when it does not.
     */
    public static void checkManifest(Context context) {
        // Only the service is checked, unlike the GCM library, which also checks permissions and
        // receivers.
        ComponentName service = new ComponentName(context, serviceName(context));
        try {
            context.getPackageManager().getServiceInfo(service, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Service not declared in the manifest: " + service.getClassName());
        }
    }

    /**
     * @return the registration id, or "" when the device is not registered.
     */
    public static String getRegistrationId(Context context) {
        // The id outlives app updates, unlike the GCM library, which gives "" after the version
        // code changes.
        return preferences(context).getString(KEY_REG_ID, "");
    }

    /**
     * Makes a new registration id and delivers it to the app's service.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = serviceIntent(context, ACTION_REGISTRATION);
        intent.putExtra("registration_id", "stand-in-" + UUID.randomUUID());
        context.startService(intent);
    }

    /**
     * Tells the app's service that the device is unregistered; does nothing when it is not registered.
     */
    public static void unregister(Context context) {
        if (getRegistrationId(context).length() > 0) {
            Intent intent = serviceIntent(context, ACTION_REGISTRATION);
            intent.putExtra("unregistered", context.getPackageName());
            context.startService(intent);
        }
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static Intent serviceIntent(Context context, String action) {
        return new Intent(action).setClassName(context, serviceName(context));
    }

    private static String serviceName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
