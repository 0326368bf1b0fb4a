package jp.co.velbemex.android.mimamopli.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.database.dao.UserSettingTable;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;
import jp.co.velbemex.android.mimamopli.widget.PinKeyboardWidget;

/**
 * PIN step before this device is bound to the stored USER_ID. The PIN must match the one this
 * device already holds for the user; with none held, the PIN typed becomes it. Leaving returns to
 * the screen named by the "ScreenSource" extra.
 */
public class S2_5_6_Activity extends BaseActivity implements View.OnClickListener {

	private EditText pinCode;
	private PinKeyboardWidget pinKeyboard;
	private Button btnOk;
	private String screenSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_6));
		screenSource = getIntent().getStringExtra("ScreenSource");
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(R.string.lbl_s2_5_6_title);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);

		pinCode = (EditText) findViewById(R.id.pin_code);
		// The field takes no focus (layout): its digits come only from the PinKeyboardWidget,
		// attached when the field is tapped.
		pinCode.setOnClickListener(this);
		pinKeyboard = (PinKeyboardWidget) findViewById(R.id.idKeyboard6);
		pinKeyboard.setAction(new PinKeyboardWidget.OnAction() {
			@Override
			public void onUnlockClick() {
				pinKeyboard.doHideKeyboard();
			}

			@Override
			public void onCancelClick() {
				goBack();
			}
		});
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pin_code:
			pinKeyboard.setEditText(pinCode);
			break;
		case R.id.btnCancel:
			goBack();
			break;
		case R.id.btnOk:
			bindDevice();
			break;
		}
	}

	/**
	 * Checks or keeps the PIN, then binds the device: the user picked on S2_5_7 through
	 * requestUpdateLoginStatus, the user who logged in on S2_5_5 through requestChangeDeviceId.
	 */
	private void bindDevice() {
		String pin = PinKeyboardWidget.DataTag.getRealText(pinCode);
		if (pin.length() == 0) {
			MimamoApplication.toast(R.string.lbl_s2_5_6_no_pin);
			return;
		}
		String userId = MimamoApplication.gets("USER_ID");
		UserSettingTable setting = MimamoDb.getUserSettingTable();
		setting.insertUserIfNotExist(userId);
		if (setting.getPin().length() == 0) {
			setting.setPin(pin);
		} else if (!pin.equals(setting.getPin())) {
			MimamoApplication.toast(R.string.toast_s2_5_26_pin_faild);
			return;
		}
		if (S2_5_7_Activity.class.getName().equals(screenSource)) {
			CallServerAPI.requestUpdateLoginStatus(this, btnOk, MimamoApplication.getDeviceID(), userId);
		} else {
			CallServerAPI.requestChangeDeviceId(this, btnOk);
		}
	}

	/**
	 * Back to the user list when S2_5_7 sent the user here, otherwise to the login.
	 */
	private void goBack() {
		if (S2_5_7_Activity.class.getName().equals(screenSource)) {
			ScreenRouter.openScreen_S2_5_7(this);
		} else {
			ScreenRouter.openScreen_S2_5_5(this);
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void destroyActivity() {
		if (pinKeyboard != null) {
			pinKeyboard.setAction(null);
		}
		GeneralLayout.clearActivity(this, R.id.s2_5_6_main_layout);
	}
}
