package jp.co.velbemex.android.mimamopli.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.screen.S2_5_1_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_2_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_3_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_4_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_5_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_6_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_7_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_8_Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ScreenRouter is used to manage the activities open and close flow
 */
public class ScreenRouter {
	/**
	 * Email typed during onboarding, kept for the whole process. It is reset to empty whenever the
	 * first screen of the flow opens.
	 */
	private static String inputEmail = "";
	
	public static void setInputEmail(String input) {
		inputEmail = input;
	}
	
	public static String getInputEmail() {
		return inputEmail;
	}
	
	/**
	 * Checks if the running application is at the first time
	 *
	 * @return true, if is first startup
	 */
	public static boolean isFirstStartup() {
		//by default we set FIRST_STARTUP_FLAG = TRUE
		String strFlag = MimamoApplication.gets("FIRST_STARTUP_FLAG");
		// A missing flag counts as a first startup. Any stored value other than the exact string
		// "FALSE" also does, so "false" or "0" still reports true.
		return strFlag == null || !strFlag.equals("FALSE");
	}

	/**
	 * Update flag first startup
	 *
	 * @param val
	 *            the val
	 */
	public static void updateFlagFirstStartup(String val) {
		// The value is stored as given and is not validated. Only "FALSE" turns off first-startup
		// routing.
		MimamoApplication.putc("FIRST_STARTUP_FLAG", val);
	}

	/**
	 * Show lastest screen when re-open the application
	 *
	 * @param screen
	 *            the screen
	 */
	public static void showLastestScreen(Activity screen) {
		//S2_5_8 is the top screen
		//if USER_ID and GROUP_ID are already stored, then we show S2_5_8 screen
		if (MimamoApplication.has("USER_ID")
				&& MimamoApplication.has("GROUP_ID")  && "S2_5_8".equals(MimamoApplication.gets("LATEST_SCREEN")) ) {
			// Only the top screen is resumed when both IDs exist and the last screen recorded was
			// S2_5_8. Having the IDs alone is not enough.
			MimamoLog.d("OK", "GROP_ID = "+MimamoApplication.gets("GROUP_ID"));
			openScreenTop(screen);
		} else if (isFirstStartup()) {
			// First startup takes priority over the tutorial flag and any saved LATEST_SCREEN. If
			// no branch matches, nothing opens and the calling activity stays open.
			openScreen_S2_5_1(screen);
		} else if (MimamoApplication.is("SHOW_TUTORIAL_SCREEN")) {
			// S2_5_2 is the tutorial screen
			openScreen_S2_5_2(screen);
		}  else if ("S2_5_3".equals(MimamoApplication.gets("LATEST_SCREEN"))) {
			// S2_5_3 is the registration screen
			openScreen_S2_5_3(screen);
		}  else if ("S2_5_4".equals(MimamoApplication.gets("LATEST_SCREEN"))) {
			// S2_5_4 is the screen of step 2-registration screen
			openScreen_S2_5_4(screen);
		}  else if ("S2_5_5".equals(MimamoApplication.gets("LATEST_SCREEN"))) {
			// S2_5_5 is the screen of login screen
			openScreen_S2_5_5(screen);
		}  else if ("S2_5_6".equals(MimamoApplication.gets("LATEST_SCREEN"))) {
			// S2_5_6 is the screen of PIN screen
			openScreen_S2_5_6(screen);
		}  else if ("S2_5_7".equals(MimamoApplication.gets("LATEST_SCREEN"))) {
			// S2_5_7 is the screen of List user screen
			openScreen_S2_5_7(screen);
		}
	}

	/**
	 * Open screen S2_5_8
	 *
	 * @param screen
	 *            the screen
	 */
	public static void openScreenTop(Activity screen) {
		// CLEAR_TOP together with NEW_TASK removes any activities stacked above an existing top
		// screen. The caller is finished after the start, so Back cannot return to the login flow.
		Intent intent = new Intent(screen, S2_5_8_Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		screen.startActivity(intent);
		screen.finish();
	}
	
	/**
	 * Open screen S2_5_1
	 *
	 * @param screen
	 *            the screen
	 */
	public static void openScreen_S2_5_1(Activity screen) {
		// Opening the first screen restarts onboarding, so the email entered earlier is dropped.
		inputEmail = "";
		// The caller is finished before the start call. The intent still uses it as the Context,
		// which is allowed because finish only schedules the close.
		screen.finish();
		Intent intent = new Intent(screen, S2_5_1_Activity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		screen.startActivity(intent);
	}
	
	/**
	 * Open screen S2_5_2
	 *
	 * @param screen
	 *            the screen
	 */
	public static void openScreen_S2_5_2(Activity screen) {
		screen.finish();
		Intent intent = new Intent(screen, S2_5_2_Activity.class);
		screen.startActivity(intent);
	}

	/**
	 * Open screen S2_5_3
	 *
	 * @param screen
	 *            the screen
	 */
	public static void openScreen_S2_5_3(Activity screen) {
		screen.finish();
		Intent intent = new Intent(screen, S2_5_3_Activity.class);
		screen.startActivity(intent);
	}
	
	/**
	 * Open screen S2_5_4
	 * 
	 * @param screen
	 */
	public static void openScreen_S2_5_4(Activity screen) {
		screen.finish();
		Intent intent = new Intent(screen, S2_5_4_Activity.class);
		screen.startActivity(intent);
	}
	
	/**
	 * Open screen S2_5_5
	 * 
	 * @param screen
	 */
	public static void openScreen_S2_5_5(Activity screen) {
		screen.finish();
		Intent intent = new Intent(screen, S2_5_5_Activity.class);
		screen.startActivity(intent);
	}
	
	/**
	 * Open screen S2_5_6
	 * 
	 * @param screen
	 */
	public static void openScreen_S2_5_6(Activity screen) {
		screen.finish();
		Intent intent = new Intent(screen, S2_5_6_Activity.class);
		// The PIN screen receives the fully qualified class name of the caller. This lets it know
		// which screen sent the user.
		intent.putExtra("ScreenSource", screen.getClass().getName());
		screen.startActivity(intent);
	}
	
	/**
	 * Open screen S2_5_7
	 * 
	 * @param screen
	 */
	public static void openScreen_S2_5_7(Activity screen) {
		screen.finish();
		Intent intent = new Intent(screen, S2_5_7_Activity.class);
		screen.startActivity(intent);
	}
	
	/**
	 * Open help web site
	 */
	public static void openHelpSite(final Activity screen) {
		AlertDialog.Builder builder = new AlertDialog.Builder(screen);
	    builder.setTitle(screen.getString(R.string.s2_5_29_dialog_title));
	    builder.setMessage(R.string.s2_5_29_dialog_content);
	    
	    // The Yes label is on the negative button and No is on the positive one. Only the Yes
	    // button opens the help URL.
	    builder.setNegativeButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	
            	String url = screen.getString(R.string.s2_5_29_help_site_url);
            	Intent i = new Intent(Intent.ACTION_VIEW);
            	i.setData(Uri.parse(url));
            	// This throws ActivityNotFoundException if no app can handle ACTION_VIEW for the
            	// URL. Nothing here catches it.
            	screen.startActivity(i);
            }
        });
	    
	    builder.setPositiveButton(R.string.popup_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
	    
	    AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Store user login session, group login session
	 * 
	 * @param groupInfo
	 * @param userInfo
	 */
	public static void updateSessionLogin(JSONObject groupInfo, JSONObject userInfo) {
		// The four writes happen one after another inside a single try. If a key is missing, the
		// keys written before it stay saved and the later ones are skipped. The error is only
		// printed.
		try {
			MimamoApplication.putc("GROUP_ID", groupInfo.getString("_id").trim());
			MimamoApplication.putc("USER_ID", userInfo.getString("_id").trim());
			MimamoApplication.putc("EMAIL", userInfo.getString("email"));
			// The stored full name puts the last name first, joined by one space. For example,
			// last "Sato" and first "Ken" gives "Sato Ken".
			MimamoApplication.putc("FULL_NAME", userInfo.getString("last_name").trim() + " " + userInfo.getString("first_name").trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Analyse email checking results
	 * 
	 * @param screen
	 * @param jsonObjectResults
	 * @throws JSONException
	 */
	public static void analyseEmailCheckingResults(Activity screen, JSONObject jsonObjectResults) throws JSONException {
		MimamoLog.d("CHECK EMAIL JsonObject result: \n" + jsonObjectResults.toString());
		
		// If the checked email has not exited in the database
		if (jsonObjectResults.getInt("out_put_no") == 2 && jsonObjectResults.getInt("value") == 0) {
			// USER_TYPE 0 is stored only for an email that is not yet in the database.
			MimamoApplication.putc("USER_TYPE", 0);
			openScreen_S2_5_3(screen);
		}
		// If the checked email has exited in the database
		// and confirmed before
		else if (jsonObjectResults.getInt("out_put_no") == 2 && jsonObjectResults.getInt("value") == 1) {
			JSONObject jsonObject = jsonObjectResults.getJSONObject("result_detail");
			MimamoApplication.putc("EMAIL", jsonObject.getString("email").trim());
			openScreen_S2_5_4(screen);
		}
		// If the checked email has been confirmed, but has not been registered
		else if (jsonObjectResults.getInt("out_put_no") == 2 && jsonObjectResults.getInt("value") == 2) {
			JSONObject jsonObject = jsonObjectResults.getJSONObject("result_detail");
			MimamoApplication.putc("EMAIL", jsonObject.getString("email").trim());
			openScreen_S2_5_5(screen);
		}
		// If have any errors
		else {
			// Every other code pair, including any other out_put_no, is shown as an error. In that
			// case "result_detail" is read as a string.
			MimamoApplication.errorAlert(screen, jsonObjectResults.getString("result_detail")).show();
		}
	}
	
	/**
	 * Analyse user registration results
	 * 
	 * @param screen
	 * @param jsonObjectResults
	 * @throws JSONException
	 */
	public static void analyseUserRegistrationResults(Activity screen, JSONObject jsonObjectResults) throws JSONException {
		MimamoLog.d("USER REGISTRATION JsonObject result: \n" + jsonObjectResults.toString());
		// Register successfully
		if (jsonObjectResults.getInt("out_put_no") == 1 && jsonObjectResults.getInt("value") == 1) {
			JSONObject resultInfor = jsonObjectResults.getJSONObject("result_detail");
			JSONObject userInfo = resultInfor.getJSONObject("user_detail");
			JSONObject groupDetail = resultInfor.getJSONObject("group_detail");
    		    		
    		// Store user login session, group login session
			updateSessionLogin(groupDetail, userInfo);
    		
    		MimamoApplication.putc("LATEST_SCREEN", "S2_5_8");
    		
    		openScreenTop(screen);
		}
		// If the email has already exited in the database
		// and confirmed through email
		else if (jsonObjectResults.getInt("out_put_no") == 9 && jsonObjectResults.getInt("value") == 1) {
			// All three failure branches reset LATEST_SCREEN to S2_5_2, so a restart reopens at
			// the tutorial screen.
			MimamoApplication.putc("LATEST_SCREEN", "S2_5_2");
			MimamoApplication.errorAlert(screen, jsonObjectResults.getString("result_detail")).show();
		}
		// If the email has already exited in the database and has not
		// confirmed through email
		else if (jsonObjectResults.getInt("out_put_no") == 10 && jsonObjectResults.getInt("value") == 1) {
			MimamoApplication.putc("LATEST_SCREEN", "S2_5_2");
			MimamoApplication.errorAlert(screen, jsonObjectResults.getString("result_detail")).show();
		}
		// Other cases
		else {
			MimamoApplication.putc("LATEST_SCREEN", "S2_5_2");
			MimamoApplication.errorAlert(screen, jsonObjectResults.getString("result_detail")).show();
		}
	}
	
	/**
	 * Analyse change password results
	 * 
	 * @param screen
	 * @param jsonObjectResults
	 * @throws JSONException
	 */
	public static void analyseChangePassResults(Activity screen, JSONObject jsonObjectResults) throws JSONException {
		MimamoLog.d("CHANGE PASSWORD JsonObject resultt: \n" + jsonObjectResults.toString());
		if (jsonObjectResults.getInt("out_put_no") == 1 && jsonObjectResults.getInt("value") == 1) {
			JSONObject resultInfor = jsonObjectResults.getJSONObject("result_detail");
			JSONObject userInfo = resultInfor.getJSONObject("user_detail");
			JSONObject groupDetail = resultInfor.getJSONObject("group_detail");
    		    		
    		// Store user login session, group login session
			updateSessionLogin(groupDetail, userInfo);
    		
    		MimamoApplication.putc("LATEST_SCREEN", "S2_5_8");
    		openScreenTop(screen);
		}
		// Other cases
		else {
			MimamoApplication.putc("LATEST_SCREEN", "S2_5_2");
			MimamoApplication.errorAlert(screen, jsonObjectResults.getString("result_detail")).show();
		}
	}
	
	/**
	 * Analyse change device results
	 * 
	 * @param screen
	 * @param jsonObjectResults
	 * @throws JSONException
	 */
	public static void analyseChangeDeviceResults(Activity screen, JSONObject jsonObjectResults) throws JSONException {
		MimamoLog.d("CHANGE DEVICE JsonObject result: \n" + jsonObjectResults.toString());
		if (jsonObjectResults.getInt("out_put_no") == 1 && jsonObjectResults.getInt("value") == 1) {
			JSONObject resultInfor = jsonObjectResults.getJSONObject("result_detail");
			JSONObject userInfo = resultInfor.getJSONObject("user_detail");
			JSONObject groupDetail = resultInfor.getJSONObject("group_detail");
    		    		
    		// Store user login session, group login session
			updateSessionLogin(groupDetail, userInfo);
    		
    		MimamoApplication.putc("LATEST_SCREEN", "S2_5_8");
    		openScreenTop(screen);
		}
		// Other cases
		else {
			MimamoApplication.putc("LATEST_SCREEN", "S2_5_5");
			MimamoApplication.errorAlert(screen, jsonObjectResults.getString("result_detail")).show();
		}
	}
	
	/**
	 * Analyse login results
	 * 
	 * @param screen
	 * @param jsonObjectResults
	 * @throws JSONException
	 */
	public static void analyseLoginResults(Activity screen, Button btnLogin, JSONObject jsonObjectResults) throws JSONException {
		MimamoLog.d("LOGIN JsonObject result: \n" + jsonObjectResults.toString());
		
		// The cases: log in for Tablet or Smartphone
		// The user who is first login with this group on this device
		if (jsonObjectResults.getInt("out_put_no") == 1 && jsonObjectResults.getInt("value") == 0) {
			// This branch removes the progress indicator itself. The branches for value 1 and 3
			// never dismiss it.
			MimamoApplication.dismissIndicator();
			MimamoApplication.putc("LATEST_SCREEN", "S2_5_5");
			try {
                JSONObject userInfo = jsonObjectResults.getJSONObject("result_detail").getJSONObject("user_detail");
                // The check is for is_login 0, meaning the user is not logged in anywhere. The
                // user ID is saved and the flow goes to PIN entry.
                if(!userInfo.getString("_id").isEmpty() && userInfo.getInt("is_login") == 0) {
            	    MimamoApplication.putc("USER_ID", userInfo.getString("_id").trim());
                    MimamoApplication.putc("LATEST_SCREEN", "S2_5_6");
                    
                    openScreen_S2_5_6(screen);
                } else if(!userInfo.getString("_id").isEmpty() && userInfo.getInt("is_login") == 1) {
                	// If the _id is empty, neither branch runs and the user stays on this screen
                	// with no message. LATEST_SCREEN remains S2_5_5 in that case.
                	MimamoApplication.errorAlertCommon(R.string.error_on_s2_5_5_user_is_cerrently_logged_in_on_another_device).show();
                }
			} catch (JSONException e) {
				// Any missing or mistyped field in the user detail is reported as a password
				// mismatch.
				MimamoApplication.errorAlertCommon(R.string.error_on_s2_5_5_password_is_not_match).show();
			}
		} 
		// The user who is logged in with this group on another device
		else if (jsonObjectResults.getInt("out_put_no") == 1 && jsonObjectResults.getInt("value") == 1) {
			JSONObject resultInfor = jsonObjectResults.getJSONObject("result_detail");
			JSONObject userInfo = resultInfor.getJSONObject("user_detail");
			JSONObject groupDetail = resultInfor.getJSONObject("group_detail");
    		    		
    		// Store user login session, group login session
			updateSessionLogin(groupDetail, userInfo);
    		
    		MimamoApplication.putc("LATEST_SCREEN", "S2_5_8");
    		openScreenTop(screen);
		} 
		// The cases: log in for Tablet
		// The cases: several users that have been registered with an specific group log in on an Tablet 
		else if (jsonObjectResults.getInt("out_put_no") == 1 && jsonObjectResults.getInt("value") == 2) {
			JSONObject resultInfor = jsonObjectResults.getJSONObject("result_detail");
			JSONArray userDetailArray = resultInfor.getJSONArray("user_detail");
			// For the multi-user case only GROUP_ID is saved here. USER_ID is set later, after a
			// user is picked from the stored USER_LIST.
			MimamoApplication.putc("GROUP_ID", resultInfor.getJSONObject("group_detail").getString("_id").trim());
			
			MimamoApplication.putc("USER_LIST", userDetailArray);
			// LATEST_SCREEN is set to S2_5_2 even though the user-list screen is the one opening.
			MimamoApplication.putc("LATEST_SCREEN", "S2_5_2");
			MimamoApplication.dismissIndicator();
			openScreen_S2_5_7(screen);
		} 
		// The cases: log in for Smartphone
		// If the given email has not confirmed yet
		else if (jsonObjectResults.getInt("out_put_no") == 1 && jsonObjectResults.getInt("value") == 3) {
			JSONObject resultInfor = jsonObjectResults.getJSONObject("result_detail");
			JSONObject userInfo = resultInfor.getJSONObject("user_detail");
			MimamoApplication.putc("EMAIL", userInfo.getString("email").trim());
			
			openScreen_S2_5_4(screen);
		}
		// The cases: there are errors when logging in to TABLET or SMARTPHONE
		else {
			MimamoApplication.putc("LATEST_SCREEN", "S2_5_5");
			MimamoApplication.errorAlert(screen, jsonObjectResults.getString("result_detail")).show();
			MimamoApplication.dismissIndicator();
		}
	}
	
	/**
	 * Analyse update login status results
	 * 
	 * @param screen
	 * @param resultJson
	 * @throws JSONException
	 */
	public static void analyseUpdateLoginStatusResults(Activity screen, JSONObject resultJson) throws JSONException {
		// This method does not log the response, unlike the other analyse methods.
		if (resultJson.getInt("out_put_no") == 1 && resultJson.getInt("value") == 1) {
			JSONObject resultInfor = resultJson.getJSONObject("result_detail");
			JSONObject userInfo = resultInfor.getJSONObject("user_detail");
			JSONObject groupDetail = resultInfor.getJSONObject("group_detail");
			// If the call succeeds but is_login is not 1, the method does nothing at all. No
			// session is stored and no screen change happens.
			if(userInfo.getInt("is_login") == 1) {
				// Store user login session, group login session
				updateSessionLogin(groupDetail, userInfo);
				MimamoApplication.putc("LATEST_SCREEN", "S2_5_8");
				// Go to top screen
				openScreenTop(screen);
			}
		} else {
			MimamoApplication.errorAlert(screen, resultJson.getString("result_detail")).show();
		}
	}
	
	/**
	 * Analyse family member registration results
	 * 
	 * @param screen
	 * @param jsonObjectResults
	 * @throws JSONException
	 */
	public static void analyseFamilyMemberRegistrationResults(Activity screen, JSONObject jsonObjectResults) throws JSONException {
		MimamoLog.d("FAMILY MEMBERT REGISTRATION JsonObject result: \n" + jsonObjectResults.toString());
		// Register successfully
		if (jsonObjectResults.getInt("out_put_no") == 1 && jsonObjectResults.getInt("value") == 1) {
			screen.finish();
			Intent intent = new Intent(screen, S2_5_8_Activity.class);
			// START_FRAGMENT is read by S2_5_8_Activity to choose the first fragment it shows.
			intent.putExtra(S2_5_8_Activity.START_FRAGMENT, S2_5_8_Activity.FRAGMENT_S14);
			screen.startActivity(intent);
		} else {
			String error = jsonObjectResults.getString("result_detail");
			// The server's error text is compared with localized strings after trimming. A change
			// in wording on either side sends the message to the generic error alert.
			if(	error.trim().equals(screen.getString(R.string.error_invite_member_limit_expiry_date))
			||  error.trim().equals(screen.getString(R.string.error_invite_member_limit_limited_use_premium))
			||  error.trim().equals(screen.getString(R.string.error_invite_member_limit_use_trial))) {
				// The member limit has been reached
				MimamoApplication.alertFullUser();
				
			} else {
				MimamoApplication.errorAlert(screen, error).show();
			}
		}
	}
}
