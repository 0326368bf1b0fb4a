package jp.co.velbemex.android.mimamopli.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoUser;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.widget.CircularImageView;

/**
 * Renders a user's map marker by filling one inflated layout with the user's full name and avatar,
 * sizing it to its natural size and snapshotting it into a bitmap. The constructor inflates the
 * layout once and keeps its views. If any step throws, isInitSuccess stays false and both render
 * methods return null. Rendered bitmaps go into the application's memory cache under "Marker-"
 * plus the user id, so a user is drawn only on a cache miss, until updateAvata evicts the entry
 * and hands the factory back to the user. The one view is reused for every user, so each render
 * overwrites the text and avatar left by the one before.
 */
public class MarkerViewFactory {
    View view;
    LayoutInflater inflater;
    /**
     * Gate checked by both render methods; true only if every step of the constructor finished.
     */
    boolean isInitSuccess = false;
    TextView txtTitle = null;
    ImageView imgBackground = null;
    CircularImageView imgAvatar = null;
    int index = 0;

    public MarkerViewFactory() {
        try {
            LayoutInflater inflater = (LayoutInflater) MimamoApplication.getmAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent nothing is attached and the root's XML layout params are not
            // applied; the size comes from the measure pass at render time.
            view = inflater.inflate(GeneralLayout.getLayout(R.array.layout_maps_view_marker), null, true);
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            imgBackground = (ImageView) view.findViewById(R.id.imgBackground);
            imgAvatar = (CircularImageView) view.findViewById(R.id.imgAvatar);
            imgAvatar.setBorderWidth(1);
            // Gives the avatar a white border one unit wide.
            imgAvatar.setBorderColor(Color.parseColor("#ffffff"));
            // Set last, so a missing view id leaves it false: findViewById returns null and the
            // border call throws NullPointerException.
            isInitSuccess = true;
        } catch (Exception e) {
            isInitSuccess = false;
            MimamoLog.e("Test", e.getMessage());
        }
    }

    /**
     * Returns the cached marker for the user, or renders and caches it on a miss; null when the
     * user is null or construction failed.
     */
    public Bitmap getBitmap(MimamoUser user) {
        Bitmap bitmap = null;
        if (user != null && isInitSuccess) {
            // The key is built from the id alone, so for user id 42 it is "Marker-42" whatever the
            // name or avatar.
            bitmap = MimamoApplication.getCacheBitmap().getBitmapFromMemCache("Marker-" + user.getId());
            if (bitmap == null) {
                txtTitle.setText(user.getFullName());
                imgAvatar.setImageBitmap(user.getUserAvatar());

                view.setDrawingCacheEnabled(true);
                // UNSPECIFIED with size 0 puts no limit on the view, so it measures to the size
                // its content wants.
                view.measure(View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                // Layout at the origin with the measured size gives the view real bounds; without
                // measure and layout it would have zero size and the drawing cache would hold
                // nothing.
                view.layout(0, 0, view.getMeasuredWidth(),
                        view.getMeasuredHeight());
                view.buildDrawingCache(true);
                // Takes the snapshot out of the drawing cache before the cache is turned off
                // below.
                bitmap = Bitmap.createBitmap(view.getDrawingCache());
                MimamoApplication.getCacheBitmap().addBitmapToMemoryCache("Marker-" + user.getId(), bitmap);
                view.setDrawingCacheEnabled(false);
                view.buildDrawingCache(false);
            }
        }

        return bitmap;
    }

    /**
     * Same render and cache path as getBitmap, wrapped for the Maps API; both use the same key, so
     * a bitmap made by either method serves the other.
     */
    public BitmapDescriptor getBitmapDescriptor(MimamoUser user) {
        BitmapDescriptor result = null;
        if (user != null && isInitSuccess) {
            Bitmap bitmap = MimamoApplication.getCacheBitmap().getBitmapFromMemCache("Marker-" + user.getId());
            if (bitmap == null) {
                txtTitle.setText(user.getFullName());
                imgAvatar.setImageBitmap(user.getUserAvatar());

                view.setDrawingCacheEnabled(true);
                view.measure(View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(),
                        view.getMeasuredHeight());
                view.buildDrawingCache(true);
                bitmap = Bitmap.createBitmap(view.getDrawingCache());
                MimamoApplication.getCacheBitmap().addBitmapToMemoryCache("Marker-" + user.getId(), bitmap);
                view.setDrawingCacheEnabled(false);
                view.buildDrawingCache(false);
            }
            // Reached only with a non-null user and a successful construction; otherwise the
            // method returns null.
            result = BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        return result;
    }

    /**
     * Drops the user's cached marker so the next render uses the user's current name and avatar,
     * then passes this factory to the user's initOption; unlike the render methods it does not
     * check isInitSuccess.
     */
    public void updateAvata(MimamoUser user) {
        if (user != null) {
            Bitmap bitmap = MimamoApplication.getCacheBitmap().getBitmapFromMemCache("Marker-" + user.getId());
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.isRecycled();
            }
            // After removal, the next getBitmap or getBitmapDescriptor for this id misses and
            // renders again.
            MimamoApplication.getCacheBitmap().removeBitmapToMemoryCache("Marker-" + user.getId());
            user.initOption(this);
        }
    }
}
