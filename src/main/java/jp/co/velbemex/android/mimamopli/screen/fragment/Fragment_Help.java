/*
 * Shows the help site in a WebView with JavaScript, wide viewport and overview mode enabled. A
 * loading indicator is shown at each page start and dismissed when that page finishes.
 * onDestroyView clears history and cache, loads a blank page, frees memory, pauses timers and
 * destroys the view.
 */
package jp.co.velbemex.android.mimamopli.screen.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

/**
 * This class is implement WebviewBrowser for help user using application.
 *
 */
public class Fragment_Help extends Fragment {

	private View view;

	WebView browser;
	private Context mContext = MimamoApplication.getmActivityContext();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_29),
				container, false);

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs for every page start, so each load or redirect shows the indicator until
				// its onPageFinished dismisses it.
				MimamoApplication.showIndicator(R.string.dialog_title_null,
						R.string.common_waitting_for_loading, false, false);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				MimamoApplication.dismissIndicator();
				super.onPageFinished(view, url);
			}
		};

		browser = (WebView) view.findViewById(R.id.webView);
		// The last help view paused the process-wide timers at its teardown.
		browser.resumeTimers();

		browser.getSettings().setJavaScriptEnabled(true);

		browser.setWebViewClient(webViewClient);
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.getSettings().setUseWideViewPort(true);

		browser.loadUrl(getString(R.string.s2_5_29_help_site_url));
		return view;
	}

	@Override
	public void onDestroyView() {

		try {
			super.onDestroyView();
			// Casts the context stored at construction to Activity.
			GeneralLayout.clearActivity((Activity) mContext, R.id.s2_5_29);

			browser.clearHistory();
			browser.clearCache(true);
			// Loading a blank page stops the current page before the WebView is destroyed.
			browser.loadUrl("about:blank");
			browser.freeMemory();
			// Timers are paused for every WebView in the process, not only this one.
			browser.pauseTimers();
			browser.destroy();
			browser = null;

		} catch (Exception e) {
			MimamoLog.exception(e);
		}
	}

}
