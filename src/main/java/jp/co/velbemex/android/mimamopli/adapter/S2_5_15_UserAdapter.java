/*
 * Shows the family members returned by getAnotherUser as avatar items, each with an unread badge
 * and a mask. The unread count is read per user id from the unread table in MimamoDb, and the mask
 * is hidden for a user whose isSelect is true. A tap on an item goes to the OnUserClick listener
 * set by the caller, along with that item's user.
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

import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.widget.CircularImageView;

/**
 * S2_5_15_UserAdapter adapter class contain user infomation
 */

public class S2_5_15_UserAdapter extends BaseAdapter {
	private Activity mContext = null;
	private LayoutInflater inflater = null;
	/**
	 * Taken once in the constructor, and nothing in the adapter replaces it.
	 */
	private List<MimamoUser> mUsers = null;
	private OnUserClick mOnUserClick = null;

	public interface OnUserClick {
		public void onUserClick(MimamoUser mUser);
	}

	public S2_5_15_UserAdapter() {
		mContext = (Activity) MimamoApplication.getmActivityContext();
		inflater = mContext.getLayoutInflater();
		mUsers = MimamoFamily.getInstance().getAnotherUser();
	}

	public void setOnUserClick(OnUserClick mOnUserClick) {
		this.mOnUserClick = mOnUserClick;
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// An out-of-range position returns null without logging.
			o = mUsers.get(position);
		} catch (Exception e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final MimamoUser user = (MimamoUser) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(GeneralLayout
					.getLayout(R.array.layout_item_list_users), null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mImage.setImageBitmap(user.getUserAvatar());
		updateShowUnread(holder, user);
		updateShowUser(holder, user);
		// A new listener on every bind ties a recycled row to the user it now shows, so a tap
		// never reports a user from an earlier position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnUserClick != null) {
					mOnUserClick.onUserClick(user);
				}
			}
		});
		// The right padding is set to 10 dp on each bind, while the other sides keep their layout
		// values.
		convertView
				.setPadding(convertView.getPaddingLeft(),
						convertView.getPaddingTop(), (int) GeneralLayout.convertDpToPixel(10),
						convertView.getPaddingBottom());
		return convertView;
	}

	private void updateShowUnread(ViewHolder holder, MimamoUser user) {
		int n = 0;
		if (user != null) {
			// The unread count is looked up by user id. A null user keeps 0, which hides the
			// badge.
			n = MimamoDb.getUnreadCountTable().get(user.getId());
		}
		// The badge text is the plain count, so 3 shows "3". INVISIBLE keeps the badge's space in
		// the layout.
		if (n > 0) {
			holder.mUnread.setVisibility(View.VISIBLE);
			holder.txtNumberUnread.setText(n + "");
		} else {
			holder.mUnread.setVisibility(View.INVISIBLE);
		}
	}

	private void updateShowUser(ViewHolder holder, MimamoUser user) {
		// The mask is hidden for the selected user and shown over every other avatar.
		if (user.isSelect()) {
			holder.mask.setVisibility(View.INVISIBLE);
		} else {
			holder.mask.setVisibility(View.VISIBLE);
		}
	}

	class ViewHolder {
		FrameLayout mItemBound;
		CircularImageView mImage;
		RelativeLayout mUnread;
		TextView txtNumberUnread;
		View mask;

		public ViewHolder(View convertView) {
			mItemBound = (FrameLayout) convertView
					.findViewById(R.id.btnUserItemBound);
			mImage = (CircularImageView) convertView
					.findViewById(R.id.btnUserItem);
			mUnread = (RelativeLayout) convertView
					.findViewById(R.id.idUnread);
			txtNumberUnread = (TextView) convertView
					.findViewById(R.id.txtNumberUnread);
			mask = convertView.findViewById(R.id.idMask);
			// A new row starts with its badge hidden until updateShowUnread runs.
			mUnread.setVisibility(View.INVISIBLE);

			mImage.setBorderWidth(2);
			mImage.setBorderColor(Color.parseColor("#98a1a6"));

		}
	}
}
