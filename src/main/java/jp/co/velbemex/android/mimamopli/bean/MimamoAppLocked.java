/*
 * Holds one application's lock settings: an id, app name, package name, an int lock flag, and
 * begin and end lock times as ints, plus an optional PackageInfo. Each constructor fills a
 * different subset of fields, and any field it leaves out keeps its default of 0 or null.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.content.pm.PackageInfo;

/**
 * <b>Class Name: </b> MimamoAppLocked.java <br/>
 * <b>Function: </b> this class store Infomation Application (is_locked, time
 * begin locked, time end locked)
 */
public class MimamoAppLocked {

    // private variables
    int _id = 0;
    String _app_name = null;
    String _package_name = null;
    /**
     * Stored exactly as given. Nothing here limits the flag to 0 or 1 or checks that the begin
     * time is before the end time.
     */
    int _is_locked = 0;
    int _time_begin_locked = 0;
    int _time_end_locked = 0;

    /**
     * Only the three-argument constructor sets this, and there is no setter. For objects built any
     * other way, getPackageInfo returns null.
     */
    PackageInfo _reInfo = null;

    public PackageInfo getPackageInfo() {
        return _reInfo;
    }

    // Empty constructor
    public MimamoAppLocked() {

    }

    // constructor
    public MimamoAppLocked(PackageInfo info, String app_name,
            String package_name) {
        // Leaves _id, _is_locked and both lock times at 0, so an object built here reads as
        // unlocked.
        this._reInfo = info;
        this._app_name = app_name;
        this._package_name = package_name;
    }

    // constructor
    public MimamoAppLocked(int id, String app_name, String package_name,
            int is_locked, int time_begin_locked, int time_end_locked) {
        // The only constructor that sets _id. The five-argument one below leaves it at 0 until
        // setID is called.
        this._id = id;
        this._app_name = app_name;
        this._package_name = package_name;
        this._is_locked = is_locked;
        this._time_begin_locked = time_begin_locked;
        this._time_end_locked = time_end_locked;
    }

    // constructor
    public MimamoAppLocked(String app_name, String package_name, int is_locked,
            int time_begin_locked, int time_end_locked) {
        // Same as the six-argument constructor but without an id, so getID returns 0 for these
        // objects.
        this._app_name = app_name;
        this._package_name = package_name;
        this._is_locked = is_locked;
        this._time_begin_locked = time_begin_locked;
        this._time_end_locked = time_end_locked;
    }

    // getting ID
    public int getID() {
        return this._id;
    }

    // setting id
    public void setID(int id) {
        this._id = id;
    }

    // getting applicatin name
    public String getAppName() {
        return this._app_name;
    }

    // setting application name
    public void setAppName(String _app_name) {
        this._app_name = _app_name;
    }

    // getting package name
    public String getPakageName() {
        return this._package_name;
    }

    // setting package name
    public void setPakageName(String _package_name) {
        this._package_name = _package_name;
    }

    // getting is locked
    public int getIsLocked() {
        return this._is_locked;
    }

    // setting is locked
    public void setIsLocked(int _is_locked) {
        this._is_locked = _is_locked;
    }

    public void setTimeBiginLocked(int _time_begin_locked) {
        this._time_begin_locked = _time_begin_locked;
    }

    public int getTimeBiginLocked() {
        return this._time_begin_locked;
    }

    public void setTimeEndLocked(int _time_end_locked) {
        this._time_end_locked = _time_end_locked;
    }

    public int getTimeEndLocked() {
        return this._time_end_locked;
    }
}
