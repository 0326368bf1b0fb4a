package jp.co.velbemex.android.mimamopli;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import jp.co.velbemex.android.mimamopli.calling.IncomingDetectService;
import jp.co.velbemex.android.mimamopli.calling.OutgoingDetectService;
import jp.co.velbemex.android.mimamopli.util.CheckRunCondition;

/**
 * This is total activity in sliding menu.
 */
public abstract class BaseSlidingActivity extends SlidingActivity {
	
	@Override
	protected void onDestroy() {
		destroySlidingActivity();
		MimamoApplication.hideSoftKeyboard();
		MimamoApplication.dismissIndicator();
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The newest created activity always replaces the stored context.
		if (MimamoApplication.getmActivityContext() != null) {
			MimamoApplication.setmActivityContext(null);
		}
		if (MimamoApplication.getmActivityContext() == null) {
			MimamoApplication.setmActivityContext(this);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CheckRunCondition.check();
		// Call detection services are switched back on every time a sliding screen resumes.
		IncomingDetectService.enableService(true);
		OutgoingDetectService.enableService(true);
	}
	
	/**
	 * Delete sliding activity.
	 */
	public abstract void destroySlidingActivity();
}
