// Stand-in for the GCM client's GCMBroadcastReceiver: passes GCM's intents on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver the manifest declares for GCM's REGISTRATION and RECEIVE broadcasts.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // No wake lock is taken, unlike the GCM library's receiver.
        context.startService(new Intent(intent).setClassName(context,
                context.getPackageName() + ".GCMIntentService"));
    }
}
