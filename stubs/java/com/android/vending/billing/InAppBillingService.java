// Stand-in for Google Play's in-app billing service (API 3): in-process, it answers unpaid; only a test's own setPurchaseForTest call makes a purchase.
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Answers with the bundle keys and response codes of the billing service. It owns no purchases, and
 * every purchase flow ends as cancelled by the user, unless a test has called setPurchaseForTest.
 */
public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /** Product the user pays for in the next purchase flow for it; set only by a test. */
    private static String sPurchaseForTest = null;
    /** Purchase data (JSON) bought and not yet consumed. */
    private static final ArrayList<String> sOwned = new ArrayList<String>();

    /**
     * Test only: the next purchase flow for productId ends as if the user had paid for it. Null
     * takes it back.
     */
    public static synchronized void setPurchaseForTest(String productId) {
        sPurchaseForTest = productId;
    }

    /**
     * Purchases owned and not consumed, as INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST.
     */
    public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // The type and continuationToken arguments are ignored and every owned purchase comes in
        // one bundle, unlike the billing service, which also sends INAPP_PURCHASE_ITEM_LIST and
        // pages with INAPP_CONTINUATION_TOKEN.
        bundle.putStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(sOwned));
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < sOwned.size(); i++) {
            signatures.add("");
        }
        bundle.putStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST, signatures);
        return bundle;
    }

    /**
     * Runs the purchase screen for sku and returns the data it hands back: RESPONSE_CODE
     * USER_CANCELED, or, only after setPurchaseForTest(sku), OK with INAPP_PURCHASE_DATA and an
     * empty INAPP_DATA_SIGNATURE (this stand-in holds no signing key).
     */
    public static synchronized Intent getBuyResult(int apiVersion, String packageName, String sku,
            String type) {
        Intent data = new Intent();
        if (sku == null || !sku.equals(sPurchaseForTest)) {
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            return data;
        }
        sPurchaseForTest = null;
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "TEST." + System.currentTimeMillis());
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        sOwned.add(purchase.toString());
        data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, purchase.toString());
        data.putExtra(RESPONSE_INAPP_SIGNATURE, "");
        return data;
    }

    /**
     * Uses up the owned purchase with this token.
     */
    public static synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < sOwned.size(); i++) {
            try {
                if (new JSONObject(sOwned.get(i)).getString("purchaseToken").equals(purchaseToken)) {
                    sOwned.remove(i);
                    return BILLING_RESPONSE_RESULT_OK;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
