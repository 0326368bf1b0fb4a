package jp.co.velbemex.android.mimamopli.screen.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_15_ChatAdapter;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_15_UserAdapter;
import jp.co.velbemex.android.mimamopli.bean.ChatManager;
import jp.co.velbemex.android.mimamopli.bean.MimamoChatMessage;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.callback.FragmentListener;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.exception.MimamoError;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.screen.S2_5_8_Activity;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.JapaneseUtils;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.widget.HorizontalListview;

public class Fragment_S2_5_15 extends Fragment implements View.OnClickListener,
		S2_5_15_UserAdapter.OnUserClick, ChatManager.OnRefreshListChat,
		ChatManager.OnUnreadChange, FragmentListener {
	private Button btnSend = null;
	private EditText txtInput = null;
	private FrameLayout mAreaChatAll = null;
	private View mMaskChatAll = null;
	private TextView txtNumberUnread = null;
	private ViewSwitcher mSwitch = null;
	private SimpleDateFormat sdf = null;

	private ListView listChat = null;
	private HorizontalListview listUser = null;
	private S2_5_15_UserAdapter userAdapter = null;
	private S2_5_15_ChatAdapter chatAdapter = null;

	private ChatManager mChat = ChatManager.get();
	private OnFinish onSendMessageFinish = new OnFinish() {

		@Override
		public void onSuccess(Object obj) {
			// The input stays disabled from the tap in onClick until one of these callbacks runs,
			// so a second send cannot start while one is in flight.
			txtInput.setText("");
			txtInput.setEnabled(true);
			btnSend.setEnabled(true);

			// The success payload is taken to be the sent message; it is added to the shared
			// ChatManager list before the list is redrawn.
			MimamoChatMessage message = (MimamoChatMessage) obj;
			mChat.addMessage(message);
			onRefreshListChat();
		}

		@Override
		public void onFaild(Object obj) {
			txtInput.setEnabled(true);
			btnSend.setEnabled(true);

			// The adapter is gone when the chat was left before the answer.
			if (chatAdapter != null) {
				chatAdapter.notifyDataSetChanged();
			}
			listChat.invalidate();
			// With no messages this is -1; the list then shows its first row.
			int lastPos = mChat.countMessages() - 1;
			listChat.setSelection(lastPos);

			MimamoApplication.toast(R.string.toast_s2_5_15_send_faild);
			// A failure may arrive with no error object, so the log line is skipped in that case.
			if (obj != null) {
				MimamoLog.e(((MimamoError) obj).getMessage());
			}
		}

	};

	private Context mContext = MimamoApplication.getmActivityContext();

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				GeneralLayout.getLayout(R.array.layout_s2_5_15), container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mChat.setOnRefresh(this);
		mChat.setOnUnreadChange(this);
		// Listeners are attached before reset, so any refresh or unread callback raised by the
		// reset reaches this fragment.
		mChat.reset();

		// initUserBar reads through getView(), which is only non-null once onCreateView has
		// returned, so this cannot move into onCreateView.
		initUserBar();
		initListChat(view);
		initBottomBar(view);

		// The formatter is built after the bars, but it is only used when Send is tapped, so this
		// order is safe.
		String formatDate = mContext.getResources().getString(
				R.string.string_format_date_time);
		sdf = new SimpleDateFormat(formatDate);
		if (getActivity() instanceof S2_5_8_Activity) {
			S2_5_8_Activity topActivity = (S2_5_8_Activity) getActivity();
			topActivity.setFragmentListener(this);
		}
		MimamoApplication.setOnChatScreen(true);

	}

	private void initUserBar() {

		userAdapter = new S2_5_15_UserAdapter();
		listUser = (HorizontalListview) getView().findViewById(R.id.idListUsers);
		listUser.setAdapter(userAdapter);

		mAreaChatAll = (FrameLayout) getView().findViewById(R.id.idAreaChatAll);
		mMaskChatAll = getView().findViewById(R.id.mask);
		txtNumberUnread = (TextView) getView().findViewById(R.id.txtNumberUnread);
		userAdapter.setOnUserClick(this);
		mAreaChatAll.setOnClickListener(this);
		mMaskChatAll.setOnClickListener(this);

		// The unread count for the shared "CHATALL" room is read straight into an int; the badge
		// only appears when it is above zero.
		int numberUnreadAll = MimamoDb.getUnreadCountTable().get("CHATALL");
		if (numberUnreadAll > 0) {
			txtNumberUnread.setText(numberUnreadAll + "");
			txtNumberUnread.setVisibility(View.VISIBLE);
		}
	}

	private void initListChat(View view) {

		chatAdapter = new S2_5_15_ChatAdapter();
		listChat = (ListView) view.findViewById(R.id.lvChat);
		listChat.setSelectionAfterHeaderView();
		listChat.setAdapter(chatAdapter);

		mSwitch = (ViewSwitcher) view.findViewById(R.id.switcher);
		// The list starts on child 1, and the first switch is not animated because
		// setAnimateFirstView is false.
		mSwitch.setDisplayedChild(1);
		setupSwitcherAnimation(mSwitch);
		mChat.setSwitcher(mSwitch);
	}

	private void initBottomBar(View view) {

		btnSend = (Button) view.findViewById(R.id.btnSend);
		txtInput = (EditText) view.findViewById(R.id.txtInput);

		String string = getResources().getString(R.string.s2_5_15_hint);
		txtInput.setHint(Html.fromHtml("<small>" +string  + "</small>"));
		
		btnSend.setOnClickListener(this);
		// The input is capped at 130 characters.
		JapaneseUtils.limitInput(txtInput, 130);
	}
	
	void setupSwitcherAnimation(ViewSwitcher s) {
		Animation inAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_in);
		inAnim.setDuration(200);

		Animation outAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_out);
		outAnim.setDuration(200);

		s.setAnimateFirstView(false);
		s.setInAnimation(inAnim);
		s.setOutAnimation(outAnim);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		try {
			// Everything runs inside one try so a failure in cleanup is logged instead of crashing
			// while the view is torn down.
			super.onDestroyView();
			MimamoApplication.setOnChatScreen(false);

			if (chatAdapter != null) {
				chatAdapter.free();
				chatAdapter = null;
			}
			if (userAdapter != null) {
				userAdapter = null;
			}
			mChat.setOnRefresh(null);
			mChat.setOnUnreadChange(null);
			mChat.setSwitcher(null);

			GeneralLayout.clearActivity((Activity) mContext, R.id.s2_5_15);

		} catch (Exception e) {
			MimamoLog.exception(e);
		}
	}

	/**
	 * GENERAL FUNCTION
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.idAreaChatAll:
		case R.id.mask:
			mChat.clickChatAll();
			// clickChatAll toggles the mode; the mask is hidden only while the all-members chat is
			// active and covers that area otherwise.
			if (mChat.isChatAll()) {
				mMaskChatAll.setVisibility(View.INVISIBLE);
			} else {
				mMaskChatAll.setVisibility(View.VISIBLE);
			}
			userAdapter.notifyDataSetChanged();

			break;

		case R.id.btnSend:
			// A message needs a selected user and non-blank text after trimming; each missing
			// condition shows its own toast.
			if (!mChat.isNoSelect()) {
				String msg = txtInput.getText().toString().trim();
				if (msg.length() > 0) {
					// The timestamp comes from the device clock, in the pattern from
					// string_format_date_time.
					String time = sdf.format(new Date());

					txtInput.setEnabled(false);
					btnSend.setEnabled(false);

					CallServerAPI.sendMessage(msg, "", time, onSendMessageFinish);
				} else {
					MimamoApplication.toast(R.string.toast_s2_5_15_no_input);
				}
			} else {
				MimamoApplication.toast(R.string.toast_s2_5_15_no_user);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(Object obj) {
	}

	@Override
	public void onFaild(Object obj) {
	}

	@Override
	public void onUserClick(MimamoUser mUser) {
		mChat.selectDeselectUser(mUser);
		userAdapter.notifyDataSetChanged();
		// Picking a single user leaves all-members mode, so the mask comes back over that area.
		mMaskChatAll.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefreshListChat() {

		// ChatManager may call this from another thread, so the view update is posted to the UI
		// thread. A send that finishes after the fragment has left its activity updates nothing.
		Activity mActivity = getActivity();
		if (mActivity == null) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				chatAdapter.notifyDataSetChanged();
				listChat.invalidate();
				listChat.setSelection(mChat.countMessages() - 1);
			}
		});
	}

	@Override
	public void unreadUserChange() {

		Runnable doUpdateUnread = new Runnable() {

			@Override
			public void run() {
				try {
					// The chat list is hidden only when no user is selected and all-members mode
					// is off.
					if (mChat.isNoSelect() && !mChat.isChatAll()) {
						listChat.setVisibility(View.INVISIBLE);
					} else {
						listChat.setVisibility(View.VISIBLE);
					}
					userAdapter.notifyDataSetChanged();
					listUser.invalidate();
				} catch (Exception e) {
					MimamoLog.exception(e);
				}
			}
		};

		// This can be called after the fragment has left its activity, so the app-wide activity
		// context is used as a fallback, and nothing runs if that is null too.
		Activity mActivity = getActivity();
		if (mActivity == null) {
			mActivity = (Activity) MimamoApplication.getmActivityContext();
		}
		if (mActivity != null) {
			mActivity.runOnUiThread(doUpdateUnread);
		}
	}

	@Override
	public void unreadAllChange() {
		// The count is read on the calling thread and captured as a final value for the UI
		// runnable.
		final int number = MimamoDb.getUnreadCountTable().get("CHATALL");
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mChat.isNoSelect() && !mChat.isChatAll()) {
					listChat.setVisibility(View.INVISIBLE);
				} else {
					listChat.setVisibility(View.VISIBLE);
				}

				if (number > 0) {
					txtNumberUnread.setText(number + "");
					txtNumberUnread.setVisibility(View.VISIBLE);
				} else {
					txtNumberUnread.setText("0");
					txtNumberUnread.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
