package jp.co.velbemex.android.mimamopli.callback;

/**
 * Class thực hiện callback để cập nhật unread session
 */
public interface UnreadNotifyListener {

	/**
	 * Khi nhận được thông báo có tin nhắn mới
	 */
	public void onChangeSessionOne();

	/**
	 * Khi nhận được thông báo có tin nhắn mới
	 */
	public void onChangeSessionAll();
}
