package jp.co.velbemex.android.mimamopli.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.calling.CallHelper;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.TextUtil;
import jp.co.velbemex.android.mimamopli.widget.PinKeyboardWidget;
import jp.co.velbemex.android.mimamopli.widget.TopBarAction;

/**
 * ＜概要＞ pin入力画面
 */
public class S2_5_26_Activity extends BaseActivity implements View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener {
	
	private EditText pinCode;
	private PinKeyboardWidget pinKeyboard;
	private CheckBox checkBox;
	private Button btCancel;
	private Button btOk;
	private boolean isUnlock = false;
	private String strActivity = "";
	private String strAction = "";
	Bundle bd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// get data form intent
		bd = getIntent().getExtras();
		// Without extras both fields stay "", so the equals checks below never throw; an extra
		// missing its key would still leave them null.
		if (bd != null) {
			strActivity = bd.getString("activity");
			strAction = bd.getString("action");
		}// end if
		
		// Fullscreen when shown for a blocked incoming call
		if (strActivity.equals("BlockIncmoingCall")) {
			// The theme must be set before super.onCreate and setContentView, or it does not apply
			// to this window.
			setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		} else {
			setTheme(android.R.style.Theme_Light_NoTitleBar);
		}// end if
		super.onCreate(savedInstanceState);
		// set layout.
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_26));
		
		// init topbar
		initTopbar();

		// control use on view
		pinCode = (EditText) findViewById(R.id.pin_code);
		// TYPE_NULL keeps the system keyboard from opening, so digits only come from the in-layout
		// PinKeyboardWidget.
		pinCode.setInputType(InputType.TYPE_NULL);
		pinCode.requestFocus();
		pinCode.setOnTouchListener(this);
		TextUtil.setOnFocus(pinCode);
        // The stored hint replaces the layout hint only when it is non-empty.
        if (MimamoDb.getUserSettingTable().getPinHint().length() > 0){
            pinCode.setHint(MimamoDb.getUserSettingTable().getPinHint());
        }

		
		pinKeyboard = (PinKeyboardWidget) findViewById(R.id.idKeyboard26);
		// onFinishUp and onFinishDown lock and unlock the Cancel and OK buttons while the keyboard
		// animates, so they cannot be pressed under it.
		pinKeyboard.setOnFinishAnimation(onFinishUp, onFinishDown);
		pinKeyboard.setAction(new PinKeyboardWidget.OnAction() {
			@Override
			public void onUnlockClick() {
				pinKeyboard.doHideKeyboard();
			}// end unlock click

			@Override
			public void onCancelClick() {
				pinKeyboard.doHideKeyboard();
			}// end cancel click
		});
		checkBox = (CheckBox) findViewById(R.id.idCheckbox);
		btCancel = (Button) findViewById(R.id.btnCancel);
		btCancel.setOnTouchListener(this);
		btOk = (Button) findViewById(R.id.btnOk);
		btOk.setOnTouchListener(this);
		checkBox.setOnCheckedChangeListener(this);
	}// end onCreate
	
	/**
	 * 概要説明：initialize topbar.
	 */
	private void initTopbar() {
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple()
				.setText(getString(R.string.s2_5_26_title));
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.VISIBLE);
		getTopActionbar().setOnClick(onClick);
	}// end initTopbar

	/**
	 * ＜概要＞topbar処理開始
	 */
	private TopBarAction.IActionbarTopOnClick onClick = new TopBarAction.IActionbarTopOnClick() {

		@Override
		public void ButtonHelpClick() {
			Intent intent = new Intent(S2_5_26_Activity.this, S2_5_27_Activity.class);
			intent.putExtra(S2_5_27_Activity.KEY_PREV, S2_5_27_Activity.PREV_PIN);
			startActivity(intent);
		}// end help click

		@Override
		public void ButtonSettingClick() {
			// not use this
		}// not use

		@Override
		public void ButtonChatClick() {
		}// end chat click

		@Override
		public void ButtonAreaClick() {
		}// end area click

		@Override
		public void ButtonMenuFullClick() {
			// not use this
		}// not use

		@Override
		public void ButtonMenuSimpleClick() {
			// not use this
		}// not use

		@Override
		public void ButtonUpdateClick() {
			// not use this
		}// not use
	};
	// ＜概要＞topbar処理　終わり　
	
	@Override
	protected void onPause() {
		super.onPause();
	}// end pause

	@Override
	protected void onResume() {
		super.onResume();
	}// end resume

	@Override
	public void destroyActivity() {
		// pinCode is cleared but pinKeyboard keeps its reference; only its action listener is
		// dropped.
		if (pinCode != null) {
			pinCode = null;
		}// end if
		
		if (pinKeyboard != null) {
			pinKeyboard.setAction(null);
		}// end if
		isUnlock = false;
		GeneralLayout.clearActivity(this, R.id.s2_5_20);
	}// end destroyActivity

	/**
	 * ＜概要＞ 戻るボタン押下時の処理
	 */
	@Override
	public void onBackPressed() {
		// The branches below pick where the user lands for each caller; super.onBackPressed then
		// finishes this screen, after any result is set.
		// Opened from "s22": back goes to the home screen instead of the app that was covered.
		if (strActivity.equals("s22")) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			finish();
		}// end if

		// Opened from "s19": reports a failed unlock to the caller through is_unlock_s21=false.
		if (strActivity.equals("s19")) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("is_unlock_s21", false);
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		}// end if

		// Return to S2.5.25
		if (strActivity.equals("s25")) {
			Intent intentS25 = new Intent(this, S2_5_25_Activity.class);
			startActivity(intentS25);
			finish();
		}// end if

		// Finish call
		if (strActivity.equals("BlockIncmoingCall")) {
			CallHelper.endCall(getApplicationContext());
			finish();
		}// end if
		super.onBackPressed();
	}// end onBackPressed

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1926 is the request code used when the "s19"/"ChangePin" flow opens S2_5_20; only its OK
		// result is passed back to the caller as unlocked.
		if (resultCode == RESULT_OK && requestCode == 1926) {
			if (strActivity.equals("s19")) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("is_unlock_s21", true);
				setResult(RESULT_OK, returnIntent);
				finish();
			}// end if s19
		}// end if
		super.onActivityResult(requestCode, resultCode, data);
	}// end onActivityResult

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Buttons are handled on ACTION_UP through a touch listener; returning false lets the
		// views keep their own touch behaviour.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.pin_code:
				// Binds the custom keyboard to the PIN field on every tap of the field.
				pinKeyboard.setEditText(pinCode);
				break;

			case R.id.btnCancel:
				if (strActivity.equals("BlockIncmoingCall")) {
					CallHelper.endCall(getApplicationContext());
				}// end if
				finish();
				if (strActivity.equals("s22")) {
					Intent i = new Intent(this, S2_5_25_Activity.class);
					// setFlags replaces the flags, so only FLAG_ACTIVITY_CLEAR_TOP is in effect
					// when the activity starts.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("activity", "commonActivity");
					i.putExtra("last_activity", bd.getString("last_activity"));
					i.putExtra("package_name", bd.getString("package_name"));
					startActivity(i);
				}// end if
				break;

			case R.id.btnOk:
				// The typed PIN is read from the DataTag the keyboard keeps on the field, not from
				// getText, which may be masked; with no tag, OK does nothing.
				PinKeyboardWidget.DataTag dataTag = (PinKeyboardWidget.DataTag) pinCode.getTag();
				if (dataTag != null) {
					// Trimmed input is compared exactly with the stored PIN.
					String strPinCode = dataTag.getRealString().toString()
							.trim();
					if (strPinCode.equals(MimamoDb.getUserSettingTable()
							.getPin())) {
						// isUnlock stops onWindowFocusChanged from ending the call once the PIN is
						// accepted.
						isUnlock = true;
						
						if (strActivity.equals("s22")) {
							String package_name = bd.getString("package_name");
							MimamoApplication.putc("package_name",
									package_name);
							// goto Google Play
							if (package_name
									.equals("com.android.vending")) {
								// Tries the Play Store app first and falls back to the web store
								// when no app handles market: links.
								try {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://search?q="
													+ package_name
													+ "&c=apps")));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/search?q="
													+ package_name
													+ "&c=apps")));
								}// end try catch

								finish();
							} else {
								String last_activity = bd
										.getString("last_activity");

								// DeviceAdminAdd is just closed; any other covered screen is
								// closed and the task is sent to the back.
								if (last_activity
										.equals("com.android.settings.DeviceAdminAdd")) {
									finish();
								} else {
									finish();
									moveTaskToBack(true);
								}// end if
							}// end if
						}// end if

						// "ChangePin" continues to S2_5_20 and waits for request 1926;
						// "SettingLimit" returns is_unlock_s21=true at once.
						if (strActivity.equals("s19")) {
							if (strAction.equals("ChangePin")) {
								Intent i = new Intent(this,S2_5_20_Activity.class);
								i.putExtra("activity", "s20");
								startActivityForResult(i,
										1926);
							}else if (strAction.equals("SettingLimit")) {
								Intent returnIntent = new Intent();
								returnIntent.putExtra("is_unlock_s21", true);
								setResult(RESULT_OK, returnIntent);
								finish();
							}// endif
						}// end if 19

						if (strActivity.equals("s25")) {
							finish();
						}// end if

						// For a blocked call the screen is sent to the back but not finished.
						if (strActivity.equals("BlockIncmoingCall")) {
							moveTaskToBack(true);
						}// end if
					} else {
						MimamoApplication
								.toast(R.string.toast_s2_5_26_pin_faild);
						// On a wrong PIN the field keeps its input and takes focus again.
						pinCode.requestFocus();
					}// end if
				}// end if
				break;
			}// end switch
		}// end if equals
		return false;
	}// end onTouch
	
	// ---------------------------------------------------------------------------------------------------
	private OnFinish onFinishUp = new OnFinish() {
		@Override
		public void onSuccess(Object obj) {
			if (btCancel != null) {
				btCancel.setClickable(false);
			}// end if
			if (btOk != null) {
				btOk.setClickable(false);
			}// end if
		}// end success

		@Override
		public void onFaild(Object obj) {
		}// end faild
	};
	
	private OnFinish onFinishDown = new OnFinish() {
		@Override
		public void onSuccess(Object obj) {
			if (btCancel != null) {
				btCancel.setClickable(true);
			}// end if
			if (btOk != null) {
				btOk.setClickable(true);
			}// end if
		}// end success

		@Override
		public void onFaild(Object obj) {
		}// end faild
	};
	
	/**
	 * PINの表示・非表示を切り替える
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TextUtil.showTextPin(pinCode, isChecked);
		pinKeyboard.setShowPassword(isChecked);
	}// end onCheckedChanged

	/**
	 * 認証に失敗する場合はキャンセル処理
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Before a correct PIN, losing window focus during a blocked incoming call hangs up and
		// closes the screen.
		if (!isUnlock) {
			if (!hasFocus) {
				if (strActivity.equals("BlockIncmoingCall")) {
					CallHelper.endCall(this);
					finish();
				}// end if
			}// end if hasFocus
		}// end if isUnLock
	}// end onWindowFocusChanged
	
}// end class
