/*
 * A chat message value object that can travel between Android components as a Parcelable and be
 * sent to the server as JSON. writeToParcel and the Parcel constructor must keep the same order:
 * six strings, then an int for the chat-all flag. toJSONObject maps the fields to the server's key
 * names. msgId travels in parcels but is left out of the JSON. initSeperator builds a message with
 * empty text fields whose time comes from MessageComparator.getBeforeDate.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import jp.co.velbemex.android.mimamopli.custom.MessageComparator;

import org.json.JSONException;
import org.json.JSONObject;

public class MimamoChatMessage implements Parcelable{

    //-----------------------------------
    // PRIVATE VARIABLE 
    //-----------------------------------
    private String msgId = null;
    private String senderId = null;
    private String receiveIds = null;
    private String time = null;
    private String msg = null;
    private String urlImage = null;
    private boolean isChatAll = false;
    
    
    /**
     * Android uses this creator to rebuild messages and arrays of messages from a Parcel.
     */
    public static Parcelable.Creator<MimamoChatMessage> CREATOR = new Parcelable.Creator<MimamoChatMessage>() {
        @Override
        public MimamoChatMessage createFromParcel(Parcel source) {
            return new MimamoChatMessage(source);
        }
        
     @Override
     public MimamoChatMessage[] newArray(int size) {
         return new MimamoChatMessage[size];
     }
    };

    //-----------------------------------
    // CONSTRUCTOR
    //-----------------------------------
    public MimamoChatMessage(Parcel input){
        // A null parcel leaves every field at its default: null strings and false.
        if(input == null)
            return;
        try {
            // The read order must match writeToParcel exactly, because a mismatch shifts every
            // later field.
            msgId = input.readString();
            senderId = input.readString();
            receiveIds = input.readString();
            time = input.readString();
            msg = input.readString();
            urlImage = input.readString();
            // Any positive int reads as true, and writeToParcel writes 1 or 0.
            isChatAll = input.readInt() > 0 ? true: false;
        } catch (Exception e) {
            Log.e("Test", e.getMessage());
        }
    }
    /**
     * Leaves msgId null, so it must be set afterwards if needed.
     */
    public MimamoChatMessage(String userId, String receiveIds, String time, String msg, String urlImage, boolean isChatAll){
        senderId = userId;
        this.receiveIds = receiveIds;
        this.time = time;
        this.msg = msg;
        this.urlImage = urlImage;
        this.isChatAll = isChatAll;
    }
    //-----------------------------------
    // PUBLIC METHOD 
    //-----------------------------------
    public JSONObject toJSONObject(){
        JSONObject obj = new JSONObject();
        try {
            // Boxed so the flag can be sent as the string "true" or "false" rather than a JSON
            // boolean.
            Boolean b = isChatAll;
            obj.put("senderId", senderId);
            obj.put("time", time);
            // receiveIds is sent as one string under list_user_id, with no splitting into an
            // array.
            obj.put("list_user_id", receiveIds);
            obj.put("text_send", msg);
            obj.put("text_url", urlImage);
            obj.put("chat_all", b.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    public void free(){}
    
    public static MimamoChatMessage initSeperator(String time) {
        // The empty sender, receivers, text and image mark this as a placeholder. Only its time,
        // taken from the given time through getBeforeDate, carries data.
        String beforeDate = MessageComparator.getInstance().getBeforeDate(time);
        return new MimamoChatMessage("", "", beforeDate, "", "",false);
    }
    //-----------------------------------
    // GETTER - SETTER
    //-----------------------------------
    public String getMsgId() {
        return msgId;
    }
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
    public String getSenderId() {
        return senderId;
    }
    public void setSenderId(String userId) {
        this.senderId = userId;
    }
    public String getReceiveIds() {
        return receiveIds;
    }
    public void setReceiveIds(String receiveIds) {
        this.receiveIds = receiveIds;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public String getUrlImage() {
        return urlImage;
    }
    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }
    public boolean isChatAll() {
        return isChatAll;
    }
    public void setChatAll(boolean isChatAll) {
        this.isChatAll = isChatAll;
    }
    @Override
    public int describeContents() {
        // Returns 0 because the message holds no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(senderId);
        dest.writeString(receiveIds);
        dest.writeString(time);
        dest.writeString(msg);
        dest.writeString(urlImage);
        // Written last, as an int, to match the read order in the Parcel constructor.
        dest.writeInt(isChatAll ? 1 : 0);
    }
    
}
