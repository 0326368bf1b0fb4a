package jp.co.velbemex.android.mimamopli.billing;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchases the billing service reports as owned and not consumed, each as its purchase data
 * (productId, orderId, purchaseToken, ...).
 */
public class Inventory {
    private List<JSONObject> mPurchases = new ArrayList<JSONObject>();

    void addPurchase(JSONObject purchase) {
        mPurchases.add(purchase);
    }

    public List<JSONObject> getAllPurchases() {
        // Returns a copy, so callers can change the list without changing the inventory. The
        // JSONObjects themselves are shared.
        return new ArrayList<JSONObject>(mPurchases);
    }
}
