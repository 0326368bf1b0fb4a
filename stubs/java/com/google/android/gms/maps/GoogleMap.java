// Stand-in for Google Maps' GoogleMap: keeps the markers, polylines, camera and listeners the app sets; draws no tiles.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a SupportMapFragment. What the app adds is kept in lists; camera moves happen at
 * once (no animation) and tell the camera change listener when the camera really changed.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /** Told when an animated camera move ends or is cancelled. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Told after the camera has moved. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    /** Told when the user taps the map. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Told when the user taps the my-location button. */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /** Makes the info window of a marker. */
    public interface InfoWindowAdapter {
    }

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    /** The map view, set by SupportMapFragment; its size is the size of the projection. */
    View view;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    /**
     * Returns nothing, unlike Google Maps, which gives back a Marker; the options object itself is
     * kept.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /**
     * Returns nothing, unlike Google Maps, which gives back a Polyline.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /**
     * Removes all markers and lines.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The projection for the current camera and the map view's size (the screen's size before the
     * view is laid out).
     */
    public Projection getProjection() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        return new Projection(camera, width, height, metrics.density);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = new CameraPosition(update.target,
                Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        if (!next.target.equals(camera.target) || next.zoom != camera.zoom) {
            camera = next;
            if (view != null) {
                view.invalidate();
            }
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(camera);
            }
        }
    }

    /**
     * Moves at once; there is no animation to watch.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Moves at once, then tells the callback the move has finished.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * A tap on the map view at this pixel.
     */
    void click(Point point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(point));
        }
    }

    /**
     * A drag on the map view: the map follows the finger by (dx, dy) pixels.
     */
    void scrollBy(float dx, float dy) {
        if (uiSettings.scrollGesturesEnabled) {
            Point center = getProjection().toScreenLocation(camera.target);
            moveCamera(CameraUpdateFactory.newLatLng(getProjection().fromScreenLocation(
                    new Point(Math.round(center.x + dx), Math.round(center.y + dy)))));
        }
    }
}
