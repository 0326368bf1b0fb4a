/*
 * Carries one user's check-in and check-out flags and converts them to and from the server's JSON
 * form and an Android Parcel. Both forms store each flag as an integer, with 1 meaning true. The
 * static JSON converters return null on a null argument or a failed conversion.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.velbemex.android.mimamopli.util.MimamoLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLimitSetting implements Parcelable{
	String userId = "";
	boolean checkIn = false;
	boolean checkOut = false;

	public String getUserId(){
		return userId;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}

	public void setCheckIn(boolean isCheckIn){
		this.checkIn = isCheckIn;
	}

	public void setCheckOut(boolean isCheckOut){
		this.checkOut = isCheckOut;
	}

	public boolean isCheckIn(){
		return checkIn;
	}

	public boolean isCheckOut(){
		return checkOut;
	}

	/**
	 * Writes user_id, check_in and check_out, with each flag as 1 or 0.
	 */
	public static JSONObject toJSONObject(UserLimitSetting item){
		JSONObject jsonObjUserSetting = null;
		if(item == null){
		} else {
			jsonObjUserSetting = new JSONObject();
			try {
				jsonObjUserSetting.put("user_id", item.userId);
				jsonObjUserSetting.put("check_in", item.checkIn == true ? 1 : 0);
				jsonObjUserSetting.put("check_out", item.checkOut == true ? 1 : 0);
			} catch (Exception e) {
				MimamoLog.exception(e);
				jsonObjUserSetting = null;
			}
		}
		return jsonObjUserSetting;
	}

	/**
	 * All three keys are required; a missing or non-integer value returns null rather than a
	 * partly filled object. Any integer other than 1, such as 2, reads as false.
	 */
	public static UserLimitSetting fromJSONObject(JSONObject jsonObjUserSetting){
		UserLimitSetting item = null;
		if(jsonObjUserSetting == null){
		} else {
			item = new UserLimitSetting();
			try {
				String userId = jsonObjUserSetting.getString("user_id");
				int checkIn = jsonObjUserSetting.getInt("check_in");
				int checkOut = jsonObjUserSetting.getInt("check_out");
				item.userId = userId;
				item.checkIn = checkIn == 1 ? true : false;
				item.checkOut = checkOut == 1 ? true : false;
			} catch (JSONException e) {
				MimamoLog.exception(e);
				item = null;
			}
		}
		return item;
	}

	/**
	 * Lets Android rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<UserLimitSetting> CREATOR = new Creator<UserLimitSetting>() {
		@Override
		public UserLimitSetting createFromParcel(Parcel source) {
			return new UserLimitSetting(source);
		}

		@Override
		public UserLimitSetting[] newArray(int size) {
			return new UserLimitSetting[size];
		}
	};

	public UserLimitSetting(){
		this.userId = "";
		this.checkIn = false;
		this.checkOut = false;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, userId then checkIn then checkOut;
	 * changing one order without the other mixes up the values.
	 */
	public UserLimitSetting(Parcel input){
		this.userId = input.readString();
		this.checkIn = (input.readInt() == 1 ? true : false);
		this.checkOut = (input.readInt() == 1 ? true : false);
	}

	@Override
	public int describeContents(){
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){
		dest.writeString(this.userId);
		dest.writeInt(checkIn == true ? 1 : 0);
		dest.writeInt(checkOut == true ? 1 : 0);
	}
}
