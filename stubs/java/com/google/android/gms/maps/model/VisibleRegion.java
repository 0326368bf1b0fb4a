// Stand-in for Google Maps' VisibleRegion: the part of the earth the map view shows.
package com.google.android.gms.maps.model;

/**
 * The region a projection shows.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
