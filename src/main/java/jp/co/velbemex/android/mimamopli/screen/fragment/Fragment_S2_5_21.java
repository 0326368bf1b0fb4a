/*
 * Offers four buttons: three start the S2_5_22, S2_5_23 and S2_5_24 activities through the host
 * activity. The admin button reads AdminActive.isActive on each tap and opens an activation dialog
 * when it is false, or a deactivation dialog when it is true. Confirming activation calls
 * AdminActive.request; confirming deactivation calls AdminActive.remove. Cancelling either dialog
 * only dismisses it.
 */
package jp.co.velbemex.android.mimamopli.screen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.velbemex.android.mimamopli.AdminActive;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.screen.S2_5_22_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_23_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_24_Activity;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class Fragment_S2_5_21 extends Fragment implements View.OnClickListener {
	private View view;
	private Button btnS22, btnS23, btnS24, button_admin;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		view = inflater.inflate(
				GeneralLayout.getLayout(R.array.layout_s2_5_21), container,
				false);

		btnS22 = (Button) view.findViewById(R.id.button_s22);
		btnS22.setOnClickListener(this);

		btnS23 = (Button) view.findViewById(R.id.button_s23);
		btnS23.setOnClickListener(this);

		btnS24 = (Button) view.findViewById(R.id.button_s24);
		btnS24.setOnClickListener(this);

		button_admin = (Button) view.findViewById(R.id.button_admin);
		button_admin.setOnClickListener(this);

		return view;
	}

	/**
	 * The confirming button is the negative one. Activation is requested with the host activity
	 * only after the dialog is dismissed.
	 */
	private void showDialogActiveApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.s2_5_21_dialog_active_title);
		builder.setMessage(R.string.s2_5_21_dialog_active_content);
		builder.setNegativeButton(R.string.s2_5_21_dialog_active_button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AdminActive.request(getActivity());
					}
				});

		builder.setPositiveButton(R.string.s2_5_21_dialog_button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showDialogDeActiveApp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.s2_5_21_dialog_deactive_title);
		builder.setMessage(R.string.s2_5_21_dialog_deactive_content);
		builder.setNegativeButton(R.string.s2_5_21_dialog_deactive_button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Activity is checked again at confirmation time, so remove runs only if
						// the state is still active when the user confirms.
						if (AdminActive.isActive()) {
							AdminActive.remove();
						}
					}
				});

		builder.setPositiveButton(R.string.s2_5_21_dialog_button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		try {
			super.onDestroyView();
			// mContext is the host activity taken in onCreateView; failures here are only logged.
			GeneralLayout.clearActivity((Activity) mContext, R.id.s2_5_21);
		} catch (Exception e) {
			MimamoLog.exception(e);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_s22:

			Intent s22 = new Intent(getActivity(), S2_5_22_Activity.class);
			getActivity().startActivity(s22);
			break;
		case R.id.button_s23:

			Intent s23 = new Intent(getActivity(), S2_5_23_Activity.class);
			getActivity().startActivity(s23);
			break;
		case R.id.button_admin:

			// The dialog is chosen fresh on each tap from the current state, so the button
			// switches between activating and deactivating as that state changes.
			if (!AdminActive.isActive()) {
				showDialogActiveApp();
			} else {
				showDialogDeActiveApp();
			}

			break;
		case R.id.button_s24:

			Intent s24 = new Intent(getActivity(), S2_5_24_Activity.class);
			getActivity().startActivity(s24);
			break;
		default:
			break;
		}
	}
}
