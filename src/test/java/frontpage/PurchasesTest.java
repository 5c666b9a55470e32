/*
 * Covers the consumer's tickets in ShoppingActivity: the shop listing, the ticket list with
 * barcode and pattern stamp, a paid purchase reaching the list with its receipt, a reload on
 * broadcast, and the dispute form. setUp keeps the started BackendStandIn so tests can settle
 * payments and read the disputes it recorded. Most tests log in, open ShoppingActivity with a
 * boolean or string extra that chooses the screen, and read rows from its RecyclerView after a
 * forced layout. Each step that reaches the backend is followed by FrontPageTest.settle, so
 * responses and the dialogs or activities they start are in place before the assertions.
 */
package frontpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import app.dialog.BarcodeDialog;
import app.dialog.TicketInvalidDialog;
import app.dialog.ValidationAcceptedDialog;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.RePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.ShoppingActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;
import results.PaymentMethod;
import results.Purchase;
import results.TicketProduct;
import results.ApiResponse;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/** The consumer's tickets: shown, validated by barcode and pattern stamp, and disputed. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * Kept from start() so tests can settle payments and count the disputes the backend recorded.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
    }

    private static void login() throws Exception {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        AppSession.getInstance().login(r -> { answer.set(r); return true; }, "test.user@example.com", "Secret123", null, null);
        FrontPageTest.settle();
        // Checking success here keeps a failed login from showing up later as a wrong list.
        assertTrue(answer.get().isSuccess());
    }

    private static ShoppingActivity open(String extra, String value) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingActivity.class);
        // A null value means a boolean flag set to true; otherwise the string is passed, as
        // DISPUTE_ID is.
        if (value == null) {
            intent.putExtra(extra, true);
        } else {
            intent.putExtra(extra, value);
        }
        ShoppingActivity activity = Robolectric.buildActivity(ShoppingActivity.class, intent).setup().get();
        FrontPageTest.settle();
        return activity;
    }

    private static View row(ShoppingActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.product_display_list);
        list.measure(0, 0);
        // The same forced layout as FrontPageTest's tiles; a position that is not bound gives a
        // null holder and the itemView access throws.
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Draws through the grid points (1-9, row by row) of the pattern dialog's view and lifts. */
    private static void stamp(ShoppingActivity activity, int... points) throws Exception {
        // Always stamps the first row; the pattern dialog is then found by the "PatternDialog"
        // tag.
        row(activity, 0).findViewById(R.id.stampButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PatternDialog"))
                .getDialog().findViewById(R.id.patternView);
        // The same 300×300 grid as in the dialog tests: point p is touched at the centre of column
        // (p-1)%3 and row (p-1)/3, so point 7 lands at (50, 250) and point 3 at (250, 50).
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, ((points[i] - 1) % 3) * 100 + 50, ((points[i] - 1) / 3) * 100 + 50, 0));
        }
        // Settles the backend check and the result dialog shown under "validationComplete".
        FrontPageTest.settle();
    }

    @Test
    public void shopListsTheProductsAndOpensPurchase() throws Exception {
        login();
        ShoppingActivity activity = open("OPEN_WEBSHOP", null);
        assertEquals("Single ticket", ((TextView) row(activity, 0).findViewById(R.id.itemName)).getText().toString());
        // Rows 0, 2, 4 and 8 are checked by position, so the shop's order of products matters.
        assertEquals("Season ticket, zones AB", ((TextView) row(activity, 4).findViewById(R.id.itemName)).getText().toString());
        // The season ticket has its price in its variants: no price line, no bare currency.
        assertEquals("", ((TextView) row(activity, 2).findViewById(R.id.itemDetails)).getText().toString());
        // The first product's show button must start PurchaseActivity with the product under
        // PURCHASEOBJECT.
        row(activity, 0).findViewById(R.id.showButton).performClick();
        FrontPageTest.settle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(started.getSerializableExtra("PURCHASEOBJECT"));

        assertEquals("On-demand ride", ((TextView) row(activity, 8).findViewById(R.id.itemName)).getText().toString());
        // The product at position 8 starts TravelOrderWizardActivity rather than PurchaseActivity.
        row(activity, 8).findViewById(R.id.showButton).performClick();
        FrontPageTest.settle();
        assertEquals(TravelOrderWizardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ticketsAreListedShownAndStamped() throws Exception {
        login();
        // OPEN_PURCHASES lists the seeded consumer's tickets, with the single ticket first.
        ShoppingActivity activity = open("OPEN_PURCHASES", null);
        assertEquals("Single ticket", ((TextView) row(activity, 0).findViewById(R.id.itemName)).getText().toString());
        assertEquals("Day ticket", ((TextView) row(activity, 1).findViewById(R.id.itemName)).getText().toString());
        FragmentManager fm = activity.getSupportFragmentManager();

        row(activity, 0).findViewById(R.id.showButton).performClick();
        FrontPageTest.settle();
        // The show button of a ticket opens the barcode dialog; dismissing it afterwards leaves
        // the pattern dialog as the only one.
        assertTrue(fm.findFragmentByTag("BarcodeDialog") instanceof BarcodeDialog);
        ((DialogFragment) fm.findFragmentByTag("BarcodeDialog")).dismiss();

        // The top row matches no validator, so the shared result tag holds the invalid dialog.
        stamp(activity, 1, 2, 3);
        assertTrue(fm.findFragmentByTag("validationComplete") instanceof TicketInvalidDialog);
        ((DialogFragment) fm.findFragmentByTag("validationComplete")).getDialog().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The close button must remove the result, or the next stamp's tag lookup would find this
        // old dialog.
        assertNull(fm.findFragmentByTag("validationComplete"));
        // The diagonal from bottom-left to top-right must be accepted.
        stamp(activity, 7, 5, 3);
        assertTrue(fm.findFragmentByTag("validationComplete") instanceof ValidationAcceptedDialog);
        ((DialogFragment) fm.findFragmentByTag("validationComplete")).getDialog().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Buy again passes the ticket to RePurchaseActivity under PRODUCT.
        row(activity, 0).findViewById(R.id.buyAgainButton).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(RePurchaseActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("SINGLE", ((Purchase) again.getSerializableExtra("PRODUCT")).getProductId());
    }

    @Test
    public void aPaidPurchaseIsListedAndBoughtAgainWithItsReceipt() throws Exception {
        start.StartTestSupport.boot();
        // nanoTime makes the email unique, so the new account starts with no tickets even when the
        // same backend has run other tests.
        start.StartTestSupport.register("buyer" + System.nanoTime() + "@example.com", "Secret123");
        // A card payment method and one DAY product built from JSON are the two extras
        // ProcessingPaymentActivity is started with.
        PaymentMethod card = new PaymentMethod();
        card.setType("CARD");
        JSONObject day = new JSONObject().put("product_id", "DAY").put("name", "Day ticket").put("merchant_name", "Region transport")
                .put("price", 8.0).put("currency", "EUR");
        Robolectric.buildActivity(ProcessingPaymentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProcessingPaymentActivity.class)
                .putExtra("SELECTED_ACCOUNT", card).putExtra("SELECTED_PRODUCTS", TicketProduct.from(day))).setup();
        FrontPageTest.settle();
        // Marks the latest payment as paid on the backend.
        backend.settlePayment(backend.lastPaymentCode(), "paid", 0, 0);
        // Advances the clock 2.1 s so messages the payment activity posted with a delay can run;
        // settle then completes the requests they send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        FrontPageTest.settle();

        ShoppingActivity activity = open("OPEN_PURCHASES", null);
        // The new account must hold exactly this one purchase.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.product_display_list)).getAdapter().getItemCount());
        assertEquals("Day ticket", ((TextView) row(activity, 0).findViewById(R.id.itemName)).getText().toString());
        row(activity, 0).findViewById(R.id.buyAgainButton).performClick();
        RePurchaseActivity again = Robolectric.buildActivity(RePurchaseActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(again.findViewById(R.id.repurchase_button).isEnabled());
        // The price text must start with the 8 from the product's price 8.0.
        assertTrue(((TextView) again.findViewById(R.id.priceText)).getText().toString().startsWith("8"));
        assertTrue(((TextView) again.findViewById(R.id.validityText)).getText().toString().contains("1440"));
        again.findViewById(R.id.open_receipt_button).performClick();
        Intent receipt = shadowOf(again).getNextStartedActivity();
        assertEquals(ConsumerGetFileWebViewActivity.class.getName(), receipt.getComponent().getClassName());
        // The receipt viewer is asked for the file id "receipt:" followed by the purchase's
        // receipt id.
        assertEquals("receipt:" + ((Purchase) again.getIntent().getSerializableExtra("PRODUCT")).getReceiptId(), receipt.getStringExtra("FILE_ID"));
    }

    @Test
    public void aCompletedPurchaseReloadsTheTickets() throws Exception {
        // Opened before login, so the list starts empty.
        ShoppingActivity activity = open("OPEN_PURCHASES", null);
        RecyclerView list = activity.findViewById(R.id.product_display_list);
        assertEquals(0, list.getAdapter().getItemCount());
        login();
        // The broadcast must make the already open activity reload the tickets, now with a
        // logged-in session.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));
        FrontPageTest.settle();
        // Other tests may have added tickets to the seeded consumer in this run's stand-in.
        assertTrue(list.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void disputeNeedsTheEmailOfALoggedOutUser() throws Exception {
        ShoppingActivity activity = open("DISPUTE_ID", "T-1001");
        // Counts the disputes first, since the backend keeps those submitted by other tests.
        int before = backend.disputes().size();
        ((EditText) activity.findViewById(R.id.disputeInput)).setText("Charged twice");
        activity.findViewById(R.id.submitButton).performClick();
        FrontPageTest.settle();
        // Without an email and without a login the submission must not reach the backend, and the
        // email field must show an error.
        assertEquals(before, backend.disputes().size());
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.emailInput)).getError());

        ((TextInputLayout) activity.findViewById(R.id.emailInput)).getEditText().setText("rider@example.com");
        activity.findViewById(R.id.submitButton).performClick();
        FrontPageTest.settle();
        assertEquals(before + 1, backend.disputes().size());
        // The new dispute carries the ticket id from the extra, the typed text and the email,
        // joined into one string to compare in a single assertion.
        assertEquals("T-1001 Charged twice rider@example.com", backend.disputes().get(before).getString("id") + " "
                + backend.disputes().get(before).getString("text") + " " + backend.disputes().get(before).getString("email"));
    }
}
