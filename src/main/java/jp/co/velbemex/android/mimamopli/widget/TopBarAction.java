/*
 * Builds a custom top bar inside a RelativeLayout. The constructor inflates one layout holding a
 * simple bar and a full bar, hides both, and adds the layout as its only child. The caller then
 * shows one bar through the getters. Every button shares one listener, which maps the clicked
 * view's id to a method of the callback passed to setOnClick. The update button also spins and
 * stays unclickable until stopButtonUpdate is called. releaseMemory drops most view references for
 * teardown.
 */
package jp.co.velbemex.android.mimamopli.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

//actionbar
public class TopBarAction extends RelativeLayout {
    private Context      mContext;
    /**
     * Root of the inflated layout; every other view field is looked up inside it.
     */
    private LinearLayout mLnBarView;
    private LayoutInflater mInflater;

    /**
     * The "Full" fields belong to the full bar and the "Simple" fields to the simple bar; both
     * sets exist at the same time, whichever bar is visible.
     */
    private Button mimamoMenuFull;
    private Button mimamoSettingFull;
    private Button mimamoAreaFull;
    private Button mimamoChatFull;
    private Button mimamoUpdateFull;
    private Button mimamoHelpSimple;
    private Button mimamoMenuSimple;
    
    
    private RelativeLayout mimamoAbsFull;
    private RelativeLayout mimamoAbsSimple;
    /**
     * The shadow container has no getter and is used only by releaseMemory.
     */
    private RelativeLayout mimamoAbsShadow;
    private TextView       mimamoTitleFull;
    private TextView       mimamoTitleSimple;
    /**
     * One rotation animation, loaded once and reused for every update click.
     */
    private Animation animation;
    /**
     * The getters return the views found by initBarView, or null for those that releaseMemory has
     * cleared.
     */
    public RelativeLayout getMimamoAbsFull() {
		return mimamoAbsFull;
	}
	public RelativeLayout getMimamoAbsSimple() {
		return mimamoAbsSimple;
	}
	public Button getMimamoMenuFull() {
		return mimamoMenuFull;
	}
	public Button getMimamoSettingFull() {
		return mimamoSettingFull;
	}
	public Button getMimamoAreaFull() {
		return mimamoAreaFull;
	}
	public Button getMimamoChatFull() {
		return mimamoChatFull;
	}
	public Button getMimamoUpdateFull() {
		return mimamoUpdateFull;
	}
	public Button getMimamoHelpSimple() {
		return mimamoHelpSimple;
	}
	public Button getMimamoMenuSimple() {
		return mimamoMenuSimple;
	}
	public TextView getMimamoTitleFull() {
		return mimamoTitleFull;
	}
	public TextView getMimamoTitleSimple() {
		return mimamoTitleSimple;
	}
	/**
	 * Null until setOnClick is called; clicks before then do nothing.
	 */
	private IActionbarTopOnClick mActionbarOnClick;
    /**
     * One method per button; the help and menu-simple methods come from the simple bar, the rest
     * from the full bar.
     */
    public interface IActionbarTopOnClick{
        void ButtonMenuSimpleClick();
        void ButtonMenuFullClick();
        void ButtonHelpClick();
        void ButtonAreaClick();
        void ButtonChatClick();
        void ButtonSettingClick();
        void ButtonUpdateClick();
    }

    /**
     * The onClick field initializer runs after super() and before this body, so the listener
     * already exists when initBarView attaches it.
     */
    public TopBarAction(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        initBarView();
    }

    /**
     * Each call inflates and adds a new bar and repoints every field at it; the constructor
     * already calls it once.
     */
    public void initBarView(){
    	animation = AnimationUtils.loadAnimation(
				mContext,
                R.anim.rotate);
        mInflater           = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout id comes from GeneralLayout for the given array resource; with a null root,
        // the root's XML layout parameters are not applied.
        mLnBarView          = (LinearLayout)mInflater.inflate(GeneralLayout.getLayout(R.array.layout_top_bar_action), null);

        mimamoAbsSimple     = (RelativeLayout)mLnBarView.findViewById(R.id.abs_mimamo_simple);
        // Both bars start hidden, so nothing shows until the caller makes one visible.
        mimamoAbsSimple.setVisibility(View.GONE);
        mimamoAbsFull       = (RelativeLayout)mLnBarView.findViewById(R.id.abs_mimamo_full);
        mimamoAbsFull.setVisibility(View.GONE);
        mimamoAbsShadow     = (RelativeLayout)mLnBarView.findViewById(R.id.abs_mimamo_shadow);

        mimamoMenuSimple    = (Button)mLnBarView.findViewById( R.id.abs_mimamo_simple_memu);
        mimamoMenuSimple.setOnClickListener(onClick);
        mimamoHelpSimple    = (Button)mLnBarView.findViewById( R.id.abs_mimamo_simple_help);
        mimamoHelpSimple.setOnClickListener( onClick );
        mimamoTitleSimple   = (TextView)mLnBarView.findViewById(R.id.abs_mimamo_simple_title);
 
        mimamoMenuFull = (Button)mLnBarView.findViewById( R.id.abs_mimamo_full_menu);
        mimamoMenuFull.setOnClickListener( onClick );
        mimamoSettingFull = (Button)mLnBarView.findViewById(R.id.abs_mimamo_full_setting);
        mimamoSettingFull.setOnClickListener( onClick );
        mimamoAreaFull = (Button)mLnBarView.findViewById( R.id.abs_mimamo_full_area);
        mimamoAreaFull.setOnClickListener( onClick );
        mimamoChatFull  = (Button)mLnBarView.findViewById(R.id.abs_mimamo_full_chat);
        mimamoChatFull.setOnClickListener( onClick) ;
        mimamoUpdateFull    = (Button)mLnBarView.findViewById(R.id.abs_mimamo_full_update);
        mimamoUpdateFull.setOnClickListener( onClick );
        mimamoTitleFull = (TextView)mLnBarView.findViewById(R.id.abs_mimamo_full_title);

        // Attached without explicit parameters, so the RelativeLayout's default layout parameters
        // apply.
        addView(mLnBarView);
    }
    /**
     * Replaces any earlier callback; passing null turns the buttons off again.
     */
    public void setOnClick(IActionbarTopOnClick actionbarTopOnClick){
        mActionbarOnClick = actionbarTopOnClick;
    }

    /**
     * Dispatches by view id, so each button must keep the id it was found with in initBarView.
     */
    OnClickListener onClick = new OnClickListener() {
        @Override
        public void onClick( View v ) {
        	if(mActionbarOnClick != null){
                if( v.getId() == R.id.abs_mimamo_simple_memu ){
                    mActionbarOnClick.ButtonMenuSimpleClick();
                }else if(v.getId() == R.id.abs_mimamo_full_menu){
                    mActionbarOnClick.ButtonMenuFullClick();
                }else if(v.getId() == R.id.abs_mimamo_simple_help){
                    mActionbarOnClick.ButtonHelpClick();
                }else if(v.getId() == R.id.abs_mimamo_full_area){
                    mActionbarOnClick.ButtonAreaClick();
                }else if(v.getId() == R.id.abs_mimamo_full_chat){
                    mActionbarOnClick.ButtonChatClick();
                }else if(v.getId() == R.id.abs_mimamo_full_setting){
                	mActionbarOnClick.ButtonSettingClick();
                }else if(v.getId() == R.id.abs_mimamo_full_update){
                	// The button is disabled and spinning before the callback runs, so a second
                	// tap during the update is ignored until stopButtonUpdate.
                	startButtonUpdate();
                    mActionbarOnClick.ButtonUpdateClick();
                }
            }
        }
    };
    
    /**
     * メモリを解放する。
     */
    public void releaseMemory() {
    	MimamoLog.d("Test", "Release TopBarAction");
    	
    	// The null checks make a second call harmless; the update button and both titles are kept,
    	// so stopButtonUpdate still works after release.
    	if (mimamoMenuSimple != null) {
    		this.mimamoMenuSimple.setBackgroundResource(0);
    		this.mimamoMenuSimple = null;
    	}
    	
    	if (mimamoHelpSimple != null) {
    		this.mimamoHelpSimple.setBackgroundResource(0);
    		this.mimamoHelpSimple = null;
    	}
    	
    	if (mimamoMenuFull != null) {
    		this.mimamoMenuFull.setBackgroundResource(0);
    		this.mimamoMenuFull = null;
    	}
    	
    	if (mimamoSettingFull != null) {
    		this.mimamoSettingFull.setBackgroundResource(0);
    		this.mimamoSettingFull = null;
    	}
    	
    	if (mimamoAreaFull != null) {
    		this.mimamoAreaFull.setBackgroundResource(0);
    		this.mimamoAreaFull = null;
    	}
    	
    	if (mimamoChatFull != null) {
    		this.mimamoChatFull.setBackgroundResource(0);
    		this.mimamoChatFull = null;
    	}
    	
    	// Containers also drop their drawing cache, which plain buttons are not asked to do.
    	if (mimamoAbsSimple != null) {
    		this.mimamoAbsSimple.setBackgroundResource(0);
    		this.mimamoAbsSimple.destroyDrawingCache();
    		this.mimamoAbsSimple = null;
    	}
    	
    	if (mimamoAbsFull != null) {
    		this.mimamoAbsFull.setBackgroundResource(0);
    		this.mimamoAbsFull.destroyDrawingCache();
    		this.mimamoAbsFull = null;
    	}
    	
    	if (mimamoAbsShadow != null) {
    		this.mimamoAbsShadow.setBackgroundResource(0);
    		this.mimamoAbsShadow.destroyDrawingCache();
    		this.mimamoAbsShadow = null;
    	}
    }
    
    /**
     * Clearing first makes a repeated start restart the rotation from the beginning instead of
     * leaving the old one running.
     */
    private void startButtonUpdate(){
    	mimamoUpdateFull.setClickable(false);
    	mimamoUpdateFull.clearAnimation();
    	mimamoUpdateFull.startAnimation(animation);
    }
    /**
     * Re-enables the update button and stops its rotation; the caller is expected to call it once
     * the update it started has finished.
     */
    public void stopButtonUpdate(){
    	mimamoUpdateFull.setClickable(true);
    	mimamoUpdateFull.clearAnimation();
    }
}
