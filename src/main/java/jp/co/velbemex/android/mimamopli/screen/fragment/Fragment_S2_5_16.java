package jp.co.velbemex.android.mimamopli.screen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_16_Grid_Adapter;
import jp.co.velbemex.android.mimamopli.bean.MimamoCircle;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.screen.S2_5_17_35_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_33_34_Activity;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;

public class Fragment_S2_5_16 extends Fragment implements S2_5_16_Grid_Adapter.OnClickItem {
	/**
	 * These are request codes. CODE_17_33 and CODE_34_35 share 1003, so a result for one cannot be
	 * told apart from the other by its code.
	 */
	public static final int CODE_16_17 = 1001;
	public static final int CODE_16_34 = 1002;
	public static final int CODE_17_33 = 1003;
	public static final int CODE_34_35 = 1003;
	
	/**
	 * These are the action names used for back navigation between screens 16, 17, 33, 34 and 35.
	 */
	public static final String ACTION_BACK_17_TO_16 = "back_17_to_16";
	public static final String ACTION_BACK_34_TO_16 = "back_34_to_16";
	public static final String ACTION_BACK_35_TO_16 = "back_35_to_16";
	public static final String ACTION_BACK_35_TO_34 = "back_35_to_34";
	public static final String ACTION_BACK_33_TO_16= "back_33_to_16";
	public static final String ACTION_BACK_33_TO_17= "back_33_to_17";

	private View mView;
	private List<MimamoCircle> list = null;
	/**
	 * The adapter and grid are static so the static onFinish callback can reach them; they hold
	 * the views of the most recently created instance.
	 */
	static S2_5_16_Grid_Adapter mAdapter;
	static GridView mGrid;

	private Context mContext;
	
	public Fragment_S2_5_16() {
		// The context is taken when the fragment is built, not when it is attached, so it is the
		// activity that was current at that time.
		mContext = MimamoApplication.getmActivityContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = inflater.inflate(
				GeneralLayout.getLayout(R.array.layout_s2_5_16), container, false);
		initGridCircle();
		return mView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Whatever the request code or result, the circles are reloaded and the adapter is bound
		// again, so edits made in either child screen show up.
		list = MimamoFamily.getInstance().getMyCicles();
		mAdapter.setCircles(list);
		mAdapter.setOnClick(this);
		mGrid.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mGrid.invalidate();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		GeneralLayout.clearActivity((Activity)mContext, R.id.s2_5_16);
	}

	private void initGridCircle() {
		mGrid = (GridView) mView.findViewById(R.id.idGrid);
		list = MimamoFamily.getInstance().getMyCicles();
		mAdapter = new S2_5_16_Grid_Adapter(list);
		mAdapter.setOnClick(this);
		mGrid.setAdapter(mAdapter);
	}

	private void gotoS2_5_34_Activity(MimamoCircle circle) {
		// Only the circle's creator may edit it; anyone else gets a toast and no screen opens.
		if(MimamoFamily.getInstance().getMyId().equals(circle.getCreateId())){
			Intent i = new Intent(mContext,
					S2_5_33_34_Activity.class);
			i.putExtra("IS_FROM_KEY", 1);
			i.putExtra("CircleForEdit", circle);
			startActivityForResult(i, CODE_16_34);
		}else{
			MimamoApplication.toast("Ban khong co quyen sua circle nay.");
		}
		
	}

	private void gotoS2_5_17_Activity() {
		Intent i = new Intent(mContext,
				S2_5_17_35_Activity.class);
		i.putExtra("IS_FROM_KEY", 1);
		startActivityForResult(i, CODE_16_17);
	}

	/**
	 * Any caller may use this callback; it does nothing until a grid and adapter exist, and it
	 * refreshes on the UI thread of the current app activity.
	 */
	public static OnFinish onFinish = new OnFinish() {

		@Override
		public void onSuccess(Object obj) {
			if (mGrid != null && mAdapter != null) {
				Activity mActivity = (Activity) MimamoApplication
						.getmActivityContext();
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mAdapter.setCircles(MimamoFamily.getInstance()
								.getMyCicles());
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public void onFaild(Object obj) {
		}
	};
	
	@Override
	public void onClickEntry(MimamoCircle circle) {
		gotoS2_5_34_Activity(circle);		
	}

	@Override
	public void onClickAdd() {
		gotoS2_5_17_Activity();
	}
}
