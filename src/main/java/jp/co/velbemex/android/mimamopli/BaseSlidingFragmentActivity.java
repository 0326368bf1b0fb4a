package jp.co.velbemex.android.mimamopli;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import jp.co.velbemex.android.mimamopli.calling.IncomingDetectService;
import jp.co.velbemex.android.mimamopli.calling.OutgoingDetectService;
import jp.co.velbemex.android.mimamopli.mapsbase.Item;
import jp.co.velbemex.android.mimamopli.mapsbase.MenuItem;
import jp.co.velbemex.android.mimamopli.screen.fragment.FragmentMenu;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.widget.TopBarAction;

/**
 * The sliding fragment activity.
 *
 */
public abstract class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

	/** The top bar. */
	private TopBarAction mTopActionbar = null;
	/**
	 * Return the top bar.
	 * @return The top bar.
	 */
	public TopBarAction getTopActionbar() {
		// Cached on first lookup; null until a layout with the bar has been set.
		if (this.mTopActionbar == null) {
			this.mTopActionbar = (TopBarAction) findViewById(R.id.topBarAction);
		}
		return this.mTopActionbar;
	}
	/**The menu content fragment.*/
	protected FragmentMenu mMenuListFragment;
	@Override
	protected void onDestroy() {
		destroySlidingFragmentActivity();
		MimamoApplication.hideSoftKeyboard();
		MimamoApplication.dismissIndicator();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Unlike the other base activities, the stored context is set after the superclass
		// creation.
		super.onCreate(savedInstanceState);
		
		if (MimamoApplication.getmActivityContext() != null) {
			MimamoApplication.setmActivityContext(null);
		}
		if (MimamoApplication.getmActivityContext() == null) {
			MimamoApplication.setmActivityContext(this);
		}

		setBehindContentView(R.layout.maps_frame_menu);
		// On a fresh start the menu fragment is created; after a restore the framework has already
		// re-added it, so it is looked up instead of being added twice.
		if(savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mMenuListFragment = new FragmentMenu();
			t.replace(R.id.menu_frame, mMenuListFragment);
			t.commit();
		} else {
			mMenuListFragment = (FragmentMenu)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}


		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 0.35 means the menu behind fades to 35 percent of full dimming while closed.
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
	}
	/**
	 * Return menu fragment.
	 * @return The menu fragment.
	 */
	public FragmentMenu getMimamoMenuSliding() {

		return this.mMenuListFragment;

	}
	/**
	 * Mark the selected option item as on and the other option items as off.
	 * Positions above 5 turn every item off.
	 * @param position The position of that selected.
	 */
	public void changeItemState(final int position) {
		// Any failure, such as an index past the adapter size, is only logged and the menu is left
		// as it was.
		try
		{
			if(position > 5) {
				// Casts every item to MenuItem, so all adapter items must be MenuItem here.
				for(int i = 0; i< this.getMimamoMenuSliding().getMimamoAdapterMenu().getCount(); i++) {
					Item item = this.getMimamoMenuSliding().getMimamoAdapterMenu().getItem(i);
					((MenuItem)item).setIsOn(false);

				}
			} else {
				Item itemClicked = this.getMimamoMenuSliding().getMimamoAdapterMenu().getItem(position);
				if(itemClicked != null) {
					// Only type 2 items act as a single choice group; clicking another type leaves
					// all states unchanged.
					if(itemClicked.getItemType() == 2) {
						for(int i = 0; i< this.getMimamoMenuSliding().getMimamoAdapterMenu().getCount(); i++) {
							Item item = this.getMimamoMenuSliding().getMimamoAdapterMenu().getItem(i);
							if(item.getItemType() == 2) {
								if(i!= position) {
									((MenuItem)item).setIsOn(false);
								} else {
									((MenuItem)item).setIsOn(true);
								}
							}
						}
					}
				}
			}
			// Refreshes the list so the new on and off states are drawn.
			this.getMimamoMenuSliding().getMimamoAdapterMenu().notifyDataSetChanged();
			this.getMimamoMenuSliding().getMimamoListViewMenu().invalidate();
		} catch(Exception e) {
			MimamoLog.e( (e.getMessage() != null)? e.getMessage() : "");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Call detection is enabled on every resume of these screens.
		IncomingDetectService.enableService(true);
		OutgoingDetectService.enableService(true);
	}
	
	/**
	 * Delete activity.
	 */
	public abstract void destroySlidingFragmentActivity();
}
