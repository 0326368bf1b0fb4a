package jp.co.velbemex.android.mimamopli.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch of the lock gate screens. Checked means locked; turning it off asks to unlock. It
 * behaves and looks as Switch.
 */
public class SwitchScreenLock extends Switch {

    public SwitchScreenLock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
