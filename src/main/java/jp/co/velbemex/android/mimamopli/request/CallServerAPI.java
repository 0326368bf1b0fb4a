/*
 * Wraps each server call of the app in one method. Inputs go into a JSON object whose string is
 * stored under the "params" key of an OrderedArgList. That list is handed to an anonymous
 * MimamoRawRequest, which names its own path and verb and is started by launch(), or to a
 * MimamoRequest started by start(path). Replies come back through overridden onSuccess and
 * onFailure, which mostly treat an integer "value" of 1 as success, then notify an OnFinish or
 * UserCallBack, hide the shared loading indicator and re-enable the passed button. State is shared
 * through the MimamoFamily singleton, MimamoApplication's stored strings and MimamoDb tables, so
 * several calls depend on earlier ones having filled them.
 */
package jp.co.velbemex.android.mimamopli.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.ChatManager;
import jp.co.velbemex.android.mimamopli.bean.MimamoChatMessage;
import jp.co.velbemex.android.mimamopli.bean.MimamoCircle;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.callback.UserCallBack;
import jp.co.velbemex.android.mimamopli.custom.UserComparator;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.exception.MimamoError;
import jp.co.velbemex.android.mimamopli.screen.MainActivity;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.ScreenRouter;
import jp.co.velbemex.android.mimamopli.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing calls are instance methods reached through getInstance(); every other call is static
 * and keeps no state in this class, so results live only in callbacks and in the shared singletons
 * the handlers update.
 */
public class CallServerAPI {

	/**
	 * Compile-time flags; nothing in this class reads either of them.
	 */
	public static final boolean	releaseMode = true;
	public static final boolean	fakeBilling = false;

	/**
	 * Returns the id unchanged, e.g. "abc" gives "abc", so callers passing ids through it send
	 * exactly the id they were given.
	 */
	public static String testPurchaseProductId(String productId) {
		return productId;
	}
	
	///singleton pattern
	private static CallServerAPI instance = null;
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static CallServerAPI getInstance(){
		if(instance == null){
			instance = new CallServerAPI();
		}
		return instance;
	}
	
	/**
	 * Sends the user id as a GET to SEND_MAIL_TO_USER_HAS_BUY_LICENSE and passes the raw reply
	 * string to the callback without reading "value"; if building the JSON fails, the method
	 * returns and the callback hears nothing.
	 */
	public void sendMailToUserPayed(String userId, final UserCallBack callback){
		JSONObject content = new JSONObject();
		try {
			content.put("user_id", userId);
		} catch (Exception e) {
			MimamoLog.exception(e);
			return;
		}
		OrderedArgList orgs = new OrderedArgList();
		orgs.put("params", content.toString());
		MimamoRawRequest request = new MimamoRawRequest(orgs){

			@Override
			public String path() {
				return PathUrlRequest.SEND_MAIL_TO_USER_HAS_BUY_LICENSE;
			}

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public void onSuccess(String res) {
				// The caller's callback runs before the base class handling, so it sees the reply
				// first; the other billing requests keep the same order.
				callback.onSuccess(res);
				super.onSuccess(res);
			}

			@Override
			public void onFailure(MimamoError error) {
				callback.onFailured(error);
				super.onFailure(error);
			}
		
		};
		request.launch();
	}
	
	/**
	 * Same shape as sendMailToUserPayed but against GET_PAYMENT_INFO; reading the reply string,
	 * including its "value" field, is left to callback.onSuccess.
	 */
	public void getPaymentInfo(String userId, final UserCallBack callback){
		JSONObject content = new JSONObject();
		try {
			content.put("user_id", userId);
		} catch (Exception e) {
			MimamoLog.exception(e);
			return;
		}
		OrderedArgList orgs = new OrderedArgList();
		orgs.put("params", content.toString());
		MimamoRawRequest request = new MimamoRawRequest(orgs){

			@Override
			public String path() {
				return PathUrlRequest.GET_PAYMENT_INFO;
			}

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public void onSuccess(String res) {
				callback.onSuccess(res);
				super.onSuccess(res);
			}

			@Override
			public void onFailure(MimamoError error) {
				callback.onFailured(error);
				super.onFailure(error);
			}
		
		};
		request.launch();
	}

	/**
	 * Posts payment_id together with the purchase fields to UPDATE_PAYMENT; sendPurchased builds
	 * the same body without payment_id, so a change to the field set has to be made in both
	 * methods to keep them alike.
	 */
	public void updatePurchased(
			Context context,
			String payment_id,
			String groupId,
			String userId,
			String packageId,
			String productId,
			String inapp_data_signature,
			String orderId,
			String orderInfo,
			String packageName,
			long purchaseTime,
			int purchaseState,
			String purchaseToken,
			final UserCallBack callback) {

		JSONObject content = new JSONObject();

		//send to server
		try {
			content.put("payment_id", payment_id);
			content.put("user_id", userId);
			// The device id is read from MimamoApplication at call time rather than taken from the
			// caller, so the body carries the id of the device making the request.
			content.put("device_id", MimamoApplication.getDeviceID());
			content.put("package_id", packageId);
			content.put("group_id", groupId);
			content.put("productId", productId);//commodity productId
			content.put("inapp_data_signature", inapp_data_signature);//commodity dataSignature
			content.put("orderId", orderId);//commodity orderId
			content.put("packageName", packageName);//android packageName 
			// Concatenating with "" turns the long and the int into JSON strings, so a
			// purchaseState of 0 reaches the server as "0", not as the number 0.
			content.put("purchaseTime", ""+purchaseTime);//commodity purchaseTime
			content.put("purchaseState", ""+purchaseState);//commodity purchaseState
			content.put("purchaseToken", purchaseToken);//commodity purchaseToken
			content.put("order_info", orderInfo);
		} catch (Exception e) {
			// On a failed put the method returns before any request exists, and the callback is
			// never invoked.
			MimamoLog.exception(e);
			return;
		}
		OrderedArgList orgs = new OrderedArgList();
		orgs.put("params", content.toString());
		MimamoRawRequest request = new MimamoRawRequest(orgs){
			

			@Override
			public String path() {
				return PathUrlRequest.UPDATE_PAYMENT;
			}

			@Override
			public String method() {
				return "POST";
			}

			@Override
			public void onSuccess(String res) {
				callback.onSuccess(res);
				super.onSuccess(res);
			}

			@Override
			public void onFailure(MimamoError error) {
				callback.onFailured(error);
				super.onFailure(error);
			}
		
		};
		request.launch();
	}
	
	/**
	 * Same body as updatePurchased except that payment_id is absent, posted to ADD_PAYMENT; the
	 * raw reply goes straight to the callback.
	 */
	public void sendPurchased(
			Context context,
			String groupId,
			String userId,
			String packageId,
			String productId,
			String inapp_data_signature,
			String orderId,
			String orderInfo,
			String packageName,
			long purchaseTime,
			int purchaseState,
			String purchaseToken,
			final UserCallBack callback) {
		
		JSONObject content = new JSONObject();

		//send to server
		try {
			content.put("device_id", MimamoApplication.getDeviceID());
			content.put("package_id", packageId);
			content.put("group_id", groupId);
			content.put("user_id", userId );
			content.put("productId", productId);//commodity productId
			content.put("inapp_data_signature", inapp_data_signature);//commodity dataSignature
			content.put("orderId", orderId);//commodity orderId
			content.put("packageName", packageName);//android packageName 
			content.put("purchaseTime", ""+purchaseTime);//commodity purchaseTime
			content.put("purchaseState", ""+purchaseState);//commodity purchaseState
			content.put("purchaseToken", purchaseToken);//commodity purchaseToken
			content.put("order_info", orderInfo);
		} catch (Exception e) {
			MimamoLog.exception(e);
			return;
		}
		OrderedArgList orgs = new OrderedArgList();
		orgs.put("params", content.toString());
		MimamoRawRequest request = new MimamoRawRequest(orgs){
			

			@Override
			public String path() {
				return PathUrlRequest.ADD_PAYMENT;
			}

			@Override
			public String method() {
				return "POST";
			}

			@Override
			public void onSuccess(String res) {
				callback.onSuccess(res);
				super.onSuccess(res);
			}

			@Override
			public void onFailure(MimamoError error) {
				callback.onFailured(error);
				super.onFailure(error);
			}
		
		};
		request.launch();
	}

	/**
	 * Prepares local storage before the family download: shows the loading indicator, makes sure a
	 * user-setting row for the own id and a billing row for the group exist, then calls
	 * getAllUserData. That call hides the indicator only on its early exits, so after a normal
	 * reply the indicator is still up when onFinish runs.
	 */
	public static void getAllDataAndUpdate(final OnFinish onFinishGetAllUserData) {
		MimamoApplication.showIndicator("", MimamoApplication.getmAppContext().getString(R.string.popup_loading_data), false, false);
		MimamoFamily mFamily = MimamoFamily.getInstance();
		MimamoDb.getUserSettingTable().insertUserIfNotExist(mFamily.getMyId());
		MimamoDb.getBillingInfoTable().insertIfNotExist(mFamily.getGroupId());

		getAllUserData(onFinishGetAllUserData);
	}
	
	/**
	 * Downloads the group's member list through API_8 and rebuilds MimamoFamily from it: the entry
	 * with the own id becomes the self user, and every other entry goes into a sorted list of
	 * other users.
	 */
	public static void getAllUserData(final OnFinish onFinish) {

		final MimamoFamily mFamily = MimamoFamily.getInstance();
		final String groupId = mFamily.getGroupId();
		final String myId = mFamily.getMyId();
		// Without a group id there is nothing to fetch: the indicator is hidden, MainActivity is
		// started with FLAG_ACTIVITY_CLEAR_TOP, and onFinish is not called on this path.
		if (groupId == null || groupId.length() <= 0) {
			MimamoApplication.dismissIndicator();
			
			Context context = MimamoApplication.getmActivityContext();
			Intent i = new Intent(context,MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
			((Activity)context).finish();
			
			return;
		}
		OrderedArgList args = new OrderedArgList();
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("group_id", groupId);
			args.put("params", jsonParams.toString());
		}  catch (JSONException e) {
		}

		
		MimamoRawRequest request = new MimamoRawRequest(args) {
			// Collects the members other than the own user while one reply is parsed; it is
			// emptied and set to null after use or on failure.
			ArrayList<MimamoUser> newList = new ArrayList<MimamoUser>();

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return PathUrlRequest.API_8_USER_INFO_GET_LIST;
			}

			@Override
			public void onSuccess(String res) {
				MimamoFamily mFamily = MimamoFamily.getInstance();

				try {
					JSONObject objFamily = new JSONObject(res);
					// A reply whose "value" is not 1 ends here with onFaild(null) before
					// MimamoFamily is touched.
					if (objFamily.getInt("value") != 1) {
						if (onFinish != null) {
							onFinish.onFaild(null);
						}
						return;
					}

					UserComparator compare = new UserComparator();
					// The self user is cleared before the scan, so if the list has no entry with
					// myId the self user stays null; getCurrentPositionOfAllUser then returns
					// without sending anything.
					mFamily.setMySelt(null);
					JSONArray userArray = objFamily.getJSONObject("result_detail").getJSONArray("list_user");

					int size = userArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = userArray.getJSONObject(i);

						MimamoUser user = new MimamoUser().fromJSONObject(object);
						user.initOption(mFamily.getMarkerView());

						if (user != null) {
							if (user.getId().equals(myId)) {
								// An OFFLINE own entry ends the session: the indicator is hidden,
								// the app logs out and a notice is shown, and neither onSuccess
								// nor onFaild reaches onFinish.
								if (user.getStatus() == MimamoUser.OFFLINE) {
									MimamoApplication.dismissIndicator();
									MimamoApplication.app().logOut();
									MimamoApplication.notify(R.string.notify_has_been_change_login_info, null);
									return;
								}
								// Any other server status is replaced with ONLINE for the own user
								// before it is stored.
								user.setStatus(MimamoUser.ONLINE);
								mFamily.setMySelt(user);
							} else {
								newList.add(user);
							}

						}
					}

					// Sorting happens once, after all entries are read, so the stored order is
					// whatever UserComparator defines.
					Collections.sort(newList, compare);
					mFamily.setAnotherUser(newList);
					newList.clear();
					newList = null;
				} catch (Exception e) {
					MimamoLog.exception(e);
					if (newList != null) {
						newList.clear();
						newList = null;
					}

					if (onFinish != null) {
						onFinish.onFaild(null);
					}

					return;
				}

				// Runs only after the self user and the other users have been stored; the chat
				// store is then trimmed with clearOverLimit(30) before onFinish hears of success.
				mFamily.initAllUser();
				MimamoDb.getChatStoreTable().clearOverLimit(30);
				
				if (onFinish != null) {
					// Passes null, so callers read the new member data from MimamoFamily rather
					// than from the callback argument.
					onFinish.onSuccess(null);
				}				

				super.onSuccess(res);
			}

			@Override
			public void onFailure(MimamoError error) {
				
				if (newList != null) {
					newList.clear();
					newList = null;
				}
				
				// The transport error is not forwarded; onFinish gets onFaild(null), just as for a
				// bad "value".
				if (onFinish != null) {
					onFinish.onFaild(null);
				}
				
				super.onFailure(error);
			}
		};

		request.launch();

	}

	/**
	 * Sends one chat text from the stored USER_ID to the receivers and the chat-all flag currently
	 * held by ChatManager. A null or empty text returns at once, with no indicator and no
	 * callback.
	 */
	public static void sendMessage(final String msg, String url, String time, final OnFinish onFinish) {
		if (msg == null || msg.length() <= 0) {
			return;
		}

		String myId = MimamoApplication.gets("USER_ID");
		String receiveIds = ChatManager.get().getReceiverIds();
		boolean isChatAll = ChatManager.get().isChatAll();
		
		// Kept final so that the success handler can stamp the server's time on this object and
		// return the same message.
		final MimamoChatMessage message = new MimamoChatMessage(myId, receiveIds, time, msg, url, isChatAll);
		MimamoApplication.showIndicator(R.string.dialog_title_null, R.string.dialog_content_sending, false, false);
		
		JSONObject object = message.toJSONObject();
		
		OrderedArgList args = new OrderedArgList();
		args.put("params", object.toString());

		MimamoRawRequest request = new MimamoRawRequest(args) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return PathUrlRequest.API_9_SEND_TEXT;
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				MimamoApplication.dismissIndicator();
				try {
					JSONObject resObj = new JSONObject(res);
					int result_code = resObj.getInt("value");
					// "time" is read before "value" is checked, so a reply without
					// result_detail.time, for example {"value":0}, throws and reaches onFinish as
					// a MimamoError with MIMAMO_UNKNOWN instead of onFaild(null).
					String time = resObj.getJSONObject("result_detail").getString("time");
					if (result_code == 1) {
						if (onFinish != null) {
							// The time passed in by the caller is overwritten with the server's
							// time only when "value" is 1 and onFinish is present.
							message.setTime(time);
							onFinish.onSuccess(message);
						}
					} else {
						if (onFinish != null) {
							onFinish.onFaild(null);
						}
					}
				} catch (Exception e) {
					if (onFinish != null) {
						if (e != null) {
							MimamoError err = new MimamoError(MimamoError.MIMAMO_UNKNOWN,  e.getMessage());
							onFinish.onFaild(err);
						}
					}
				}
			}

			@Override
			public void onFailure(MimamoError error) {
				// Unlike the parse failures on the success path, the error received here is handed
				// to onFinish unchanged.
				MimamoApplication.dismissIndicator();
				if (onFinish != null) {
					onFinish.onFaild(error);
				}
				super.onFailure(error);
			}
		};

		request.launch();
	

	}
	

	
	/**
	 * Requests the latest known location of each family member and redraws the markers. Without
	 * MimamoFamily or a self user it returns silently and onFinish is never called; otherwise
	 * onFinish must be non-null, because both handlers call it unchecked.
	 */
	public static void getCurrentPositionOfAllUser(final OnFinish onFinish) {
		MimamoFamily mFamily = MimamoFamily.getInstance();
		if (mFamily == null || mFamily.getMySelt() == null) {
			return;
		}

		JSONObject object = new JSONObject();
		try {
			object.put("user_id", mFamily.getMyId());
		} catch (Exception e) {
			// A failure to add user_id is only logged, and the request still goes out with an
			// empty params object.
			MimamoLog.exception(e);
		}
		OrderedArgList args = new OrderedArgList();
		args.put("params", object.toString());
		MimamoRawRequest request = new MimamoRawRequest(args) {

			@Override
			public String path() {
				return PathUrlRequest.API_GET_INFO_AREA_OF_FAMILY;
			}

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public void onSuccess(String res) {
				MimamoFamily mFamily = MimamoFamily.getInstance();
				super.onSuccess(res);
				try {
					JSONObject resObject = new JSONObject(res);
					int result_code = resObject.getInt("value");
					if (result_code == 1) {
						JSONArray array = resObject.getJSONArray("result_detail");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i ++) {
								// Each entry needs user_id and area_request_info.location with
								// longitude and latitude, plus an insert_date read through
								// Utils.getDateFromJson; a missing key throws, which leaves
								// earlier entries updated but skips drawAllUser.
								JSONObject objData = array.getJSONObject(i);
								String id = objData.getString("user_id");
								JSONObject objAreaRequest = objData.getJSONObject("area_request_info");
								JSONObject objLocation = objAreaRequest.getJSONObject("location");
								
								double lng = objLocation.getDouble("longitude");
								double lat = objLocation.getDouble("latitude");
								Date date = Utils.getDateFromJson(objAreaRequest, "insert_date");
								
								mFamily.updateLocation(id, lat, lng, date);
							}
							// The redraw happens once, after all updates, and only when at least
							// one entry arrived.
							mFamily.drawAllUser(true);
						}
					}
				} catch (Exception e) {
					MimamoLog.exception(e);
				}
				// Called with the raw reply even when "value" is not 1 or parsing failed, so
				// success here only means the server answered.
				onFinish.onSuccess(res);
			}

			@Override
			public void onFailure(MimamoError error) {
				onFinish.onFaild(error);
				super.onFailure(error);
			}
		};

		request.launch();
	}
	
	/**
	 * Sends the own user id with the given coordinates as numbers to the literal path
	 * "require_registration_area_history" instead of a PathUrlRequest constant; the raw reply goes
	 * to onFinish, which must be non-null.
	 */
	public static void registrationAreaHistory(double latitude, double longitude, final OnFinish onFinish) {
		OrderedArgList args = new OrderedArgList();
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("user_id", MimamoFamily.getInstance().getMyId());
			jsonParams.put("latitude", latitude);
			jsonParams.put("longitude", longitude);
			args.put("params", jsonParams.toString());
		}  catch (JSONException e) {
		}

		

		new MimamoRequest(args) {

			@Override
			public void onSuccess(String res) {
				onFinish.onSuccess(res);
				super.onSuccess(res);
			}

			@Override
			public void onFailure(MimamoError error) {
				onFinish.onFaild(error);
				super.onFailure(error);
			}
		}.start("require_registration_area_history");		
	}
	
	/* S2_2_1 */
	public static void sendEmailPIN(final OnFinish onFinish) {
		// Asks API_23 to mail the PIN stored in the user setting table to the users that
		// getUserToSendPin returns. When that string is blank and onFinish is given, the method
		// fails at once with onFaild(null) and does not contact the server.
		final String user = MimamoDb.getUserSettingTable().getUserToSendPin();
		if (user.trim().equals("") && onFinish != null) {
			onFinish.onFaild(null);
			return;
		}

		OrderedArgList args = new OrderedArgList();

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("list_user_id", user);
			// The PIN is read from the same table at call time, so the value sent is the one
			// stored locally.
			jsonParams.put("pin_code", MimamoDb.getUserSettingTable().getPin());
			args.put("params", jsonParams.toString());
		} catch (JSONException e) {
		}

		MimamoRequest mimamo = new MimamoRequest(args) {
			@Override
			public void onSuccess(String res) {
				MimamoApplication.dismissIndicator();
				super.onSuccess(res);
				try {
					JSONObject result = new JSONObject(res);
					// On "value" 1 the "result_detail" string is passed on; any other value gives
					// onFaild(null), while an unreadable reply hands the exception itself to
					// onFaild.
					if (result.getInt("value") == 1) {
						String email = result.getString("result_detail");
						if (onFinish != null) {
							onFinish.onSuccess(email);
						}
					} else {
						// email is not exited
						if (onFinish != null) {
							onFinish.onFaild(null);
						}
					}
				} catch (Exception e) {
					// server has fail.
					if (onFinish != null) {
						onFinish.onFaild(e);
					}
				}

			}

			@Override
			public void onFailure(MimamoError error) {
				MimamoApplication.dismissIndicator();
				if (onFinish != null) {
					onFinish.onFaild(error);
				}

				super.onFailure(error);
			}

		};

		// Shown only after the blank check, so the early failure leaves no indicator behind; both
		// handlers dismiss it.
		MimamoApplication.showIndicator(R.string.dialog_title_null, R.string.dialog_content_sending, true,true);
		mimamo.start(PathUrlRequest.API_23_FORGOT_PINCODE);
	}
	
	/**
	 * Same flow as sendEmailPIN, sending the email that ScreenRouter holds from the input screen
	 * to API_22_FORGOT_PASSWORD; "value" 1 yields the "result_detail" string.
	 */
	public static void sendEmailPassword(final OnFinish onFinish) {

		OrderedArgList args = new OrderedArgList();

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("user_email", ScreenRouter.getInputEmail());
			args.put("params", jsonParams.toString());
		} catch (JSONException e) {
		}

		MimamoRequest mimamo = new MimamoRequest(args) {
			@Override
			public void onSuccess(String res) {
				MimamoApplication.dismissIndicator();
				super.onSuccess(res);
				try {
					JSONObject result = new JSONObject(res);
					if (result.getInt("value") == 1) {
						String email = result.getString("result_detail");
						if (onFinish != null) {
							onFinish.onSuccess(email);
						}
					} else {
						// email is not exited
						if (onFinish != null) {
							onFinish.onFaild(null);
						}
					}
				} catch (Exception e) {
					// server has fail.
					if (onFinish != null) {
						onFinish.onFaild(e);
					}
				}

			}

			@Override
			public void onFailure(MimamoError error) {
				MimamoApplication.dismissIndicator();
				if (onFinish != null) {
					onFinish.onFaild(error);
				}

				super.onFailure(error);
			}

		};

		MimamoApplication.showIndicator(R.string.dialog_title_null, R.string.dialog_content_sending, true,true);
		mimamo.start(PathUrlRequest.API_22_FORGOT_PASSWORD);
	}
	
	
	/**
	 * Sends a circle to API_24_REGISTRATION_OR_EDIT_AREA_CIRCLE. A null circle, or one without a
	 * center, shows a toast and returns without calling onFinish.
	 */
	public static void sendCircleToServer(final MimamoCircle circle, final OnFinish onFinish) {
		if (circle == null || circle.getCenter() == null) {
			MimamoApplication.toast(R.string.toast_circle_false);
			return;
		}

		OrderedArgList args = new OrderedArgList();
		args.put("params", MimamoCircle.toJSONObject(circle).toString());
		MimamoRequest mimamo = new MimamoRequest(args) {
			@Override
			public void onSuccess(String res) {
				MimamoApplication.dismissIndicator();
				super.onSuccess(res);
				try {
					JSONObject object = new JSONObject(res);
					// Any "value" other than 1 falls through to onFaild(null) below.
					if (object.getInt("value") != 1) {

					} else {
						JSONObject info = object.getJSONObject("result_detail");
						// org.json throws when result_detail is missing, so that case reaches the
						// catch and then onFaild(null) rather than this check.
						if (info != null) {
							String id = info.getString("_id");
							// The passed circle itself gets the server _id and the own id as
							// creator and is handed back, so the caller's reference now carries
							// the server identity.
							circle.setId(id);
							circle.setCreateId(MimamoFamily.getInstance().getMyId());
							if (onFinish != null) {
								onFinish.onSuccess(circle);
							}
							return;
						}
					}

				} catch (Exception e) {
					MimamoLog.exception(e);
				}
				if (onFinish != null) {
					onFinish.onFaild(null);
				}

			}

			@Override
			public void onFailure(MimamoError error) {
				MimamoApplication.dismissIndicator();
				if (onFinish != null) {
					onFinish.onFaild(error);
				}

				super.onFailure(error);
			}

		};

		MimamoApplication.showIndicator(R.string.dialog_title_null, R.string.dialog_content_sending, true,true);
		mimamo.start(PathUrlRequest.API_24_REGISTRATION_OR_EDIT_AREA_CIRCLE);
	}
	
	/**
	 * Fetches the group's circles from API_25 and replaces the contents of MimamoFamily's circle
	 * list with them.
	 */
	public static void getAllCircle(final OnFinish onFinish) {
		OrderedArgList args = new OrderedArgList();
		JSONObject object = new JSONObject();
		try {
			object.put("group_id", MimamoFamily.getInstance().getGroupId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		args.put("params", object.toString());
		MimamoRequest mimamo = new MimamoRequest(args) {
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				try {
					JSONObject object = new JSONObject(res);
					int value = object.getInt("value");
					// Both "value" and "out_put_no" are read first, so a reply missing either key
					// throws and ends in onFaild(null).
					int out_put_no = object.getInt("out_put_no");
					// Do not have any circle
					if (out_put_no == 2) {
						// Checked before "value", so out_put_no 2 gives onSuccess(null) whatever
						// "value" holds; callers have to accept a null argument here.
						if (onFinish != null) {
							onFinish.onSuccess(null);
						}
						return;
					}

					if (value != 1) {

					} else {
						JSONArray array = object.getJSONArray("result_detail");
						// With "value" 1 but an empty array, for example
						// {"value":1,"out_put_no":1,"result_detail":[]}, nothing is replaced and
						// onFaild(null) is reported.
						if (array == null || array.length() <= 0) {

						} else {
							List<MimamoCircle> circles = new ArrayList<MimamoCircle>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject data = array.getJSONObject(i);
								MimamoCircle circle = MimamoCircle.fromJSONObject(data);
								// Entries that MimamoCircle.fromJSONObject turns into null are
								// skipped instead of failing the whole list.
								if (circle != null) {
									circles.add(circle);
								}
							}

							// The new circles are gathered before this clear, so a JSONException
							// during the loop leaves the old list in MimamoFamily as it was.
							MimamoFamily.getInstance().getCicles().clear();
							MimamoFamily.getInstance().getCicles().addAll(circles);
							if (onFinish != null) {
								// The callback receives what getCicles() returns after the refill,
								// not the local list.
								onFinish.onSuccess(MimamoFamily.getInstance().getCicles());
							}
							return;
						}
					}
				} catch (JSONException e) {
					MimamoLog.exception(e);
				}

				if (onFinish != null) {
					onFinish.onFaild(null);
				}

			}

			@Override
			public void onFailure(MimamoError error) {
				super.onFailure(error);
				if (onFinish != null) {
					onFinish.onFaild(error);
				}
			}

		};

		mimamo.start(PathUrlRequest.API_25_GET_ALL_CIRCLE_CREATE_BY_ME);
	}
	
	/************************************************************************
	 * Logout user
	 * Input: 
	 *		+ USER_ID
	 * Output: Value
	 ***********************************************************************/
	public static void logOut(final OnFinish onFinish) {

		// Tells API_LOGOUT that the own user is leaving. onFinish must be non-null and gets the
		// raw reply with "value" unread; no indicator is shown or hidden.
		OrderedArgList args = new OrderedArgList();

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("user_id", MimamoFamily.getInstance().getMyId());

			args.put("params", jsonParams.toString());
		} catch (JSONException e) {
		}

		MimamoRequest mimamo = new MimamoRequest(args) {
			@Override
			public void onSuccess(String res) {
				onFinish.onSuccess(res);
				super.onSuccess(res);
			}

			@Override
			public void onFailure(MimamoError error) {
				onFinish.onFaild(error);
				super.onFailure(error);
			}
		};

		mimamo.start(PathUrlRequest.API_LOGOUT);
	}

	/************************************************************************
	 * Delete account
	 * Input: 
	 *		+ USER_ID
	 * Output: Value
	 ***********************************************************************/
	public static void deleteAccount(final OnFinish onFinish) {

		// Deletes the own account through API_DELETE_ACCOUNT. Both reply paths hide the shared
		// indicator, which this method does not show itself.
		OrderedArgList args = new OrderedArgList();

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("user_id", MimamoFamily.getInstance().getMyId());

			args.put("params", jsonParams.toString());
		} catch (JSONException e) {
			MimamoLog.exception(e);
		}

		MimamoRequest mimamo = new MimamoRequest(args) {
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				MimamoApplication.dismissIndicator();
				try {

					JSONObject object = new JSONObject(res);
					int value = object.getInt("value");
					if (value != 1) {

					} else {
						if (onFinish != null) {
							// The id is read from MimamoFamily when the reply arrives, so it is
							// the id current at that moment.
							onFinish.onSuccess(MimamoFamily.getInstance().getMyId());
						}
						return;
					}
				} catch (Exception e) {
					MimamoLog.exception(e);
				}
				if (onFinish != null) {
					onFinish.onFaild(null);
				}
			}

			@Override
			public void onFailure(MimamoError error) {
				super.onFailure(error);
				MimamoApplication.dismissIndicator();
				if (onFinish != null) {
					onFinish.onFaild(error);
				}
			}
		};

		mimamo.start(PathUrlRequest.API_DELETE_ACCOUNT);
	}
	
	/**
	 * Delete a Circle
	 * @param circle	: The circle to delete
	 * @param onFinish
	 */
	public static void deleteCircleInServer(final MimamoCircle circle, final OnFinish onFinish) {
		// Deletes one circle on the server by its id. A null circle returns without calling
		// onFinish, and the local MimamoFamily circle list is not changed here.
		if (circle == null) {
			return;
		}

		JSONObject object = new JSONObject();
		try {
			object.put("circle_id", circle.getId());
		} catch (Exception e) {
			MimamoLog.exception(e);
			return;
		}

		OrderedArgList args = new OrderedArgList();
		args.put("params", object.toString());

		MimamoRequest request = new MimamoRequest(args) {
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				MimamoApplication.dismissIndicator();
				try {
					if (new JSONObject(res).getInt("value") == 1) {
						// The same circle object is handed back, so the caller knows which circle
						// was deleted.
						if (onFinish != null) { onFinish.onSuccess(circle); }
						return;
					}
				} catch (JSONException e) { e.printStackTrace(); }
				
				if (onFinish != null) { onFinish.onFaild(null); }
			}

			@Override
			public void onFailure(MimamoError error) {
				super.onFailure(error);
				MimamoApplication.dismissIndicator();
				// Transport errors are reported as onFaild(null), and the MimamoError is dropped.
				if (onFinish != null) { onFinish.onFaild(null); }
			}
		};

		request.start(PathUrlRequest.API_28_DELETE_CIRCLE);
	}
	
	/**
	 * Get the latest location of a user in area history
	 * @param uId			: Id of the user
	 * @param onFinish
	 */
	public static void getLastestPositionInAreaHistory(String uId, final OnFinish onFinish) {
		// Asks API_14 for the user's area history with last_area set to 1 and returns the raw
		// reply string through onFinish, which must be non-null; nothing is parsed here.
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", uId);
			object.put("last_area", 1);
		} catch (Exception e) {
			MimamoLog.exception(e);
			return;
		}
		
		OrderedArgList args = new OrderedArgList();
		args.put("params", object.toString());
		
		MimamoRawRequest request = new MimamoRawRequest(args) {
			
			@Override
			public String path() {
				return PathUrlRequest.API_14_GET_LIST_AREA_OF_USER_IN_HISTORY;
			}
			
			@Override
			public String method() { return "GET"; }
			
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				onFinish.onSuccess(res);
			}
			
			@Override
			public void onFailure(MimamoError error) {
				super.onFailure(error);
				onFinish.onSuccess(error);
			}
			
		};
		
		request.launch();
	}
	
	/**
	 * Sends the caller's check-in and check-out array to API_18. A reply with "value" 1 gives
	 * onSuccess(null); any other value, an unreadable reply or a transport error gives
	 * onFaild(null).
	 */
	public static void notifyCheckInOut(JSONArray array, final OnFinish onFinish) {
		JSONObject object = new JSONObject();
		try {
			// The array is nested as a JSON array, so the params string carries it inline rather
			// than as a quoted string.
			object.put("array_check_in_check_out_info", array);
		} catch (Exception e) {
			MimamoLog.exception(e);
			return;
		}

		OrderedArgList args = new OrderedArgList();
		args.put("params", object.toString());

		MimamoRequest request = new MimamoRequest(args) {
			
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				MimamoApplication.dismissIndicator();
				try {
					if (new JSONObject(res).getInt("value") == 1) {
						if (onFinish != null) { onFinish.onSuccess(null); }
						return;
					}
				} catch (Exception e) { MimamoLog.exception(e); }
				
				if (onFinish != null) { onFinish.onFaild(null); }
			}

			@Override
			public void onFailure(MimamoError error) {
				super.onFailure(error);
				MimamoApplication.dismissIndicator();
				if (onFinish != null) { onFinish.onFaild(null); }
			}
		};

		request.start(PathUrlRequest.API_18_ALERT_AREA_POSITION_HAS_CHECK_IN);
	}
	
	/**
	 * Sends an SOS with the own id and position to the group through API_16.
	 */
	public static void sendSOS(final OnFinish onFinish) {
		JSONObject object =  new JSONObject();
		try {
			object.put("senderId", MimamoFamily.getInstance().getMyId());
			// With no self user or no known position yet, the SOS goes without latitude and
			// longitude.
			object.put("latitude", MimamoFamily.getInstance().getMySelt().getPosition().latitude);
			object.put("longitude", MimamoFamily.getInstance().getMySelt().getPosition().longitude);
		} catch (Exception e) {
			// A failure while filling the object is only printed, and the request is sent with
			// whatever keys were already added.
			e.printStackTrace();
		}
		
		OrderedArgList args = new OrderedArgList();
		args.put("params", object.toString());
		
		MimamoRequest request = new MimamoRequest(args) {
			
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				// The reply body is not read, so onSuccess(null) follows any answer that the
				// request layer counts as success.
				if (onFinish != null) { onFinish.onSuccess(null); }
			}
			
			@Override
			public void onFailure(MimamoError error) {
				super.onFailure(error);
				if (onFinish != null) { onFinish.onFaild(error); }
			}
			
		};
		
		
		request.start(PathUrlRequest.API_16_SEND_AREA_POSITION_TO_GROUP);
	}

	/**S2_5_1 */
	public static void requestCheckEmail(final Button btnBegin, final EditText emailEditText, final Activity activity) {
		// Checks an email with API_1 and lets ScreenRouter.analyseEmailCheckingResults choose the
		// next screen. The begin button stays disabled and the indicator stays up until either
		// handler runs.
		String msgIndicator = activity.getResources().getString(R.string.toast_s2_5_2_waiting_for_check_email);
		btnBegin.setEnabled(false);
		MimamoApplication.showIndicator("", msgIndicator, false, false);
		//request api
		OrderedArgList args = new OrderedArgList();
		
		JSONObject jsonParams = new JSONObject();
		String email = emailEditText.getText().toString().toLowerCase(Locale.getDefault());
		try {
			jsonParams.put("email", email );
			args.put("params", jsonParams.toString());
		} catch (JSONException e) {
			MimamoLog.exception(e);
		}
	

		MimamoRequest req = new MimamoRequest(args){
			
			@Override
			public void onSuccess(String res) {
				MimamoApplication.dismissIndicator();
				Object obj = Utils.getObjFromJson(res);
				if(obj != null){
					try {
						// A parsed reply that is not a JSONObject fails this cast; the exception
						// is logged and nothing is routed, but the button is still re-enabled.
						JSONObject resultJson = (JSONObject) obj;
						ScreenRouter.analyseEmailCheckingResults(activity, resultJson);
					} catch(Exception ex){
						MimamoLog.exception(ex);
					}
				}
				btnBegin.setEnabled(true);
				
			}

			@Override
			public void onFailure(MimamoError error) {
				MimamoApplication.dismissIndicator();
				MimamoLog.e("Error: " + error.getCode());
				// On a transport failure the user sees a connection error and can press the button
				// again.
				MimamoApplication.errorAlert(R.string.toast_request_connect_to_server_onFaild).show();
				btnBegin.setEnabled(true);
				
			}
			
			
			
		};
		
		req.start(PathUrlRequest.API_1_USER_CHECK_EMAIL);
	}

	/* S2_5_2 */
	public static void registerNewUser(final Activity activity, 
			final Button btnRegister, 
			final EditText edtFirstName, 
			final EditText edtLastName, 
			final EditText editTextEmail, 
			final EditText editTextPassword1, 
			final String imagePath, 
			ByteArrayOutputStream out) {
		// Registers a new user with name, email, password and this device id, posting to API_2
		// with an optional image path and image bytes. The register button is made unclickable
		// while the request runs.
		btnRegister.setClickable(false);
		MimamoApplication.showIndicator(R.string.dialog_title_register, R.string.dialog_msg_wait_register, false, false);
		//request api
		OrderedArgList args = new OrderedArgList();
		
		JSONObject jsonParams = new JSONObject();
		try {
			// The Editable from getText() is serialized through its toString(), so the field's
			// current text is what gets sent.
			jsonParams.put("first_name", edtFirstName.getText());
			jsonParams.put("last_name", edtLastName.getText());
			jsonParams.put("email", editTextEmail.getText().toString().toLowerCase(Locale.getDefault()));
			jsonParams.put("password", editTextPassword1.getText());
			jsonParams.put("device_id", MimamoApplication.getDeviceID());
			
			MimamoLog.d("USER REGISTRATION - Input params prepared");
			args.put("params", jsonParams.toString());
			
			// imagePath must be non-null; an empty path sends no "image" entry.
			if (!imagePath.isEmpty()) {
				args.put("image", imagePath);
			}
			
		} catch (JSONException e) {
			MimamoLog.e("Exception while put value to JSONObject. Exeption details: \n" + e.toString());
		}
		MimamoRawRequest req = new MimamoRawRequest(args){

			@Override
			public String method() {
				return "POST";
			}

			@Override
			public String path() {
				return PathUrlRequest.API_2_USER_REGISTATION;
			}

			@Override
			public void onFailure(MimamoError error) {
				MimamoApplication.dismissIndicator();
				MimamoLog.d("T\uff83\uff69st", "Error" + error.getCode());
				MimamoApplication.errorAlert(btnRegister,null,R.string.toast_s2_5_3_register_faild)
					.show();
				btnRegister.setClickable(true);
			}

			@Override
			public void onSuccess(String res) {
				MimamoApplication.dismissIndicator();
				Object obj = Utils.getObjFromJson(res);
				if(obj != null){
					try {
						JSONObject resultJson = (JSONObject) obj;
						ScreenRouter.analyseUserRegistrationResults(activity, resultJson);				
					}catch(Exception ex){
						// If routing the reply throws, LATEST_SCREEN is set to "S2_5_2".
						MimamoApplication.putc("LATEST_SCREEN", "S2_5_2");
						MimamoLog.e("Exception while reading data from JSONObject. Exeption details: \n" + ex.toString());
					}finally{
						// The button is restored in finally, but only when the reply parsed to a
						// non-null object; an unparseable reply leaves it unclickable.
						btnRegister.setClickable(true);
					}
				}
			}
		
		};

		if (out != null) {
			// The byte stream is attached only when given, so a null out sends the request without
			// image bytes.
			req.setBos(out);
		}
		req.launch();
	}

	/* S2_5_3 */
	public static void registerEditUser(final Activity activity, 
			final Button btnRegister, 
			final EditText edtFirstName, 
			final EditText edtLastName, 
			final EditText editTextEmail, 
			final EditText editTextPassword1, 
			final String imagePath, 
			ByteArrayOutputStream out) {
		// Sends the edited profile fields with the own user id to API_21, with the same optional
		// image handling as registerNewUser.
		btnRegister.setClickable(false);
		MimamoApplication.showIndicator(R.string.dialog_title_register, R.string.dialog_msg_wait_update, false, false);
		
		//request api
		OrderedArgList args = new OrderedArgList();
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("user_id", MimamoFamily.getInstance().getMyId() );
			jsonParams.put("first_name", edtFirstName.getText());
			jsonParams.put("last_name", edtLastName.getText());
			jsonParams.put("email", editTextEmail.getText().toString().toLowerCase(Locale.getDefault()));
			jsonParams.put("password", editTextPassword1.getText());
			jsonParams.put("device_id", MimamoApplication.getDeviceID());
			args.put("params", jsonParams.toString());
			if (!imagePath.isEmpty()) {
				args.put("image", imagePath);
			}
		} catch (JSONException e) { }
		MimamoRawRequest req = new MimamoRawRequest(args){

			@Override
			public String method() {
				return "POST";
			}

			@Override
			public String path() {
				return PathUrlRequest.API_21_EDIT_USER_PROFILE;
			}

			@Override
			public void onSuccess(String res) {
				MimamoApplication.dismissIndicator();
				// The button stays unclickable here; it becomes clickable again only in the
				// finally below, which needs a parseable reply.
				btnRegister.setClickable(false);
				Object obj = Utils.getObjFromJson(res);
				if(obj != null) {
					try {
						JSONObject resultJson = (JSONObject) obj;
						// Both "out_put_no" and "value" must be 1; any other combination shows the
						// edit-failed alert.
						if( resultJson.getInt("out_put_no") == 1 && resultJson.getInt("value") == 1){
							// The editing screen is closed with RESULT_OK and an intent that
							// carries the raw reply, the marker "ReturnFromS3" and the image path
							// for the screen that started it.
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result_data",res);
							returnIntent.putExtra("ReturnFrom", "ReturnFromS3");
							returnIntent.putExtra("ImagePath", imagePath);
							activity.setResult(Activity.RESULT_OK ,returnIntent);
							activity.finish();
							
							// The local self user is updated from the edit fields only after the
							// server has accepted them, so the change shows without reloading the
							// member list.
							MimamoUser mySelt= MimamoFamily.getInstance().getMySelt();
							mySelt.setFirstName(edtFirstName.getText().toString());
							mySelt.setLastName(edtLastName.getText().toString());
							mySelt.setEmail(editTextEmail.getText().toString());
							mySelt.setPassword(editTextPassword1.getText().toString());
						}
						else {
							MimamoApplication.errorAlert(R.string.toast_request_edit_user_onFaild).show();
						}
					} catch(Exception ex){ }
					finally{
						btnRegister.setEnabled(true);
						btnRegister.setClickable(true);
					}
				}
			}
		
			@Override
			public void onFailure(MimamoError error) {
				MimamoApplication.dismissIndicator();
				btnRegister.setClickable(true);
				MimamoLog.d("Register fail. /nError code: " + error.getCode() + "/nError messages: "+ error.getMessage());
				MimamoApplication.errorAlertCommon(R.string.error_on_s2_5_4_common_error_from_server).show();	
			}
		
		};
		
		if (out != null) {
			req.setBos(out);
		}
		
		req.launch();
	}

	/* S2_2_2 */
	public static void requestChangePassWord(final Activity activity, final Button btnOk,final EditText edtInvitationPass1) {
		// Sets a new password for the stored EMAIL with invite set to 1 and this device id,
		// posting to API_3, and routes the reply through ScreenRouter.analyseChangePassResults.
		btnOk.setEnabled(false);
		MimamoApplication.showIndicator(R.string.dialog_title_change_password, R.string.dialog_msg_wait_change_password, false, false);
		//request api
		OrderedArgList args = new OrderedArgList();
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("email", MimamoApplication.gets("EMAIL"));
			jsonParams.put("password", edtInvitationPass1.getText());
			jsonParams.put("device_id", MimamoApplication.getDeviceID());
			jsonParams.put("invite", 1);
			
			MimamoLog.d("CHANGE PASSWORD - Input params prepared");
			args.put("params", jsonParams.toString());
		} catch (JSONException e) {
			MimamoLog.e("Exception while put value to JSONObject. Exeption details: \n" + e.toString());
		}
		
		MimamoRequest req = new MimamoRequest(args){
			
			@Override
			public void onSuccess(String res) {
				MimamoApplication.dismissIndicator();
				Object obj = Utils.getObjFromJson(res);
				if(obj != null){
					try {
						JSONObject resultJson = (JSONObject) obj;
						ScreenRouter.analyseChangePassResults(activity, resultJson);
					} catch(Exception ex){
						MimamoApplication.putc("LATEST_SCREEN", "S2_5_2");
						MimamoLog.e("Exception while reading data from JSONObject. Exeption details: \n" + ex.toString());
					}finally{
						// As in registerNewUser, the button is re-enabled only when the reply
						// parsed to an object.
						btnOk.setEnabled(true);
					}
				}
			}
			
			@Override
			public void onFailure(MimamoError error) {
				MimamoApplication.dismissIndicator();
				MimamoLog.d("Toast","Error" + error.getCode());
				MimamoApplication.errorAlert(R.string.toast_request_connect_to_server_onFaild)
				.show();
				
				btnOk.setEnabled(true);
	        }		
		};
		
		req.start(PathUrlRequest.API_3_USER_CHANGE_PASSWORD);
	}

	/* S2_5_5 */
	public static void requestLogin(final Activity activity, final Button btnLogin,final EditText edtPassword) {
		// Logs in through API_4 with the stored EMAIL, the typed password and this device id. This
		// success handler never hides the indicator; analyseLoginResults receives the button along
		// with the reply.
		btnLogin.setEnabled(false);
		MimamoApplication.showIndicator(R.string.dialog_title_login, R.string.dialog_msg_wait_login, false, false);
		//request api
		OrderedArgList args = new OrderedArgList();
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("email", MimamoApplication.gets("EMAIL"));
			jsonParams.put("password", edtPassword.getText());
			jsonParams.put("device_id", MimamoApplication.getDeviceID());
			
			MimamoLog.d("LOGIN - Input params prepared");
			args.put("params", jsonParams.toString());
		} catch (JSONException e) {
			MimamoLog.e("Exception while put value to JSONObject. Exeption details: \n" + e.toString());
		}
		
		MimamoRequest req = new MimamoRequest(args){
			
			@Override
			public void onSuccess(String res) {
				Object obj = Utils.getObjFromJson(res);
				JSONObject resultJson = null; 
				if(obj != null){
					try {
						resultJson = (JSONObject) obj;
						ScreenRouter.analyseLoginResults(activity,btnLogin,resultJson);
					} catch(Exception ex){
						try {
							// When routing fails, the server's "result_detail" text is shown as
							// the error and LATEST_SCREEN is set to "S2_5_5".
							MimamoApplication.errorAlert(activity, resultJson.getString("result_detail")).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MimamoApplication.putc("LATEST_SCREEN", "S2_5_5");
						MimamoLog.e("Exception while reading data from JSONObject. Exeption details: \n" + ex.toString());
					}finally{
						btnLogin.setEnabled(true);
					}
				}
			}
			
			@Override
			public void onFailure(MimamoError error) {
				MimamoApplication.dismissIndicator();
				MimamoLog.d("Toast","Error" + error.getCode());
				MimamoApplication.errorAlert(R.string.toast_request_connect_to_server_onFaild)
				.show();
				
				btnLogin.setEnabled(true);
	        }
			
		};
		
		req.start(PathUrlRequest.API_4_USER_LOGIN);
	}

	//S2_5_5 - update login status (change device id)
	public static void requestUpdateLoginStatus(final Activity screen, final Button btnLogin, String deviceId, String userId) {
		// Binds the given device id to the user through API_6 from the login screen. The request
		// is built inside the try, so if the params cannot be built no request is sent, and the
		// indicator and the button are restored at once.
		btnLogin.setEnabled(false);
		MimamoApplication.showIndicator(R.string.dialog_title_login, R.string.dialog_msg_wait_login, false, false);
		//request api
		OrderedArgList args = new OrderedArgList();
	
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("user_id", userId);
			jsonParams.put("device_id", deviceId);
			
			String params = jsonParams.toString();
			MimamoLog.d("UPDATE LOGIN STATUS (CHANGE DEVICE_ID) - Input params: \n" + params);
			args.put("params", params);
			MimamoRequest req = new MimamoRequest(args){
				
				@Override
				public void onSuccess(String res) {
					Object obj = Utils.getObjFromJson(res);
					
					if(obj != null){
						try {
							JSONObject resultJson = (JSONObject) obj;
							ScreenRouter.analyseUpdateLoginStatusResults(screen,resultJson);
						} catch(Exception ex){
							MimamoLog.e("Exception while reading data from JSONObject. Exeption details: \n" + ex.toString());
						}finally{
							// The indicator and the button are restored in finally, which runs
							// only when the reply parsed to an object.
							MimamoApplication.dismissIndicator();
							btnLogin.setEnabled(true);
						}
					}
				}
				
				@Override
				public void onFailure(MimamoError error) {
					MimamoLog.d("T\uff83\uff69st","Error" + error.getCode());
					MimamoApplication.errorAlert(R.string.toast_request_connect_to_server_onFaild)
					.show();
					MimamoApplication.dismissIndicator();
					btnLogin.setEnabled(true);
		        }
				
			};
			req.start(PathUrlRequest.API_6_USER_CHANGE_DEVICE_ID);
			
		} catch (JSONException e) {
			MimamoLog.e("Exception while put value to JSONObject. Exeption details: \n" + e.toString());
			MimamoApplication.dismissIndicator();
			btnLogin.setEnabled(true);
		}
	}

	/* S2_6_1 */
	public static void requestChangeDeviceId(final Activity activity, final Button btnNext) {
		// Moves the stored USER_ID to this device through the same API_6 endpoint, overriding the
		// verb to POST. The next button is re-enabled on every reply, parsed or not.
		btnNext.setEnabled(false);
		MimamoApplication.showIndicator(R.string.dialog_title_change_device, R.string.dialog_msg_wait_change_device, false, false);
		//request api
		OrderedArgList args = new OrderedArgList();
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("user_id", MimamoApplication.gets("USER_ID"));
			jsonParams.put("device_id", MimamoApplication.getDeviceID());
			
			String params = jsonParams.toString();
			MimamoLog.d("CHANGE DEVICE - Input params: \n" + params);
			args.put("params", params);
		} catch (JSONException e) {
			MimamoLog.e("Exception while put value to JSONObject. Exeption details: \n" + e.toString());
		}
		
		MimamoRequest req = new MimamoRequest(args){
			
			@Override
			public String method() {
				return "POST";
			}

			@Override
			public void onSuccess(String res) {
				MimamoApplication.dismissIndicator();
				Object obj = Utils.getObjFromJson(res);
				if(obj != null){
					try {
						JSONObject resultJson = (JSONObject) obj;
						ScreenRouter.analyseChangeDeviceResults(activity,resultJson);
					} catch(Exception ex){
						// If routing the reply throws, LATEST_SCREEN is set to "S2_5_5".
						MimamoApplication.putc("LATEST_SCREEN", "S2_5_5");
						MimamoLog.e("Exception while reading data from JSONObject. Exeption details: \n" + ex.toString());
					}
				}
				
				btnNext.setEnabled(true);
			}
			
			@Override
			public void onFailure(MimamoError error) {
				MimamoLog.d("T\uff83\uff69st","Error" + error.getCode());
				MimamoApplication.dismissIndicator();
				MimamoApplication.errorAlert(R.string.toast_request_change_device_id_onFaild)
				.show();
				btnNext.setEnabled(true);
				
	        }
			
		};
		req.start(PathUrlRequest.API_6_USER_CHANGE_DEVICE_ID);
	}

	/* S2_6_2 */
	public static void requestFamilyMemberRegistration(final Activity activity, 
			final Button btnRegister,
			final EditText edtFirstName,
			final EditText edtLastName, 
			final EditText editTextEmail,
			final String imagePath,
			ByteArrayOutputStream out) {
		// Adds a family member to the stored GROUP_ID on behalf of the stored USER_ID, posting
		// name and email to API_7 with the same optional image handling as registerNewUser.
		btnRegister.setEnabled(false);
		MimamoApplication.showIndicator(R.string.dialog_title_register, R.string.dialog_msg_wait_register, false, false);
		//request api
		OrderedArgList args = new OrderedArgList();
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("group_id", MimamoApplication.gets("GROUP_ID"));
			jsonParams.put("user_id", MimamoApplication.gets("USER_ID") );
			jsonParams.put("first_name", edtFirstName.getText());
			jsonParams.put("last_name", edtLastName.getText());
			jsonParams.put("email", editTextEmail.getText().toString().toLowerCase(Locale.getDefault()));
			String params = jsonParams.toString();
			MimamoLog.d("FAMILY MEMBER REGISTRATION - Input params: \n" + params);
			args.put("params", params);
			if (!imagePath.isEmpty()) {
				args.put("image", imagePath);
			}
		} catch (JSONException e) {
			MimamoLog.e("Exception while put value to JSONObject. Exeption details: \n" + e.toString());
		}
		MimamoRawRequest req = new MimamoRawRequest(args){

			@Override
			public String method() {
				return "POST";
			}

			@Override
			public String path() {
				return PathUrlRequest.API_7_FAMILY_MEMBER_REGISTRATION;
			}

			@Override
			public void onFailure(MimamoError error) {
				MimamoApplication.dismissIndicator();
				MimamoLog.d("Family member registration fail. /nError code: " + error.getCode());
				MimamoApplication.errorAlert(R.string.toast_request_connect_to_server_onFaild).show();
				
				btnRegister.setEnabled(true);
			}

			@Override
			public void onSuccess(String res) {
				MimamoApplication.dismissIndicator();
				Object obj = Utils.getObjFromJson(res);
				if(obj != null){
					try {
						JSONObject resultJson = (JSONObject) obj;
						ScreenRouter.analyseFamilyMemberRegistrationResults(activity, resultJson);
						
					} catch(Exception ex){
						MimamoLog.e("Exception while reading data from JSONObject. Exeption details: \n" + ex.toString());
						
					}finally{
						btnRegister.setEnabled(true);
					}
				}
			}
			
		};
		
		if (out != null) {
			req.setBos(out);
		}
		req.launch();
	}

	/* S2_5_6 - check user status */
	public static void requesGetUserStatus(final Activity screen, final MimamoUser mimamoUser, final boolean existedUser) {
		// Checks a user's status through API_5 and decides what follows. The indicator shown here
		// is dismissed by the branch taken, except in the invitee branch, where the chained
		// requestUpdateLoginStatus dismisses it.
		MimamoApplication.showIndicator(R.string.dialog_title_check_user_status, R.string.dialog_msg_wait_check_user_status, false, false);
		//request api
		OrderedArgList args = new OrderedArgList();
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("user_id", mimamoUser.getId());
			
			String params = jsonParams.toString();
			MimamoLog.d("CHECKING USER STATUS - Input params: \n" + params);
			args.put("params", params);
			
		} catch (JSONException e) {
			MimamoLog.e("Exception while put value to JSONObject. Exeption details: \n" + e.toString());
		}
		
		MimamoRequest req = new MimamoRequest(args){
			
			@Override
			public void onSuccess(String res) {
				
				Object obj = Utils.getObjFromJson(res);
				if(obj != null){
					try {
						JSONObject resultJson = (JSONObject) obj;
						if( resultJson.getInt("out_put_no") == 1 && resultJson.getInt("value") == 1){
							JSONObject resultDetail = resultJson.getJSONObject("result_detail");
							
							String mainDeviceId = resultDetail.getString("device_id");
							JSONArray oldDeviceIdList = resultDetail.getJSONArray("change_device_id");
							boolean isInviteUser = false;
							// A fresh invitee has an empty device_id, an empty change_device_id
							// array and is_invite 1, and all three must hold.
							if (mainDeviceId.isEmpty() && oldDeviceIdList.length() == 0 && resultDetail.getInt("is_invite") == 1) {
								isInviteUser = true;
							}
							
							if (resultDetail.getInt("confirm_user") == 1) { //User is currently logged in on another device
								MimamoApplication.dismissIndicator();
								MimamoApplication.errorAlertCommon(R.string.error_on_s2_5_5_user_is_cerrently_logged_in_on_another_device).show();
							} else if (existedUser && (resultDetail.getInt("confirm_user") == 0)) { //Existing user, not logged in elsewhere
								MimamoApplication.dismissIndicator();
								// Existing users, and new users who are not fresh invitees, end
								// the same way when confirm_user is 0: id, email and name are
								// stored and S2_5_6 is opened.
								MimamoApplication.putc("USER_ID", mimamoUser.getId());
								MimamoApplication.putc("EMAIL", mimamoUser.getEmail());
								MimamoApplication.putc("FULL_NAME", mimamoUser.getFullName());
								//goto S2_5_6
								MimamoApplication.putc("LATEST_SCREEN", "S2_5_6");
								ScreenRouter.openScreen_S2_5_6(screen);
							} else if (!existedUser && (resultDetail.getInt("confirm_user") == 0) && !isInviteUser) { //New user, not logged in elsewhere, not a fresh invitee
								MimamoApplication.dismissIndicator();
								MimamoApplication.putc("USER_ID", mimamoUser.getId());
								MimamoApplication.putc("EMAIL", mimamoUser.getEmail());
								MimamoApplication.putc("FULL_NAME", mimamoUser.getFullName());
								//goto S2_5_6
								MimamoApplication.putc("LATEST_SCREEN", "S2_5_6");
								ScreenRouter.openScreen_S2_5_6(screen);
							} else if (!existedUser && (resultDetail.getInt("confirm_user") == 0) && isInviteUser) { //Fresh invitee without any device yet: bind this device
								// Example: existedUser false, empty device_id, change_device_id
								// [], is_invite 1 and confirm_user 0 take this branch, which binds
								// this device to the user without S2_5_6. A confirm_user other
								// than 0 or 1 matches no branch and leaves the indicator up.
								CallServerAPI.requestUpdateLoginStatus(screen, MimamoApplication.getDeviceID(), mimamoUser.getId());
							}
						} else {
							MimamoApplication.dismissIndicator();
							// When either code is not 1, the server's "result_detail" text is
							// shown as the message.
							MimamoApplication.errorAlert(screen, resultJson.getString("result_detail")).show();
						}
					} catch(Exception ex){
						MimamoLog.e("Exception while reading data from JSONObject. Exeption details: \n" + ex.toString());
						MimamoApplication.dismissIndicator();
						MimamoApplication.errorAlert(R.string.toast_request_connect_to_server_onFaild).show();
					}
				} else {
					MimamoApplication.dismissIndicator();
					MimamoApplication.errorAlert(R.string.toast_request_connect_to_server_onFaild).show();
				}
			}
			
			@Override
			public void onFailure(MimamoError error) {
				MimamoApplication.dismissIndicator();
				MimamoLog.d("Tst","Error" + error.getCode());
				MimamoApplication.errorAlert(R.string.toast_request_connect_to_server_onFaild).show();
	        }
			
		};
		req.start(PathUrlRequest.API_5_COMFIRM_STATUS);
	}
	
	/* update login status */
	public static void requestUpdateLoginStatus(final Activity screen, String deviceId, String userId) {
		//request api
		OrderedArgList args = new OrderedArgList();
	
		// Invitee variant of requestUpdateLoginStatus without a button. It shows no indicator of
		// its own but hides the one left by requesGetUserStatus when the reply or the error
		// arrives, or when the params cannot be built.
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("user_id", userId);
			jsonParams.put("device_id", deviceId);
			
			String params = jsonParams.toString();
			MimamoLog.d("UPDATE LOGIN STATUS FOR INVTIE USER (CHANGE DEVICE_ID) - Input params: \n" + params);
			args.put("params", params);
			MimamoRequest req = new MimamoRequest(args){
				
				@Override
				public void onSuccess(String res) {
					Object obj = Utils.getObjFromJson(res);
					
					if(obj != null){
						try {
							JSONObject resultJson = (JSONObject) obj;
							// The same ScreenRouter handler as in the login-screen variant decides
							// the next step after the device change.
							ScreenRouter.analyseUpdateLoginStatusResults(screen,resultJson);
						} catch(Exception ex){
							MimamoLog.e("Exception while reading data from JSONObject. Exeption details: \n" + ex.toString());
						}finally{
							MimamoApplication.dismissIndicator();
						}
					}
				}
				
				@Override
				public void onFailure(MimamoError error) {
					MimamoLog.d("T\uff83\uff69st","Error" + error.getCode());
					MimamoApplication.errorAlert(R.string.toast_request_connect_to_server_onFaild).show();
					MimamoApplication.dismissIndicator();
		        }
				
			};
			req.start(PathUrlRequest.API_6_USER_CHANGE_DEVICE_ID);
			
		} catch (JSONException e) {
			MimamoLog.e("Exception while put value to JSONObject. Exeption details: \n" + e.toString());
			MimamoApplication.dismissIndicator();
		}
	}
}
