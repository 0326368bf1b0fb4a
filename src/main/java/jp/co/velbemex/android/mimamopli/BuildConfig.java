package jp.co.velbemex.android.mimamopli;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
