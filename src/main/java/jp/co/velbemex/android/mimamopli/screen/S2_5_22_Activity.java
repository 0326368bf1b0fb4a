package jp.co.velbemex.android.mimamopli.screen;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_22_Adapter;
import jp.co.velbemex.android.mimamopli.bean.GroupAppInfo;
import jp.co.velbemex.android.mimamopli.bean.MimamoAppLocked;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;

/**
 * Lists the apps that can be launched, system apps in group 0 (advanced) and installed ones in
 * group 1 (general); each row's switch writes its lock state to AppLockedTable at once.
 */
public class S2_5_22_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_22));
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(R.string.lbl_s2_5_22_title);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);

		PackageManager packageManager = getPackageManager();
		SparseArray<GroupAppInfo> groups = new SparseArray<GroupAppInfo>();
		groups.put(0, new GroupAppInfo(getString(R.string.lbl_s2_5_22_group_advanced)));
		groups.put(1, new GroupAppInfo(getString(R.string.lbl_s2_5_22_group_general)));
		for (PackageInfo info : packageManager.getInstalledPackages(0)) {
			// This app itself is left out: it shows the PIN screen that unlocks the others.
			if (packageManager.getLaunchIntentForPackage(info.packageName) != null
					&& !info.packageName.equals(getPackageName())) {
				boolean isSystem = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				groups.get(isSystem ? 0 : 1).children.add(new MimamoAppLocked(info,
						info.applicationInfo.loadLabel(packageManager).toString(), info.packageName));
			}
		}
		((ExpandableListView) findViewById(R.id.listApps)).setAdapter(new S2_5_22_Adapter(this,
				groups, packageManager));
	}

	@Override
	public void destroyActivity() {
		GeneralLayout.clearActivity(this, R.id.s2_5_22);
	}
}
