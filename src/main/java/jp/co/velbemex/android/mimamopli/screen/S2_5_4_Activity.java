/*
 * Takes a new password entered twice and sends it to the server. OK runs validateForm, whose three
 * FormUtils checks stop at the first failure, and only then calls
 * CallServerAPI.requestChangePassWord with the first field; the second field serves only the match
 * check. Cancel and the back key both route to S2_5_2 through ScreenRouter. The checkbox switches
 * both fields between visible and masked text.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.FormUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;
import jp.co.velbemex.android.mimamopli.util.TextUtil;

public class S2_5_4_Activity extends BaseActivity implements View.OnClickListener {

	private Button btntOk;
	private Button btnCancel;
	private EditText edtInvitationPass1;
	private EditText edtInvitationPass2;
	private CheckBox chkShowPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_4));
		getTopActionbar().getMimamoAbsSimple()
				.setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(R.string.s2_5_4_title);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);

		btntOk = (Button) findViewById(R.id.btnOk);
		btntOk.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		edtInvitationPass1 = (EditText) findViewById(R.id.edtInvitationPass1);
		edtInvitationPass2 = (EditText) findViewById(R.id.edtInvitationPass2);
		chkShowPassword = (CheckBox) findViewById(R.id.chkShowPassword);
		chkShowPassword.setOnClickListener(this);

		TextUtil.setOnFocus(edtInvitationPass1, edtInvitationPass2);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			ScreenRouter.openScreen_S2_5_2(this);
			break;
		case R.id.btnOk:
			if (validateForm()) {
				CallServerAPI.requestChangePassWord(this, btntOk,
						edtInvitationPass1);
			}
			break;
		case R.id.chkShowPassword:
			showPassword();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			isProcessed = true;
			ScreenRouter.openScreen_S2_5_2(this);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			isProcessed = true;

		}
		return isProcessed;
	}

	private void showPassword() {
		// Both states keep the text class: a checked box shows the password, an unchecked one masks
		// it.
		if (chkShowPassword.isChecked()) {
			// 表示--選択されている時
			edtInvitationPass1.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			edtInvitationPass2.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			// 非表示--選択されていない時
			edtInvitationPass1.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			edtInvitationPass2.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

	}

	/**
	 * password form validation
	 */
	private boolean validateForm() {
		// The && chain stops at the first failing check, so only one error shows at a time:
		// required first, then the 32-character limit, then the match with the second field.
		return (FormUtils
				.validateZeroLength(
						btntOk,
						edtInvitationPass1,
						R.string.error_on_s2_5_4_pass_word_field_is_required)
				&& FormUtils
						.validateMaxLength(
								btntOk,
								edtInvitationPass1,
								32,
								R.string.error_on_s2_5_4_pass_word_string_max_length_32) && FormUtils
				.passWordMatches(
						btntOk,
						edtInvitationPass1,
						edtInvitationPass2,
						R.string.error_on_s2_5_4_password_does_not_match));
	}

	@Override
	public void destroyActivity() {
		GeneralLayout.clearActivity(this, R.id.s2_5_4_main_layout);
	}

}
