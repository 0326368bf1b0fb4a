/*
 * Wraps a Google Maps SupportMapFragment found by its id. When Play services are available, it
 * initializes the maps library, takes the GoogleMap and applies fixed UI settings. After that it
 * forwards lifecycle calls to the fragment, moves the camera, converts positions to screen points,
 * and derives a zoom level from a radius. Every map method checks googleMap first, so once the map
 * is missing they do nothing or return null.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;

public class MimamoMaps {
    private Context context;
    private SupportMapFragment smFragment;
    private GoogleMap googleMap;
    private int mapsType = GoogleMap.MAP_TYPE_NORMAL;
    private Projection projection = null;
    
    /**
     * Errors are only logged, leaving googleMap null; later methods then leave the map alone, and
     * getGoogleMap, getCenterMaps and toScreenLocation give null.
     */
    public MimamoMaps(Fragment fragment, int idFragment) {
        try{
            if(fragment != null){
                if(smFragment == null){
                    smFragment = (SupportMapFragment) fragment.getFragmentManager().findFragmentById(idFragment);
                }
                // Without Play services the map is never taken, so googleMap stays null.
                if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(fragment.getActivity()) == ConnectionResult.SUCCESS){
                    context = MimamoApplication.getmAppContext();
                    MapsInitializer.initialize(context);
                    if (googleMap == null) {
                        googleMap = smFragment.getMap();
                    } else {
                        googleMap.clear();
                    }
                    initSetting(mapsType);
                }
            }
        }catch(Exception ex){
            Log.e("Test", "" + ex.getMessage());
            ex = null;
        }
    }
    /**
     * Same steps as the fragment constructor, except the map fragment is looked up in the
     * activity's support fragment manager.
     */
    public MimamoMaps(FragmentActivity activity, int idFragment) {
        try{
            if(activity != null){
                if(smFragment == null){
                    smFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(idFragment);
                }
                if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS){
                    context = MimamoApplication.getmAppContext();
                    MapsInitializer.initialize(context);
                    if (googleMap == null) {
                        googleMap = smFragment.getMap();
                    } else {
                        googleMap.clear();
                    }
                    initSetting(mapsType);
                }
            }
        }catch(Exception ex){
            Log.e("Test", "" + ex.getMessage());
            ex = null;
        }
    }
    /**
     * Turns off the my-location layer, zoom buttons, my-location button, compass and rotation
     * gestures, and keeps pinch zoom on.
     */
    private void initSetting(int type){
        if(googleMap != null){
            googleMap.setMapType(type);
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            
            // The projection of the camera at this time; toScreenLocation takes it again for the
            // camera of its call.
            projection = googleMap.getProjection();
        }
    }
    
    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter){
        if(adapter != null) {
            if(googleMap != null) {
                googleMap.setInfoWindowAdapter(adapter);
            }
        }
    }
    public void onPause(){
        if(smFragment != null){
            smFragment.onPause();
        }
    }
    
    public void onResume(){
        if(smFragment != null){
            smFragment.onResume();
        }
    }
    
    /**
     * Clears every marker and line before forwarding the call, so they must be drawn again
     * afterwards.
     */
    public void onLowMemory(){
        if(googleMap != null){
            googleMap.clear();
        }
        if(smFragment != null){
            smFragment.onLowMemory();
        }
    }
    
    /**
     * Drops the map and the fragment. After this, every map method here does nothing or returns
     * null.
     */
    public void onDestroy(){
        if(googleMap != null){
            googleMap.clear();
            googleMap = null;
        }
        if(smFragment != null){
            smFragment = null;
        }
        context = null;
        projection = null;
    }
    
    /**
     * A zoom of -1 keeps the current camera zoom. The user's marker is added and the camera
     * animates to it, and onCancel receives the end or cancellation of that move. A user without a
     * marker position only gets a toast.
     */
    public void goToUserLocation(final MimamoUser user, float zoom, GoogleMap.CancelableCallback onCancel){
        if(user != null && googleMap != null){
            if(zoom == -1){
                zoom = googleMap.getCameraPosition().zoom;
            }
            MarkerOptions m = user.getOptions();
            LatLng latlng = m != null ? m.getPosition() : null;
            if(m != null && latlng != null){
                MimamoFamily.getInstance().moveUserToTop(user);
                googleMap.addMarker(m);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom), onCancel);
            } else {
                Toasts.show(R.string.toast_get_location_information_faild);
            }
        }
    }
    public void goToLocation(LatLng latlgn, float zoom){
        if(latlgn != null && googleMap != null){
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlgn, zoom));
        }
    }

    public Point toScreenLocation(LatLng latlng ){
        if(latlng!=null && googleMap != null){
             projection = googleMap.getProjection();
             return projection.toScreenLocation( latlng );
        }else{
            return null;
        }
    }

    /**
     * Converts the marker's own position using the projection of the current camera.
     */
    public Point toScreenLocation(MarkerOptions markerOption ){
        if(markerOption!=null && googleMap != null){
             LatLng latlng = markerOption.getPosition();
             projection = googleMap.getProjection();
             return projection.toScreenLocation( latlng );
        }else{
            return null;
        }
    }
    
    /**
     * The camera target, which is the point at the centre of the map.
     */
    public LatLng getCenterMaps(){
        return googleMap != null ? googleMap.getCameraPosition().target : null;
    }
    /**
     * Animates to the new centre and keeps the current zoom.
     */
    public void setCenterMaps(LatLng center){
        if(center != null && googleMap != null){
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(center));
        }
    }
    public GoogleMap getGoogleMap() {
        return this.googleMap;
    }
    
    /**
     * The zoom is 16 for a radius of 260 and one level lower for each doubling. For example, a
     * radius of 520 gives 15, 1040 gives 14 and 130 gives 17. A radius of 0 gives positive
     * infinity, and a negative radius gives NaN.
     */
    public float getZoomLevel(double radius) {
        float zoomLevel = googleMap != null ? googleMap.getCameraPosition().zoom : 0;
        zoomLevel =  (float) (16 - Math.log(radius / 260) / Math.log(2));
        return zoomLevel;
    }
}
