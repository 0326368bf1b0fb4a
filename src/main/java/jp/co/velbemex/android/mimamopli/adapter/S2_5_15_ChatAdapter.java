/*
 * Renders the chat history held by ChatManager as a list, reading that shared message list afresh
 * on every count and item lookup instead of keeping its own copy. Each row layout holds a left
 * bubble, a right bubble and a date separator, and getView shows at most one of them. Messages
 * from the current user go on the right, a message with an empty sender id becomes a separator or
 * nothing, and anyone else goes on the left. Sender names and avatars are looked up by id in the
 * family singleton. The context and inflater come from the application's current activity at
 * construction.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.ChatManager;
import jp.co.velbemex.android.mimamopli.bean.MimamoChatMessage;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.custom.MessageComparator;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.widget.CircularImageView;

/**
 * S2_5_15_ChatAdapter adapter for list chat messages
 */

public class S2_5_15_ChatAdapter extends BaseAdapter {
	/**
	 * Id of the signed-in user, read once at construction. A message whose sender equals it is
	 * drawn on the right.
	 */
	private String myId = "";
	private Bitmap avatar1 = null,
			avatar2 = null;
	private Context context = null;
	private LayoutInflater inflater = null;

	public S2_5_15_ChatAdapter() {
		context = MimamoApplication.getmActivityContext();
		inflater = ((Activity) context).getLayoutInflater();
		myId = MimamoApplication.gets("USER_ID");
	}

	/**
	 * Nulls the inflater, so getView must not be called after this.
	 */
	public void free() {
		inflater = null;
		if (avatar1 != null) {
			avatar1.recycle();
			avatar1 = null;
		}
		if (avatar2 != null) {
			avatar2.recycle();
			avatar2 = null;
		}
	}

	@Override
	public int getCount() {
		// Reads ChatManager on every call, so the count follows the shared list without any copy
		// to keep in step.
		return ChatManager.get().getMessages().size();
	}

	@Override
	public Object getItem(int position) {
		MimamoChatMessage message = null;
		try {
			// An out-of-range index is logged and gives null. getView then returns convertView
			// unchanged.
			message = ChatManager.get().getMessages().get(position);
		} catch (Exception e) {
			MimamoLog.e("Chat adapter", e.getMessage());
		}
		return message;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MimamoChatMessage msg = (MimamoChatMessage) getItem(position);
		if (msg != null) {
			if (convertView == null) {
				// The layout id is chosen by GeneralLayout from the array resource, and the row is
				// inflated with no parent.
				convertView = inflater.inflate(
						GeneralLayout
								.getLayout(R.array.layout_s2_5_15_list_item), null);
				holder = initViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MimamoFamily mFamily = MimamoFamily.getInstance();
			// This may be null for a sender id that is not in the family.
			MimamoUser senderUser = mFamily.findById(msg.getSenderId());
			// Any exception while binding, such as a time shorter than five characters, is logged
			// and the row is returned in whatever state it reached.
			try {
				if (msg.getSenderId().equals(myId)) {
					holder.chatLeft.setVisibility(View.GONE);
					holder.seperator.setVisibility(View.GONE);
					holder.chatRight.setVisibility(View.VISIBLE);
					// Only the first five characters of the message time are shown.
					holder.txtTimeR.setText(msg.getTime().substring(0, 5));
					holder.txtMessageR.setText(msg.getMsg());
					if (senderUser != null) {
						holder.txtNameR.setText(senderUser.getFullName());
						holder.imgAvatarR.setImageBitmap(senderUser.getUserAvatar());
					}
				} else if (msg.getSenderId().equals("")) {
					holder.chatLeft.setVisibility(View.GONE);
					holder.chatRight.setVisibility(View.GONE);
					if (msg.getReceiveIds().equals("") && msg.getMsg().equals("")) {
						holder.seperator.setVisibility(View.VISIBLE);
						holder.txtSeperator.setText(MessageComparator.getInstance().toJapanese(msg.getTime()));
					} else {
						holder.seperator.setVisibility(View.GONE);
					}
				} else {
					holder.chatLeft.setVisibility(View.VISIBLE);
					holder.chatRight.setVisibility(View.GONE);
					holder.seperator.setVisibility(View.GONE);
					holder.txtTimeL.setText(msg.getTime().substring(0, 5));
					holder.txtMessageL.setText(msg.getMsg());
					if (senderUser != null) {
						holder.txtNameL.setText(senderUser.getFullName());
						holder.imgAvatarL.setImageBitmap(senderUser.getUserAvatar());
					} else {
						// A sender no longer in the family: no name or picture left from a recycled row.
						holder.txtNameL.setText("");
						holder.imgAvatarL.setImageDrawable(null);
					}
				}
			} catch (Exception e) {
				MimamoLog.exception(e);
			}
		}
		return convertView;
	}

	private ViewHolder initViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();

		holder.chatLeft = (RelativeLayout) convertView
				.findViewById(R.id.idChatLeft);
		holder.chatRight = (RelativeLayout) convertView
				.findViewById(R.id.idChatRight);
		holder.imgAvatarR = (CircularImageView) convertView
				.findViewById(R.id.imgAvatarR);
		holder.txtNameR = (TextView) convertView.findViewById(R.id.txtNameR);
		holder.txtTimeR = (TextView) convertView.findViewById(R.id.txtTimeR);
		holder.txtMessageR = (TextView) convertView
				.findViewById(R.id.txtMessageR);
		holder.imgAvatarL = (CircularImageView) convertView
				.findViewById(R.id.imgAvatarL);
		holder.txtNameL = (TextView) convertView.findViewById(R.id.txtNameL);
		holder.txtTimeL = (TextView) convertView.findViewById(R.id.txtTimeL);
		holder.txtMessageL = (TextView) convertView
				.findViewById(R.id.txtMessageL);
		holder.seperator = (RelativeLayout) convertView
				.findViewById(R.id.idSeperator);
		holder.txtSeperator = (TextView) convertView.findViewById(R.id.txtSeperator);

		// The border is set once per inflated row, and recycled rows keep it.
		holder.imgAvatarL.setBorderWidth(2);
		holder.imgAvatarL.setBorderColor(Color.parseColor("#98a1a6"));
		holder.imgAvatarR.setBorderWidth(2);
		holder.imgAvatarR.setBorderColor(Color.parseColor("#98a1a6"));

		return holder;
	}

	private class ViewHolder {
		RelativeLayout chatLeft;
		RelativeLayout chatRight;
		CircularImageView imgAvatarL;
		CircularImageView imgAvatarR;
		TextView txtNameL;
		TextView txtNameR;
		TextView txtTimeL;
		TextView txtTimeR;
		TextView txtMessageL;
		TextView txtMessageR;
		TextView txtSeperator;
		RelativeLayout seperator;
	}
}
