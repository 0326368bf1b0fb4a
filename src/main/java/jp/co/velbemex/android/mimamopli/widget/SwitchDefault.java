package jp.co.velbemex.android.mimamopli.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch of the settings list (the SOS lock-screen row). It behaves and looks as Switch.
 */
public class SwitchDefault extends Switch {

    public SwitchDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
