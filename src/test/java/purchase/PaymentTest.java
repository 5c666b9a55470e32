/*
 * Tests ProcessingPaymentActivity from the start of a payment to its result. pay() builds the
 * screen for one product costing 3.0 and settles, so that the payment exists at BackendStandIn.
 * The test then settles the payment there, and poll() moves the looper forward so the screen
 * checks the state again. Outcomes are read from the result code and extras, from the status text,
 * and from the completion broadcasts that setUp collects through LocalBroadcastManager.
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.UserSettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.AppSession;
import results.PaymentMethod;
import results.TicketProduct;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/**
 * Paying for a product on the payment screen against the backend stand-in, whose payment stays
 * unpaid until the test settles it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private BackendStandIn backend;
    /**
     * Every completion broadcast, in order. JUnit makes a new instance for each test, so each test
     * gets an empty list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        try {
            // Robolectric does not start Picasso's content provider, which gives Picasso its context
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test
        }
        // The login has to settle before a payment starts.
        AppSession.getInstance().login(r -> true, "test.user@example.com", "Secret123", null, null);
        settle();
        // Registered with the application's LocalBroadcastManager, so the receiver catches only
        // local broadcasts with exactly this action.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));
    }

    private void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the screen ask the backend for the payment's state once more. */
    private void poll() throws Exception {
        // 2100 ms of main-looper time, then a settle so the status request and its answer finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        settle();
    }

    private ActivityController<ProcessingPaymentActivity> pay(String accountType) throws Exception {
        PaymentMethod account = new PaymentMethod();
        account.setType(accountType);
        // Every account built by this overload has the same id; only the type differs.
        account.setId("ACC-1");
        return pay(account);
    }

    private ActivityController<ProcessingPaymentActivity> pay(PaymentMethod account) throws Exception {
        JSONObject product = new JSONObject().put("product_id", "SINGLE").put("name", "Single ticket")
                .put("merchant_name", "Region transport").put("price", 3.0).put("currency", "EUR");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessingPaymentActivity.class)
                .putExtra("SELECTED_ACCOUNT", account)
                .putExtra("SELECTED_PRODUCTS", TicketProduct.from(product));
        ActivityController<ProcessingPaymentActivity> controller =
                Robolectric.buildActivity(ProcessingPaymentActivity.class, intent).setup();
        // The settle lets the payment be created, so tests can read backend.lastPaymentCode().
        settle();
        return controller;
    }

    private String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.statusText)).getText().toString();
    }

    @Test
    public void paymentStaysUnpaidUntilPaidThenReportsSuccess() throws Exception {
        ProcessingPaymentActivity activity = pay("CARD").get();
        String code = backend.lastPaymentCode();
        assertNotNull(code);
        // While the payment is unpaid, the payment page shows in webContainer and a poll neither
        // broadcasts nor finishes the screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webContainer).getVisibility());
        poll();
        assertTrue(broadcasts.isEmpty());
        assertFalse(activity.isFinishing());

        backend.settlePayment(code, "paid", 0, 0);
        poll();
        // The success text and RESULT_OK come with the first poll after payment. The broadcast and
        // the finishing come within the following three seconds.
        assertEquals(activity.getString(R.string.payment_successful_text), status(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, broadcasts.size());
        assertEquals(Activity.RESULT_OK, broadcasts.get(0).getIntExtra("PurchaseResultState", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPaymentShowsTheReason() throws Exception {
        ProcessingPaymentActivity activity = pay("CARD").get();
        // With this failure code, the status is the buy-failed text ending in the no-money text.
        backend.settlePayment(backend.lastPaymentCode(), "failed", 14, 0);
        poll();
        assertTrue(status(activity).startsWith(activity.getString(R.string.details_dlg_buy_failed_message)));
        assertTrue(status(activity).endsWith(activity.getString(R.string.details_dlg_buy_no_money_message)));
        // Both refusal and cancelling on the payment page end with this result code in these
        // tests.
        assertEquals(-666, shadowOf(activity).getResultCode());
    }

    @Test
    public void partialPaymentReportsPendingAmountAndCanBeCancelled() throws Exception {
        ProcessingPaymentActivity activity = pay("CARD").get();
        backend.settlePayment(backend.lastPaymentCode(), "partial", 0, 1.0);
        poll();
        // The three extra seconds are needed before the partial result and its broadcast are in
        // place, as with success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-667, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The pending 2.0 matches the 3.0 price less the 1.0 passed to settlePayment.
        assertEquals("2.0", result.getStringExtra("PurchaseAmountPending"));
        // The result's transaction id is the key BackendStandIn keeps the partial under;
        // cancelling with it removes the partial.
        String transaction = result.getStringExtra("PurchaseTransactionId");
        assertTrue(backend.hasPartial(transaction));
        assertEquals(1, broadcasts.size());

        AppSession.getInstance().cancelPartialPayment(r -> true, transaction);
        settle();
        assertFalse(backend.hasPartial(transaction));
    }

    @Test
    public void aBonusPaymentLowersTheBonusShown() throws Exception {
        // A consumer with a unique address is registered here, so the bonus shown starts from the
        // coupon alone.
        start.StartTestSupport.register("bonus" + System.nanoTime() + "@example.com", "Secret123");
        // A card (the settings show the bonus line beside a payment method) and a bonus of 5.
        AppSession.getInstance().addAccount("CARD", r -> true);
        AppSession.getInstance().redeemCoupon("WELCOME5", r -> true);
        settle();
        AppSession.getInstance().fetchWithCallback(r -> true, AppSession.FORCE_SKIP_CACHE);
        settle();
        // The account at index 1 of the refreshed list is the one paid with. The expected 2,00 is
        // the bonus of 5 less the 3.0 price.
        pay((PaymentMethod) AppSession.getInstance().getAccount().getAccountsCopy().get(1));
        backend.settlePayment(backend.lastPaymentCode(), "paid", 0, 0);
        poll();
        // The consumer is fetched again, as the main window does when the user returns to it.
        AppSession.getInstance().fetchWithCallback(r -> true, AppSession.FORCE_SKIP_CACHE);
        settle();
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertEquals("Bonus left: 2,00", ((TextView) settings.findViewById(R.id.settings_iqbonus_left_text)).getText().toString());
    }

    @Test
    public void cancellingOnThePaymentPageFailsThePayment() throws Exception {
        ProcessingPaymentActivity activity = pay("CARD").get();
        // Going back on the payment page is expected to fail the payment, putting the cancel
        // message at the end of the status.
        activity.onBackPressed();
        settle();
        assertTrue(status(activity).endsWith(activity.getString(R.string.cancel_purchase_message)));
        assertEquals(-666, shadowOf(activity).getResultCode());
    }
}
