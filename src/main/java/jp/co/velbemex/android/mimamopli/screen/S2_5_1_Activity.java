/*
 * Shows the bundled page qtsd.htm and records the user's answer in the first-startup flag. The
 * page loads in a WebView inside a ViewSwitcher, which changes its displayed child once loading
 * finishes. Agree stores "FALSE" and opens the S2_5_2 screen; Cancel stores "TRUE" and closes.
 * When the "from" extra is "from_fragment_s2_5_18", the screen is view-only: Agree is hidden, and
 * Cancel becomes a back button that closes without touching the flag. The back key runs the same
 * Cancel path.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ViewSwitcher;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;
import jp.co.velbemex.android.mimamopli.widget.TopBarAction;

public class S2_5_1_Activity extends BaseActivity implements View.OnClickListener {
	private Button btnCancel;
	private Button btnAgree;
	private WebView web;
	private ViewSwitcher mSwitch = null;
	private String strFrom = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_1));

		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		btnAgree = (Button) this.findViewById(R.id.btnAgree);
		btnAgree.setOnClickListener(this);

		mSwitch = (ViewSwitcher) this.findViewById(R.id.switcher);
		mSwitch.setDisplayedChild(2);
		setupSwitcherAnimation(mSwitch);
		web = (WebView) findViewById(R.id.txtLimit1);
		web.setWebViewClient(new WebViewClient() {
			// Links load inside this same WebView rather than being handed to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The switcher shows child 1 only after the page has finished loading.
				mSwitch.setDisplayedChild(1);

			}
		});
		web.loadUrl("file:///android_asset/qtsd.htm");

		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(
				getString(R.string.s2_5_1_title));
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		// keep the top bar above the other views
		getTopActionbar().bringToFront();
		getTopActionbar().setOnClick(actionbarTopOnClick);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strFrom = bundle.getString("from");
			if (strFrom.equals("from_fragment_s2_5_18")) {
				btnAgree.setVisibility(View.GONE);
				btnCancel.setText(R.string.popup_back);
			}
		}
	}

	/**
	 * Listener for the top bar; every callback is empty, so its buttons do nothing on this screen.
	 */
	TopBarAction.IActionbarTopOnClick actionbarTopOnClick = new TopBarAction.IActionbarTopOnClick() {

		@Override
		public void ButtonUpdateClick() {

		}

		@Override
		public void ButtonSettingClick() {
		}

		@Override
		public void ButtonMenuSimpleClick() {
		}

		@Override
		public void ButtonMenuFullClick() {
		}

		@Override
		public void ButtonHelpClick() {
		}

		@Override
		public void ButtonChatClick() {
		}

		@Override
		public void ButtonAreaClick() {
		}
	};

	@Override
	public void onBackPressed() {
		onClick(btnCancel);
	}
	
	@Override
	public void destroyActivity() {
		GeneralLayout.clearActivity(this, R.id.s2_5_1_main_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:

			if (strFrom.equals("from_fragment_s2_5_18")) {
				finish();
			} else {
				ScreenRouter.updateFlagFirstStartup("TRUE");
				finish();
			}

			break;
		case R.id.btnAgree:
			ScreenRouter.updateFlagFirstStartup("FALSE");
			ScreenRouter.openScreen_S2_5_2(this);

			break;
		}
	}

	/**
	 * Fades of 200 ms each, and setAnimateFirstView(false) keeps the first child shown from
	 * animating in.
	 */
	void setupSwitcherAnimation(ViewSwitcher switcher) {

		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeIn.setDuration(200);
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOut.setDuration(200);

		switcher.setAnimateFirstView(false);
		switcher.setInAnimation(fadeIn);
		switcher.setOutAnimation(fadeOut);
	}

}
