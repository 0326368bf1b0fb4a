package jp.co.velbemex.android.mimamopli.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch of the settings list (the SOS lock-screen row). It behaves as Switch; its look comes
 * from the layout that places it.
 */
public class SwitchDefault extends Switch {

    public SwitchDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
