package jp.co.velbemex.android.mimamopli.bean;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * <b>Class Name: </b> MapsRoute.java <br/>
 * <b>Function: </b> the line drawn on the map from my position to a family
 * member ("come here"); the result goes to the OnFinish set on it as a
 * PolylineOptions
 */
public class MapsRoute {

	private OnFinish onFinish;

	public void setOnFinish(OnFinish onFinish) {
		this.onFinish = onFinish;
	}

	/**
	 * Builds the line from one position to the other and hands it to the
	 * OnFinish.
	 */
	public void drawRoute(LatLng from, LatLng to) {
		// With no OnFinish set, the route is dropped. The line runs straight between the two
		// points and does not follow roads.
		if (onFinish != null) {
			onFinish.onSuccess(new PolylineOptions().add(from, to));
		}
	}
}
