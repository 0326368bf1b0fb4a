// Stand-in for Play services' ConnectionResult: only the result code the app compares with.
package com.google.android.gms.common;

/**
 * The result of asking for Play services.
 */
public class ConnectionResult {
    /** Play services are there and usable. */
    public static final int SUCCESS = 0;
}
