// Stand-in for the platform's hidden com.android.internal.telephony.ITelephony, for compiling only:
// it declares just the two methods calling/CallHelper calls, which android-all 15's ITelephony
// lacks. At run time the platform's own class is loaded (Robolectric takes it from android-all), so
// there the two calls end in NoSuchMethodError, which CallHelper catches and logs.
package com.android.internal.telephony;

public interface ITelephony {

    boolean endCall();

    void silenceRinger();
}
