package jp.co.velbemex.android.mimamopli.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Class Name: </b> GroupAppInfo.java <br/>
 * <b>Function: </b> one group of the app lock list (S2_5_22): its title and
 * the applications in it
 */
public class GroupAppInfo {

	// group title
	public String title;

	// applications of this group
	public final List<MimamoAppLocked> children = new ArrayList<MimamoAppLocked>();

	// constructor
	public GroupAppInfo(String title) {
		// children starts empty and the list field is final, so callers add to it rather than
		// replacing it.
		this.title = title;
	}
}
