package jp.co.velbemex.android.mimamopli.mapsbase;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row of the sliding menu's lists (MenuAdapter); each item builds its own
 * row view.
 */
public abstract class Item {

    /**
     * Type of the row; MenuItem rows are type 2 and form one single choice
     * group (BaseSlidingFragmentActivity.changeItemState).
     */
    public abstract int getItemType();

    /**
     * Returns the row view, reusing convertView when it is a row of the same
     * kind.
     */
    public abstract View getView(LayoutInflater inflater, View convertView);

    /**
     * Row views of a menu entry: icon and title.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView text;
    }
}
