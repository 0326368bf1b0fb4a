/*
 * Shows a confirmation screen whose text and topbar title depend on which screen opened it, a PIN
 * or a password prompt, passed in the KEY_PREV extra. Pressing OK asks the server to email the
 * matching credential. The button stays disabled until the request's callback re-enables it and
 * shows a success or failure toast. Cancel closes the screen, and the help button opens the help
 * site.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;
import jp.co.velbemex.android.mimamopli.widget.TopBarAction;

/**
 * ＜概要＞e-mail送信 説明：
 */
public class S2_5_27_Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra key whose value, PREV_PIN or PREV_PASSWORD, picks both the shown text and title and
	 * which email request OK sends.
	 */
	public static final String KEY_PREV = "previousActivity";
	public static final String PREV_PIN = "PREV_PIN";
	public static final String PREV_PASSWORD = "PREV_PASSWORD";

	private TextView txtContent;
	private Button btnCancel;
	private Button btnOK;
	private String previous = "";

	/**
	 * set layout. set content text and title by previous screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set layout.
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_27));
		txtContent = (TextView) findViewById(R.id.txtContent);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnOK = (Button) findViewById(R.id.btnOk);
		btnCancel.setOnClickListener(this);
		btnOK.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getString gives null when the key is absent, so previous may be null. The
			// constant-first equals calls below then fall through without throwing, leaving the
			// text and title unset and OK doing nothing.
			previous = bundle.getString(KEY_PREV);
			if (PREV_PIN.equals(previous)) {
				txtContent.setText(R.string.s2_5_27_pin_comment);
				initTopbar(R.string.s2_5_27_pin_title);
			} else if (PREV_PASSWORD.equals(previous)) {
				txtContent.setText(R.string.s2_5_27_password_comment);
				initTopbar(R.string.s2_5_27_password_title);
			}
		}// end if
	}// end onCreate

	/**
	 * ＜概要＞topbarを初期化する
	 */
	private void initTopbar(int string) {
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(string);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);
		getTopActionbar().setOnClick(onClick);
	}// end initTopbar

	/**
	 * ＜概要＞topbar処理開始
	 */
	private TopBarAction.IActionbarTopOnClick onClick = new TopBarAction.IActionbarTopOnClick() {

		@Override
		public void ButtonHelpClick() {
			// Uses the activity context stored in the application, cast to Activity, rather than
			// this screen.
			ScreenRouter.openHelpSite((Activity) MimamoApplication.getmActivityContext());
		}// end help

		@Override
		public void ButtonSettingClick() {
		}// not use

		@Override
		public void ButtonChatClick() {
		}// not use

		@Override
		public void ButtonAreaClick() {
		}// not use

		@Override
		public void ButtonMenuFullClick() {
		}// not use

		@Override
		public void ButtonMenuSimpleClick() {
		}// not use

		@Override
		public void ButtonUpdateClick() {
		}// not use
	};
	// ＜概要＞topbar処理　終わり　

	/**
	 * destroy all data send in view.
	 */
	@Override
	public void destroyActivity() {
		GeneralLayout.clearActivity(this, R.id.s2_5_27);
	}// end destroy

	/**
	 * ボタンをクリックイベント処理
	 * 
	 * @param View
	 *            v -> コントロール
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnOk:
			if (PREV_PIN.equals(previous)) {
				sendMailPin();
			} else if (PREV_PASSWORD.equals(previous)) {
				sendMailPassword();
			}
			break;

		case R.id.btnCancel:
			cancel();
			break;
		}
	}// end onClick

	// send mail pin code
	private void sendMailPin() {
		// Disabling OK before the request stops repeated taps from sending several emails; each
		// callback below turns it back on.
		btnOK.setClickable(false);
		CallServerAPI.sendEmailPIN(new OnFinish() {
			@Override
			public void onSuccess(Object obj) {
				btnOK.setClickable(true);
				MimamoApplication
						.toast(R.string.toast_s2_5_27_send_mail_pin_code_successful);
			}// end success

			@Override
			public void onFaild(Object obj) {
				btnOK.setClickable(true);
				MimamoApplication
						.toast(R.string.toast_s2_5_27_send_mail_pin_code_faild);
			}// end faild
		});
	}// end email pin

	private void sendMailPassword() {
		btnOK.setClickable(false);
		CallServerAPI.sendEmailPassword(new OnFinish() {
			@Override
			public void onSuccess(Object obj) {
				btnOK.setClickable(true);
				// obj must be a String here, or the cast throws; its text is appended to the
				// success message.
				MimamoApplication
						.toast(getString(R.string.toast_s2_5_27_send_mail_pass_world_successful)
								+ (String) obj);

			}// end success

			@Override
			public void onFaild(Object obj) {
				btnOK.setClickable(true);
				MimamoApplication
						.toast(R.string.toast_s2_5_27_send_mail_pass_world_faild);

			}// end faild

		});
	}// end email password

	/**
	 * Only finishes, so no result is returned to the calling screen.
	 */
	private void cancel() {
		finish();
	}// cancel
}// end class s27
