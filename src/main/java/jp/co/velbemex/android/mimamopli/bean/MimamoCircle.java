/*
 * Models a circular watch area on a map: a centre, a radius in metres, drawing colours and a list
 * of per-user check-in/check-out settings. The style and geometry are mirrored into a Google Maps
 * CircleOptions that the setters keep in step. fromJSONObject and toJSONObject convert to and from
 * server JSON, and the Parcel constructor and writeToParcel carry a circle between components.
 * doCheckWithMe compares the device user's position with the circle and uses checkInOutState, kept
 * between calls, to emit an event only when the user changes side. The constructors and JSON
 * methods read the MimamoFamily singleton, so family data must be loaded before circles are built.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.velbemex.android.mimamopli.util.MimamoLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//サークルの基本情報クラス 
public class MimamoCircle implements Parcelable {

	/**
	 * Values for checkInOutState. A new circle starts at NONE, so the first doCheckWithMe call
	 * with a known position reports whichever side the user is on.
	 */
	public static final int LIMIT_STATE_NONE = 0;
	public static final int LIMIT_STATE_IN = 1;
	public static final int LIMIT_STATE_OUT = 2;
	
	/**
	 * Colours are ARGB ints, the form CircleOptions.fillColor and strokeColor take.
	 */
	int colorStroke = 0x70000000;

	int colorFill = 0x30FF0000;

	int strokeW = 1;

	String id = "";
	String createId = "";

	String name = "";

	LatLng center = null;

	/**
	 * Radius in metres. isInsideOutside compares it with Location.distanceBetween, which also
	 * gives metres.
	 */
	double radial;

	/**
	 * Last side reported by doCheckWithMe. It is written to the parcel, so a parcelled copy does
	 * not report the same transition again.
	 */
	int checkInOutState = LIMIT_STATE_NONE;

	/**
	 * Holds copies of colour, width, centre and radius for drawing. The setters update both the
	 * field and this object so the drawn circle matches.
	 */
	CircleOptions cirleOption = null;
	ArrayList<UserLimitSetting> userSettings = null;


	/**
	 * Seeds one setting per other family member, with both flags false. No centre or radius is
	 * set, so the options get them only when setCenter and setR are called.
	 */
	public MimamoCircle() {
		userSettings = new ArrayList<UserLimitSetting>();
		// init user
		ArrayList<MimamoUser> otherUsers = MimamoFamily.getInstance()
				.getAnotherUser();
		UserLimitSetting userSetting = null;
		for (MimamoUser mimamoUser : otherUsers) {
			userSetting = new UserLimitSetting();
			userSetting.userId = mimamoUser.getId();
			userSetting.checkIn = false;
			userSetting.checkOut = false;
			userSettings.add(userSetting);
		}
		cirleOption = new CircleOptions().fillColor(colorFill)
				.strokeColor(colorStroke).strokeWidth(strokeW);
		
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them; any change to one method
	 * needs the same change in the other.
	 */
	public MimamoCircle(Parcel in) {
		id = in.readString();
		radial = in.readDouble();
		colorStroke = in.readInt();
		colorFill = in.readInt();
		strokeW = in.readInt();
		userSettings = (ArrayList<UserLimitSetting>) in.readValue(UserLimitSetting.class.getClassLoader());
		name = in.readString();
		center = (LatLng) in.readValue(LatLng.class.getClassLoader());
		cirleOption = (CircleOptions) in.readValue(CircleOptions.class.getClassLoader());
		createId = in.readString();
		checkInOutState = in.readInt();
	}

	/**
	 * Unlike the no-argument constructor, this leaves the settings list empty, so isLimitForMe
	 * returns false until entries are added.
	 */
	public MimamoCircle(String name, LatLng position, double radial) {
		super();
		this.id = "";
		this.name = name;
		this.center = position;
		this.radial = radial;

		// init user
		userSettings = new ArrayList<UserLimitSetting>();
		cirleOption = new CircleOptions().center(center).radius(radial)
				.fillColor(colorFill).strokeColor(colorStroke)
				.strokeWidth(strokeW);
	}

	/**
	 * True when any entry belongs to the device user, whatever its checkIn and checkOut flags are.
	 */
	public boolean isLimitForMe() {

		String myId = MimamoFamily.getInstance().getMyId();
		for (UserLimitSetting userLimitSetting : userSettings) {
			if (userLimitSetting.getUserId().equals(myId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an event object only on a change of side, and null otherwise. Example: the state is
	 * NONE and the user is inside, so a checkin event is returned and the state becomes IN. A
	 * second call while still inside returns null. A call after moving outside returns checkout
	 * and sets the state to OUT.
	 */
	public JSONObject doCheckWithMe() {
		MimamoUser me = MimamoFamily.getInstance().getMySelt();
		LatLng pos = me.getPosition();

		JSONObject obj = null;
		// An unknown position is neither inside nor outside: no alert, and the state stays.
		if (pos == null) {
			return obj;
		}
		try {

			// A distance exactly equal to the radius counts as inside.
			if (isInsideOutside(pos)) {
				if (checkInOutState != LIMIT_STATE_IN) {
					checkInOutState = LIMIT_STATE_IN;//check in 
					
					obj = new JSONObject();
					obj.put("circle_id", id);
					obj.put("user_id", MimamoFamily.getInstance().getMyId());
					obj.put("type", "checkin");
					obj.put("circle_name", name);
					MimamoLog.e("CHECKINOUT", "checkin: "+name);
				}
			} else {

				if (checkInOutState != LIMIT_STATE_OUT) {
					checkInOutState = LIMIT_STATE_OUT;//check out 
					obj = new JSONObject();
					obj.put("circle_id", id);
					obj.put("user_id", MimamoFamily.getInstance().getMyId());
					obj.put("type", "checkout");
					obj.put("circle_name", name);
					MimamoLog.e("CHECKINOUT", "checkout: "+name);
				}
			}
		} catch (Exception e) {
			MimamoLog.exception(e);
			obj = null;
		}

		return obj;

	}

	// rebuilds the settings from the current other users, keeping existing entries
	private void updateUser() {

		// Builds a fresh default entry, with both flags false, for each current other member.
		List<UserLimitSetting> tmpSettings = new ArrayList<UserLimitSetting>();

		ArrayList<MimamoUser> otherUsers = MimamoFamily.getInstance()
				.getAnotherUser();
		UserLimitSetting userSetting = null;
		for (MimamoUser mimamoUser : otherUsers) {

			userSetting = new UserLimitSetting();
			userSetting.setUserId(mimamoUser.getId());
			userSetting.setCheckIn(false);
			userSetting.setCheckOut(false);
			tmpSettings.add(userSetting);
		}

		// Swaps each default for the old entry with the same user id, keeping its flags. Example:
		// old [A(checkIn true), C] and members [A, B] give [A(checkIn true), B(false)]. C is
		// dropped because no member matches it. Each matched old entry is removed, so later scans
		// are shorter.
		for (int i = 0; i < tmpSettings.size(); i++) {

			UserLimitSetting newSetting = tmpSettings.get(i);
			for (int j = 0; j < userSettings.size(); j++) {
				UserLimitSetting oldSetting = userSettings.get(j);
				if (newSetting.getUserId().equals(oldSetting.getUserId())) {
					tmpSettings.set(i, oldSetting);
					userSettings.remove(j);
					break;
				}

			}

		}

		// Refills the same list object instead of assigning a new one, so callers holding
		// getUserSettings() see the update.
		userSettings.clear();
		userSettings.addAll(tmpSettings);

	}

	/**
	 * Returns null for null input, or when any required key is missing or mistyped, because
	 * getString, getInt and the other getters throw JSONException.
	 */
	public static MimamoCircle fromJSONObject(JSONObject jsonObj) {
		MimamoCircle circle = null;

		if (jsonObj == null) {
			return null;
		}

		try {
			circle = new MimamoCircle();

			String id = jsonObj.getString("_id");
			String name = jsonObj.getString("circle_name");
			String createId = jsonObj.getString("create_id");
			// Radius is read as an int, so fractional metres from the server are not kept.
			int radius = jsonObj.getInt("radius");
			double latitude = jsonObj.getJSONObject("location")
					.getDouble("latitude");
			double longitude = jsonObj.getJSONObject("location")
					.getDouble("longitude");

			LatLng center = new LatLng(latitude, longitude);

			JSONArray jusersCircle = jsonObj.getJSONArray("users_circle");
			List<UserLimitSetting> tmps = new ArrayList<UserLimitSetting>();
			if (jusersCircle != null) {

				for (int i = 0; i < jusersCircle.length(); i++) {

					JSONObject userCircle = jusersCircle.getJSONObject(i);
					UserLimitSetting setting = UserLimitSetting
							.fromJSONObject(userCircle);
					tmps.add(setting);
				}
			}

			// The server's list replaces the defaults seeded by the no-argument constructor.
			circle.userSettings.clear();
			circle.userSettings.addAll(tmps);

			circle.setId(id);
			circle.setCreateId(createId);
			circle.setName(name);
			// setR and setCenter are needed rather than direct field writes: the options were
			// built without centre or radius, and these setters add them.
			circle.setR(radius);
			circle.setCenter(center);
			
			// Only the circle's creator reconciles the server list with the current family; other
			// users keep the server list unchanged.
			if(MimamoFamily.getInstance().getMyId().equals(createId)){
				circle.updateUser();
			}
		} catch (JSONException e) {
			MimamoLog.exception(e);
			circle = null;
		}
		return circle;
	}

	/**
	 * Returns null when the circle or its centre is null. create_id comes from the device user,
	 * not from the circle's createId, and the coordinates are sent as strings. User settings go
	 * under array_user_info, while fromJSONObject reads them from users_circle.
	 */
	public static JSONObject toJSONObject(MimamoCircle circle) {
		JSONObject obj = null;

		if (circle == null || circle.getCenter() == null) {
			return null;
		}
		obj = new JSONObject();
		try {
			obj.put("create_id", MimamoFamily.getInstance().getMyId());
			obj.put("group_id", MimamoFamily.getInstance().getGroupId());
			obj.put("circle_id", circle.getId());

			obj.put("circle_name", circle.getName());
			obj.put("latitude", circle.getCenter().latitude + "");
			obj.put("longitude", circle.getCenter().longitude + "");
			obj.put("radius", circle.getR());

			// pre add user limit info
			JSONArray jsonUserArray = new JSONArray();
			JSONObject userSetting = null;
			for (UserLimitSetting userLimitSetting : circle.getUserSettings()) {
				userSetting = UserLimitSetting.toJSONObject(userLimitSetting);
				jsonUserArray.put(userSetting);
			}
			obj.put("array_user_info", jsonUserArray);

		} catch (JSONException e) {
			MimamoLog.exception(e);
			obj = null;
		}
		return obj;

	}

	/**
	 * Returns the first entry whose userId equals the argument, or null when none matches or the
	 * list is null.
	 */
	public UserLimitSetting findUserLimitSetting(String user_id) {

		UserLimitSetting rst = null;
		if (userSettings != null) {

			for (UserLimitSetting item : userSettings) {
				if (item.userId.equals(user_id)) {
					rst = item;
					break;
				}
			}
		}
		return rst;
	}

	/**
	 * After this call getCircleOptions returns null, and setR, the colour setters, setStrokeW and
	 * setCenter would throw NullPointerException when they touch the options.
	 */
	public void free() {
		id = null;
		name = null;
		center = null;
		cirleOption = null;
	}

	final static double EARTH_RADIUS_IN_METERS = 6372797.560856;

	final static double DEG_TO_RAD = 0.017453292519943295769236907684886;

	/**
	 * Haversine central angle in radians: h = sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2), and
	 * the angle is 2·asin(√h).
	 */
	private double arcInRadians(LatLng from, LatLng to) {
		double latitudeArc = (from.latitude - to.latitude) * DEG_TO_RAD;
		double longitudeArc = (from.longitude - to.longitude) * DEG_TO_RAD;
		double latitudeH = Math.sin(latitudeArc * 0.5);
		latitudeH *= latitudeH;
		double lontitudeH = Math.sin(longitudeArc * 0.5);
		lontitudeH *= lontitudeH;
		double tmp = Math.cos(from.latitude * DEG_TO_RAD)
				* Math.cos(to.latitude * DEG_TO_RAD);
		return 2.0 * Math.asin(Math.sqrt(latitudeH + tmp * lontitudeH));
	}

	private double getHaversineDistance(LatLng from, LatLng to) {
		return EARTH_RADIUS_IN_METERS * arcInRadians(from, to);
	}

	private double getRadianByDegree(double degreesByDecimal) {
		return degreesByDecimal * Math.PI / 180d;
	}

	/**
	 * Distance on an ellipsoid using the flattening f = (a − b)/a with a correction term. Points
	 * closer than 0.00001° in both latitude and longitude give 0, and the result is rounded to
	 * five decimal places of a metre.
	 */
	private double getEllipsoidDistance(LatLng p_1, LatLng p_2) {
		double LatFrom = p_1.latitude;
		double LngFrom = p_1.longitude;
		double LatTo = p_2.latitude;
		double LngTo = p_2.longitude;
		double distance = 0d;
		if (Math.abs(LatFrom - LatTo) < 0.00001
				&& Math.abs(LngFrom - LngTo) < 0.00001) {
			return 0;
		}

		double RadiusA = 6378140;
		double RadiusB = 6356755;
		double dx = getRadianByDegree(LatFrom);
		double dy = getRadianByDegree(LngFrom);
		double radLatTo = getRadianByDegree(LatTo);
		double radLngTo = getRadianByDegree(LngTo);
		double f = (RadiusA - RadiusB) / RadiusA;
		// Reduced latitudes, atan((b/a)·tan φ), for both points feed the spherical angle x below.
		double pdx = Math.atan(RadiusB / RadiusA * Math.tan(dx));
		double prx = Math.atan(RadiusB / RadiusA * Math.tan(radLatTo));
		// radian of two point
		double x = Math.acos(Math.sin(pdx) * Math.sin(prx) + Math.cos(pdx)
				* Math.cos(prx) * Math.cos(dy - radLngTo));
		// correction item distm
		double l = f
				/ 8.0
				* ((Math.sin(x) - x)
						* Math.pow((Math.sin(pdx) + Math.sin(prx)), 2.0) / Math
						.pow((Math.cos(x / 2.0)), 2.0) - (Math.sin(x) - x)
						* Math.pow((Math.sin(pdx) - Math.sin(prx)), 2.0)
						/ Math.pow((Math.sin(x)), 2.0));

		// accurate distance
		distance = RadiusA * (x + l);

		// round: 5
		double decimal_no = Math.pow(10d, 5d);
		distance = Math.round(decimal_no * distance) / decimal_no;

		return distance;

	}

	/**
	 * Builds two Location objects and returns the platform's distanceTo value in metres.
	 */
	private double getLocationDistance(LatLng p1, LatLng p2) {
		Location from = new Location("");
		from.setLatitude(p1.latitude);
		from.setLongitude(p1.longitude);

		Location to = new Location("");
		to.setLatitude(p2.latitude);
		to.setLongitude(p2.longitude);
		return from.distanceTo(to);

	}

	/**
	 * distanceBetween writes the distance in metres to result[0] and bearings to later slots, so
	 * the array needs room for them.
	 */
	private double getDistanceBetween(LatLng p1, LatLng p2) {
		float[] result = new float[3];
		Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude,
				p2.longitude, result);

		return result[0];

	}

	/**
	 * The single place that picks the distance method for all three isInsideOutside overloads.
	 */
	private double getDistance(LatLng p1, LatLng p2) {
		return getDistanceBetween(p1, p2);
	}

	// user judge this user current is or isn't inside the limit area
	public boolean isInsideOutside(LatLng _position) {

		// A null position counts as outside. doCheckWithMe tests for null first, so this path
		// never produces a checkout there.
		if (_position != null) {
			double distance = getDistance(_position, center);
			return distance <= radial;
		}

		return false;

	}


	// user judge this user current is or isn't inside the limit area
	public boolean isInsideOutside(MimamoUser _position) {

		if (_position != null) {
			double distance = getDistance(_position.getPosition(), center);
			return distance <= radial;
		}

		return false;

	}

	// user judge this user current is or isn't inside the limit area
	public boolean isInsideOutside(Location _position) {

		if (_position != null) {
			LatLng latLng = new LatLng(_position.getLatitude(),
					_position.getLongitude());
			double distance = getDistance(latLng, center);
			return distance <= radial;
		}

		return false;

	}

	public CircleOptions getCircleOptions() {
		return cirleOption;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}

	public double getR() {
		return radial;
	}

	/**
	 * Keeps the drawn radius equal to the radius used for inside tests.
	 */
	public void setR(double radial) {
		this.radial = radial;
		this.cirleOption.radius(radial);
	}

	public int getColorStroke() {
		return colorStroke;
	}

	public void setColorStroke(int colorStroke) {
		this.colorStroke = colorStroke;
		this.cirleOption.strokeColor(colorStroke);
	}

	public int getColorFill() {
		return colorFill;
	}

	public void setColorFill(int colorFill) {
		this.colorFill = colorFill;
		this.cirleOption.fillColor(colorFill);
	}

	public int getStrokeW() {
		return strokeW;
	}

	public void setStrokeW(int strokeW) {
		this.strokeW = strokeW;
		this.cirleOption.strokeWidth(strokeW);
	}

	public LatLng getCenter() {
		return center;
	}

	/**
	 * A null centre is ignored, and the previous centre stays.
	 */
	public void setCenter(LatLng center) {

		if (center != null) {
			this.center = center;
			this.cirleOption.center(center);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<UserLimitSetting> getUserSettings() {
		return userSettings;
	}

	/**
	 * Stores the given list itself, without copying, so later changes by the caller show in this
	 * circle.
	 */
	public void setUserSettings(ArrayList<UserLimitSetting> userSettings) {
		this.userSettings = userSettings;
	}

	public CircleOptions getCirleOption() {
		return cirleOption;
	}

	public void setCirleOption(CircleOptions cirleOption) {
		this.cirleOption = cirleOption;
	}
	/**
	 * The Parcelable framework finds this static field by name to rebuild circles from a Parcel.
	 */
	public static final Parcelable.Creator<MimamoCircle> CREATOR = new Parcelable.Creator<MimamoCircle>() {
        public MimamoCircle createFromParcel(Parcel in) {
            return new MimamoCircle(in);
        }
 
        public MimamoCircle[] newArray(int size) {
            return new MimamoCircle[size];
        }
    };
    
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * writeValue is used for the list, LatLng and CircleOptions because they are objects and not
	 * primitives. The order must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeDouble(radial);
		dest.writeInt(colorStroke);
		dest.writeInt(colorFill);
		dest.writeInt(strokeW);		
		dest.writeValue(userSettings);
		dest.writeString(name);
		dest.writeValue(center);		
		dest.writeValue(cirleOption);
		dest.writeString(createId);
		dest.writeInt(checkInOutState);
	}

}
