// Stand-in for Google Maps' LatLngBounds: the rectangle between a south-west and a north-east corner.
package com.google.android.gms.maps.model;

/**
 * A rectangle of latitude and longitude (it does not cross the 180th meridian).
 */
public final class LatLngBounds {
    private final LatLng southwest;
    private final LatLng northeast;

    /**
     * Unlike Google Maps, south above north is not refused.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * @return true when the point lies inside or on the edge.
     */
    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }
}
