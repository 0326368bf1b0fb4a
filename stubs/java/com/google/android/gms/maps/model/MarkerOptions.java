// Stand-in for Google Maps' MarkerOptions: keeps the position and icon the app sets.
package com.google.android.gms.maps.model;

/**
 * The description of a marker, given to GoogleMap.addMarker.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
