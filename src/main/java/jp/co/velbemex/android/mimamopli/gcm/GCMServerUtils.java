/*
 * Reports the device's GCM registration ID to the app server and gives the outcome through an
 * OnFinish callback. register puts the current user ID, device ID and registration ID into one
 * JSON object, sends it as a single "params" argument, and launches a request to registration_gcm.
 * Only a response whose "value" field is 1 calls onSuccess. A different value, unparsable JSON, a
 * network error or a failure callback each call onFaild(null). unregister drops the GCM
 * registration on the device and clears the registered-on-server flag; it neither contacts the
 * server nor calls onFinish.
 */
package jp.co.velbemex.android.mimamopli.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.exception.MimamoError;
import jp.co.velbemex.android.mimamopli.request.MimamoRawRequest;
import jp.co.velbemex.android.mimamopli.request.OrderedArgList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gcmのサーバ操作
 *
 */
public class GCMServerUtils {
	
	/**
	 * Gcmの登録IDをサーバに登録
	 * @param context　コンテキスト
	 * @param regid 登録ID
	 * @param onFinish 終了時のコールバック
	 */
	public static void register(final Context context, final String regid, final OnFinish onFinish) {
		 String deviceId = MimamoApplication.getDeviceID();
		 String user_id = MimamoFamily.getInstance().getMyId();
		 
		 OrderedArgList args = new OrderedArgList();

		 JSONObject jsonparams = new JSONObject();
		 try {
			// With org.json, putting a null value removes the key, so a missing user ID leaves
			// user_id out of the request.
			jsonparams.put("user_id", user_id);
			jsonparams.put("device_id", deviceId);
			jsonparams.put("registration_id", regid);
			String params = jsonparams.toString();
			args.put("params", params);
		 } catch (JSONException e) {
		 }
		MimamoRawRequest req = new MimamoRawRequest(args) {
	
			@Override
			public String method() {
				return "GET";
			}
	
			@Override
			public String path() {
				return "registration_gcm";
			}

            @Override
            public void onSuccess(String body) {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                    // getInt throws JSONException when "value" is missing or not numeric, which
                    // sends control to the failure branch below.
                    int result = json.getInt("value");
                    
                    if (result == 1) {
                    	onFinish.onSuccess(null);
                    } else {
                    	onFinish.onFaild(null);
                    }
                } catch (JSONException e) {
                	onFinish.onFaild(null);
                    e.printStackTrace();
                } 
            }
            	
            @Override
    		public void onNetworkError() {
                // The caller's failure callback runs first, then the base class's own network
                // error handling.
                onFinish.onFaild(null);
    			super.onNetworkError();
    		}
    		
    		@Override
            public void onFailure(MimamoError error) {
                // Unlike onNetworkError, this does not call the superclass, so only the caller's
                // callback runs.
                onFinish.onFaild(null);
    		}
    		
		
		};
		
		req.launch();
	}
	
	/**
	 * Gcmにデバイス登録解除
	 * @param context　コンテキスト
	 * @param regid 登録ID
	 * @param onFinish 終了時のコールバック
	 */
	public static void unregister(final Context context, final String regid, final OnFinish onFinish) {
    	// Both calls act only on the device's stored GCM state; regid and onFinish are not used.
    	GCMRegistrar.unregister(context);
        GCMRegistrar.setRegisteredOnServer(context, false);
	}

}
