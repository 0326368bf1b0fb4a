// Stand-in for Google Maps' Circle: only the radius the app reads; the app draws no circle on the map.
package com.google.android.gms.maps.model;

/**
 * A circle on the map.
 */
public final class Circle {
    private double radius;

    /**
     * @return the radius in metres.
     */
    public double getRadius() {
        // Always 0 here; Google Maps returns the radius the circle has.
        return radius;
    }
}
