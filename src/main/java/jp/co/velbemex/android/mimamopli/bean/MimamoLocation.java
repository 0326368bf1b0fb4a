/*
 * Wraps the platform LocationManager in one shared instance. On creation it picks the enabled
 * providers that match a Criteria and registers a single listener at one minute or 10 metres. The
 * listener passes each fix to the OnFinish set through initOnChangeLocation and then registers
 * again. getCurrentLocation keeps the newest last-known fix across providers and calls.
 * findLocation looks up a place name with TaskGetLocation. free unregisters the listener and drops
 * the state.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.custom.TaskGetLocation;

public class MimamoLocation {
    public static final String PROX_ALERT_INTENT = "PROX_ALERT_INTENT";
    private static MimamoLocation instance = null;
    private LocationManager locationManager = null;
    private Criteria criteria = null;
    private List<String> providers = null;
    private TaskGetLocation mTaskGetLocation = null;
    private Location location = null;
    /**
     * The same listener object serves every provider and every registration, so setOnFinish
     * changes the callback for all of them at once.
     */
    private CustomLocationListener locationAndroidListener = new CustomLocationListener();
    /**
     * The enabled providers are read once here, so a provider enabled later is not picked up.
     * Registration starts at 60000 ms and 10 m with no callback.
     */
    private MimamoLocation() {
        if(locationManager == null){
            locationManager = MimamoApplication.locMan();
        }
        if(criteria == null) {
            criteria = new Criteria();
        }
        if(criteria == null) {
            criteria.setPowerRequirement(Criteria.POWER_LOW); // Chose your desired power consumption level.
        }
        if(providers == null) {
            providers = locationManager.getProviders(criteria, true);
        }
        initOnChangeLocation(60000, 10, null);
    }
    public static MimamoLocation getInstance(){
        if(instance == null) {
            instance = new MimamoLocation();
        }
        return instance;
    }
    
    /**
     * Updates are requested only from providers that already have a last known location, so a
     * provider without a cached fix is not registered here.
     */
    public void initOnChangeLocation(long minTime, float minDistance, OnFinish onFinish){
        if(locationManager != null && providers != null){
            if(this.locationAndroidListener != null) {
                this.locationAndroidListener.setOnFinish(onFinish, minTime, minDistance);
            }
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if(location != null) {
                    locationManager.requestLocationUpdates(provider, minTime, minDistance, this.locationAndroidListener);
                }
            }
        }
    }
    
    /**
     * Each call creates and starts a new TaskGetLocation for the place name. Up to maxResult
     * results go to onGetLocation.
     */
    public void findLocation(String name, int maxResult, TaskGetLocation.OnGetLocation onGetLocation){
        if(mTaskGetLocation != null) {
            mTaskGetLocation = null;
        }
        mTaskGetLocation = new TaskGetLocation(MimamoApplication.getmAppContext());
        mTaskGetLocation.setMaxResult(maxResult);
        mTaskGetLocation.setOnGetLocation(onGetLocation);
        mTaskGetLocation.setLocationName(name).execute();
    }
    
    /**
     * Keeps the newest fix seen across calls: a last known location replaces the cached one only
     * when its time is later. Example: with a cached time of 1000, a gps fix at 900 and a network
     * fix at 1200 leave the network fix cached. Returns null when no provider has a fix and
     * nothing was cached.
     */
    public Location getCurrentLocation(){
        if(locationManager != null && providers != null){
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if(location != null) {
                    if(this.location == null) {
                        this.location= location;
                    } else if(location.getTime() > this.location.getTime()){
                        this.location = location;
                    } 
                }
            }
        }
        return this.location;
    }
    
    /**
     * Returns the same fix as getCurrentLocation as a LatLng, or null when there is none or after
     * free.
     */
    public LatLng getCurrentLatLgn(){
        if(locationManager != null && providers != null){
            Location location = this.getCurrentLocation();
            if(location != null){
                return new LatLng(location.getLatitude(), location.getLongitude());
            }
        }
        return null;
    }
    /**
     * Unregisters the listener and clears all fields. The singleton itself is kept, so later
     * getInstance calls return this emptied object, and getCurrentLocation on it returns null.
     */
    public void free(){
        locationManager.removeUpdates(this.locationAndroidListener);
        this.locationManager = null;
        this.criteria = null;
        this.providers = null;
        this.location = null;
        this.mTaskGetLocation = null;
    }
    
    /**
     * Passes each fix to the OnFinish given to initOnChangeLocation, then requests updates again
     * with the stored interval and distance.
     */
    class CustomLocationListener implements LocationListener {
        OnFinish onFinish = null;
        /**
         * These stay at -1 only until setOnFinish, which initOnChangeLocation calls before any
         * registration.
         */
        long minTime = -1;
        float minDistance = -1;
        public void setOnFinish(OnFinish finish, long minTime, float minDistance){
            this.onFinish = finish;
            this.minTime = minTime;
            this.minDistance = minDistance;
        }
        public void onLocationChanged(Location location) {
            if(onFinish != null && location != null){
                onFinish.onSuccess(location);
            }
            // Repeats the registration step of initOnChangeLocation, so a provider that has gained
            // a cached fix since then is added too.
            if(locationManager != null && providers != null){
                for (String provider : providers) {
                    Location lastKnown = locationManager.getLastKnownLocation(provider);
                    if(lastKnown != null) {
                        locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
                    }
                }
            }
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
    }
    
}
