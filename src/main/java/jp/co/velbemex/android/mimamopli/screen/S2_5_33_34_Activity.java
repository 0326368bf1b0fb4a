/*
 * Shows a circle received in the "CircleForEdit" extra as a read-only screen: its settings appear
 * in a list through S2_5_33_34_Adapter, and a map with gestures turned off is centred on it. The
 * IS_FROM_KEY extra picks one of two modes, which set the OK button's label and action. From
 * S2_5_16 the button opens S2_5_17_35_Activity to edit the circle; from S2_5_17 it sends the
 * circle to the server and stores the reply in MimamoFamily. Each path that finishes sets
 * RESULT_OK and, in either known mode, an "action" extra naming the route back. The MimamoMaps
 * built in onCreate is given the activity's resume, pause, low-memory and destroy calls.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import jp.co.velbemex.android.mimamopli.BaseFragmentActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.adapter.S2_5_33_34_Adapter;
import jp.co.velbemex.android.mimamopli.bean.MimamoCircle;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoMaps;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_16;
import jp.co.velbemex.android.mimamopli.util.BitmapUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;

public class S2_5_33_34_Activity extends BaseFragmentActivity implements
		View.OnClickListener {

	public static final String IS_FROM_KEY = "IS_FROM_KEY";
	public static final int FROM_S2_5_16 = 1;
	public static final int FROM_S2_5_17 = 2;

	private S2_5_33_34_Adapter mAdapter;

	/**
	 * Stays FROM_S2_5_16 only when there are no extras; if extras exist without IS_FROM_KEY,
	 * getInt gives 0, which matches neither mode, so the OK button does nothing and no "action" is
	 * returned.
	 */
	private int isFrom = FROM_S2_5_16;

	private Button btnCancel = null;
	private Button btnSave = null;

	private ListView mListview = null;

	private ImageView imgCircle = null;
	private Bitmap bmpCircle = null;

	private MimamoMaps mMaps = null;

	/**
	 * Null when the intent has no extras; initMaps then leaves the map unmoved.
	 */
	private MimamoCircle circle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_33_34));

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isFrom = bundle.getInt(IS_FROM_KEY);
			circle = bundle.getParcelable("CircleForEdit");
		}

		// The extras must be read first, because initLayout and initMaps both depend on isFrom and
		// circle.
		initTopbar();
		initLayout();
		initMaps();

		imgCircle = (ImageView) findViewById(R.id.idCircle);
		bmpCircle = BitmapUtils.getMapPinCircle();
		imgCircle.setImageBitmap(bmpCircle);
	}

	@Override
	public void destroyActivity() {
		GeneralLayout.clearActivity(this, R.id.s2_5_33);
	}

	private void initLayout() {

		mListview = (ListView) findViewById(R.id.idListView);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSave = (Button) findViewById(R.id.btnOk);
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		if (isFrom == FROM_S2_5_16) {
			btnSave.setText(R.string.s2_5_34_button_edit);
		} else if (isFrom == FROM_S2_5_17) {
			btnSave.setText(R.string.s2_5_33_button_save);
		}

		mAdapter = new S2_5_33_34_Adapter();
		mAdapter.setCircle(circle);
		mListview.setAdapter(mAdapter);

	}

	private void initMaps() {
		mMaps = new MimamoMaps(this, R.id.map);
		// Gestures are off, so the user cannot pan or zoom away from the circle.
		mMaps.getGoogleMap().getUiSettings().setAllGesturesEnabled(false);

		if (circle != null) {
			double radius = circle.getR();
			LatLng point = circle.getCenter();
			// The zoom level comes from the circle's radius, so the framing depends on the
			// circle's size.
			float zoom = mMaps.getZoomLevel(radius);
			mMaps.goToLocation(point, zoom);
		}
	}

	private void initTopbar() {
		getTopActionbar().getMimamoAbsSimple().setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoTitleSimple().setText(
				R.string.s2_5_33_34_title);
		getTopActionbar().getMimamoHelpSimple().setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple().setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();

		if (isFrom == FROM_S2_5_16) {
			i.putExtra("action", "back_34_to_16");
		} else if (isFrom == FROM_S2_5_17) {
			i.putExtra("action", "back_33_to_17");
		}

		// RESULT_OK is set even on cancel; the caller tells the routes apart by the "action"
		// string.
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// S2_5_17_35_Activity opened from the save button.
			case Fragment_S2_5_16.CODE_34_35: {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String act = bundle.getString("action");
					// Only "back_35_to_16" is passed on, renamed as "back_34_to_16" so the caller
					// sees this screen's route; any other action keeps this screen open.
					if (act.equals("back_35_to_16")) {
						Intent i = new Intent();
						i.putExtra("action", "back_34_to_16");
						setResult(RESULT_OK, i);
						finish();
					}
				}
				break;
			}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			onBackPressed();
			break;

		case R.id.btnOk:
			if (isFrom == FROM_S2_5_16) {
				Intent intent = new Intent(this,
						S2_5_17_35_Activity.class);
				// FROM_S2_5_34 tells the next screen it was opened in edit mode.
				intent.putExtra(IS_FROM_KEY, S2_5_17_35_Activity.FROM_S2_5_34);
				intent.putExtra("CircleForEdit", circle);
				startActivityForResult(intent, Fragment_S2_5_16.CODE_34_35);
			} else if (isFrom == FROM_S2_5_17) {
				// At least one user setting is required before the circle is sent.
				int userCount = circle.getUserSettings().size();
				if (userCount <= 0) {
					MimamoApplication
							.toast(R.string.toast_s2_5_33_no_user);
				} else {
					CallServerAPI.sendCircleToServer(circle, new OnFinish() {

						@Override
						public void onSuccess(Object obj) {
							// The server's returned circle replaces the local one before it is
							// added to the family, so the stored copy is the server's version.
							circle = (MimamoCircle) obj;
							MimamoFamily.getInstance().addCircle(circle, null);

							Intent i = new Intent();
							i.putExtra("action", "back_33_to_16");
							setResult(RESULT_OK, i);
							finish();
						}

						@Override
						public void onFaild(Object obj) {
							MimamoApplication
									.toast(R.string.toast_s2_5_17_35_create_false);
						}
					});
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mMaps is cleared after destroy; any later lifecycle call would find it null.
		mMaps.onDestroy();
		mMaps = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMaps.onResume();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMaps.onLowMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMaps.onPause();
	}
}
