package jp.co.velbemex.android.mimamopli.widget;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.velbemex.android.mimamopli.R;

/**
 * The app's on/off switch, inflated from layouts. The platform switch already gives every member
 * the callers use (checked state, OnCheckedChangeListener, tag, clickable, enabled). Its track and
 * thumb are plain placeholder shapes (drawable/switch_track, switch_thumb).
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTrackResource(R.drawable.switch_track);
        setThumbResource(R.drawable.switch_thumb);
        setShowText(false);
    }
}
