/*
 * Holds one lazily created keyguard lock that turns the lock screen off or back on, and builds the
 * lock again after free has dropped it.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.app.KeyguardManager;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;

public class Keyguard {
    KeyguardManager keyguardManager;
    KeyguardManager.KeyguardLock lock;
    static Keyguard instance;
    boolean isEnable;

    /**
     * The single instance is created on the first call, and its lock is built right away.
     */
    public static Keyguard getInstance() {
        if(instance == null) instance =new Keyguard();
        return instance;
    }

    private Keyguard(){
        initLock();
    }

    /**
     * The stored SOS setting is inverted before use: stored true disables the keyguard, and stored
     * false re-enables it.
     */
    public void change() {
        isEnable = MimamoDb.getUserSettingTable().getSettingAlertSOS();

        isEnable = !isEnable;
        if(isEnable) {
            enable();
        }else {
            disable();
        }
    }

    private void initLock(){
        keyguardManager = MimamoApplication.keyguardMan();
        lock = keyguardManager.newKeyguardLock("keyguard");
    }

    public void enable() {
        // The lock is rebuilt here when free has cleared it.
        if(lock == null)
        initLock();

        if(lock!=null) {
        lock.reenableKeyguard();
        }
    }
    public void disable() {
        if(lock == null)
            initLock();
        if(lock!=null)
        lock.disableKeyguard();
    }

    /**
     * Gives back what the current lock disabled; the next enable or disable creates a new lock.
     */
    public void free() {
        if(lock!=null) lock.reenableKeyguard();
        keyguardManager = null;
        lock = null;
    }
}
