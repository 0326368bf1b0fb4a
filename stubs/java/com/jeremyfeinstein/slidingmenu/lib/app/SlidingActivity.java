// Stand-in for the SlidingMenu library's SlidingActivity: an Activity whose window holds a SlidingMenu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The window's content is a SlidingMenu: setContentView fills its content, setBehindContentView its
 * menu.
 */
public class SlidingActivity extends Activity {
    private SlidingMenu mSlidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
            super.setContentView(mSlidingMenu);
        }
        return mSlidingMenu;
    }

    /**
     * Leaving this uncalled passes here; the library throws after onCreate.
     */
    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(layoutResID);
    }

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        getSlidingMenu().setContent(view);
    }
}
