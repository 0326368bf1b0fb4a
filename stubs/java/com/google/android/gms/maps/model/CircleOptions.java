// Stand-in for Google Maps' CircleOptions: keeps the centre, radius and colours the app sets.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The description of a circle. Parcelable, because MimamoCircle writes it into a Parcel.
 */
public final class CircleOptions implements Parcelable {
    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;

    /**
     * All fields start at 0 here; Google Maps starts the stroke at 10 pixels wide and black.
     */
    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /**
     * @param radius The radius in metres.
     */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(center, flags);
        dest.writeDouble(radius);
        dest.writeInt(fillColor);
        dest.writeInt(strokeColor);
        dest.writeFloat(strokeWidth);
    }

    public static final Parcelable.Creator<CircleOptions> CREATOR = new Parcelable.Creator<CircleOptions>() {
        public CircleOptions createFromParcel(Parcel in) {
            CircleOptions options = new CircleOptions();
            options.center = in.readParcelable(LatLng.class.getClassLoader());
            options.radius = in.readDouble();
            options.fillColor = in.readInt();
            options.strokeColor = in.readInt();
            options.strokeWidth = in.readFloat();
            return options;
        }

        public CircleOptions[] newArray(int size) {
            return new CircleOptions[size];
        }
    };
}
