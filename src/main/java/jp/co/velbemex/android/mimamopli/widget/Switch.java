package jp.co.velbemex.android.mimamopli.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's on/off switch, inflated from layouts. The platform switch already gives every member
 * the callers use (checked state, OnCheckedChangeListener, tag, clickable, enabled).
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
