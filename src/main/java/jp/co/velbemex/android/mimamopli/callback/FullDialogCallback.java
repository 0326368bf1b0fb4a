package jp.co.velbemex.android.mimamopli.callback;

/**
 * Result of a full-screen password dialog. Both outcomes pass the entered password.
 */
public interface FullDialogCallback {
	public void onOk(String password);

	public void onCancel(String password);
}
