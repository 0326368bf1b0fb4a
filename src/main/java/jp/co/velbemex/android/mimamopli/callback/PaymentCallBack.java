/*
 * Payment callback: a success message, or a MimamoError on failure.
 */
package jp.co.velbemex.android.mimamopli.callback;

import jp.co.velbemex.android.mimamopli.exception.MimamoError;

public interface PaymentCallBack {
	void onSuccess(String message);

	void onFailured(MimamoError message);
}
