/*
 * Shows a list of users, each with a bordered circular avatar and full name. setListUsersData
 * copies the given list and getView binds rows from that copy. free releases the users and empties
 * the adapter.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.widget.CircularImageView;

public class S2_5_7_Adapter extends BaseAdapter {
	private Activity mContext = null;
	private LayoutInflater inflater = null;
	private ArrayList<MimamoUser> mListUsersData = null;

	public S2_5_7_Adapter() {
		mContext = (Activity) MimamoApplication.getmActivityContext();
		inflater = mContext.getLayoutInflater();
		mListUsersData = new ArrayList<MimamoUser>();
	}

	public void setListUsersData(ArrayList<MimamoUser> listData) {
		if (listData != null) {
			// ArrayList.clone is shallow: later adds or removals on the caller's list do not reach
			// the adapter, but the MimamoUser objects are shared. A null argument keeps the
			// current data, and nothing is redrawn until notifyDataSetChanged.
			mListUsersData = (ArrayList<MimamoUser>) listData.clone();
		}
	}

	@Override
	public int getCount() {
		return (mListUsersData != null) ? mListUsersData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (mListUsersData != null) {
			try {
				// An out-of-range position is logged and returns null.
				item = mListUsersData.get(position);
			} catch (Exception e) {
				MimamoLog.e(e.getMessage());
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;
		final MimamoUser data = (MimamoUser) getItem(position);

		if (vi == null) {
			vi = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_7_item), null);
			holder = initViewHolder(vi);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.mImage.setImageBitmap(data.getUserAvatar());
		holder.mText.setText(data.getFullName());

		return vi;
	}

	private ViewHolder initViewHolder(View vi) {
		ViewHolder holder = new ViewHolder();
		holder.mText = (TextView) vi.findViewById(R.id.txtName);
		holder.mImage = (CircularImageView) vi.findViewById(R.id.imageUser);
		// The border is set once, when the holder is created, because it is the same for every
		// row.
		holder.mImage.setBorderWidth(2);
		holder.mImage.setBorderColor(Color.parseColor("#98a1a6"));
		return holder;
	}

	class ViewHolder {
		public CircularImageView mImage;
		public TextView mText;
	}

	/**
	 * Free
	 */
	public void free() {
		if (inflater != null) {
			inflater = null;
		}
		if (mListUsersData != null) {
			// Calls free on every user, and these are the same objects the caller passed in.
			// Afterwards the list is null, so getCount returns 0 and getItem returns null.
			for (MimamoUser user : mListUsersData) {
				user.free();
			}
			mListUsersData.clear();
			mListUsersData = null;
		}

	}
}
