package jp.co.velbemex.android.mimamopli.bean;

import android.view.View;

import jp.co.velbemex.android.mimamopli.R;

/**
 * <b>Class Name: </b> MapsDirection.java <br/>
 * <b>Function: </b> the eight arrows at the edge of the map that point towards
 * family members who are outside the visible part of the map
 */
public class MapsDirection {

	// arrow views, indexed by MimamoUser.DIRECTION_TOP ... DIRECTION_LEFT_TOP
	private View[] arrows;

	public MapsDirection(View fragmentRootView, MimamoMaps maps) {
		// The order must match MimamoUser's DIRECTION_* values, because showVector uses the
		// direction directly as the index.
		arrows = new View[] {
				fragmentRootView.findViewById(R.id.direction_top),
				fragmentRootView.findViewById(R.id.direction_top_right),
				fragmentRootView.findViewById(R.id.direction_right),
				fragmentRootView.findViewById(R.id.direction_right_bottom),
				fragmentRootView.findViewById(R.id.direction_bottom),
				fragmentRootView.findViewById(R.id.direction_bottom_left),
				fragmentRootView.findViewById(R.id.direction_left),
				fragmentRootView.findViewById(R.id.direction_left_top) };
		// Starts with every arrow hidden, so only arrows later passed to showVector appear.
		clear();
	}

	/**
	 * Hides every arrow.
	 */
	public void clear() {
		for (View arrow : arrows) {
			arrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the arrow towards the user, from the direction computed by
	 * MimamoUser.calcDirection; -1 (no direction) shows nothing.
	 */
	public void showVector(MimamoUser user) {
		int direction = user.getDirection();
		// Any value outside 0..7, such as -1, is ignored. Arrows shown earlier stay visible; call
		// clear first to redraw.
		if (direction >= 0 && direction < arrows.length) {
			arrows[direction].setVisibility(View.VISIBLE);
		}
	}
}
