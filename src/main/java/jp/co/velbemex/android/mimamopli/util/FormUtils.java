/*
 * Validates form fields. On each failure it disables the given button and shows an error alert for
 * the field through MimamoApplication.errorAlert. A check that passes returns true and does
 * nothing else. A disabled button is never re-enabled here, so callers must restore it.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;

import jp.co.velbemex.android.mimamopli.MimamoApplication;

public class FormUtils {

	/**
	 * 自作テキストフィールド正規表現チェック
	 *
	 * @param editText
	 — フィールド
	 * @param warningMessageId
	 — ヴォーニング メッセージ
	 * @return
	 */
	public static boolean validateEmailTextField(Button disableButton, final EditText editText, int warningMessageId) {
		boolean result = true;
		if (!Utils.validEmail(editText.getText().toString())) {
			result = false;
			// A null button is allowed, and then only the alert is shown.
			if (disableButton != null) {
				disableButton.setClickable(false);
				disableButton.setEnabled(false);
			}
			showWarningDialog(disableButton, editText, warningMessageId);
		}
		return result;
	}

	/**
	 * パスワードマッチングチェック
	 *
	 * @param editTextPass1
	 — パスワード
	 * @param editTextPass2
	 — パスワードが再入力してください
	 * @param warningMessageId
	 — ヴォーニング メッセージ
	 * @return
	 */
	public static boolean passWordMatches(Button disableButton, EditText editTextPass1, final EditText editTextPass2,
			int warningMessageId) {
		boolean result = true;
		// Both entries are trimmed before comparing, so leading or trailing spaces alone never
		// cause a mismatch.
		String password1 = editTextPass1.getText().toString().trim();
		String password2 = editTextPass2.getText().toString().trim();

		if (!password2.equals(password1)) {
			result = false;
			if (disableButton != null) {
				disableButton.setClickable(false);
				disableButton.setEnabled(false);
			}
			showWarningDialog(disableButton, editTextPass2, warningMessageId);
		}
		return result;
	}

	/**
	 * テキストフィールド空文字チェック
	 *
	 * @param editText
	 — フィールド
	 * @param warningMessageId
	 — ヴォーニング メッセージ
	 * @return
	 */
	public static boolean validateZeroLength(Button disableButton, final EditText editText, int warningMessageId) {
		boolean result = true;
		// Spaces count as content, so a blank-looking field passes.
		if (editText.getText().length() <= 0) {
			result = false;
			if (disableButton != null) {
				disableButton.setClickable(false);
				disableButton.setEnabled(false);
			}
			showWarningDialog(disableButton, editText, warningMessageId);
		}
		return result;
	}

	/**
	 * サイズチェック
	 * @param disableButton
	 * @param editText
	 * @param warningMessageId
	 * @return
	 */
	public static boolean validateMaxLength(Button disableButton, final EditText editText, int referenceSize,
			int warningMessageId) {
		boolean result = true;
		// Fails once the Shift_JIS byte length reaches referenceSize, so at most referenceSize - 1
		// bytes pass; with 64, 32 full-width characters at 2 bytes each already fail.
		if (JapaneseUtils.lenJIS(editText.getText().toString()) >= referenceSize) {

			result = false;
			if (disableButton != null) {
				disableButton.setClickable(false);
				disableButton.setEnabled(false);
			}
			showWarningDialog(disableButton, editText, warningMessageId);
		}
		return result;
	}

	/**
	 * パスワード可視に設定します
	 *
	 * @param passwords
	 *
	 */
	public static void setVisiblePassword(boolean flag, EditText... passwords) {

		for (EditText editTextPassword : passwords) {
			// true shows the text as typed and false masks it; every field passed gets the same
			// setting.
			if (flag) {
				editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	}

	private static  void showWarningDialog( final Button disableButton,final EditText editText,int warningMessageId){

		// The alert is built and shown at once; callers get no handle to it.
		MimamoApplication.errorAlert(disableButton, editText, warningMessageId).show();
	}
}
