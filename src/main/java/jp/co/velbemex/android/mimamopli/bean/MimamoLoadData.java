/*
 * Declares a loadAllUser method that takes no arguments and returns nothing.
 */
package jp.co.velbemex.android.mimamopli.bean;

public class MimamoLoadData {
    public void loadAllUser() {
    }
}
