/*
 * One payment record from the server's all_payment list, parsed from JSON in the constructor, plus
 * helpers that turn it into display text. exp_date gives the expiry flag and expiry_date an
 * optional date. When payment_info is present, the record also builds UserInfo entries from
 * user_info and copies fourteen fields out of the payment_info object. Any exception is logged and
 * leaves the fields set so far, so a record can be only partly filled. getPackageName and
 * getAllName build their text from app string resources and the parsed users.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MimamoBillingInfo {
    
    String payment_id;
    String device_id;
    String package_id;
    String user_id;
    String group_id;
    String orderId;
    String packageName; 
    String productId;
    String purchaseTime;
    String purchaseState;
    String purchaseToken;
    String inapp_data_signature;
    String order_info;
    String expiry_date;
    String allUser;
    /**
     * isLiteVersion and allUser are never set by the JSON constructor, only through their setters.
     */
    boolean isExpiry = false;
    boolean isLiteVersion = false;
    List<UserInfo> userInfo = null;
    
    public MimamoBillingInfo(){}
    
    public MimamoBillingInfo(JSONObject obj){
        try {
            // Read with getBoolean, so if the key is missing the exception skips everything after
            // it and every field keeps its default.
            isExpiry = obj.getBoolean("exp_date");
            if(obj.has("expiry_date"))
                expiry_date = obj.getString("expiry_date");
            if(obj.has("payment_info")){
                // user_info is required once payment_info exists. If it or any user entry fails to
                // parse, the exception aborts before any payment field is copied.
                setUserInfo(obj.getJSONArray("user_info"));
                JSONObject paymentInfoObj = (JSONObject) Utils.getObjFromJson(Utils.getStringFromJson(obj, "payment_info"));
                if(paymentInfoObj != null){
                    payment_id = paymentInfoObj.getString("_id");
                    package_id = paymentInfoObj.getString("package_id");
                    device_id = paymentInfoObj.getString("device_id");
                    // The user id comes from the user_info key and the group id from group_info.
                    // MimamoBilling.isBuyer compares this user id with the current user's id.
                    user_id = paymentInfoObj.getString("user_info");
                    group_id = paymentInfoObj.getString("group_info");
                    orderId = paymentInfoObj.getString("order_id");
                    packageName = paymentInfoObj.getString("package_name");
                    productId = paymentInfoObj.getString("product_id");
                    purchaseTime = paymentInfoObj.getString("purchase_time");
                    purchaseState = paymentInfoObj.getString("purchase_state");
                    purchaseToken = paymentInfoObj.getString("purchase_token");
                    inapp_data_signature = paymentInfoObj.getString("inapp_data_signature");
                    order_info = paymentInfoObj.getString("order_info");
                    expiry_date = paymentInfoObj.getString("expiry_date");
                }
            }
        } catch (Exception e) {
            MimamoLog.exception(e);
        }
        
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        Resources res = MimamoApplication.getmAppContext().getResources();
        // A null package id gives the trial label, and the two lite and two full ids each get
        // their own resource label. Any other id falls back to the raw package_name copied from
        // payment_info, which is null if payment_info was never parsed.
        return package_id == null ? res.getString(R.string.s2_5_31_trial_version) :
                            package_id.equals("jp.co.velbemex.android.familynavi.month_lite2") ? res
                                            .getString(R.string.s2_5_32_lite1)
                                            : package_id.equals("jp.co.velbemex.android.familynavi.year_lite") ?
                                                            res.getString(R.string.s2_5_32_lite2) 
                                                            : package_id.equals("jp.co.velbemex.android.familynavi.month_full2") ?res.getString(R.string.s2_5_32_full1) 
                                                            :package_id.equals("jp.co.velbemex.android.familynavi.year_full") ? 
                                                            res.getString(R.string.s2_5_32_full2):packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(String purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getInapp_data_signature() {
        return inapp_data_signature;
    }

    public void setInapp_data_signature(String inapp_data_signature) {
        this.inapp_data_signature = inapp_data_signature;
    }

    public String getOrder_info() {
        return order_info;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }

    public String getExpiry_date() {
        // Returns "" when no date was parsed. Otherwise it returns the first ten characters with a
        // leading space, which is harmless to isTrial because it trims.
        return expiry_date == null ? "" : " "+expiry_date.substring(0, 10);
    }

    public void setExpiry_date(String expiry_date) {
        this.expiry_date = expiry_date;
    }

    public String getAllUser() {
        return allUser;
    }

    public void setAllUser(String allUser) {
        this.allUser = allUser;
    }

    public boolean isLiteVersion() {
        return isLiteVersion;
    }

    public void setLiteVersion(boolean isLiteVersion) {
        this.isLiteVersion = isLiteVersion;
    }

    public boolean isExpiry() {
        return isExpiry;
    }

    public void setExpiry(boolean isExpiry) {
        this.isExpiry = isExpiry;
    }
    
    public void setUserInfo(JSONArray array) throws JSONException{
        // Reuses the list and clears old entries, so a second call replaces the users rather than
        // appending. A null or empty array leaves an empty list. If an entry fails, the entries
        // before it stay.
        if(userInfo == null)
            userInfo = new ArrayList<UserInfo>();
        else
            userInfo.clear();
        if(array != null && array.length()> 0){
            for(int i = 0;i < array.length();i++){
                userInfo.add(new UserInfo(array.getJSONObject(i)));
            }
        }
    }
    
    public List<UserInfo> getUserInfo(){
        return userInfo;
    }
    
    public String getAllName(){
        // Starts with one space and joins names with ", ". Users A and B give " A, B", and no
        // users give " ".
        String tmp = " ";
        if(userInfo != null && userInfo.size() > 0){
            int size = userInfo.size();
            for(int i = 0;i < size; i++){
                tmp += userInfo.get(i).getFullName();
                if(i < size -1){
                    tmp += ", ";
                }
            }
        }
        return tmp;
    }
    
    public int countUser(){
        // Returns 0 instead of failing when user info was never parsed.
        return (userInfo != null && userInfo.size() > 0)? userInfo.size() : 0;
    }
    
    public class UserInfo{
        private String userId;
        private String fullName;
        private List<String> payments;

        public UserInfo(JSONObject object) throws JSONException{
            this.userId = object.getString("_id");
            // The last name and first name are joined with no separator.
            this.fullName = object.getString("last_name")  + object.getString("first_name");
            payments = new ArrayList<String>();
            // A required key. getJSONArray throws when it is missing, which propagates out of
            // setUserInfo and ends the enclosing record's parse.
            JSONArray array = object.getJSONArray("payment_info");
            if(array != null && array.length() > 0){
                for(int i = 0; i < array.length(); i++){
                    payments.add(array.getString(i));
                }
            }
        }
        
        public String getUserId() {
            return userId;
        }
        public String getFullName() {
            return fullName;
        }
        public List<String> getPayments() {
            return payments;
        }
    }
    
}
