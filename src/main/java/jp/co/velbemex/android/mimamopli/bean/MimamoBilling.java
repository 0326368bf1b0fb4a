/*
 * A lazily created singleton that fetches the current user's payment records from the server and
 * answers license questions from them. load asks CallServerAPI for the payment info of
 * MimamoFamily's own id. On success, an AsyncTask parses the all_payment array off the main thread
 * into billingInfo and then calls OnFinish.onSuccess. On failure it makes up to three attempts in
 * total before calling onFaild. Every query method reads billingInfo, which stays null until a
 * load has finished, so queries belong after onSuccess.
 */
package jp.co.velbemex.android.mimamopli.bean;

import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.velbemex.android.mimamopli.callback.UserCallBack;
import jp.co.velbemex.android.mimamopli.exception.MimamoError;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MimamoBilling {
    private static MimamoBilling instance = null;
    private ArrayList<MimamoBillingInfo> billingInfo;

    private MimamoBilling() {
        billingInfo = null;
    }

    public static MimamoBilling get() {
        if (instance == null) {
            instance = new MimamoBilling();
        }
        return instance;
    }

    public void load(final OnFinish mOnFinish) {
        UserCallBack mCallback = new UserCallBack() {
            // Counts failures for this one load call. Each load builds a new callback, so counts
            // never carry over between loads.
            int retry = 0;

            @Override
            public void onSuccess(String json) {
                // Parsing happens in the background, and the listener is notified only after
                // billingInfo has been replaced.
                new AsynTaskBilling(mOnFinish).execute(json);
            }

            @Override
            public void onFailured(MimamoError error) {
                retry++;
                // Three attempts in total: failures one and two re-request, and failure three
                // resets the counter and reports the last error.
                if(retry >= 3){
                    retry = 0;
                    if(mOnFinish!=null) mOnFinish.onFaild(error);
                }else{
                    // Passes this same callback, so the retry counter keeps growing across
                    // attempts.
                    CallServerAPI.getInstance().getPaymentInfo(MimamoFamily.getInstance().getMyId(), this);
                }
                
            }
        };
        CallServerAPI.getInstance().getPaymentInfo(MimamoFamily.getInstance().getMyId(), mCallback);
    }

    private ArrayList<MimamoBillingInfo> getArray(JSONArray all_payment) {
        ArrayList<MimamoBillingInfo> arr = new ArrayList<MimamoBillingInfo>();
        // A null or empty array gives an empty list, not null. An entry that is not a JSON object
        // is logged and skipped, so the list can be shorter than the array.
        if (all_payment != null && all_payment.length() > 0) {
            for (int i = 0; i < all_payment.length(); i++) {
                try {
                    JSONObject obj = all_payment.getJSONObject(i);
                    MimamoBillingInfo mbi = new MimamoBillingInfo(obj);
                    if (mbi != null) {
                        arr.add(mbi);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arr;
    }

    public int getSize() {
        return this.billingInfo.size();
    }

    public ArrayList<MimamoBillingInfo> getBillingInfo() {
        return this.billingInfo;
    }

    /**
     * Function: Check Need Buy Service <br/>
     * input: <br/>
     * output: true: need buy service (all payments expired) <br/>
     * false: no need buy service <br/>
     */
    public boolean checkNeedToBuy() {
        int size = billingInfo.size();
        // Starts true, so an empty list means the user must buy. For example, records [expired,
        // live] give false at the second entry.
        boolean isExpireAll = true;
        for (int i = 0; i < size; i++) {
            if (!billingInfo.get(i).isExpiry()) {
                isExpireAll = false;
                break;
            }
        }
        return isExpireAll;
    }
    
    public boolean isFullUser(){
        int size = billingInfo.size();
        // True only when every record lists at least 6 users. An empty list also gives true.
        boolean isFullUser = true;
        for (int i = 0; i < size; i++) {
            if (billingInfo.get(i).countUser() < 6) {
                isFullUser = false;
                break;
            }
        }
        return isFullUser;
    }
    
    public boolean isBuyer(){
        int size = billingInfo.size();
        boolean buyer = false;
        // A single record without a payment id counts as a buyer.
        if (size == 1 && billingInfo.get(0).getPayment_id() == null) {
            buyer = true;
        } else {
            MimamoFamily mFamily = MimamoFamily.getInstance();
            // Otherwise only the first record decides. Its user id must equal MimamoFamily's own
            // id, and it must carry a payment id.
            buyer = size > 0 ? 
                            billingInfo.get(0).getUser_id()!=null && 
                            billingInfo.get(0).getUser_id().equals(mFamily.getMyId()) && 
                            billingInfo.get(0).getPayment_id()!=null :
                            false;
        }
        return buyer;
    }
    
    public boolean isTrial(){
        // Trial means exactly one record with a non-blank expiry date and no package id.
        // getExpiry_date returns "" when no date was parsed, which fails the test.
        return billingInfo.size() == 1 && 
                !billingInfo.get(0).getExpiry_date().trim().equals("") &&
                billingInfo.get(0).getPackage_id() == null;
    }

    /**
     * Function: get License Type <br/>
     * input: <br/>
     * output: int <br/>
     * -1: no valid license <br/>
     * 0: Trial version <br/>
     * 1: Lite version <br/>
     * 2: Full version <br/>
     */
    public int getLicenseType() {
        // Trial is checked first and overrides any package records.
        if(isTrial()){
            return 0;
        }else{
            int retLicense = -1;
            String packageId = null;
            // An unexpired full package returns 2 at once. An unexpired lite package raises the
            // result to 1 while scanning goes on in case a full one follows. For example, [live
            // lite, live full] gives 2 and [expired full, live lite] gives 1. Unknown or null ids
            // are ignored.
            for (int i = 0; i < billingInfo.size(); i++) {
                packageId = billingInfo.get(i).getPackage_id();
                if (packageId != null) {
                    if(packageId.equals("jp.co.velbemex.android.familynavi.year_full")
                            || packageId.equals("jp.co.velbemex.android.familynavi.month_full2")){
                        if(!billingInfo.get(i).isExpiry()){
                            retLicense = 2;
                            break;
                        }
                    }else if(packageId.equals("jp.co.velbemex.android.familynavi.month_lite2") 
                            || packageId.equals("jp.co.velbemex.android.familynavi.year_lite")){
                        if(!billingInfo.get(i).isExpiry() && retLicense < 1){
                            retLicense = 1;
                        }
                    }
                }
            }
        
            return retLicense;
        }

    }


    /**
     * Non-static inner class, so it writes the enclosing singleton's billingInfo directly.
     */
    class AsynTaskBilling extends AsyncTask<String, Void, Void> {

        private OnFinish onFinish;

        public AsynTaskBilling(OnFinish onFinish) {
            this.onFinish = onFinish;
        }

        @Override
        protected Void doInBackground(String... params) {

            // The server response is read as a JSON object whose all_payment field holds the array
            // of payment records.
            JSONObject object = (JSONObject) Utils.getObjFromJson(params[0]);
            JSONArray all_payment = (JSONArray) Utils.getObjFromJson(Utils.getStringFromJson(object,
                    "all_payment"));
            MimamoLog.e("All Pay" + all_payment);
            // Assigned in the background before onPostExecute runs on the main thread, so
            // listeners see the new list.
            billingInfo = getArray(all_payment);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hands back the singleton itself so the caller can run the license queries on it.
            if(onFinish!=null) onFinish.onSuccess(MimamoBilling.this);
            // load data done
        }
    }
    

}
