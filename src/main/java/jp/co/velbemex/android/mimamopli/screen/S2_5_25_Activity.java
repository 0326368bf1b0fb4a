/*
 * Shows a lock screen whose switch the user slides off to unlock, then opens S2_5_26_Activity
 * according to the "activity" extra it was started with. For "IncmoingCallService" it dismisses
 * the keyguard, and it ends the call on back or when focus is lost before unlocking, using
 * isStartUnlock so its own unlock is not mistaken for leaving. "commonActivity" passes the last
 * activity and package name on and goes to the home screen on back; any other value unlocks with
 * "s25".
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;

import jp.co.velbemex.android.mimamopli.BaseActivity;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.calling.CallHelper;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_21;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.widget.SwitchScreenLock;

public class S2_5_25_Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    boolean			isShowSetting	= true;
    PowerManager.WakeLock	wakeLock;
    Button		btnSetting;
    SwitchScreenLock	btnUnlock;

    Bundle		bd;
    /**
     * Stays empty when there are no extras and is set only when bd is non-null, so a
     * "commonActivity" value means bd can be read in onCheckedChanged.
     */
    String		strActivity	= "";

    private boolean	isStartUnlock	= false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	bd = getIntent().getExtras();
	if (bd != null)
	{
	    strActivity = bd.getString("activity");
	}
	initLayout();
	isStartUnlock = false;
    }

    /**
     * Initialize
     */
    private void initLayout()
    {
	setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_19_25));
	if (strActivity.equals("IncmoingCallService"))
	{
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
	btnUnlock = (SwitchScreenLock) findViewById(R.id.btnUnlock);
	btnSetting = (Button) findViewById(R.id.btnSetting);
	btnUnlock.setOnCheckedChangeListener(this);
	btnSetting.setOnClickListener(this);
	btnSetting.setVisibility(View.GONE);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
	if (wakeLock != null)
	{
	    wakeLock.acquire();
	}
	// Each resume puts the switch back to locked; onCheckedChanged ignores true, so this alone
	// never navigates.
	btnUnlock.setChecked(true);
	super.onResume();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause()
    {
	if (wakeLock != null)
	{
	    wakeLock.release();
	}
	super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus)
    {
	super.onWindowFocusChanged(hasFocus);
	// In incoming-call mode, losing focus before the switch is slid off ends the call and closes
	// the screen.
	if (!isStartUnlock && !hasFocus && strActivity.equals("IncmoingCallService"))
	{
	    CallHelper.endCall(this);
	    finish();
	}
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
	Intent intent;
	switch (v.getId())
	{
	case R.id.btnSetting:
	    intent = new Intent(this, Fragment_S2_5_21.class);
	    startActivity(intent);
	    finish();
	    break;
	}
    }

    /*
     * (non-Javadoc)
     * @see jp.co.velbemex.android.mimamopli.BaseActivity#destroyActivity()
     */
    @Override
    public void destroyActivity()
    {
	GeneralLayout.clearActivity(this, R.id.s2_5_19_25_main_layout);
    }

    // when click switch is True or False
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
	// Only sliding the switch off acts; the extra picks the target extras, and the incoming-call
	// case adds flags that bring an existing S2_5_26_Activity forward in a new task.
	if (!isChecked)
	{
	    if (strActivity.equals("commonActivity"))
	    {
		finish();
		Intent i = new Intent(this, S2_5_26_Activity.class);
		i.putExtra("activity", "s22");
		i.putExtra("last_activity", bd.getString("last_activity"));
		i.putExtra("package_name", bd.getString("package_name"));
		startActivity(i);
	    }
	    else
	    {
		if (strActivity.equals("IncmoingCallService"))
		{
		    // Set before finish so the focus loss that follows does not end the call in
		    // onWindowFocusChanged.
		    isStartUnlock = true;
		    finish();
		    Intent i = new Intent(this, S2_5_26_Activity.class);
		    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    i.putExtra("activity", "BlockIncmoingCall");
		    startActivity(i);
		}
		else
		{
		    finish();
		    Intent i = new Intent(this, S2_5_26_Activity.class);
		    i.putExtra("activity", "s25");
		    startActivity(i);

		}
	    }
	}
    }

    @Override
    public void onBackPressed()
    {
	if(strActivity.equals("IncmoingCallService")){
	    CallHelper.endCall(getApplicationContext());
	    finish();
	}else if (strActivity.equals("commonActivity")){
	    Intent i = new Intent(Intent.ACTION_MAIN);
	    i.addCategory(Intent.CATEGORY_HOME);
	    startActivity(i);
	    finish();
	}

	// super.onBackPressed runs in every case, after the branch for the two known sources.
	super.onBackPressed();
    }
    
}
