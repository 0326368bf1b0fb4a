package jp.co.velbemex.android.mimamopli.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.velbemex.android.mimamopli.MimamoApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The licence rules, on billing lists in the form get_payment_info sends them (newest payment
 * first, the family's trial last).
 */
@RunWith(RobolectricTestRunner.class)
public class MimamoBillingTest {

    private static final String LITE_MONTH = "jp.co.velbemex.android.familynavi.month_lite2";
    private static final String LITE_YEAR = "jp.co.velbemex.android.familynavi.year_lite";
    private static final String FULL_YEAR = "jp.co.velbemex.android.familynavi.year_full";
    private static final String FREE = "jp.co.velbemex.android.familynavi.month_free";

    @Before
    public void setUp() {
        MimamoApplication.putc("USER_ID", "me");
    }

    @Test
    public void trialAloneIsATrialWhoseOwnerMayBuyOnceItHasExpired() throws Exception {
        MimamoBilling billing = load(trial(true));
        assertTrue(billing.isTrial());
        assertEquals(0, billing.getLicenseType());
        assertTrue(billing.checkNeedToBuy());
        assertTrue(billing.isBuyer());

        billing = load(trial(false));
        assertEquals(0, billing.getLicenseType());
        assertFalse(billing.checkNeedToBuy());

        billing = load(payment(true, LITE_MONTH, "me", "p1"), trial(true));
        assertFalse(billing.isTrial());
        assertEquals(-1, billing.getLicenseType());
    }

    @Test
    public void anyLicenceInForceStopsTheNeedToBuyAndFullOutranksLite() throws Exception {
        MimamoBilling liteInForce = load(payment(true, FULL_YEAR, "me", "p2"), payment(false, LITE_YEAR, "me", "p1"),
                trial(true));
        assertFalse(liteInForce.checkNeedToBuy());
        assertEquals(1, liteInForce.getLicenseType());
        assertEquals(2, load(payment(false, LITE_MONTH, "me", "p2"), payment(false, FULL_YEAR, "me", "p1"), trial(true))
                .getLicenseType());
        MimamoBilling unknownPlan = load(payment(false, FREE, "me", "p1"), trial(true));
        assertFalse(unknownPlan.checkNeedToBuy());
        assertEquals(-1, unknownPlan.getLicenseType());
        MimamoBilling none = load();
        assertTrue(none.checkNeedToBuy());
        assertFalse(none.isTrial());
        assertEquals(-1, none.getLicenseType());
    }

    @Test
    public void onlyTheOwnerOfTheNewestPaymentIsTheBuyer() throws Exception {
        assertTrue(load(payment(true, LITE_MONTH, "me", "p2"), payment(true, LITE_MONTH, "other", "p1"), trial(true))
                .isBuyer());
        assertFalse(load(payment(true, LITE_MONTH, "other", "p2"), payment(true, LITE_MONTH, "me", "p1"), trial(true))
                .isBuyer());
        assertFalse(load().isBuyer());
    }

    /** Parses the reply as MimamoBilling.load does once get_payment_info has answered. */
    private static MimamoBilling load(JSONObject... entries) throws JSONException {
        JSONArray all = new JSONArray();
        for (JSONObject entry : entries) {
            all.put(entry);
        }
        MimamoBilling billing = MimamoBilling.get();
        billing.new AsynTaskBilling(null).doInBackground(
                new JSONObject().put("value", 1).put("all_payment", all).toString());
        return billing;
    }

    private static JSONObject trial(boolean expired) throws JSONException {
        return new JSONObject().put("exp_date", expired).put("expiry_date", "2026-01-31T00:00:00.000Z");
    }

    private static JSONObject payment(boolean expired, String packageId, String userId, String paymentId)
            throws JSONException {
        JSONObject info = new JSONObject().put("_id", paymentId).put("package_id", packageId).put("device_id", "d")
                .put("user_info", userId).put("group_info", "g").put("order_id", "o").put("package_name", "n")
                .put("product_id", packageId).put("purchase_time", "0").put("purchase_state", "0")
                .put("purchase_token", "t").put("inapp_data_signature", "").put("order_info", "{}")
                .put("expiry_date", "2026-02-28T00:00:00.000Z");
        JSONArray users = new JSONArray().put(new JSONObject().put("_id", userId).put("last_name", "山田")
                .put("first_name", "太郎").put("payment_info", new JSONArray().put(paymentId)));
        return new JSONObject().put("exp_date", expired).put("expiry_date", "2026-02-28T00:00:00.000Z")
                .put("payment_info", info).put("user_info", users);
    }
}
