/*
 * Lists billing entries, each showing a package name, an expiry date (red once expired) and the
 * users' names, with at most one row marked by a radio button. The adapter holds the selected
 * index: setSelected stores it and redraws, and getSelectedItem turns it back into an entry.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoBillingInfo;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class S2_5_31_adapter extends BaseAdapter {

    List<MimamoBillingInfo> mItems;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * -1 means nothing is selected. getSelectedItem then returns null, because getItem swallows
     * the out-of-range exception.
     */
    int iSelected = -1;

    public S2_5_31_adapter(List<MimamoBillingInfo> itemList) {
        mItems = itemList;
        mContext = MimamoApplication.getmActivityContext();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Any exception, such as an out-of-range index or a null list, yields null instead of
        // propagating.
        Object item = null;
        try {
            item = mItems.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelected(int selectedItem) {
        iSelected = selectedItem;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return iSelected;
    }

    public void setItems(List<MimamoBillingInfo> items) {
        // Does not notify, so the caller must call notifyDataSetChanged. The stored selection
        // index is kept even if it no longer fits the new list.
        mItems = items;
    }

    public MimamoBillingInfo getSelectedItem() {
        return (MimamoBillingInfo) getItem(iSelected);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_31_item), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MimamoBillingInfo mbi = (MimamoBillingInfo)getItem(position);
        if(mbi != null) {
            holder.txtTitle.setText(mbi.getPackageName());
            holder.txtExprire.setText(mbi.getExpiry_date());
            holder.txtUsers.setText(mbi.getAllName());
            // Both colours are set explicitly because a recycled view may still carry the previous
            // row's colour.
            if(mbi.isExpiry()) {
                holder.txtExprire.setTextColor(Color.parseColor("#ff0000"));
            }
            else {
                holder.txtExprire.setTextColor(Color.parseColor("#000000"));
            }
        }
        // The radio and selected states are derived from iSelected on every bind rather than
        // stored in the view. Recycled views therefore never keep a stale selection.
        if (position == iSelected) {
            holder.mRadio.setChecked(true);
            holder.txtUsers.setSelected(true);
        } else {
            holder.mRadio.setChecked(false);
            holder.txtUsers.setSelected(false);
        }
        return convertView;
    }

    public class ViewHolder {
        RadioButton mRadio;
        TextView txtTitle;
        TextView txtExprire;
        TextView txtUsers;
        public ViewHolder(View convertView) {
            // If any lookup or cast throws, the exception is logged and the fields after it stay
            // null.
            try {
                mRadio = (RadioButton) convertView.findViewById(R.id.radio);
                txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                txtExprire = (TextView) convertView.findViewById(R.id.txtExprire);
                txtUsers = (TextView) convertView.findViewById(R.id.txtUsers);
            } catch (Exception e) {
                MimamoLog.exception(e);
            }
        }
    }
}
