/*
 * Measures strings in bytes of a given encoding and caps an EditText by its Shift_JIS byte length,
 * so full-width characters count double against a limit.
 */
package jp.co.velbemex.android.mimamopli.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

/**
 * 日本語に関するユーティリティ
 *
 */
public class JapaneseUtils {
	/**
	 * 文字列をShift_JISに従ってByte計算
	 *
	 * @param str
	 — 文字列
	 * @return Byteサイズ
	 */
	public static int lenJIS(String str) {

		try {
			return str.getBytes("Shift_JIS").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached only when the encoding is unsupported; the length is then reported as 0, so size
		// checks pass.
		return 0;
	}

	/**
	 * 文字列をUTF-8に従ってByte計算
	 *
	 * @param str
	 — 文字列
	 * @return Byteサイズ
	 */
	public static int lenUTF8(String str) {

		try {
			return str.getBytes("UTF8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * 文字列を指定されたの文字コードに従ってByte計算
	 *
	 * @param charset
	 — 文字コード
	 * @param str
	 — 文字列
	 * @return Byteサイズ
	 */
	public static int len(String charset, String str) {

		try {
			return str.getBytes(charset).length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * EditTextにTextWatcherを登録し、Shift_JISのバイト数で入力文字列を制限させる
	 *
	 * @param mInput
	 — 入力用EditText
	 * @param limit
	 — 制限バイト数(Shift_JIS)
	 */
	public static void limitInput(final EditText mInput, final int limit) {
		// A null field or a limit of zero or less leaves the field uncapped.
		if (mInput == null || limit <= 0) {
			return;
		}
		mInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

            @Override
			public void afterTextChanged(Editable s) {
                // 上限を超えた場合は末尾の1文字を削除する
                if (JapaneseUtils.lenJIS(s.toString()) > limit) {
                    // Deleting from the Editable calls afterTextChanged again, so trimming repeats
                    // one character at a time until the text fits, always from the end rather than
                    // where the user typed. Example with limit 10: five full-width characters fill
                    // 10 bytes, and one more letter makes 11, so the last character is removed.
                    final int len = s.length();
                    s.delete(len-1, len);
                }
			}
        });
	}
}
