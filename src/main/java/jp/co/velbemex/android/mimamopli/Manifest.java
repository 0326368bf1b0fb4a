package jp.co.velbemex.android.mimamopli;

/** 
 * Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission that alias of the receiver registration for de-registration GCM.
         */
        public static final String C2D_MESSAGE = "jp.co.velbemex.android.mimamopli.permission.C2D_MESSAGE";
        /**
         * Custom permissions named after the package, so they must change together with the
         * package name.
         */
        public static final String MAPS_RECEIVE = "jp.co.velbemex.android.mimamopli.permission.MAPS_RECEIVE";
    }
}
