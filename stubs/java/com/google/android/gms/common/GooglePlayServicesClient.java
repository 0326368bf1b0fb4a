// Stand-in for Play services' GooglePlayServicesClient: only the callback interfaces the app implements.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of Play services; here only its callbacks.
 */
public interface GooglePlayServicesClient {

    /**
     * Told when the client connects or disconnects.
     */
    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    /**
     * Told when the client could not connect.
     */
    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
