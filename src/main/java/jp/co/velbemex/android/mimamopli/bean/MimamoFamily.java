/*
 * Holds the app-wide group state as one shared instance: the current user (mySelt), the other
 * members, their union in allUser, and the circles. Callers set mySelt and anotherUser, then call
 * initAllUser to build allUser. drawAllUser paints allUser on the map given by setGoogleMaps, and
 * updateLocation and findById search it. routeWithUser requests a route from the current user to
 * another member; the polyline comes back through onRouteFinish and is drawn again on each
 * drawAllUser. Circles are added, replaced and removed by id, and doCheckMeWithAllCircle sends
 * their check-in or check-out results to the server.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.custom.MarkerViewFactory;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.screen.S2_5_2_Activity;
import jp.co.velbemex.android.mimamopli.screen.fragment.FragmentMaps;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MimamoFamily {
    private static MimamoFamily instance = null;
    private String myId = null;
    private String groupId = null;
    private MimamoUser mySelt = null;
    /**
     * Replaced as a whole by setCicles, and changed in place by addCircle and delCircle, which
     * match circles by id.
     */
    private ArrayList<MimamoCircle> circles = null;
    /**
     * setAnotherUser refills this same list object instead of swapping it for the argument.
     */
    private ArrayList<MimamoUser> anotherUser = null;
    /**
     * Rebuilt only by initAllUser as mySelt followed by anotherUser. drawAllUser, updateLocation
     * and findById read only this list, so a change to mySelt or anotherUser reaches them only
     * after initAllUser runs.
     */
    private ArrayList<MimamoUser> allUser = null;
    private MarkerViewFactory markerView;
    private GoogleMap googleMap;
    private MapsRoute route = null;
    /**
     * The last route line delivered to onRouteFinish. drawAllUser adds it again after each clear
     * until clearPolylineOptions drops it.
     */
    private PolylineOptions option = null;
    /**
     * The constructor hands this to route, so a route result arrives here as PolylineOptions and
     * is stored in option. A failed route leaves the previous line in place.
     */
    public OnFinish onRouteFinish = new OnFinish() {
        @Override
        public void onSuccess(Object obj) {
            option = (PolylineOptions) obj;
        }
        @Override
        public void onFaild(Object obj) {
        }
    };
    
    private MimamoFamily() {
        this.circles = new ArrayList<MimamoCircle>();
        this.anotherUser = new ArrayList<MimamoUser>();
        this.allUser = new ArrayList<MimamoUser>();
        this.markerView = new MarkerViewFactory();
        this.route = new MapsRoute();
        this.route.setOnFinish(this.onRouteFinish);
    }
    
    /**
     * Creates the single instance lazily. On every call it reloads myId and groupId from
     * MimamoApplication, so both follow the stored values even after they change.
     */
    public static MimamoFamily getInstance() {
        if (MimamoFamily.instance == null) {
            MimamoFamily.instance = new MimamoFamily();
        }
        MimamoFamily.instance.myId = MimamoApplication.gets("USER_ID");
        MimamoFamily.instance.groupId = MimamoApplication.gets("GROUP_ID");
        return MimamoFamily.instance;
    }
    
    public void setGoogleMaps(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }
    
    /**
     * Nothing is drawn until setGoogleMaps has supplied a map. Each user inside the visible region
     * gets a marker. For a user outside it, a direction from the map centre is computed and shown
     * through FragmentMaps.mDirections instead. The direction overlay is cleared on every call.
     */
    public void drawAllUser(boolean isClearBefore) {
        if (this.googleMap != null) {
            // get visible region
            LatLngBounds bounds = this.googleMap.getProjection()
                    .getVisibleRegion().latLngBounds;

            // get center of visible region
            LatLng center = bounds.getCenter();
            // clear before drawing all marker
            if (isClearBefore) {
                this.googleMap.clear();
            }

            // Added after the optional clear so the route line survives a redraw with
            // isClearBefore.
            if(this.option != null) {
                this.googleMap.addPolyline(this.option);
            }

            if (FragmentMaps.mDirections != null) {
                FragmentMaps.mDirections.clear();
            }

            if (allUser != null && allUser.size() > 0) {
                // A null user or a user without a position is skipped.
                for (MimamoUser user : allUser) {
                    if (user != null && user.getPosition() != null) {

                        // Each user has its own try block, so when one marker or direction fails
                        // it is logged and the remaining users are still drawn.
                        try {
                            // Example: a user standing at the map centre gets a marker, while a
                            // user far beyond the screen edge gets only a direction arrow computed
                            // from center.
                            if (bounds.contains(user.getPosition())) {
                                MarkerOptions m = user.getOptions();
                                if (m != null && m.getPosition() != null) {
                                    this.googleMap.addMarker(m);
                                }
                                m = null;
                            } else {
                                if (FragmentMaps.mDirections != null) {
                                    user.calcDirection(center);
                                    FragmentMaps.mDirections.showVector(user);
                                }
                            }
                        } catch (Exception e) {
                            MimamoLog.exception(e);
                        }
                    } else {
                        continue;
                    }
                }
            }
        }
    }
    
    /**
     * Moves the first user in allUser whose id equals id. A null time keeps that user's previous
     * update time, and an unknown id changes nothing. Only allUser is searched, so initAllUser
     * must have run before the user can be found.
     */
    public void updateLocation(String id, double lat, double lng, Date time) {
        LatLng position = new LatLng(lat, lng);
        for (MimamoUser user : allUser){
            if(user.getId().equals(id)){
                user.setPosition(position);
                if(time != null && !time.equals("")){
                    user.setLastestTimeUpdate(time);
                }
                position = null;
                break;
            }
        }
    }
    /**
     * Linear search that returns the first match in allUser. It returns null for a null or empty
     * id, an empty list, or no match.
     */
    public MimamoUser findById(String id){
        if(id != null && id.length() > 0){
            if(allUser != null && allUser.size() > 0){
                for (MimamoUser user : allUser){
                    if(user.getId().equals(id)){
                        return user;
                    }
                }
            }
        }
        return null;
        
    }
    /**
     * @return the cicles
     */
    public ArrayList<MimamoCircle> getCicles() {
        return this.circles;
    }
    /**
     * @return the cicles created by the current user
     */
    public ArrayList<MimamoCircle> getMyCicles() {
        // Builds a new list on each call, so callers can change it without touching circles. It
        // stays empty when circles is null.
        ArrayList<MimamoCircle> myCircle = new ArrayList<MimamoCircle>();
        if(this.circles != null){
            // getInstance reloads the stored user id, so the comparison uses the current value.
            String myId = MimamoFamily.getInstance().getMyId();
            for (MimamoCircle circle : this.circles) {
                if(circle.getCreateId().equals(myId)) {
                    myCircle.add(circle);
                }
            }
            return myCircle;
        } else {
            return myCircle;
        }
    }

    /**
     * @param cicles the cicles to set
     */
    public void setCicles(ArrayList<MimamoCircle> cicles) {
        this.circles = cicles;
    }
    /**
     * @return the myId
     */
    public String getMyId() {
        return this.myId;
    }
    /**
     * @return the anotherUser
     */
    public ArrayList<MimamoUser> getAnotherUser() {
        return this.anotherUser;
    }
    /**
     * @param anotherUser the anotherUser to set
     */
    public void setAnotherUser(ArrayList<MimamoUser> anotherUser) {
        // Copies the entries into the existing list, so a list returned earlier by getAnotherUser
        // stays the live one. allUser is not updated until initAllUser runs.
        this.anotherUser.clear();
        this.anotherUser.addAll(anotherUser);
    }
    /**
     * @return the mySelt
     */
    public MimamoUser getMySelt() {
        return this.mySelt;
    }
    /**
     * @param mySelt the mySelt to set
     */
    public void setMySelt(MimamoUser mySelt) {
        this.mySelt = mySelt;
    }
    
    /**
     * Treats a missing mySelt as a deleted account. In that case it returns true and shows a
     * warning dialog on the UI thread; otherwise it returns false and does nothing else. The
     * context from MimamoApplication is cast to Activity, so it must be an activity whenever
     * mySelt is null.
     */
    public boolean isDelete() {
        boolean isSeltMissing = (mySelt == null);
        if(isSeltMissing) {
            MimamoApplication.dismissIndicator();
            final Context context = MimamoApplication.getmActivityContext();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.common_warning_dialog_tile);
            builder.setMessage(R.string.popup_account_has_been_delete);
            // Not cancelable, so the user has to choose one of the two buttons.
            builder.setCancelable(false);
            // Continue closes the current activity and opens S2_5_2_Activity as the start of a
            // fresh task.
            builder.setPositiveButton(R.string.popup_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((Activity) context).finish();
                            MimamoApplication.dismissIndicator();
                            Intent i = new Intent(context, S2_5_2_Activity.class);
                            // The task is cleared (CLEAR_TASK acts only with NEW_TASK).
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);
                        }
                    });
            // Exit closes the dialog and ends the app through MimamoApplication.
            builder.setNegativeButton(R.string.popup_exit,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MimamoApplication.killApp();
                        }
                    });
            ((Activity) context).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  final AlertDialog dialog = builder.create();
                  dialog.show();
              }
            });
          }
        return isSeltMissing;
    }
    /**
     * @return the allUser
     */
    public ArrayList<MimamoUser> getAllUser() {
        return this.allUser;
    }
    /**
     * Rebuilds allUser from mySelt and anotherUser.
     */
    public void initAllUser() {
        // Clearing first keeps repeated calls from duplicating entries. mySelt, when present, is
        // always the first entry.
        allUser.clear();
        if(mySelt != null){
            allUser.add(mySelt);
        }
        if(anotherUser != null && anotherUser.size() > 0){
            allUser.addAll(anotherUser);
        }
    }
    /**
     * @return the markerView
     */
    public MarkerViewFactory getMarkerView() {
        return this.markerView;
    }

    public String getGroupId() {
        return groupId;
    }

    public void moveUserToTop(MimamoUser user) {
    }
    /**
     * A circle whose id matches an existing one replaces it at the same index and returns without
     * calling onFinish. Only a newly appended circle triggers onFinish.onSuccess(null). A null
     * circle is ignored.
     */
    public void addCircle(MimamoCircle circle, OnFinish onFinish) {
       if(circle != null) {
           for (int i = 0; i < circles.size(); i++) {
                MimamoCircle c = this.circles.get(i);
                if(c.getId().equals(circle.getId())) {
                    this.circles.set(i, circle);
                    return;
                }
           }
           this.circles.add(circle);
           if(onFinish != null) {
               onFinish.onSuccess(null);
           }
       }
    }

    /**
     * Removes only the first circle with that id. A null or empty id, or no match, leaves the list
     * unchanged.
     */
    public void delCircle(String circleId) {
        if(circleId != null && circleId.length() > 0) {
            for (int i = 0; i < circles.size(); i++) {
                MimamoCircle c = this.circles.get(i);
                if(c.getId().equals(circleId)) {
                    this.circles.remove(i);
                    return;
                }
            }
        }
     }
    
    /**
     * Asks route for a path from the current user's position to this user's, and only when both
     * positions are known. The result is not drawn here: it arrives through onRouteFinish and is
     * drawn by the next drawAllUser.
     */
    public void routeWithUser(MimamoUser user) {
        if(user != null) {
            LatLng myPos = this.mySelt.getPosition();
            LatLng anotherPos = user.getPosition();
            if(myPos != null && anotherPos != null) {
                route.drawRoute(myPos, anotherPos);
            }
        }
    }

    /**
     * After this, drawAllUser draws no route line once the map has been cleared.
     */
    public void clearPolylineOptions() {
        if(this.option != null ) {
            this.option = null;
        }
    }

    /**
     * Collects one JSON object for each circle that isLimitForMe accepts and whose doCheckWithMe
     * returns non-null, then sends them all in a single notifyCheckInOut call. When no circle
     * yields an object, nothing is sent and finish is not called.
     */
    public void doCheckMeWithAllCircle(OnFinish finish) {
        if(circles != null) {
            JSONArray array = new JSONArray();
            for (MimamoCircle circle : circles) {
                if(circle.isLimitForMe()) {
                    JSONObject object = circle.doCheckWithMe();
                    if(object != null) {
                        array.put(object);
                    }
                }
            }
            if(array.length() > 0) {
                CallServerAPI.notifyCheckInOut(array, finish);
            }
        }
    }
}
