package jp.co.velbemex.android.mimamopli.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;

/**
 * Looks up addresses that match a place name with the platform Geocoder on a background thread
 * while the application's wait indicator is shown, then reports through an OnGetLocation callback.
 * onPreExecute builds the Geocoder and shows the indicator on the UI thread, and doInBackground
 * runs the lookup. onPostExecute dismisses the indicator and calls onGetSuccess with the list, or
 * onGetFaild when the lookup came back empty or threw. The name must be set, by the constructor or
 * setLocationName, before execute.
 */
public class TaskGetLocation extends AsyncTask<Void, Void, List<Address>> {
    /**
     * Upper bound on results passed to the geocoder; 5 unless set.
     */
    int mMaxResult = 5;
    String mName = null;
    ProgressDialog dialog = null;
    Context mContext = null;
    Geocoder geocoder = null;
    List<Address> addresses = null;
    OnGetLocation mOnGetLocation = null;

    public TaskGetLocation(Context context) {
        mContext = context;
    }

    public TaskGetLocation(Context context, String name, int maxResult,
            OnGetLocation onGetLocation) {
        mName = name;
        mMaxResult = maxResult;
        mContext = context;
        mOnGetLocation = onGetLocation;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        geocoder = new Geocoder(mContext, Locale.getDefault());
        MimamoApplication.showIndicator(R.string.dialog_title_null,
                R.string.dialog_wait, true, true);
    }

    @Override
    protected List<Address> doInBackground(Void... params) {
        try {
            // The lookup blocks, so it runs off the UI thread; an empty list and an exception both
            // fall through to return null.
            addresses = geocoder.getFromLocationName(mName, mMaxResult);

            if (addresses.size() > 0) {
                return addresses;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(List<Address> result) {
        super.onPostExecute(result);
        MimamoApplication.dismissIndicator();

        // With no listener the result is dropped, but the indicator has still been dismissed.
        if (mOnGetLocation != null) {
            if (result != null) {
                mOnGetLocation.onGetSuccess(result);
            } else {
                mOnGetLocation.onGetFaild();
            }
        }
    }

    /**
     * Takes effect only if called before execute, since doInBackground reads the field.
     */
    public void setMaxResult(int maxResult) {
        this.mMaxResult = maxResult;
    }

    /**
     * Returns this so it can be chained straight into execute().
     */
    public TaskGetLocation setLocationName(String name) {
        this.mName = name;
        return this;
    }

    public void setOnGetLocation(OnGetLocation onGetLocation) {
        this.mOnGetLocation = onGetLocation;
    }

    public interface OnGetLocation {
        public void onGetSuccess(List<Address> addresses);

        public void onGetFaild();
    }
}
