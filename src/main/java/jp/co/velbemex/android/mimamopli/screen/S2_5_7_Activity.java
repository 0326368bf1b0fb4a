package jp.co.velbemex.android.mimamopli.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_7_Adapter;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * On a device shared by a family, lists the users stored in USER_LIST by the login; the user
 * tapped goes on through the status check of CallServerAPI.requesGetUserStatus.
 */
public class S2_5_7_Activity extends BaseActivity implements AdapterView.OnItemClickListener {

	private S2_5_7_Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_7));
		MimamoApplication.putc("LATEST_SCREEN", "S2_5_7");
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(R.string.lbl_s2_5_7_title);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);

		ArrayList<MimamoUser> users = new ArrayList<MimamoUser>();
		try {
			JSONArray userList = new JSONArray(MimamoApplication.gets("USER_LIST"));
			for (int i = 0; i < userList.length(); i++) {
				users.add(new MimamoUser().fromJSONObject(userList.getJSONObject(i)));
			}
		} catch (JSONException e) {
			MimamoLog.exception(e);
		}
		adapter = new S2_5_7_Adapter();
		adapter.setListUsersData(users);
		ListView listUsers = (ListView) findViewById(R.id.listUsers);
		listUsers.setAdapter(adapter);
		listUsers.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// existedUser false: an invitee who has never had a device is bound at once, everyone else
		// goes on to the PIN step S2_5_6.
		CallServerAPI.requesGetUserStatus(this, (MimamoUser) adapter.getItem(position), false);
	}

	@Override
	public void onBackPressed() {
		ScreenRouter.openScreen_S2_5_5(this);
	}

	@Override
	public void destroyActivity() {
		if (adapter != null) {
			adapter.free();
		}
		GeneralLayout.clearActivity(this, R.id.s2_5_7_main_layout);
	}
}
