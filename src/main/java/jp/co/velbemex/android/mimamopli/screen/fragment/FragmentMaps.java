/*
 * Shows the family's positions on a Google map, with a horizontal avatar bar and a button that
 * opens another screen. onViewCreated wires location updates, the map wrapper, the route helper
 * and the avatar list, and registers the fragment with the hosting activity so family data arrives
 * through onSuccess. Each onResume refreshes the bar, reapplies any saved camera and runs
 * initMaps, which centers on the own user and draws every member. The map, family, adapter and
 * location objects are static fields, so the static location callback and refreshUserBar reach
 * them without an instance, and they must be set by onViewCreated first.
 */
package jp.co.velbemex.android.mimamopli.screen.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_8_UserAdapter;
import jp.co.velbemex.android.mimamopli.bean.MapsDirection;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoLocation;
import jp.co.velbemex.android.mimamopli.bean.MimamoMaps;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.callback.FragmentListener;
import jp.co.velbemex.android.mimamopli.screen.S2_5_12_Activity;
import jp.co.velbemex.android.mimamopli.screen.S2_5_8_Activity;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.widget.HorizontalListview;

public class FragmentMaps extends Fragment implements FragmentListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Static so one copy is shared by every instance and by the static members below; each
	 * onViewCreated overwrites them.
	 */
	private static MimamoFamily mFamily = null;
	private static MimamoMaps mMaps = null;
	private static S2_5_8_UserAdapter adapter = null;
	private static MimamoLocation mLoc = null;

	/**
	 * s2.5.8從FragmentMaps來的request為99
	 */
	public static final int S_MAP = 99;
	/** Store camera position */
	private static CameraPosition cameraPos;
	/** Store direction of rote */
	public static MapsDirection mDirections = null;

	/**Public class OnFinish implement update location of user
	 * */
	public static OnFinish onFinishChangeMyLocation = new OnFinish() {

		// Rebinds the family to the current map before moving the own marker, then redraws all
		// users. If this runs before onViewCreated has set mFamily and mMaps, the resulting
		// exception is caught and only logged.
		public void onSuccess(Object object) {
			MimamoLog.d("Location", "On change location");
			if (object != null) {
				try {
					Location location = (Location) object;
					LatLng newPos = new LatLng(location.getLatitude(),
							location.getLongitude());
					mFamily.setGoogleMaps(mMaps.getGoogleMap());
					mFamily.getMySelt().setPosition(newPos);
					mFamily.drawAllUser(true);
				} catch (Exception e) {
					MimamoLog.exception(e);
				}
			}
		}

		public void onFaild(Object object) {

		}
	};

	private ImageButton btnAdd = null;
	private HorizontalListview mListUser = null;

	/**
	 * Both outcomes of the camera move started in initMaps attach the camera-change listener, so
	 * redrawing on camera change begins only after that move ends, whether it finished or was
	 * cancelled.
	 */
	private GoogleMap.CancelableCallback onCancel = new GoogleMap.CancelableCallback() {
		/**
		 * On Finish
		 */

		public void onFinish() {
			registerCameraChangeListener();
		}

		/**
		 * On Cancel
		 */
		public void onCancel() {
			registerCameraChangeListener();
		}
	};

	/**
	 * Read once when the fragment is constructed; onDestroyView casts it to Activity, so it must
	 * hold an activity when that runs.
	 */
	private Context context = MimamoApplication.getmActivityContext();

	/**
	 * On Create View of Fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hands back the existing view when there is one, so the map is not inflated a second
		// time; the layout id is looked up by GeneralLayout from an array resource.
		return getView() != null ? getView() : inflater.inflate(
				GeneralLayout
						.getLayout(R.array.layout_s2_5_8_fragment_maps),
				container, false);
	}


	/**
	 * On Created View
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mLoc = MimamoLocation.getInstance();
		// Passes 1000 * 60 = 60000 and 10f, then keeps the own user's position in step with each
		// reported location, skipping the update when either value is missing.
		mLoc.initOnChangeLocation(1000 * 60, 10f, new OnFinish() {
			/**
			 * On Success Location
			 */
			@Override
			public void onSuccess(Object data) {
				LatLng current = mLoc.getCurrentLatLgn();
				MimamoUser mySelt = MimamoFamily.getInstance().getMySelt();

				if (mySelt != null && current != null)
					mySelt.setPosition(current);
			}

			/**
			 * On Failed Location
			 */
			@Override
			public void onFaild(Object data) {

			}
		});

		// mMaps has to exist before MapsDirection, which is given it.
		mMaps = new MimamoMaps(FragmentMaps.this, R.id.map);
		mFamily = MimamoFamily.getInstance();
		mDirections = new MapsDirection(view, mMaps);

		btnAdd = (ImageButton) view.findViewById(R.id.btnRight);
		/**
		 * On Click go to screen S2_5_12_Activity
		 */
		btnAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                // Started through the activity, so the result with request code 99 goes to the
                // activity's onActivityResult, not to this fragment.
                Intent intent = new Intent(FragmentMaps.this.getActivity(), S2_5_12_Activity.class);
                intent.putExtra("activity", "smap");
                FragmentMaps.this.getActivity().startActivityForResult(intent, S_MAP);
			}
		});

		initUserList(view);

		// Only S2_5_8_Activity gets this fragment as its listener; under another host, onSuccess
		// is never called from there.
		if (getActivity() instanceof S2_5_8_Activity) {
			S2_5_8_Activity topActivity = (S2_5_8_Activity) getActivity();
			topActivity.setFragmentListener(this);
		}
	}

	/**
	 * On Low Memory
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMaps.onLowMemory();

	}

	/**
	 * On Resume
	 */
	@Override
	public void onResume() {
		// The camera is restored before initMaps moves it to the own user.
		updateUserList(mFamily.getAllUser());
		restoreInstanceState();
		initMaps();
		super.onResume();
		mMaps.onResume();
	}

	/**
	 * On Pause
	 */
	@Override
	public void onPause() {
		// Saves the camera before the map is paused, while it can still be read.
		saveInstanceState();
		super.onPause();
		mMaps.onPause();
	}

	/**
	 * On Detach
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (mFamily != null)
			mFamily.clearPolylineOptions();
	}

	/**
	 * Destroy view
	 */
	@Override
	public void onDestroyView() {
		try {
			saveInstanceState();

			super.onDestroyView();

			// Removes the nested map fragment when this fragment is removed, so the R.id.map id is
			// free the next time the view is inflated; when the activity is destroyed, its
			// fragment manager destroys the map and takes no more transactions.
			Fragment f = getFragmentManager().findFragmentById(
					R.id.map);
			if (f != null && isRemoving()) {
				getFragmentManager().beginTransaction().remove(f).commit();
			}
			if (mFamily != null)
				mFamily.clearPolylineOptions();

			// Cleared so the static field does not keep the destroyed map; the next onViewCreated
			// creates a new one.
			mMaps.onDestroy();
			mMaps = null;

			GeneralLayout.clearActivity((Activity) context,
					R.id.s2_5_8_fragment_maps);

		} catch (Exception e) {
			MimamoLog.exception(e);
		}
	}

	/**
	 * Store the state of map : camera position, zoom
	 */
	public void saveInstanceState() {
		try {
			// A missing map or view throws here; the error is logged and the previously saved
			// position is kept.
			cameraPos = mMaps.getGoogleMap().getCameraPosition();
		} catch (Exception e) {
            MimamoLog.exception(e);
		}
	}

	/**
	 * Restore state of map
	 */
	public void restoreInstanceState() {
		// The saved position is used once and then dropped, so a later resume restores nothing
		// unless a pause or view teardown saved a new one.
		if (cameraPos != null) {
			mMaps.getGoogleMap().moveCamera(
					CameraUpdateFactory.newCameraPosition(cameraPos));
			cameraPos = null;
		}
	}

	/**
	 * Init user avatar list
	 *
	 * @param view
	 */
	private void initUserList(View view) {

		adapter = new S2_5_8_UserAdapter();
		// Starts empty; onResume fills it through updateUserList.
		adapter.setListUsersData(null);
		adapter.setOnListTouchListener(new S2_5_8_UserAdapter.OnListTouchListener() {
			public void onUserClick(MimamoUser user) {
				// Passes -1 and no callback, unlike initMaps, which passes 17.0f and onCancel.
				mMaps.goToUserLocation(user, -1, null);
			}

			public void onCustomButonClick() {
			}
		});
		mListUser = (HorizontalListview) view.findViewById(R.id.idListUsers);

		if (mListUser != null) {
			mListUser.setAdapter(adapter);
		}
	}

	/**
	 * Update user avatar list
	 *
	 * @param usersArray
	 */
	public void updateUserList(ArrayList<MimamoUser> usersArray) {
		// A null or empty list leaves the adapter's previous data shown.
		if (usersArray != null && usersArray.size() > 0) {
			if (adapter != null) {
				adapter.setListUsersData(usersArray);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Refresh the user
	 */
	public static void refreshUserBar() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Init google maps fragment
	 */

	public void initMaps() {
		if (mMaps != null) {

			// Clears the previous route before redrawing.
			mDirections.clear();

			mFamily.setGoogleMaps(mMaps.getGoogleMap());
			LatLng currentPos = mLoc.getCurrentLatLgn();
			if (mFamily.getMySelt() != null) {
				if (currentPos != null)
					mFamily.getMySelt().setPosition(currentPos);
				// Zoom 17.0f; onCancel turns on camera-change redraws once this move finishes or
				// is cancelled.
				mMaps.goToUserLocation(mFamily.getMySelt(), 17.0f, onCancel);
				mFamily.drawAllUser(true);

			}
		}
	}

	/**
	 * Method register camera when change listener
	 */
	private void registerCameraChangeListener() {
		try {
			mMaps.getGoogleMap().setOnCameraChangeListener(
					new GoogleMap.OnCameraChangeListener() {

						public void onCameraChange(CameraPosition position) {
							if (mFamily != null) {
								mFamily.drawAllUser(true);
							}
						}
					});
		} catch (Exception e) {
			MimamoLog.exception(e);
		}

	}

	/**
	 * Called by the hosting activity; only a MimamoFamily is taken, which replaces the static
	 * family and refreshes the bar and the map. Any other object is ignored.
	 */
	public void onSuccess(Object object) {
		if (object instanceof MimamoFamily) {
			mFamily = (MimamoFamily) object;
			updateUserList(mFamily.getAllUser());
			initMaps();
		}
	}

	public void onFaild(Object object) {

	}


	public void onConnectionFailed(ConnectionResult result) {

	}

	/**
	 * On Connected to Google Play services
	 */

	public void onConnected(Bundle connectionHint) {
		// Reruns initMaps after Google Play services connects.
		initMaps();
	}

	/**
	 * On Disconnected from Google Play services
	 */

	public void onDisconnected() {

	}
}
