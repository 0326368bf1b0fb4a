/*
 * Callback pair reporting a success or failure result object.
 */
package jp.co.velbemex.android.mimamopli.callback;

public interface FragmentListener {
	void onSuccess(Object data);
	void onFaild(Object data);
}
