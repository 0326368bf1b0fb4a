/*
 * Shows a screen-lock switch and a settings button that lead to PIN screens, started through the
 * host activity's startActivityForResult with the request code S19_26. The settings button changes
 * an existing PIN via S2_5_26 or opens S2_5_20 when the stored PIN is empty. Turning the switch
 * off opens S2_5_26 only when a PIN exists. onResume turns the switch back on every time.
 */
package jp.co.velbemex.android.mimamopli.screen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.screen.S2_5_20_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_26_Activity;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.widget.SwitchScreenLock;

public class Fragment_S2_5_19 extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private View view;
	SwitchScreenLock btnUnlock;
	Button btnSetting;
	private Context mContext;
	/**
	 * Used as the request code for all three launches, so the host activity receives every result
	 * under this one code.
	 */
	public static final int S19_26 = 1926;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(
				GeneralLayout.getLayout(R.array.layout_s2_5_19_25), container,
				false);
		btnUnlock = (SwitchScreenLock) view.findViewById(R.id.btnUnlock);
		btnSetting = (Button) view.findViewById(R.id.btnSetting);

		btnUnlock.setOnCheckedChangeListener(this);
		btnUnlock.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After returning from a PIN screen the switch shows on again. If it was off, this fires
		// onCheckedChanged with true, which does nothing there.
		btnUnlock.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btnSetting:
			// An empty string means no PIN has been set; a null from getPin would throw here.
			if (!MimamoDb.getUserSettingTable().getPin().equals("")) {
				i = new Intent(getActivity(), S2_5_26_Activity.class);
				i.putExtra("activity", "s19");
				i.putExtra("action", "ChangePin");
				getActivity().startActivityForResult(i, S19_26);
			} else {
				i = new Intent(getActivity(), S2_5_20_Activity.class);
				i.putExtra("activity", "s20");
				getActivity().startActivityForResult(i, S19_26);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		try {
			super.onDestroyView();
			// mContext is the host activity taken in onCreateView; any exception here, including
			// from the cast, is logged and swallowed.
			GeneralLayout.clearActivity((Activity) mContext,
					R.id.s2_5_19_25_main_layout);
		} catch (Exception e) {
			MimamoLog.exception(e);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Intent i;
		// Only turning the switch off acts. With no PIN stored, nothing is launched and the switch
		// stays off until the next onResume.
		if (!isChecked) {
			if (!MimamoDb.getUserSettingTable().getPin().equals("")) {
				i = new Intent(getActivity(), S2_5_26_Activity.class);
				i.putExtra("activity", "s19");
				i.putExtra("action", "SettingLimit");
				getActivity().startActivityForResult(i, S19_26);
			}
		}
	}
}
