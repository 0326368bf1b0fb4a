package jp.co.velbemex.android.mimamopli.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_20_User_Adapter;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.database.dao.UserSettingTable;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.widget.PinKeyboardWidget;

/**
 * Sets the PIN guarding the limit settings, its hint and the members a forgotten PIN is mailed to
 * (kept on this device in UserSettingTable; S2_5_27 sends them with the mail). OK answers
 * is_unlock_s21=true; cancel answers the "activity" extra it was started with and
 * ReturnFrom=ReturnFromS20.
 */
public class S2_5_20_Activity extends BaseActivity implements View.OnClickListener {

	private EditText pinCode;
	private EditText pinConfirm;
	private EditText edtHint;
	private PinKeyboardWidget pinKeyboard;
	private S2_5_20_User_Adapter adapter;
	private String strActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_20));
		strActivity = getIntent().getStringExtra("activity");
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(R.string.lbl_s2_5_20_title);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);

		// Both PIN fields take no focus (layout): their digits come only from the
		// PinKeyboardWidget, attached to the field tapped.
		pinCode = (EditText) findViewById(R.id.pin_code);
		pinCode.setOnClickListener(this);
		pinConfirm = (EditText) findViewById(R.id.pin_code_confirm);
		pinConfirm.setOnClickListener(this);
		edtHint = (EditText) findViewById(R.id.edtHint);
		pinKeyboard = (PinKeyboardWidget) findViewById(R.id.idKeyboard20);
		pinKeyboard.setAction(new PinKeyboardWidget.OnAction() {
			@Override
			public void onUnlockClick() {
				pinKeyboard.doHideKeyboard();
			}

			@Override
			public void onCancelClick() {
				pinKeyboard.doHideKeyboard();
			}
		});
		adapter = new S2_5_20_User_Adapter();
		((ListView) findViewById(R.id.listUsers)).setAdapter(adapter);
		findViewById(R.id.btnOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pin_code:
		case R.id.pin_code_confirm:
			pinKeyboard.setEditText((EditText) v);
			break;
		case R.id.btnOk:
			save();
			break;
		case R.id.btnCancel:
			onBackPressed();
			break;
		}
	}

	/**
	 * Stores the PIN, hint and members, then unlocks the limit settings for the caller.
	 */
	private void save() {
		String pin = PinKeyboardWidget.DataTag.getRealText(pinCode);
		if (pin.length() == 0) {
			MimamoApplication.toast(R.string.lbl_s2_5_20_no_pin);
		} else if (!pin.equals(PinKeyboardWidget.DataTag.getRealText(pinConfirm))) {
			MimamoApplication.toast(R.string.lbl_s2_5_20_pin_not_match);
		} else {
			UserSettingTable setting = MimamoDb.getUserSettingTable();
			setting.setPin(pin);
			setting.setPinHint(edtHint.getText().toString().trim());
			setting.setUserToSendPin(adapter.getListId());
			Intent intent = new Intent();
			intent.putExtra("is_unlock_s21", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("activity", strActivity);
		intent.putExtra("ReturnFrom", "ReturnFromS20");
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void destroyActivity() {
		if (pinKeyboard != null) {
			pinKeyboard.setAction(null);
		}
		if (adapter != null) {
			adapter.free();
		}
		GeneralLayout.clearActivity(this, R.id.s2_5_20);
	}
}
