/*
 * Returns the reply body as text instead of parsing it. Only a success status with a non-empty
 * body reaches onSuccess(String); every other outcome becomes a server error carrying one fixed
 * message.
 */
package jp.co.velbemex.android.mimamopli.request;

import jp.co.velbemex.android.mimamopli.exception.MimamoError;

public abstract class MimamoRawRequest extends JSONRequest{
	public MimamoRawRequest() {
		super();
	}
	public MimamoRawRequest(OrderedArgList args) {
		super(args);
	}
    /**
     * Override this to get the actual response, which will be a string.
     * @param res
     */
    public void onSuccess(String res) {};
	@Override
    public void onNetworkError() {
		onFailure(new MimamoError(MimamoError.MIMAMO_NETWORK_ERROR,0,0,"No Internet connection"));		
	}
	@Override
	public void onResponse(int responseCode, byte[] body) {
		if(responseCode == MimamoError.MIMAMO_HTTP_STATUS_SUCCESS){
			if (body == null || body.length <= 0) {
				onFailure(new MimamoError(MimamoError.MIMAMO_SERVER_ERROR, responseCode, 0,
						"\u30b5\u30fc\u30d0\u306e\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u6642\u9593\u3092\u304a\u3044\u3066\u3082\u3046\u4e00\u5ea6\u8a66\u3057\u3066\u304f\u3060\u3055\u3044"));
			}else{
				// The bytes are decoded with the platform default charset.
				String resString = new String(body);
	            onSuccess(resString);		
			}
		}else{
			onFailure(new MimamoError(MimamoError.MIMAMO_SERVER_ERROR, responseCode, 0,
					"\u30b5\u30fc\u30d0\u306e\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u6642\u9593\u3092\u304a\u3044\u3066\u3082\u3046\u4e00\u5ea6\u8a66\u3057\u3066\u304f\u3060\u3055\u3044"));
		}
	}

}
