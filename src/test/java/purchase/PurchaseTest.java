/*
 * Drives the purchase screen under Robolectric. Each test logs in, asks the purchase service for
 * an offer for one product id, opens PurchaseActivity with that offer, then clicks through its
 * views and checks what it shows. Requests run on AppSession's executor and their answers are
 * posted to the main looper, so settle() has to follow every step that reaches the backend before
 * anything is asserted. buy() goes from the buy button through the AcceptPurchaseActivity result
 * to the ProcessingPaymentActivity start. poll() moves the clock so the payment status is asked
 * again, and backend.settlePayment changes what the next poll sees.
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.AcceptPurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/**
 * Buying a product on the purchase screen against the backend stand-in: the offer, the variant
 * choice, the PIN step, the payment and a partial payment, and a product that cannot be bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Assigned in setUp before each test so tests can change payment state on the backend side and
     * read it back.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // Storage is cleared before the session is initialised, so nothing saved by an earlier
        // test leaks into this one.
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        try {
            // Picasso.setSingletonInstance throws IllegalStateException once a singleton exists,
            // so later tests in the same process keep the first instance.
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test
        }
        // Signs in the account the backend knows; the callback ignores the answer, and settle()
        // waits for the login before any screen opens.
        AppSession.getInstance().login(r -> true, "test.user@example.com", "Secret123", null, null);
        settle();
    }

    /**
     * Each round submits an empty task to the session executor, blocks on it, then runs what is
     * queued on the main looper. Four rounds let an answer that starts another request, and that
     * request's answer, complete too; a longer chain would not be awaited.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private PurchaseActivity open(String productId) throws Exception {
        // preparePurchase delivers the offer through a callback, so the AtomicReference carries it
        // out of the lambda; it stays null until settle() has run the answer.
        AtomicReference<PurchaseObject> offer = new AtomicReference<>();
        AppSession.getInstance().getPurchaseService().preparePurchase(
                new ArrayList<>(Collections.singletonList(productId)), null, null, (p, r) -> {
                    offer.set(p);
                    return true;
                });
        settle();
        // The offer goes in as the PURCHASEOBJECT extra, the same key RePurchaseTest reads from
        // the intent that RePurchaseActivity starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("PURCHASEOBJECT", offer.get());
        // setup() takes the activity through create, start and resume; idling the looper then runs
        // whatever those steps posted.
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String price(Activity activity) {
        return ((TextView) activity.findViewById(R.id.priceText)).getText().toString();
    }

    /** Buy, confirm with the PIN, pay: returns the payment screen the purchase opened. */
    private ProcessingPaymentActivity buy(PurchaseActivity activity) throws Exception {
        activity.findViewById(R.id.buyButton).performClick();
        // getNextStartedActivity removes the oldest recorded start, so the accept screen has to be
        // taken before the payment intent.
        Intent accept = shadowOf(activity).getNextStartedActivity();
        assertEquals(AcceptPurchaseActivity.class.getName(), accept.getComponent().getClassName());
        // Returning RESULT_OK from the accept screen lets the activity go on and start the payment
        // screen.
        shadowOf(activity).receiveResult(accept, Activity.RESULT_OK, null);
        Intent payment = shadowOf(activity).getNextStartedActivity();
        ProcessingPaymentActivity paying = Robolectric.buildActivity(ProcessingPaymentActivity.class, payment).setup().get();
        settle();
        return paying;
    }

    /**
     * Moves the main clock 2.1 seconds so a scheduled status check fires, waits for its request,
     * then moves 3 more seconds so the work that follows the answer runs.
     */
    private void poll() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void buyingAProductEndsWhenThePaymentIsPaid() throws Exception {
        PurchaseActivity activity = open("SINGLE");
        assertEquals("Single ticket", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(price(activity).startsWith("3"));
        buy(activity);
        poll();
        // With the payment still unsettled, polling leaves the screen open.
        assertFalse(activity.isFinishing());

        // Once the backend reports the latest payment as paid, the next poll ends the purchase
        // with RESULT_OK and finishes the activity.
        backend.settlePayment(backend.lastPaymentCode(), "paid", 0, 0);
        poll();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingAnotherVariantChangesThePrice() throws Exception {
        PurchaseActivity activity = open("SEASON");
        assertTrue(price(activity).startsWith("50"));
        ((android.view.ViewGroup) activity.findViewById(R.id.variantOptionsLayout)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The variant picker is a DialogFragment added under the tag "options".
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("options");
        ListView list = picker.getDialog().findViewById(R.id.list);
        // performItemClick needs a row view; one built by the adapter is enough to reach the item
        // listener with position 1, the second variant.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(price(activity).startsWith("70"));
    }

    @Test
    public void aNotBuyableProductShowsItsReasonInWords() throws Exception {
        PurchaseActivity activity = open("CARD_SEASON_30");
        // The offer for this product is not buyable, so the buy button starts disabled and the
        // reason is shown as text.
        assertFalse(activity.findViewById(R.id.buyButton).isEnabled());
        assertEquals("Sold out", ((TextView) activity.findViewById(R.id.errorText)).getText().toString());
    }

    @Test
    public void partlyPaidPurchaseShowsTheRestAndBackCancelsIt() throws Exception {
        PurchaseActivity activity = open("SINGLE");
        AtomicReference<String> transaction = new AtomicReference<>();
        // Registered before buy() so the broadcast that carries PurchaseTransactionId is caught;
        // the id is needed to ask the backend about the partial payment.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                transaction.set(intent.getStringExtra("PurchaseTransactionId"));
            }
        }, new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));
        buy(activity);
        // With 1.0 paid against the single ticket, whose price starts with 3, the screen stays
        // open and shows a rest starting with 2.
        backend.settlePayment(backend.lastPaymentCode(), "partial", 0, 1.0);
        poll();
        assertFalse(activity.isFinishing());
        assertTrue(price(activity).startsWith("2"));
        assertTrue(backend.hasPartial(transaction.get()));

        // Going back cancels the partial payment at the backend; settle() waits for that request
        // before the check.
        activity.onBackPressed();
        settle();
        assertFalse(backend.hasPartial(transaction.get()));
    }
}
