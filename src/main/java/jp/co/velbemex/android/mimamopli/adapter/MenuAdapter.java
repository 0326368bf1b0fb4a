/*
 * Backs a menu list whose rows are Item objects that build their own views, so the adapter only
 * finds the Item for a position and asks it for a view. Every view it returns is remembered, so
 * that free() can later release the child views held in each row's tag and then the row itself.
 * free() nulls the saved list and the inflater, so getView must not run after it.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.mimamopli.mapsbase.Item;
import jp.co.velbemex.android.mimamopli.mapsbase.MenuUser;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class MenuAdapter extends ArrayAdapter<Item> {

    /**
     * Rows, counts and lookups all read this reference rather than ArrayAdapter's own storage, so
     * setListData changes what is shown.
     */
    private List<Item> items;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Every distinct row view that getView has returned, kept until free() releases it.
     */
    private List<View> saveView;

    public MenuAdapter(Context context, List<Item> objects) {
        super(context, 0, objects);
        items = objects;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        saveView = new ArrayList<View>();
    }

    /**
     * Replaces only the reference and does not call notifyDataSetChanged, so the caller must
     * refresh the list itself.
     */
    public void setListData(List<Item> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        // With no list set the count is -1 rather than 0.
        return -1;
    }

    @Override
    public Item getItem(int position) {
        if (items != null) {
            // An out-of-range position is logged and gives null instead of throwing.
            try {
                return items.get(position);
            } catch (Exception e) {
                MimamoLog.e(e.getMessage());
                return null;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (items != null) {
            Item mItem = items.get(position);
            if (mItem != null) {
                // The Item decides whether to reuse convertView; a null Item leaves v null.
                v = mItem.getView(mInflater, convertView);
                // Keeps each row view once, whatever position it is rendered at.
                if (!saveView.contains(v)) {
                    saveView.add(v);
                }
            }
        }
        return v;
    }

    public void free() {
        for (View view : saveView) {

            if (view != null) {
                Object tag = view.getTag();
                if (tag != null) {
                    // MenuUser rows and plain Item rows carry different holder types, so each
                    // one's child views are released separately before the row view.
                    if (tag instanceof MenuUser.ViewHolder) {
                        MenuUser.ViewHolder holder = (MenuUser.ViewHolder) tag;
                        GeneralLayout.unbindViewReferences(holder.image);
                        GeneralLayout.unbindViewReferences(holder.text);
                        GeneralLayout.unbindViewReferences(holder.mask);
                    } else if (tag instanceof Item.ViewHolder) {
                        Item.ViewHolder holder = (Item.ViewHolder) tag;
                        GeneralLayout.unbindViewReferences(holder.icon);
                        GeneralLayout.unbindViewReferences(holder.text);
                    }
                }
                GeneralLayout.unbindViewReferences(view);
            }
        }
        saveView.clear();
        saveView = null;

        mInflater = null;
    }
}
