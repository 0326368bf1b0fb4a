/*
 * Shows the help page: the WebView loads the URL held in the url_web_help_page string resource,
 * and destroyActivity clears the layout under s2_5_18_2_main_layout.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.os.Bundle;
import android.webkit.WebView;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;

public class S2_5_18_2_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_18_2));
		
    	WebView mWebView = (WebView) findViewById(R.id.webViewHelp);
    	mWebView.loadUrl(getString(R.string.url_web_help_page));
	}
	
	@Override
	public void destroyActivity() {
		GeneralLayout.clearActivity(this, R.id.s2_5_18_2_main_layout);
	}

}
