/*
 * Exposes one constant integer, 1, through a static getter on a nested class.
 */
package jp.co.velbemex.android.mimamopli.util;

public class Enums {

    public static class Service {

        private static final int PREFS_NAME_PID = 1;

        public static int getPrefsNamePid() {
            return Enums.Service.PREFS_NAME_PID;
        }
    }
}
