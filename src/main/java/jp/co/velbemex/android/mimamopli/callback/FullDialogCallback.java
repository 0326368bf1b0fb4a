package jp.co.velbemex.android.mimamopli.callback;

/**
 * Result of a two-button dialog. Both outcomes pass the text of the button pressed.
 */
public interface FullDialogCallback {
	public void onOk(String button);

	public void onCancel(String button);
}
