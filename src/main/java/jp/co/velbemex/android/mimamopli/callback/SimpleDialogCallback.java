package jp.co.velbemex.android.mimamopli.callback;

/**
 * Single completion hook for a simple dialog, passing the text of its button.
 */
public interface SimpleDialogCallback {
	public void onFinish(String button);
}
