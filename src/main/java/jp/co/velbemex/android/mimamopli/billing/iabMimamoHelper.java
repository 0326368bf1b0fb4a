package jp.co.velbemex.android.mimamopli.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.bean.MimamoBillingInfo;
import jp.co.velbemex.android.mimamopli.bean.MimamoFamily;
import jp.co.velbemex.android.mimamopli.bean.MimamoProductInfo;
import jp.co.velbemex.android.mimamopli.callback.UserCallBack;
import jp.co.velbemex.android.mimamopli.exception.MimamoError;
import jp.co.velbemex.android.mimamopli.request.CallServerAPI;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

/**
 * Buys licences through Play in-app billing (API 3, one-off "inapp" products) and records each
 * purchase on the server: add_payment for a new licence, update_payment to renew an entry that has
 * a payment id. Subclasses get the results through onQueryInventoryFinished and
 * onTransactionFinished, both called on the UI thread.
 */
public class iabMimamoHelper {
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /** Request code of the purchase screen's result. */
    private static final int RC_REQUEST = 10001;

    private boolean mDebug;
    private Activity mActivity = null;
    private MimamoBillingInfo mBilling = null;
    private MimamoProductInfo mProduct = null;
    private MimamoFamily mFamily = null;

    public iabMimamoHelper(boolean debug) {
        mDebug = debug;
    }

    /**
     * Reads the owned purchases and reports them through onQueryInventoryFinished.
     */
    public void onCreate(Activity activity) {
        mActivity = activity;
        // The owned purchases include ones whose server record failed, since those are never
        // consumed.
        Bundle owned = InAppBillingService.getPurchases(API_VERSION, activity.getPackageName(),
                ITEM_TYPE_INAPP, null);
        int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
        Inventory inventory = new Inventory();
        if (response == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            ArrayList<String> dataList = owned
                    .getStringArrayList(InAppBillingService.RESPONSE_INAPP_PURCHASE_DATA_LIST);
            try {
                for (String data : dataList) {
                    inventory.addPurchase(new JSONObject(data));
                }
            } catch (JSONException e) {
                MimamoLog.exception(e);
                // One unreadable entry marks the whole query as failed, but entries read before it
                // stay in the inventory.
                response = InAppBillingService.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
            }
        }
        // The subclass gets the inventory even on failure, when it may be empty or partial.
        IabResult result = new IabResult(response, "getPurchases: " + response);
        log(result.getMessage());
        onQueryInventoryFinished(result, inventory);
    }

    public void onDestroy() {
        // After this, results are only logged in report and never delivered.
        mActivity = null;
    }

    /**
     * Starts the purchase of product.getPackageId(). billing is the entry to renew, or a blank
     * one for a new licence. The purchase screen's result comes back through onActivityResult.
     */
    public void launchPurchaseFlow(MimamoBillingInfo billing, MimamoProductInfo product, MimamoFamily family) {
        // These stay set until the next launch and are read when the server callback records the
        // purchase.
        mBilling = billing;
        mProduct = product;
        mFamily = family;
        // Billing gets the id returned by CallServerAPI.testPurchaseProductId, while the server
        // gets the package id itself.
        String sku = CallServerAPI.testPurchaseProductId(product.getPackageId());
        Intent data = InAppBillingService.getBuyResult(API_VERSION, product.getPackageName(), sku,
                ITEM_TYPE_INAPP);
        // Only an OK response becomes RESULT_OK. A missing response code counts as a user cancel.
        int resultCode = data.getIntExtra(InAppBillingService.RESPONSE_CODE,
                InAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED) == InAppBillingService.BILLING_RESPONSE_RESULT_OK
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // The result goes through the same path as the purchase screen's result, with RC_REQUEST
        // so that it is accepted.
        onActivityResult(RC_REQUEST, resultCode, data);
    }

    /**
     * Handles the purchase screen's result; other request codes give false. A paid purchase is
     * recorded on the server. A cancelled or refused one reports failure with a message, as
     * nothing was bought.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_REQUEST) {
            return false;
        }
        // A null Intent is treated as a user cancel.
        int response = data == null ? InAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE,
                        InAppBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED);
        String purchaseData = data == null ? null
                : data.getStringExtra(InAppBillingService.RESPONSE_INAPP_PURCHASE_DATA);
        log("purchase result: " + resultCode + ", response " + response);
        // All three conditions are needed. Without purchase data there is nothing to record, so
        // the purchase is reported as not bought.
        if (resultCode == Activity.RESULT_OK && response == InAppBillingService.BILLING_RESPONSE_RESULT_OK
                && purchaseData != null) {
            recordPurchase(purchaseData, data.getStringExtra(InAppBillingService.RESPONSE_INAPP_SIGNATURE));
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("title", "購入できませんでした");
                obj.put("message", "ライセンスの購入は完了しませんでした。");
            } catch (JSONException e) {
                MimamoLog.exception(e);
            }
            report(false, obj);
        }
        // Returns true for every RC_REQUEST result, whatever the outcome, to show that it was
        // handled.
        return true;
    }

    /**
     * Sends the purchase to the server; once the server has taken it, the purchase is consumed
     * and success is reported with action 1 (dismiss the wait indicator shown here).
     */
    private void recordPurchase(final String purchaseData, String signature) {
        final JSONObject purchase;
        try {
            purchase = new JSONObject(purchaseData);
        } catch (JSONException e) {
            MimamoLog.exception(e);
            // The indicator has not been shown yet, so there is nothing to dismiss; obj is null.
            report(false, null);
            return;
        }
        MimamoApplication.showIndicator(R.string.dialog_title_null, R.string.common_waitting_for_loading,
                false, false);
        UserCallBack callback = new UserCallBack() {

            @Override
            public void onSuccess(String message) {
                String detail = null;
                try {
                    JSONObject res = new JSONObject(message);
                    // value 1 means the server recorded the purchase. The purchase is consumed
                    // only after that, so a failed record leaves it owned.
                    if (res.optInt("value") == 1) {
                        InAppBillingService.consumePurchase(API_VERSION, purchase.optString("packageName"),
                                purchase.optString("purchaseToken"));
                        JSONObject obj = new JSONObject();
                        obj.put("action", 1);
                        report(true, obj);
                        return;
                    }
                    // Any other value reports result_detail, or the default message when that is
                    // empty.
                    detail = res.optString("result_detail");
                } catch (JSONException e) {
                    MimamoLog.exception(e);
                }
                // Also reached when the response is not JSON; detail is then null.
                recordFailed(detail);
            }

            @Override
            public void onFailured(MimamoError error) {
                recordFailed(error == null ? null : error.getMessage());
            }
        };
        String productId = purchase.optString("productId");
        String orderId = purchase.optString("orderId");
        String packageName = purchase.optString("packageName");
        long purchaseTime = purchase.optLong("purchaseTime");
        int purchaseState = purchase.optInt("purchaseState");
        String purchaseToken = purchase.optString("purchaseToken");
        // An entry with a payment id is renewed. A null or blank entry adds a new payment.
        if (mBilling != null && mBilling.getPayment_id() != null) {
            CallServerAPI.getInstance().updatePurchased(mActivity, mBilling.getPayment_id(), mFamily.getGroupId(),
                    mFamily.getMyId(), mProduct.getPackageId(), productId, signature, orderId, purchaseData,
                    packageName, purchaseTime, purchaseState, purchaseToken, callback);
        } else {
            CallServerAPI.getInstance().sendPurchased(mActivity, mFamily.getGroupId(), mFamily.getMyId(),
                    mProduct.getPackageId(), productId, signature, orderId, purchaseData, packageName,
                    purchaseTime, purchaseState, purchaseToken, callback);
        }
    }

    /**
     * The purchase was paid but the server did not record it; it stays owned and unconsumed.
     */
    private void recordFailed(String detail) {
        MimamoApplication.dismissIndicator();
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", "購入の登録に失敗しました");
            obj.put("message", detail != null && detail.length() > 0 ? detail
                    : "サーバへの購入情報の登録に失敗しました。時間をおいてもう一度試してください");
        } catch (JSONException e) {
            MimamoLog.exception(e);
        }
        report(false, obj);
    }

    /**
     * With no Activity left, there is nothing to run the result on, so it is only logged.
     */
    private void report(final boolean success, final Object obj) {
        Activity activity = mActivity;
        if (activity == null) {
            log("transaction finished after onDestroy: " + success);
            return;
        }
        // onTransactionFinished always runs on the UI thread, whatever thread report is called
        // from.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onTransactionFinished(success, obj);
            }
        });
    }

    private void log(String message) {
        if (mDebug) {
            MimamoLog.d("iabMimamoHelper", message);
        }
    }

    /**
     * Called with the owned purchases once onCreate has read them.
     */
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
    }

    /**
     * Called when a purchase flow ends. Success: obj is a JSONObject whose int "action" 1 means
     * dismiss the wait indicator. Failure: obj is a JSONObject with "title" and "message" to show,
     * or null when the purchase data could not be read.
     */
    public void onTransactionFinished(boolean success, Object obj) {
    }
}
