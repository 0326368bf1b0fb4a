package jp.co.velbemex.android.mimamopli;

import android.app.Activity;
import android.os.Bundle;

import jp.co.velbemex.android.mimamopli.util.CheckRunCondition;
import jp.co.velbemex.android.mimamopli.widget.TopBarAction;

/**
 * Total activity class.
 */
public abstract class BaseActivity extends Activity {
	/** The head title bar. */
	private TopBarAction mTopActionbar = null;

	@Override
	protected void onDestroy() {
		// Subclass cleanup runs first, while the activity is still fully alive.
		destroyActivity();
		
		MimamoApplication.hideSoftKeyboard();
		MimamoApplication.dismissIndicator();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Whatever activity was stored before is replaced by this one, so the stored context
		// always points at the newest created activity.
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
		// Looked up once and cached; returns null if the layout has no top bar or setContentView
		// has not run yet.
		if (this.mTopActionbar == null) {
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
		CheckRunCondition.check();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Frees the shared cache when the system reports memory pressure.
		MimamoApplication.clearCache();
	}
	
	/**
	 * Delete activity.
	 */
	public abstract void destroyActivity();
}
