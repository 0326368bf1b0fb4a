/*
 * Shows a settings list built from string resources and handles each tapped row by comparing its
 * text with those same resources. One row opens a reusable seek-bar dialog that stores an update
 * interval and reschedules RequestAreaService. Other rows start activities, and the logout and
 * account-removal rows ask for confirmation before calling the server behind a progress indicator.
 * The fragment is also handed to the list adapter as its FragmentListener, and a Boolean passed to
 * onSuccess is stored as the SOS alert setting and restarts the lock-screen services.
 */
package jp.co.velbemex.android.mimamopli.screen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_18_Adapter;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.callback.FragmentListener;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.screen.S2_5_1_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_30_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_31_Activity;
import jp.co.velbemex.android.mimamopli.service.RequestAreaService;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class Fragment_S2_5_18 extends Fragment implements View.OnClickListener,
		FragmentListener {

	private View view;
	/**
	 * Built once per onCreateView and shown again on every tap of the histories row, so the seek
	 * bar keeps its last position between showings instead of rereading the database.
	 */
	private CustomDialog dialog = null;
	private ListView lvSetting;
	/**
	 * The host activity, taken in onCreateView once the fragment is attached; onDestroyView casts
	 * it.
	 */
	private Context mContext;
	private S2_5_18_Adapter lvAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(
				GeneralLayout.getLayout(R.array.layout_s2_5_18), container,
				false);

		// Title rows sit among the action rows; a tapped title matches none of the click branches
		// and so does nothing. Dispatch goes by text, not position, so reordering this array does
		// not change which action a row runs.
		final String[] SETTINGS = new String[] {
				getString(R.string.s2_5_18_titile1),
				getString(R.string.s2_5_18_alert),
				getString(R.string.s2_5_18_titile2),
				getString(R.string.s2_5_18_histories),
				getString(R.string.s2_5_18_titile3),
				getString(R.string.s2_5_18_license_manager),
				getString(R.string.s2_5_18_term_and_condition),
				getString(R.string.s2_5_18_logout),
				getString(R.string.s2_5_18_remove_account),
				getString(R.string.s2_5_18_about_app) };

		// Passing this fragment as the third argument makes it the adapter's FragmentListener,
		// which is where onSuccess below can be reached from.
		lvAdapter = new S2_5_18_Adapter(getActivity(), SETTINGS, this);
		lvSetting = (ListView) view.findViewById(R.id.s18_setting);
		lvSetting.setAdapter(lvAdapter);
		dialog = new CustomDialog(getActivity());
		dialog.setOnCLick(new OnClick() {

			@Override
			public void onOkClick(int value) {
				// The value is saved before the service is touched, and the cancel comes before
				// the reschedule, so the old schedule is dropped before a new one is set up.
				MimamoDb.getUserSettingTable().setTimeUpdate(value);
				RequestAreaService.actionCancel(getActivity());
				RequestAreaService.actionReschedule(getActivity());
			}

			@Override
			public void onCancelClick() {
				MimamoLog.d("cancel");
			}
		});
		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The branches are separate ifs rather than else-ifs, so each tap tests every
				// string; two rows with the same text would both match the same branch.
				if (lvAdapter.getItem(position).toString()
						.equals(getString(R.string.s2_5_18_histories))) {
					dialog.show();
				}

				if (lvAdapter.getItem(position).toString()
						.equals(getString(R.string.s2_5_18_license_manager))) {
					Intent s_5_31 = new Intent(getActivity(),
							S2_5_31_Activity.class);
					startActivity(s_5_31);
				}

				if (lvAdapter
						.getItem(position)
						.toString()
						.equals(getString(R.string.s2_5_18_term_and_condition))) {
					Intent s_5_1 = new Intent(getActivity(),
							S2_5_1_Activity.class);
					s_5_1.putExtra("from", "from_fragment_s2_5_18");
					startActivity(s_5_1);
				}

				if (lvAdapter.getItem(position).toString()
						.equals(getString(R.string.s2_5_18_logout))) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getString(R.string.s2_5_18_logout));
					builder.setMessage(R.string.popup_logout);
					// The confirming "yes" sits on the negative button and "no" on the positive
					// one. The confirmation dialog is dismissed before the indicator appears and
					// the server call starts.
					builder.setNegativeButton(R.string.popup_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									MimamoApplication
											.showIndicator(
													R.string.dialog_title_null,
													R.string.dialog_msg_wait_logout,
													false, false);
									CallServerAPI
											.logOut(new OnFinish() {

												@Override
												public void onSuccess(
														Object obj) {
													// On success the indicator is closed before the
													// application-level logout runs.
													MimamoApplication.dismissIndicator();
													MimamoApplication.app()
															.logOut();
												}

												@Override
												public void onFaild(
														Object obj) {
													// On failure the user stays logged in; the indicator
													// is closed and an error alert with only a close
													// button is shown.
													MimamoApplication.dismissIndicator();
													AlertDialog.Builder dialog = new AlertDialog.Builder(
															getActivity());
													dialog.setTitle(R.string.dialog_title_error);
													dialog.setMessage(R.string.dialog_msg_server_error);
													dialog.setPositiveButton(
															R.string.dialog_btn_close,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	dialog.dismiss();
																}
															});

													dialog.show();
												}
											});
								}

							});

					builder.setPositiveButton(R.string.popup_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}

				if (lvAdapter.getItem(position).toString()
						.equals(getString(R.string.s2_5_18_remove_account))) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getString(R.string.s2_5_18_remove_account));
					builder.setMessage(R.string.popup_delete_account);
					builder.setNegativeButton(R.string.popup_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									MimamoApplication
											.showIndicator(
													R.string.dialog_title_null,
													R.string.dialog_msg_wait_del_account,
													false, false);
									CallServerAPI
											.deleteAccount(new OnFinish() {

												@Override
												public void onSuccess(
														Object obj) {
													// The success result is cast to String before it is
													// passed on, so any other object type would throw
													// ClassCastException here.
													MimamoApplication
															.app()
															.deleteAccount(
																	(String) obj);
												}

												@Override
												public void onFaild(
														Object obj) {
													MimamoApplication.dismissIndicator();
													AlertDialog.Builder dialog = new AlertDialog.Builder(
															getActivity());
													dialog.setTitle(R.string.dialog_title_error);
													dialog.setMessage(R.string.dialog_msg_server_error);
													dialog.setPositiveButton(
															R.string.dialog_btn_close,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
																	dialog.dismiss();
																}
															});

													dialog.show();
												}
											});
								}

							});

					builder.setPositiveButton(R.string.popup_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}

				if (lvAdapter.getItem(position).toString()
						.equals(getString(R.string.s2_5_18_about_app))) {
					Intent about = new Intent(getActivity(),
							S2_5_30_Activity.class);
					startActivity(about);
				}

			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		try {
			super.onDestroyView();
			// The view is torn down first, then the host activity is cleared for this screen's id.
			// Any exception, including one from the cast, is only logged.
			GeneralLayout.clearActivity((Activity) mContext, R.id.s2_5_18);
		} catch (Exception e) {
			MimamoLog.exception(e);
		}

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Maps the seek bar to an integer value as progress + 3. With a maximum of 717, the user can
	 * pick from 3 to 720; for example, a stored 60 starts at progress 57.
	 */
	private class CustomDialog extends Dialog implements View.OnClickListener,
			SeekBar.OnSeekBarChangeListener {
		private OnClick onCLickListener;
		private SeekBar seekBar;
		private TextView txtTitle, txtMessage, txtLimit1, txtLimit2;
		private Button btnOk, btnCancel;
		private int value;

		public CustomDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_10));

			txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtMessage = (TextView) findViewById(R.id.txtMessage);
			txtLimit1 = (TextView) findViewById(R.id.txtLimit1);
			txtLimit2 = (TextView) findViewById(R.id.txtLimit2);
			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnOk = (Button) findViewById(R.id.btnOK);
			seekBar = (SeekBar) findViewById(R.id.select_distance);

			btnCancel.setOnClickListener(this);
			btnOk.setOnClickListener(this);
			seekBar.setOnSeekBarChangeListener(this);
			seekBar.setMax(717);
			// setProgress clamps into 0..717, and because the listener is already attached, a
			// change fires onProgressChanged, which rewrites value. For example, a stored 1000
			// becomes 720. Pressing OK without moving the bar commits this starting value.
			value = MimamoDb.getUserSettingTable().getTimeUpdate();
			// seek bar position is the stored value minus 3
			seekBar.setProgress(value - 3);
		}

		/**
		 * While no listener is set, onClick ignores both buttons and the dialog is not dismissed.
		 */
		public void setOnCLick(OnClick mOnClick) {
			this.onCLickListener = mOnClick;
		}

		/**
		 * Keeps the current text when either the view or the argument is null; the same rule
		 * applies to the three setters below.
		 */
		public void setTitle(String mTitle) {
			if (txtTitle != null && mTitle != null)
				txtTitle.setText(mTitle);
		}

		public void setMessage(String msg) {
			if (txtMessage != null && msg != null)
				txtMessage.setText(msg);
		}

		public void setTextLimit1(String text) {
			if (txtLimit1 != null && text != null)
				txtLimit1.setText(text);
		}

		public void setTextLimit2(String text) {
			if (txtLimit2 != null && text != null)
				txtLimit2.setText(text);
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * The listener is called before dismiss, and OK passes the value as it stands at the
		 * moment of the click.
		 */
		@Override
		public void onClick(View v) {
			if (onCLickListener != null)
				switch (v.getId()) {
				case R.id.btnCancel:
					onCLickListener.onCancelClick();
					CustomDialog.this.dismiss();
					break;

				case R.id.btnOK:
					onCLickListener.onOkClick(value);
					CustomDialog.this.dismiss();
					break;

				default:
					break;
				}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for both user and programmatic changes; for example, progress 57 gives 60.
			value = progress + 3;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Recomputes the same mapping when the drag ends and logs the result.
			value = seekBar.getProgress() + 3;
			MimamoLog.d("value: " + value);
		}
	}

	/**
	 * Callbacks for CustomDialog; onOkClick receives the dialog's current value.
	 */
	public interface OnClick {
		public void onOkClick(int value);

		public void onCancelClick();
	}

	/**
	 * Only Boolean results are acted on and anything else is ignored. Services are switched off
	 * first and then set to the new flag, so a true result turns them off and back on again.
	 */
	@Override
	public void onSuccess(Object obj) {
		if (obj instanceof Boolean) {
			boolean check = (Boolean) obj;
			MimamoDb.getUserSettingTable().setSettingAlertSOS(check);
			MimamoApplication.setLockScreenServicesEnabled(getActivity(),
					false);
			MimamoApplication.setLockScreenServicesEnabled(getActivity(), check);
		}
	}

	@Override
	public void onFaild(Object obj) {

	}

}
