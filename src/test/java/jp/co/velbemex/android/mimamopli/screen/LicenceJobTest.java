package jp.co.velbemex.android.mimamopli.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.host.AppHost;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Licence manager and purchase, from the app's start against the backend's stand-in, which
 * refuses every licence, and the billing stand-in, which answers unpaid unless a test sets a
 * purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceJobTest {

    private static final String LITE_MONTH = "jp.co.velbemex.android.familynavi.month_lite2";
    private static final String FULL_MONTH = "jp.co.velbemex.android.familynavi.month_full2";
    private static final String FULL_YEAR = "jp.co.velbemex.android.familynavi.year_full";

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // Cleared so the next test starts with the billing service answering unpaid.
        InAppBillingService.setPurchaseForTest(null);
        host.stop();
    }

    @Test
    public void licenceManagerFromSettingsListsTheFamilysLicences() throws Exception {
        host.signIn(1);
        S2_5_8_Activity top = (S2_5_8_Activity) host.start();
        // The licence check has answered; its dialog stays over the top screen, the menu is used
        // beneath it.
        alertSaying(R.string.alert_need_buy_message);
        top.getTopActionbar().getMimamoMenuFull().performClick();
        clickRow(top.getMimamoMenuSliding().getMimamoListViewMenu(), S2_5_8_Activity.FRAGMENT_S18);
        ListView settings = (ListView) top.findViewById(R.id.s18_setting);
        clickRow(settings, rowOf(settings, top.getString(R.string.s2_5_18_license_manager)));
        Activity manager = host.follow(top);

        ListView licences = licencesOf(manager, 1);
        View row = licences.getAdapter().getView(0, null, licences);
        TextView expiry = (TextView) row.findViewById(R.id.txtExprire);
        assertEquals("お試し版", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        String trialEnds = payments(MimamoApplication.gets("USER_ID")).getJSONObject(0).getString("expiry_date");
        // The row shows the first 10 characters of the payment's expiry_date, trimmed.
        assertEquals(trialEnds.substring(0, 10), expiry.getText().toString().trim());
        assertEquals(Color.RED, expiry.getCurrentTextColor());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.idAreaBuy).getVisibility());
    }

    @Test
    public void buyingAPlanSendsAPaymentOnlyWhenPaid() throws Exception {
        String me = host.signIn(1).get(0);
        Activity manager = openLicenceManagerFromTheNeedToBuyDialog();
        licencesOf(manager, 1);
        manager.findViewById(R.id.rdFull2).performClick();

        manager.findViewById(R.id.btnLicense).performClick();
        alertSaying("ライセンスの購入は完了しませんでした。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A purchase the billing service answers as unpaid sends nothing: only the trial payment
        // is listed.
        assertEquals(1, payments(me).length());

        InAppBillingService.setPurchaseForTest(FULL_YEAR);
        manager.findViewById(R.id.btnLicense).performClick();
        // Two payments means the trial one plus this purchase; the count is polled for up to 20000
        // ms because the payment is sent off the main thread.
        assertTrue(AppHost.settleUntil(() -> payments(me).length() == 2, 20000));
        // The test expects the newest payment at index 0, so this reads the purchase just made.
        JSONObject payment = payments(me).getJSONObject(0).getJSONObject("payment_info");
        assertEquals(FULL_YEAR, payment.getString("package_id"));
        assertEquals(me, payment.getString("user_info"));
    }

    @Test
    public void renewingOwnExpiredLicenceInThePlanChooserUpdatesThatPayment() throws Exception {
        String me = host.signIn(1).get(0);
        String paymentId = recordPayment(me, LITE_MONTH);
        Activity manager = openLicenceManagerFromTheNeedToBuyDialog();
        clickRow(licencesOf(manager, 2), 0);
        manager.findViewById(R.id.btnUpdate).performClick();
        AlertDialog plans = ShadowAlertDialog.getLatestAlertDialog();
        plans.findViewById(R.id.rdFull1).performClick();

        InAppBillingService.setPurchaseForTest(FULL_MONTH);
        // In the plan chooser the negative button is the one that buys.
        plans.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHost.settleUntil(() -> FULL_MONTH.equals(payments(me).optJSONObject(0)
                .optJSONObject("payment_info").optString("package_id")), 20000));
        // Still two payments, the trial and the recorded one: renewing updates the chosen payment
        // instead of adding another.
        assertEquals(2, payments(me).length());
        // The payment at index 0 keeps the _id returned when it was recorded, which shows it was
        // updated in place.
        assertEquals(paymentId, payments(me).getJSONObject(0).getJSONObject("payment_info").getString("_id"));
    }

    @Test
    public void needToBuyDialogLeadsToTheLicenceManager() throws Exception {
        host.signIn(1);
        Activity top = host.start();
        AlertDialog alert = alertSaying(R.string.alert_need_buy_message);
        // The dialog cannot be cancelled, so its button is the only way onward.
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.follow(top) instanceof S2_5_31_Activity);
    }

    @Test
    public void memberWhoDidNotBuyIsOfferedToMailTheBuyer() throws Exception {
        List<String> ids = host.signIn(1);
        // The payment is recorded for the second signed-in id, so the user on this phone is not
        // the buyer.
        recordPayment(ids.get(1), LITE_MONTH);
        host.start();
        alertSaying(R.string.message_72h).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alertSaying(R.string.close_app);
        List<Map<String, String>> events = host.server.events();
        // The last server event is the mail to the buyer.
        assertEquals("member1@example.com", events.get(events.size() - 1).get("to"));
    }

    private Activity openLicenceManagerFromTheNeedToBuyDialog() {
        Activity top = host.start();
        alertSaying(R.string.alert_need_buy_message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return host.follow(top);
    }

    /** An earlier purchase of the family's licence, as the user's phone recorded it. */
    private String recordPayment(String userId, String packageId) throws JSONException {
        return new JSONObject(host.server.call("add_payment", new JSONObject().put("user_id", userId)
                .put("group_id", MimamoApplication.gets("GROUP_ID")).put("package_id", packageId).toString()))
                .getJSONObject("result_detail").getString("_id");
    }

    private JSONArray payments(String userId) {
        try {
            return new JSONObject(host.server.call("get_payment_info",
                    new JSONObject().put("user_id", userId).toString())).getJSONArray("all_payment");
        } catch (JSONException e) {
            // Made unchecked so the call can sit inside a settleUntil lambda.
            throw new IllegalStateException(e);
        }
    }

    private static ListView licencesOf(Activity manager, int count) {
        ListView licences = (ListView) manager.findViewById(R.id.listViewUpdate);
        // Waits until the list holds exactly count rows, up to 20000 ms.
        assertTrue(AppHost.settleUntil(() -> licences.getAdapter().getCount() == count, 20000));
        return licences;
    }

    private static AlertDialog alertSaying(int messageId) {
        return alertSaying(RuntimeEnvironment.getApplication().getString(messageId));
    }

    private static AlertDialog alertSaying(String message) {
        // The message is the assertion text, so a timeout names the dialog that never came.
        assertTrue(message, AppHost.settleUntil(() -> showing(message) != null, 20000));
        return showing(message);
    }

    private static AlertDialog showing(String message) {
        // Only the latest dialog is looked at: a showing dialog with a newer one over it is not
        // found.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = (TextView) dialog.findViewById(android.R.id.message);
        return text != null && message.equals(text.getText().toString()) ? dialog : null;
    }

    private static int rowOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their string form, so this fits adapters whose items are the
            // labels.
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError(label);
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        // Lets the click's work run before the caller looks at the result.
        AppHost.settle(300);
    }
}
