/*
 * Displays a fixed layout beneath the shared top action bar, which shows its simple back element
 * and this screen's title while help and menu are hidden; back finishes the activity, and
 * destroyActivity releases the views under the root layout.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.os.Bundle;
import android.view.View;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;

/**
 * 取得しているライセンス一覧
 * 
 */
public class S2_5_30_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_30));
		initActionBar();
	}

	private void initActionBar() {
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoTitleSimple().setText(R.string.s2_5_30_title);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void destroyActivity() {
		GeneralLayout.clearActivity(this, R.id.s2_5_30);

	}

}
