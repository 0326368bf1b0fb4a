package jp.co.velbemex.android.mimamopli.screen;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.bean.PlayerSOS;
import jp.co.velbemex.android.mimamopli.custom.TransparentDialog;
import jp.co.velbemex.android.mimamopli.receiver.LockScreenReceiver;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.widget.SlideToUnlockWidget;

/**
 * ＜概要＞ロック画面用アクティビティ
 */
public class S2_5_28_Activity extends BaseActivity implements View.OnTouchListener {
	
	// <<declaration variables>>
	private TextView tvDate = null;
	private TextView tvTime = null;
	private Button btnSpeaker = null;
	private Calendar c = null;
	private Date date = null;
	private Timer timer = null;
	private TimerTask task = null;
	private String strTimeFormat = null;
	private String strDateFormat = null;
	private SimpleDateFormat timeFormat = null;
	private CountDownTimer countDown = null;
	private SlideToUnlockWidget unlock = null;
	private TransparentDialog dialog = null;
	private String packageName = "";
	private String strDate = "";
	private String strTime = "";
	private ComponentName comName = null;
	private boolean isPlaying = false;

	/**
	 * ＜概要＞アクティビティ作成時の処理 説明：アクィビティの起動時の処理を記述します。
	 * 
	 * show time and date and do event onClick
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_28));
		// show over the lock screen and keep the screen on
		Window window = getWindow();
		// Shows this screen over the keyguard, wakes the display and keeps it on while the lock
		// screen is up.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		packageName = getPackageName();
		strTimeFormat = getResources().getString(R.string.s2_5_28_time_format);
		strDateFormat = getResources().getString(R.string.s2_5_28_date_format);
		
		tvDate = (TextView)findViewById(R.id.tvDate);
		tvTime = (TextView)findViewById(R.id.tvTime);
		unlock = (SlideToUnlockWidget)findViewById(R.id.idUnlock);
		unlock.setOnAfterSliding(new SlideToUnlockWidget.OnAfterSliding() {
			@Override
			public void onAfterSliding() {
				comName = LockScreenReceiver.getSaveComponentBeforeLock();
				
				if (comName != null){
				// When the app saved before locking is not this one, the task goes to the back so
				// that app shows again.
				if (!comName.getPackageName().equals(packageName)) {
					finish();
					moveTaskToBack(true);
				}else{
					finish();
				}// end if equal
				}else{
					finish();
				}// end if != null
			}// end after sliding
		});
		
		// Holding the speaker button for 3 s toggles the SOS siren; onTick is unused.
		countDown = new CountDownTimer(3000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}// end on tick
			
			@Override
			public void onFinish() {
				// isPlaying is set from the return values of stop and play.
				if(isPlaying){
					isPlaying = PlayerSOS.get(S2_5_28_Activity.this).stop();
				}else{
					// The SOS is sent to the server only when starting the siren, not when
					// stopping it.
					sendSOS();
					isPlaying = PlayerSOS.get(S2_5_28_Activity.this).play(true);
				}// end is playing
			}// end on finish 
		};// end countdown
		
		showTime();
		dialog = new TransparentDialog(this);
		// Picks up a siren still playing from an earlier instance so the next long press stops it.
		isPlaying = PlayerSOS.get(this).isPlaying();
	}// end onCreate
	
	/**
	 * ＜概要＞リジュームの処理 説明：アクティビティの再開時の処理を記述します。（起動時にも呼び出されます。）
	 * 
	 * reset slider position and show transparent dialog
	 */
	@Override
	protected void onResume() {
		super.onResume();
		unlock.resetButtonPosition();
		if(dialog != null){
			dialog.show();
		}// end if
	}// end onResume
	
	@SuppressLint("SimpleDateFormat")
	private void showTime(){
		btnSpeaker = (Button) findViewById(R.id.btnSpeaker);
		btnSpeaker.setOnTouchListener(this);
		timeFormat = new SimpleDateFormat(strTimeFormat);
		timer = new Timer();
		
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						c = Calendar.getInstance();
						date = c.getTime();
						
						int day = c.get(Calendar.DAY_OF_WEEK);
						String week = "";
						// DAY_OF_WEEK runs from 1 (Sunday) to 7, so day-1 indexes date_name from
						// 0; e.g. Tuesday 3 gives index 2.
						if( (day>=1) && (day<=7) ) {
						    String[] weekarr = getResources().getStringArray(R.array.date_name);
						    week = weekarr[day-1];
						}// end if
						
						// getMonth is 0-based, hence +1: March gives 3.
						strDate = String.format(strDateFormat, date.getMonth()+1, date.getDate(), week);
						
						if (timeFormat != null) {
							strTime = timeFormat.format(date);
							tvDate.setText(strDate);
							tvTime.setText(strTime);
						}// end if
						
						// Volume is pushed to maximum every second while the siren plays.
						if (isPlaying){
							PlayerSOS.get(S2_5_28_Activity.this).setMaxVolume();	
						}// end is playing
					}// end run()
				});// end run on ui
			}// end run
		};// end task
		// Runs the first update after 1 ms and then every 1000 ms; UI work goes through
		// runOnUiThread because Timer uses its own thread.
		timer.schedule(task, 1, 1000);
	}// end showTime
	
	/**
	 * ＜概要＞アクティビティのが破棄される時の処理 説明：アクティビティの破棄時の処理を記述します。
	 * 
	 * clear all variable
	 */
	@Override
	public void destroyActivity() {
		date = null;
		timeFormat = null;
		comName = null;
		
		// The task and the timer are cancelled so the clock no longer updates the closed screen.
		if(task != null){
			task.cancel();
			task = null;
		}// end task
		if(timer != null){
			timer.cancel();
			timer = null;
		}// end time
		
		if(countDown != null){
			countDown.cancel();
		}// end countdown
		
		if(dialog != null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}// end is shwoing
			dialog = null;
		}// end dialog
	}// end destroy 
	
	/**
	 * ＜概要＞アクションを取る
	 * 
	 * @param v
	 *            アクション
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//if id = speaker button
		if(v.getId() == R.id.btnSpeaker){
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
					// ACTION_DOWN starts the count; ACTION_UP cancels it, so releasing before 3 s
					// does nothing.
					countDown.start();
				break;

			case MotionEvent.ACTION_UP:
					if(countDown != null){
						countDown.cancel();
					}// end if
				break;
			}// end switch
		}// end if
		return false;
	}// end onTouch
	
	// send SOS to server, resend on failure while the siren is playing
	private void sendSOS() {
			OnFinish onFinish = new OnFinish() {
				@Override
				public void onSuccess(Object obj) {} // end success

				@Override
				public void onFaild(Object obj) {
					// On failure the same callback resends the SOS, repeating only while the siren
					// is playing.
					if(isPlaying){
						CallServerAPI.sendSOS(this);
					}// end is playing
				} // end faild
			};
			CallServerAPI.sendSOS(onFinish);
	}// end send SOS
	
}// end Activity lock
