/*
 * Lets the user set a circular area on a map, either creating a new one or editing an existing
 * one, as chosen by the IS_FROM_KEY extra. The area's centre follows the map camera's target,
 * which onCameraChange copies into point. Its radius, mRadius, comes from the seekbar and sets the
 * camera zoom. Map taps, address searches and the seekbar all move the camera, so they all change
 * the centre through that same path. Save copies name, radius and centre into circle, then either
 * passes it to the next screen or sends it to the server. In edit mode the other button deletes
 * the circle on the server.
 */
package jp.co.velbemex.android.mimamopli.screen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import jp.co.velbemex.android.mimamopli.BaseFragmentActivity;
import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoCircle;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoLocation;
import jp.co.velbemex.android.mimamopli.bean.MimamoMaps;
import jp.co.velbemex.android.mimamopli.bean.OnFinish;
import jp.co.velbemex.android.mimamopli.custom.TaskGetLocation;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.screen.fragment.Fragment_S2_5_16;
import jp.co.velbemex.android.mimamopli.util.BitmapUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.JapaneseUtils;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.TextUtil;

public class S2_5_17_35_Activity extends BaseFragmentActivity implements
		GoogleMap.OnMapClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationButtonClickListener {
	/**
	 * Extras key for the caller's mode: FROM_S2_5_16 creates a new circle, and FROM_S2_5_34 edits
	 * the one passed as "CircleForEdit".
	 */
	public static final String IS_FROM_KEY = "IS_FROM_KEY";
	public static final int FROM_S2_5_16 = 1;
	public static final int FROM_S2_5_34 = 2;
	private int isFrom = FROM_S2_5_16;
	/**
	 * Radius range of the seekbar: progress 0 maps to MIN_R, and the maximum progress of 2800 maps
	 * to MAX_R.
	 */
	private final int MIN_R = 200;
	private final int MAX_R = 3000;
	/**
	 * Current radius, used for every zoom calculation and copied into circle on Save.
	 */
	private double mRadius = MIN_R;
	private float zoom = 15;
	private String strName = "";
	private EditText txtLocationName = null;
	private EditText txtKeyword;
	private Button btnCancel = null;
	private Button btnSave = null;
	private SeekBar seekbar = null;

	private String strKeyword = "";
	private ImageView imgCircle = null;
	private Bitmap bmpCircle = null;
	private Button btnSearch = null;
	private LinearLayout viewSearch = null;
	
	
	/**
	 * Circle centre, updated from the camera target on each camera change and from search results,
	 * and copied into circle on Save.
	 */
	private LatLng point = null;
	/**
	 * The object that is saved or deleted. It is a fresh MimamoCircle when creating, the passed-in
	 * circle when editing, and after a successful server save the object the server call returned.
	 */
	private MimamoCircle circle = null;
	private MimamoMaps maps = null;
	private MimamoLocation loc = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GeneralLayout.getLayout(R.array.layout_s2_5_17_35));
		
		imgCircle = (ImageView) findViewById(R.id.idCircle);
		bmpCircle = BitmapUtils.getMapPinCircle();
		imgCircle.setImageBitmap(bmpCircle); 

		circle = new MimamoCircle();

		// isFrom must be read before the init methods, because the title, button labels and
		// starting centre all branch on it. If the bundle lacks IS_FROM_KEY, getInt yields 0,
		// which matches neither mode, so labels keep their layout defaults and the map starts at
		// the current position.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isFrom = bundle.getInt(IS_FROM_KEY);
			if (isFrom == FROM_S2_5_34) circle = bundle.getParcelable("CircleForEdit");
		}
		initTopbar();
		initLayout();
		initMaps();
	}

	/**
	 * A BitmapDrawable returns its own bitmap; any other drawable is drawn onto a new ARGB_8888
	 * bitmap of its intrinsic size, with bounds set to fill that canvas.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) { 
        Bitmap bitmap; 
       if (drawable instanceof BitmapDrawable)  
       { 
           bitmap = ((BitmapDrawable)drawable).getBitmap(); 
       } else  { 
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888); 
        Canvas canvas = new Canvas(bitmap); 
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
       drawable.draw(canvas); 
      } 
     return bitmap; 
    } 
	
	private void initTopbar() {
		getTopActionbar().getMimamoAbsSimple()
				.setVisibility(View.VISIBLE);
		getTopActionbar().getMimamoHelpSimple()
				.setVisibility(View.GONE);
		getTopActionbar().getMimamoMenuSimple()
				.setVisibility(View.GONE);
		if (isFrom == FROM_S2_5_16) {
			getTopActionbar()
					.getMimamoTitleSimple().setText(R.string.s2_5_17_screen_title);
		} else if (isFrom == FROM_S2_5_34) {
			getTopActionbar().getMimamoTitleSimple()
					.setText(R.string.s2_5_35_screen_title);
		}
	}

	private void initLayout() {
		txtLocationName = (EditText) findViewById(R.id.txtInputLocationName);
		txtKeyword = (EditText) findViewById(R.id.txtInputLocationKeywork);
		
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnSave = (Button) this.findViewById(R.id.btnSave);
		btnSearch = (Button) this.findViewById(R.id.btnLocationSearch);
		viewSearch = (LinearLayout) this.findViewById(R.id.viewLocationSearch);

		seekbar = (SeekBar) findViewById(R.id.seekRadius);
		
		TextUtil.setOnFocus(txtLocationName, txtKeyword);
		// Progress is the radius offset from MIN_R
		seekbar.setMax(MAX_R - MIN_R);

		// Listener
		btnCancel.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		viewSearch.setOnClickListener(this);
        seekbar.setOnSeekBarChangeListener(this);
        
        if (isFrom == FROM_S2_5_16) {
    		btnSave.setText(R.string.s2_5_17_button_next);
    		btnCancel.setText(R.string.s2_5_17_button_cancel);
        } else if (isFrom == FROM_S2_5_34) {
    		btnSave.setText(R.string.s2_5_35_button_save);
    		btnCancel.setText(R.string.s2_5_35_button_delete);
        }
        
        
        // Redraws the seekbar once, 100 ms after the layout is set up.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				seekbar.invalidate();
			}
		}, 100);
	}

	private void initMaps() {
		loc = MimamoLocation.getInstance(); 
		maps = new MimamoMaps(this, R.id.map);
		maps.getGoogleMap().setOnMapClickListener(this);
		maps.getGoogleMap().setOnCameraChangeListener(this);
		maps.getGoogleMap().setOnMyLocationButtonClickListener(this);

		// Editing starts from the stored circle, with seekbar progress equal to the radius minus
		// MIN_R, e.g. radius 1200 gives progress 1000. point is assigned before setProgress
		// because a progress change fires onProgressChanged, which animates the camera to point.
		if (isFrom == FROM_S2_5_34 && circle != null) {
			mRadius = circle.getR();
			point = circle.getCenter();
			TextUtil.setText(txtLocationName, circle.getName());
			seekbar.setProgress((int) circle.getR() - MIN_R);
		} else {
			// Creating starts at the minimum radius, centred on the current location, or on
			// MimamoFamily's own entry when there is no current fix.
			mRadius = MIN_R;
			point = loc.getCurrentLatLgn();
			
			if (point == null) {
				point = MimamoFamily.getInstance().getMySelt().getPosition();
			}
		}
		zoom = maps.getZoomLevel(mRadius);
		maps.goToLocation(point, zoom);
	}
	
	/**
	 * Moves the camera to point at the stored zoom; a null point leaves the camera where it is.
	 */
	private void drawCircle(String title, LatLng point, double r) {
		if (point != null) {
			maps.goToLocation(point, zoom);
		}
	}

	/**
	 * Zoom drops by one level each time the radius doubles above 500: radius 500 gives 16, 1000
	 * gives 15 and 2000 gives 14. With a null circle it returns the camera's current zoom.
	 */
	public float getZoomLevel(Circle circle) {
		float zoom = maps.getGoogleMap().getCameraPosition().zoom;
	    if (circle != null) {
	    	zoom = (float) (16 - Math.log(circle.getRadius()/500)/Math.log(2));
	    }
	    return zoom;
	}

	@Override
	public void onMapClick(LatLng mypoint) {
		zoom = maps.getZoomLevel(mRadius);
		drawCircle(null, mypoint, mRadius);
		maps.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(mypoint, zoom));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			// Back
			if (isFrom == FROM_S2_5_16) { // FROM_S2_5_16
				onBackPressed();
				
			} else if (isFrom == FROM_S2_5_34) {
				// 削除して2.5.16へ
				btnCancel.setClickable(false);
				deleteAndGotoS2_5_16();
			}
			break;
		case R.id.viewLocationSearch:
		case R.id.btnLocationSearch:
			// Both the search row and its button run the search, and the button is shown pressed
			// either way.
			btnSearch.setPressed(true);
			btnSearch.invalidate();
			strKeyword = txtKeyword.getText().toString().trim();
			// An empty keyword only shows a toast; otherwise the lookup result arrives in
			// onGetLocation.
			if (strKeyword == null || strKeyword.length() <= 0) {
				MimamoApplication.toast(R.string.toast_s2_5_17_35_no_address);
				break;
			}

			loc.findLocation(strKeyword, 1, onGetLocation);
			break;
		case R.id.btnSave:
			// 保存
			strName = txtLocationName.getText().toString().trim();
			// The name must be non-empty and under 64 by JapaneseUtils.lenJIS. Either failure
			// shows a toast and leaves circle unchanged, because values are copied only after both
			// checks pass.
			if (strName == null || strName.length() <= 0) {
				MimamoApplication.toast(R.string.toast_s2_5_17_35_no_name);
				break;
			}
			if (JapaneseUtils.lenJIS(strName) >= 64) {
				MimamoApplication.toast(R.string.toast_s2_5_17_35_name_length);
				break;
			}
			
			//Save object
			circle.setName(strName);
			circle.setR(mRadius);
			circle.setCenter(point);

			if (isFrom == FROM_S2_5_16) { // FROM_S2_5_16
				gotoS2_5_33();

			} else if (isFrom == FROM_S2_5_34) {
				// 保存して2.5.16へ
				saveAndGotoS2_5_16();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the next screen with the circle and waits for its result under CODE_17_33, which
	 * onActivityResult handles.
	 */
	private void gotoS2_5_33() {
		Intent i = new Intent(S2_5_17_35_Activity.this, S2_5_33_34_Activity.class);
		// FROM_S2_5_17 makes the save button of the next screen send this circle to the server.
		i.putExtra(S2_5_33_34_Activity.IS_FROM_KEY, S2_5_33_34_Activity.FROM_S2_5_17);
		i.putExtra("CircleForEdit", circle);
		startActivityForResult(i, Fragment_S2_5_16.CODE_17_33);
	}
	
	/**
	 * On success the circle is removed locally by id and the screen closes with "back_35_to_16".
	 * On failure Cancel works again, a toast appears and the screen stays open.
	 */
	private void deleteAndGotoS2_5_16() {
		CallServerAPI.deleteCircleInServer(circle, new OnFinish() {
			
			@Override
			public void onSuccess(Object data) {
				btnCancel.setClickable(true);
				MimamoFamily.getInstance().delCircle(circle.getId());
				
				Intent i = new Intent();
				i.putExtra("action", "back_35_to_16");
				setResult(RESULT_OK, i);
				S2_5_17_35_Activity.this.finish();
			}
			
			@Override
			public void onFaild(Object data) {
				btnCancel.setClickable(true);
				MimamoApplication.toast(R.string.toast_s2_5_17_connect_to_server_faild);
			}
		});
	}
	
	/**
	 * On success the circle returned by the server replaces the local one and is added to
	 * MimamoFamily before the screen closes with "back_35_to_16". On failure only a toast is
	 * shown.
	 */
	private void saveAndGotoS2_5_16() {
		CallServerAPI.sendCircleToServer(circle, new OnFinish() {
			@Override
			public void onSuccess(Object data) {
				circle = (MimamoCircle) data;
				MimamoFamily.getInstance().addCircle(circle, null);
				
				Intent i = new Intent();
				i.putExtra("action", "back_35_to_16");
				setResult(RESULT_OK, i);
				S2_5_17_35_Activity.this.finish();
			}
			
			@Override
			public void onFaild(Object data) {
				MimamoApplication.toast(R.string.toast_s2_5_17_connect_to_server_faild);
			}
		});
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the next screen reports "back_33_to_16", this screen also closes and passes
		// "back_17_to_16" to its own caller. Every result still reaches super afterwards.
		if (resultCode == RESULT_OK && requestCode == Fragment_S2_5_16.CODE_17_33) {
			Bundle b = data.getExtras();
			if (b != null && b.getString("action").equals("back_33_to_16")) {
				Intent i = new Intent();
				i.putExtra("action", "back_17_to_16");
				setResult(RESULT_OK, i);
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Always returns RESULT_OK. The action names the way back for the current mode, and with
		// an unknown mode the intent carries no action.
		Intent i = new Intent();
		if (isFrom == FROM_S2_5_16) { // FROM_S2_5_16
			i.putExtra("action", "back_17_to_16");
		} else if (isFrom == FROM_S2_5_34) { // FROM_S2_5_34
			i.putExtra("action", "back_35_to_34");
		}
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Radius is MIN_R plus progress, e.g. progress 800 gives 1000. This also runs for
		// setProgress calls, since fromUser is not checked, and it animates the camera to the
		// unchanged centre at the zoom for the new radius.
		double r = progress + MIN_R;
		mRadius = r;
		zoom = maps.getZoomLevel(mRadius);
		maps.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
		drawCircle(null, point, r);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Keeps point and zoom equal to the camera, so panning or zooming the map moves the centre
		// that Save stores.
		zoom = position.zoom;
		point = position.target;
		drawCircle(null, point, mRadius);
	}
	
	@Override
	public boolean onMyLocationButtonClick() {
		try {
			// With no current fix, current is null and newLatLng throws. The exception is caught, so
			// the camera stays where it is.
			LatLng current = this.loc.getCurrentLatLgn();
			maps.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(current));
		} catch (Exception e) {
			if (e != null && e.getMessage() != null)
				MimamoLog.e(e.getMessage());
		}
		// Consume the click so the default behaviour does not run
		return true;
	}

	@Override
	protected void onPause() {
		// Map lifecycle events are forwarded to MimamoMaps so the map follows the activity's
		// pause, resume and low-memory states.
		super.onPause();
		maps.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		maps.onResume();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		maps.onLowMemory();
	}
	
	@Override
	public void destroyActivity() {
		// Destroys the map only if it still exists, then drops the view and data references and
		// clears the layout root last.
		if (maps != null) {
			maps.onDestroy();
			maps = null;
		}
		
		strName = null;
		strKeyword = null;
		txtLocationName = null;
		txtKeyword = null;
		btnCancel = null;
		btnSave = null;
		btnSearch = null;
		seekbar = null;

		point = null;
		circle = null;
		circle = null;
		onGetLocation = null;
		GeneralLayout.clearActivity(this, R.id.s2_5_17);
	}

	private TaskGetLocation.OnGetLocation onGetLocation = new TaskGetLocation.OnGetLocation() {
		@Override
		public void onGetSuccess(List<Address> addresses) {
			// The first address becomes the centre, and the zoom is recomputed from the current
			// radius before the camera moves there.
			Address address = addresses.get(0);
			point = new LatLng(address.getLatitude(), address.getLongitude());
			zoom = maps.getZoomLevel(mRadius);
			maps.goToLocation(point, zoom);
		}

		@Override
		public void onGetFaild() {
			// A failed lookup only shows a toast, and the centre stays where it was.
			MimamoApplication.toast(R.string.toast_s2_5_17_35_not_found);
		}
	};
}
