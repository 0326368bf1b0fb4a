package jp.co.velbemex.android.mimamopli.callback;

/**
 * Single completion hook for a simple dialog, passing the entered password.
 */
public interface SimpleDialogCallback {
	public void onFinish(String password);
}
