/*
 * Holds one user's profile, map position and avatar bitmap, and fromJSONObject fills them from a
 * server JSON object. loadAvatar resolves the avatar in layers: first the shared in-memory bitmap
 * cache, then a private file named mimamo_ plus id plus checksum, then a network download whose
 * result is written back to both. Each layer reports through the single static userBitmapCallBack.
 * Downloads are tracked in a static map keyed by id plus checksum, so instances share and
 * deduplicate them, and cancelLoading stops them all at once. calcDirection places this user's
 * position in one of eight compass sectors around another point.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.callback.UserAvatarBitmapCallBack;
import jp.co.velbemex.android.mimamopli.custom.MarkerViewFactory;
import jp.co.velbemex.android.mimamopli.database.MimamoDb;
import jp.co.velbemex.android.mimamopli.request.PathUrlRequest;
import jp.co.velbemex.android.mimamopli.util.BitmapUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MimamoUser {
	public static final int LICENSE_DEMO = 0;
	public static final int LICENSE_LITE = 1;
	public static final int LICENSE_FULL = 2;
	/**
	 * Defaults to LICENSE_LITE in memory, and only setLicenseType changes it.
	 */
	private int iLicenseType = LICENSE_LITE;

	/**
	 * Values of status, which fromJSONObject copies from the is_login integer.
	 */
	public static final int OFFLINE = 0;
	public static final int ONLINE = 1;
	
	/**
	 * Results of calcPositionWith, numbered clockwise from top in steps of one eighth of a turn.
	 */
	public static final int DIRECTION_TOP = 0;
	public static final int DIRECTION_TOP_RIGHT = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_RIGHT_BOTTOM = 3;
	public static final int DIRECTION_BOTTOM = 4;
	public static final int DIRECTION_BOTTOM_LEFT = 5;
	public static final int DIRECTION_LEFT = 6;
	public static final int DIRECTION_LEFT_TOP = 7;

	public static final int CHECK_NONE = 0;
	public static final int CHECK_IN = 1;
	public static final int CHECK_OUT = 2;
	
	private boolean isSelect = false;
	/**
	 * Stays -1 until calcDirection is called with a non-null point, and -1 is also stored when no
	 * sector matches.
	 */
	private int direction = -1;
	private String groupId = "";
	private String id = "";
	private String firstName = "";
	private String lastName = "";
	private String email = "";
	private String password = "";
	private int status = OFFLINE;
	private LatLng position = null;
	private String avatar = "";
	private String deviceId = "";
	private MarkerOptions options = null;
	/**
	 * Only free touches this bitmap, and it recycles it there.
	 */
	private Bitmap bmp = null;
	private Bitmap userAvatar = null;
	/**
	 * Appended to id in every cache key and file name, so a new checksum from the server makes the
	 * previously cached avatar unreachable and forces a reload.
	 */
	private String image_checksum = "";
	private String[] deviceIdList;
	
	/**
	 * Static, so one listener receives avatar results for every user; while it is null, results
	 * are not reported anywhere.
	 */
	public static UserAvatarBitmapCallBack userBitmapCallBack;
	/**
	 * Shared by all instances. An entry for id plus checksum means a download for that avatar is
	 * pending, and loadAvatar starts no second one while it exists.
	 */
	private static HashMap<String, DownloadImageTask> mDownloadTasks = new HashMap<String , DownloadImageTask>();
	private Date lastestTimeUpdate;

	/**
	 * Fetches the URL passed to execute off the main thread and hands the decoded bitmap to the
	 * owning user on the main thread, unless cancelLoading cancelled the task first.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			return loadImageFromNetwork(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(!isCancelled()) {
				onReceiveBitmap(result);
			}
		}
	}
	
	/**
	 * Runs on the main thread with the downloaded bitmap; a null bitmap changes nothing.
	 */
	private void onReceiveBitmap(Bitmap bmp) {
		if(bmp != null) {
			try {
				// Saves the image as PNG in app-private storage under the name loadFromCache
				// reads, so later sessions skip the network; a failure here is swallowed and the
				// memory-cache step below still runs.
				FileOutputStream outStream = MimamoApplication.getmAppContext().openFileOutput("mimamo_" + id + getImage_checksum(), Context.MODE_PRIVATE);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.close();
				userAvatar = bmp;
				if(userBitmapCallBack != null) {
					userBitmapCallBack.onSuccess(MimamoUser.this);
				}
			} catch (Exception ignored) {
			}
			// Only while the task is still registered, that is not cleared by cancelLoading, is
			// the bitmap put into the shared memory cache. The listener is then notified again
			// with the cached copy, and the entry is removed so a later loadAvatar may download
			// again.
			if(mDownloadTasks.get(id + getImage_checksum()) != null) {
				MimamoApplication.getCacheBitmap().removeBitmapToMemoryCache(getId() + getImage_checksum());
				MimamoApplication.getCacheBitmap().addBitmapToMemoryCache(getId() + getImage_checksum(), bmp);
				userAvatar = MimamoApplication.getCacheBitmap().getBitmapFromMemCache(getId() + getImage_checksum());
				if(userBitmapCallBack != null) {
					userBitmapCallBack.onSuccess(MimamoUser.this);
				}
				mDownloadTasks.remove(id + getImage_checksum());
			}
		}
	}
	
	/**
	 * Blocking fetch run on the AsyncTask thread; any I/O or decode failure yields null.
	 */
	private Bitmap loadImageFromNetwork(String url) {
		Bitmap bitmap = null;
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Reads the file written by onReceiveBitmap, replaces any memory-cache entry for the key with
	 * the decoded bitmap and returns the cached copy; a missing file throws inside the try and
	 * null is returned.
	 */
	private Bitmap loadFromCache() {
		Bitmap bitmap = null;
		try {
			FileInputStream fileInputStream = MimamoApplication.getmAppContext().openFileInput("mimamo_" + id + getImage_checksum());
			MimamoApplication.getCacheBitmap().removeBitmapToMemoryCache(getId() + getImage_checksum());
			MimamoApplication.getCacheBitmap().addBitmapToMemoryCache(getId() + getImage_checksum(), BitmapFactory.decodeStream(fileInputStream));
			fileInputStream.close();
			bitmap = MimamoApplication.getCacheBitmap().getBitmapFromMemCache(getId() + getImage_checksum());
		}catch(Exception ignored){
		}
		return bitmap;
	}
	
	/**
	 * Sets userAvatar from the cheapest source and notifies the listener synchronously, except
	 * when a download is started. In that case userAvatar becomes a 36dp default icon and the
	 * listener hears only when onReceiveBitmap completes.
	 */
	public void loadAvatar() {
		userAvatar = MimamoApplication.getCacheBitmap().getBitmapFromMemCache(getId() + getImage_checksum());
		if(userAvatar != null) {
			if(userBitmapCallBack != null) {
				userBitmapCallBack.onSuccess(this);
			}
		} else {
			userAvatar = loadFromCache();
			if(userAvatar != null) {
				if(userBitmapCallBack != null) {
					userBitmapCallBack.onSuccess(this);
				}
			} else {
				// With a non-empty avatar path, the default icon is used meanwhile and the image
				// is requested from baseUrlImage plus that path, unless a download for the same
				// key is already pending.
				if((userAvatar == null) && (getAvatar() != null) && !getAvatar().isEmpty()) {
					int avatarW = (int) GeneralLayout.convertDpToPixel(36);
					userAvatar = BitmapUtils.getBitmap(R.drawable.icon_avatar_default_small, avatarW, avatarW);
					if(mDownloadTasks.get(id + getImage_checksum()) == null) {
						mDownloadTasks.put(id + getImage_checksum(), (DownloadImageTask) new DownloadImageTask().execute(PathUrlRequest.baseUrlImage + getAvatar()));
					}
				} else {
					// No avatar path on the server, so the default icon is final and is reported
					// at once.
					int avatarW = (int) GeneralLayout.convertDpToPixel(36);
					userAvatar = BitmapUtils.getBitmap(R.drawable.icon_avatar_default_small, avatarW, avatarW);
					if(userAvatar != null) {
						if(userBitmapCallBack != null) {
							userBitmapCallBack.onSuccess(this);
						}
					}
				}
			}
		}
	}

	/**
	 * Loads lazily; a bitmap already recycled by other code is dropped and resolved once more
	 * before returning.
	 */
	public Bitmap getUserAvatar() {
		if(userAvatar == null) {
			loadAvatar();
		}

		if(userAvatar != null){
			if(userAvatar.isRecycled()){
				userAvatar = null;
				loadAvatar();
			}
		}
		return userAvatar;
	}

	public void setUserAvatar(Bitmap userAvatar) {
		this.userAvatar = userAvatar;
	}

	/**
	 * Static: cancels the pending avatar download of every user and empties the map, so
	 * onPostExecute discards their results and nothing is cached.
	 */
	public static void cancelLoading() {
		MimamoLog.d("MimamoUser", "Cancel Download Avatar Image");
		int i = 0;
		for (DownloadImageTask task : mDownloadTasks.values()) {
			if( task != null){
				task.cancel(true);
				MimamoLog.d("MimamoUser", "Cancel Download Avatar Image" + i);
			}
			i++;
		}
		mDownloadTasks.clear();
	}
	
	/**
	 * Evicts the memory-cache entry Marker- plus id, then builds a marker at the current position
	 * with the icon from markerView; a failure is logged and leaves options as it was.
	 */
	public void initOption(MarkerViewFactory markerView) {
		if(markerView != null){
			try {
				MimamoApplication.getCacheBitmap().removeBitmapToMemoryCache("Marker-" + getId());
				options = new MarkerOptions().position(position).icon(markerView.getBitmapDescriptor(this));
			} catch (Exception e) {
				Log.e("Test", "" + e.getMessage());
			}
			
		}
	}
	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Also moves an already built marker, so options stays in step with position.
	 */
	public void setPosition(LatLng position) {
		this.position = position;
		if(this.options!=null){
			this.options.position(position);
		}
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setOptions(MarkerOptions options) {
		this.options = options;
	}

	public String getId() {
		return id;
	}

	/**
	 * Family name first: lastName A and firstName B give "A B".
	 */
	public String getFullName() {
		return lastName + ' ' + firstName;
	}

	public String getEmail() {
		return email;
	}

	public int getStatus() {
		return status;
	}

	public LatLng getPosition() {
		return position;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public MarkerOptions getOptions() {
		return options;
	}

	public String getImage_checksum() {
		return image_checksum;
	}

	public void setImage_checksum(String image_checksum) {
		this.image_checksum = image_checksum;
	}

	/**
	 * Fills this object in place and returns it, and a null argument returns it unchanged.
	 * Required keys are read in order, so a missing one stops the rest and leaves the earlier
	 * fields updated. The area location and the device-id list are optional and fail on their own
	 * without affecting the other fields.
	 */
	public MimamoUser fromJSONObject(JSONObject jsonObjUser){
		MimamoUser item = this;
		if(jsonObjUser != null){
			try {
				item.image_checksum = jsonObjUser.getString("check_sum_image");
				item.id = jsonObjUser.getString("_id");
				item.lastName = jsonObjUser.getString("last_name");
				item.firstName = jsonObjUser.getString("first_name");
				item.email = jsonObjUser.getString("email");
				item.password = jsonObjUser.getString("password");
				item.avatar = jsonObjUser.getString("image");
				item.setStatus(jsonObjUser.getInt("is_login"));
				item.setDeviceId(jsonObjUser.getString("device_id"));
				
				try {
					// Position and lastestTimeUpdate come only from area_request_info; without it
					// they keep their previous values.
					JSONObject objAreaRequest = jsonObjUser.getJSONObject("area_request_info");
					if(objAreaRequest != null){
						JSONObject objLocation = objAreaRequest.getJSONObject("location");
						if( objLocation != null){
							double lat =  objLocation.getDouble("latitude");
							double lng = objLocation.getDouble("longitude");
							item.position = new LatLng(lat, lng);
						}
						item.setLastestTimeUpdate(Utils.toDate(Utils.getStringFromJson(objAreaRequest, "insert_date"))); 
					}
				} catch (Exception e) {
					MimamoLog.exception(e);
				}
				
				try {
					// Turns the array into strings by joining with commas and splitting again; an
					// empty array yields one empty string.
					JSONArray array = jsonObjUser.getJSONArray("change_device_id");
					String joined = array.join(",");
					String[] ids =  joined.split(",");
					item.setDeviceIdList(ids);
				} catch (Exception e) {
					MimamoLog.exception(e);
				}
				
			} catch (Exception e) {
				MimamoLog.exception(e);
			}
		}
		return item;
	}
	
	/**
	 * Slope of latitude over longitude. The caller returns earlier for equal latitudes or equal
	 * longitudes, so a zero divisor reaches here only when both points coincide, and the result is
	 * then NaN.
	 */
	private double calcTang(LatLng checkPos, LatLng myPos) {
		return (checkPos.latitude - myPos.latitude) / (checkPos.longitude - myPos.longitude);
	}
	
	/**
	 * Does nothing when the other user or its position is null, keeping the previous direction.
	 */
	public void calcDirection(MimamoUser mySelt) {
		if ((mySelt != null) && (mySelt.getPosition() != null)) {
			direction =  calcPositionWith(mySelt.getPosition());
		}
	}
	
	public void calcDirection(LatLng center) {
		if (center != null) {
			direction =  calcPositionWith(center);
		}
	}
	
	public int getDirection() {
		return direction;
	}
	
	/**
	 * Straight lines are handled by the equal-coordinate checks, then four slope bands pick the
	 * sector; this user's position must be set. With center (0,0): (2,1) has slope 2 and lies
	 * above, giving TOP_RIGHT. (1,2) has slope 0.5 and lies right, giving RIGHT. (-1,2) has slope
	 * -0.5, giving RIGHT_BOTTOM. (-2,1) has slope -2, giving BOTTOM. Identical points give NaN,
	 * which fails every band and returns -1.
	 */
	private int calcPositionWith(LatLng center) {
		if (center == null) return -1;
		
		LatLng checkPos = this.getPosition();
		
		if (center.longitude == checkPos.longitude) {
			if (checkPos.latitude > center.latitude) {
				return DIRECTION_TOP;
			} else if (checkPos.latitude < center.latitude) {
				return DIRECTION_BOTTOM;
			}
		}
		
		if (checkPos.latitude == center.latitude) {
			if (checkPos.longitude > center.longitude) {
				return DIRECTION_RIGHT;
			} else if (checkPos.longitude < center.longitude) {
				return DIRECTION_LEFT;
			}
		}
		
		double tang = calcTang(checkPos, center);
		
		// Slope of 1 or more means both deltas share a sign; the bound against MAX_VALUE excludes
		// an infinite slope, which falls through to -1.
		if ((tang >= 1) && (tang < Double.MAX_VALUE)) {
			if (checkPos.latitude > center.latitude) {
				return DIRECTION_TOP_RIGHT;
			} else if (checkPos.latitude < center.latitude) {
				return DIRECTION_BOTTOM_LEFT;
			}
		}
		
		if ((tang >= 0) && (tang < 1)) {
			if (checkPos.longitude > center.longitude) {
				return DIRECTION_RIGHT;
			} else if (checkPos.longitude < center.longitude) {
				return DIRECTION_LEFT;
			}
		}
		
		if ((tang >= -1) && (tang < 0)) {
			if (checkPos.longitude > center.longitude) {
				return DIRECTION_RIGHT_BOTTOM;
			} else if (checkPos.longitude < center.longitude) {
				return DIRECTION_LEFT_TOP;
			}
		}
		
		// Steep negative slope: the sign of the longitude difference alone decides between BOTTOM
		// and TOP.
		if ((tang > -Double.MAX_VALUE) && (tang < -1)) {
			if (checkPos.longitude > center.longitude) {
				return DIRECTION_BOTTOM;
			} else if (checkPos.longitude < center.longitude) {
				return DIRECTION_TOP;
			}
		}
		
		return -1;
	}

	/**
	 * Nulls the identity fields and recycles bmp, but leaves userAvatar as it is. It then calls
	 * the static cancelLoading, which cancels the pending downloads of all users, not only this
	 * one.
	 */
	public void free() {
		id = null;
		firstName = null;
		lastName = null;
		email = null;
		position = null;
		avatar = null;
		options = null;
		image_checksum = null;
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		cancelLoading();
	}

	public Date getLastestTimeUpdate() {
		return lastestTimeUpdate;
	}

	public void setLastestTimeUpdate(Date lastestTimeUpdate) {
		this.lastestTimeUpdate = lastestTimeUpdate;
	}

	public boolean isSelect() {
		return isSelect;
	}
	
	public void toggleSelect() {
		this.isSelect = !this.isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String[] getDeviceIdList() {
		return deviceIdList;
	}

	public void setDeviceIdList(String[] deviceIdList) {
		this.deviceIdList = deviceIdList;
	}
	
	/**
	 * Persists the type to the user setting table as well as to this object; getLicenseType reads
	 * only the in-memory copy.
	 */
	public void setLicenseType(int type){
		iLicenseType = type;
		MimamoDb.getUserSettingTable().setLicenseType(type);
	}
	
	public int getLicenseType(){
		return iLicenseType;
	}
	
	/**
	 * True only for LICENSE_LITE, not for DEMO or FULL.
	 */
	public boolean isLiteVersion(){
		return iLicenseType == MimamoUser.LICENSE_LITE;
	}
}
