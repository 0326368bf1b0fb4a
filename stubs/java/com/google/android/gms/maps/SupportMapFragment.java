// Stand-in for Google Maps' SupportMapFragment: a plain flat-coloured view with no tiles; taps and drags reach its GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A fragment showing a map. Its view is one flat colour; a tap tells the map's click listener the
 * point tapped, and a drag moves the camera.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlainMapView view = new PlainMapView(inflater.getContext(), getMap());
        getMap().view = view;
        return view;
    }

    /**
     * Never null here, even before onCreateView, unlike Google Maps, whose getMap gives null until
     * the fragment's view is ready.
     */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    /**
     * The map's view: land colour only.
     */
    private static class PlainMapView extends View {
        private final GoogleMap map;
        private final int touchSlop;
        private float lastX;
        private float lastY;
        private boolean dragging;

        PlainMapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDA));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = lastX - event.getX();
                float dy = lastY - event.getY();
                if (dragging || Math.abs(dx) + Math.abs(dy) > touchSlop) {
                    dragging = true;
                    map.scrollBy(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    map.click(new Point(Math.round(event.getX()), Math.round(event.getY())));
                }
                break;
            default:
                break;
            }
            return true;
        }
    }
}
