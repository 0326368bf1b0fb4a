/*
 * Shows one row per MimamoUser in an adapter view, with the user's avatar and a mask whose
 * visibility follows the user's status, and passes row clicks to a registered listener. The
 * constructor gets a LayoutInflater from the application's stored activity and starts with an
 * empty list. setListUsersData swaps in the list that getCount, getItem and getView then read. Row
 * views are recycled, with their child views cached in a ViewHolder kept in each row's tag. free()
 * drops the inflater, the listener and the list, so the adapter then reports zero rows.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.widget.CircularImageView;

public class S2_5_8_UserAdapter extends BaseAdapter {

    private Activity            mContext            = null;
    private LayoutInflater      inflater            = null;
    private ArrayList<MimamoUser>   mListUsersData      = null;
    private OnListTouchListener mOnListTouchListener = null;

    public S2_5_8_UserAdapter() {
        super();
        // The cast requires the application's stored context to be an Activity; any other Context
        // throws ClassCastException here.
        mContext = (Activity) MimamoApplication.getmActivityContext();
        inflater = mContext.getLayoutInflater();
        mListUsersData = new ArrayList<MimamoUser>();
    }

    /**
     * A null argument is ignored and the current list is kept. Otherwise the adapter keeps a
     * reference to the caller's list, so later changes to that list show up in the rows.
     */
    public void setListUsersData(ArrayList<MimamoUser> mListUsersData) {
        if ( mListUsersData == null ) {
            return;
        }
        this.mListUsersData = mListUsersData;
    }

    public void setOnListTouchListener(OnListTouchListener mOnListTouchListener) {
        this.mOnListTouchListener = mOnListTouchListener;
    }

    /**
     * Only recreates an empty list when free() has set it to null, so the adapter can serve zero
     * rows again.
     */
    public void addCustomButton(int asPurchased) {
        if ( mListUsersData == null ) {
            mListUsersData = new ArrayList<MimamoUser>();
        }
    }

    @Override
    public int getCount() {
        int ret = 0;
        if ( mListUsersData != null ) {
            ret = mListUsersData.size();
        }
        return ret;
    }

    /**
     * An out-of-range position is caught and logged, and null is returned instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if ( mListUsersData == null ) {
            return null;
        }
        Object ret = null;
        try {
            ret = mListUsersData.get(position);
        } catch (Exception e) {
            MimamoLog.e(e.getMessage());
        }
        return ret;
    }

    /**
     * Parses the user's string id as a long. A missing list or an out-of-range position gives -1,
     * and an id that is not a decimal number makes Long.valueOf throw NumberFormatException.
     */
    @Override
    public long getItemId(int position) {
        if ( mListUsersData == null ) {
            return -1;
        }
        String id = "-1";
        Object obj = getItem(position);
        if ( obj != null ) {
            id = ((MimamoUser)obj).getId();
        }
        return Long.valueOf(id);
    }

    /**
     * onUserClick receives the user of the row that was tapped.
     */
    public interface OnListTouchListener {
        void onUserClick(MimamoUser user);

        void onCustomButonClick();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = null;
        final MimamoUser user = (MimamoUser)getItem(position);
        if ( user != null ) {
            try {

                ViewHolder holder = null;
                // Inflates the layout and finds its children only for new rows. A recycled view
                // must therefore always carry a ViewHolder in its tag.
                if (convertView == null) {
                    convertView = inflater.inflate(GeneralLayout.getLayout(R.array.layout_item_list_users), null);
                    holder = initViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Status 0 shows the mask over the avatar, status 1 hides it
                if (user.getStatus() == 0) {
                    holder.mask.setVisibility(View.VISIBLE);
                } else if (user.getStatus() == 1) {
                    holder.mask.setVisibility(View.INVISIBLE);
                }
                holder.mImage.setImageBitmap(user.getUserAvatar());

                // A new listener replaces the one left on a recycled view, so each click reports
                // this row's user. The field is read at click time, so a listener set later still
                // receives the click.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnListTouchListener != null) {
                            mOnListTouchListener.onUserClick(user);
                        }
                    }
                });

            } catch (Exception e) {
                MimamoLog.exception(e);
            }

            // Runs on every bind, outside the try, and sets the right padding to 10 dp in pixels.
            convertView.setPadding(convertView.getPaddingLeft(),
                    convertView.getPaddingTop(),
                    (int) GeneralLayout.convertDpToPixel(10),
                    convertView.getPaddingBottom());

            ret = convertView;
        }
        return ret;
    }

    class ViewHolder {
        FrameLayout mItemBound;
        CircularImageView mImage;
        RelativeLayout mUnread;
        TextView txtNumberUnread;
        View mask;
    }

    /**
     * The unread badge is hidden when the holder is created, and nothing here shows it again. The
     * avatar gets a 2-unit grey border.
     */
    private ViewHolder initViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.mItemBound = (FrameLayout) convertView.findViewById(R.id.btnUserItemBound);
        holder.mImage = (CircularImageView) convertView.findViewById(R.id.btnUserItem);
        holder.mUnread = (RelativeLayout) convertView.findViewById(R.id.idUnread);
        holder.txtNumberUnread = (TextView) convertView.findViewById(R.id.txtNumberUnread);
        holder.mask = convertView.findViewById(R.id.idMask);
        holder.mUnread.setVisibility(View.INVISIBLE);

        holder.mImage.setBorderWidth(2);
        holder.mImage.setBorderColor(Color.parseColor("#98a1a6"));
        return holder;
    }

    public void free() {
        if ( inflater != null ) {
            inflater = null;
        }
        if ( mOnListTouchListener != null ) {
            mOnListTouchListener = null;
        }

        if ( mListUsersData != null ) {
            mListUsersData = null;
        }
    }
}
