/*
 * Starts GCM setup and chooses one of three paths from the device's stored state. With no
 * registration ID it asks GCM for one and sends nothing to the app server. With an ID that is not
 * yet marked as sent, it sends the ID to the server. With an ID already marked as sent, it sends
 * it again only on login. After a send, the registered-on-server flag is set on success. On
 * failure the local ID is dropped, so the next start goes down the first path again. Exceptions,
 * including those from checkDevice or checkManifest, are only logged.
 */
package jp.co.velbemex.android.mimamopli.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class MimamoGCM {

    /**
     * Sender ID passed to GCMRegistrar.register when a new registration ID is requested.
     */
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static void start(boolean canRegisterOnServer, boolean isLogin) {
        if (canRegisterOnServer) {
            try {
                final Context context = MimamoApplication.getmAppContext();
                GCMRegistrar.checkDevice(context);
                GCMRegistrar.checkManifest(context);
                String regId = GCMRegistrar.getRegistrationId(context);

                // An empty ID means the device holds no registration. register only starts the
                // request; nothing is sent to the app server on this path.
                if (regId.equals("")) {
                    GCMRegistrar.register(context, GCM_SENDER_ID);
                } else if (!GCMRegistrar.isRegisteredOnServer(context)) {
                    GCMServerUtils.register(context, regId, new OnFinish() {
                        @Override
                        public void onSuccess(Object param) {
                            GCMRegistrar.setRegisteredOnServer(context, true);
                        }
                        @Override
                        public void onFaild(Object param) {
                            // Drops the local ID and clears the flag, so the next start requests a
                            // new ID instead of sending this one again.
                            GCMRegistrar.unregister(context);
                            GCMRegistrar.setRegisteredOnServer(context, false);
                        }
                    });
                } else {
                    // Already sent before: the ID is sent again only when isLogin is true, with
                    // the current user ID from MimamoFamily in the request.
                    if (isLogin) {
                        GCMServerUtils.register(context, regId, new OnFinish() {
                            @Override
                            public void onSuccess(Object param) {
                                GCMRegistrar.setRegisteredOnServer(context, true);
                            }
                            @Override
                            public void onFaild(Object param) {
                                GCMRegistrar.unregister(context);
                                GCMRegistrar.setRegisteredOnServer(context, false);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged at debug level, and start returns normally.
                MimamoLog.d("Test", e.getMessage());
            }
        }
    }
}
