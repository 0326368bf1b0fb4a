package jp.co.velbemex.android.mimamopli.util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import jp.co.velbemex.android.mimamopli.MimamoApplication;

/**
 * Picks the layout for the screen size, converts dp, and releases the views of a finished screen.
 */
public class GeneralLayout {
    /** Lower bounds, in dp of screen width, of the layout variants after the 320 dp one. */
    private static final int[] WIDTH_BUCKETS_DP = { 480, 600, 720 };

    /**
     * Returns the layout for the current screen width from a typed array of layout ids, one per
     * width bucket (320, 480, 600, 720 dp); an array shorter than that gives its last entry.
     *
     * @param arrayResId an R.array.layout_* id
     * @return the layout resource id
     */
    public static int getLayout(int arrayResId) {
        int widthDp = MimamoApplication.resources().getConfiguration().screenWidthDp;
        int index = 0;
        while (index < WIDTH_BUCKETS_DP.length && widthDp >= WIDTH_BUCKETS_DP[index]) {
            index++;
        }
        TypedArray layouts = MimamoApplication.resources().obtainTypedArray(arrayResId);
        int layoutId = layouts.getResourceId(Math.min(index, layouts.length() - 1), 0);
        layouts.recycle();
        return layoutId;
    }

    public static float convertDpToPixel(float dp) {
        return dp * (MimamoApplication.resources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Releases the views under the root view of the activity; a null activity or a missing view
     * is ignored.
     */
    public static void clearActivity(Activity activity, int rootViewId) {
        if (activity != null) {
            unbindViewReferences(activity.findViewById(rootViewId));
        }
    }

    public static void clearFragmentActivity(FragmentActivity activity, int rootViewId) {
        clearActivity(activity, rootViewId);
    }

    /**
     * Drops the drawables of the view and of every view under it, and empties the view groups
     * (adapter views excepted, which do not allow it). A null view is ignored.
     */
    public static void unbindViewReferences(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindViewReferences(group.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
