/*
 * Callback pair reporting success or failure, each carrying an untyped result.
 */
package jp.co.velbemex.android.mimamopli.bean;

public interface OnFinish {
	void onSuccess(Object obj);
	
	void onFaild(Object obj);
}
