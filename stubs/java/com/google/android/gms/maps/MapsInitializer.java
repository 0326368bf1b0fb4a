// Stand-in for Google Maps' MapsInitializer: the stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Prepares the maps classes before use.
 */
public final class MapsInitializer {

    /**
     * Nothing to prepare: the stand-in map has no tiles or services to load.
     */
    public static void initialize(Context context) {
    }
}
