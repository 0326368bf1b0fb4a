package jp.co.velbemex.android.mimamopli;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.co.velbemex.android.mimamopli.util.CheckRunCondition;
import jp.co.velbemex.android.mimamopli.widget.TopBarAction;

/**
 * Total fragment activity class.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	/** The top bar. */
	private TopBarAction mTopActionbar = null;

	@Override
	protected void onDestroy() {
		// Subclass cleanup runs before the shared keyboard and indicator teardown.
		destroyActivity();
		
		MimamoApplication.hideSoftKeyboard();
		MimamoApplication.dismissIndicator();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The newest created activity becomes the stored context, replacing any earlier one.
		if (MimamoApplication.getmActivityContext() != null) {
			MimamoApplication.setmActivityContext(null);
		}
		if (MimamoApplication.getmActivityContext() == null) {
			MimamoApplication.setmActivityContext(this);
		}
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Return top bar.
	 * @return The top bar.
	 */
	public TopBarAction getTopActionbar() {
		if (this.mTopActionbar == null) {
			// Cached after the first lookup; null if called before the layout is set or the layout
			// lacks the bar.
			this.mTopActionbar = (TopBarAction) findViewById(R.id.topBarAction);
		}
		return this.mTopActionbar;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Run conditions are checked again each time the screen returns to the foreground.
		CheckRunCondition.check();
	}

	/**
	 * Delete fragment activity.
	 */
	public abstract void destroyActivity();
}
