/*
 * Avatar callback class; subclasses override onSuccess, which receives the MimamoUser.
 */
package jp.co.velbemex.android.mimamopli.callback;

import jp.co.velbemex.android.mimamopli.bean.MimamoUser;

public class UserAvatarBitmapCallBack {

	/**
	 * 
	 * @param user
	 *            : Object MimamoUser
	 */
	public void onSuccess(MimamoUser user) {
	}

}
