/*
 * Screen with one OK button whose tap closes the host activity and opens S2_5_12_Activity.
 * onDestroyView passes the host activity and the screen's id to GeneralLayout.clearActivity,
 * logging any failure.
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

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.screen.S2_5_12_Activity;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

public class Fragment_S2_5_14 extends Fragment implements View.OnClickListener {
	private View view;
	private Button btnNext;
	/**
	 * The host activity, taken in onCreateView once the fragment is attached.
	 */
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_14), container, false);
		btnNext = (Button) view.findViewById(R.id.btnOk);

		// set event
		btnNext.setOnClickListener(this);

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
			// The cast uses the activity taken in onCreateView; a failure is caught and logged.
			GeneralLayout.clearActivity((Activity) mContext, R.id.s2_5_14);
		} catch (Exception e) {
			MimamoLog.exception(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// finish only schedules the close, so getActivity still returns a usable context for
			// the Intent that follows.
			getActivity().finish();
			Intent intent = new Intent(getActivity(), S2_5_12_Activity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
