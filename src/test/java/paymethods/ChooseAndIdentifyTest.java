/*
 * Tests the screen that picks a payment method for a purchase, and the identification screen, for
 * a newly registered consumer buying the single product held in the product field. A test may
 * change that JSON before purchase() or TicketProduct.from reads it, since both read it as it is
 * at the call. The identification tests poll by moving the main looper's clock forward and then
 * settling the session. BackendStandIn keeps an identification pending until the test settles it.
 * Every wait for background work goes through AddMethodTest.settle.
 */
package paymethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.IdentificationActivity;
import net.valdeza.turunjoukkoliikenne.activities.LoanActivity;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;

import api.AppSession;
import purchase.PurchaseObject;
import results.PaymentMethod;
import results.TicketProduct;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/**
 * Choosing the payment method of a purchase, and the identification some products need before
 * they are bought.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseAndIdentifyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the identification tests can read the last identification id and settle it.
     */
    private BackendStandIn backend;
    /**
     * Prices are listed per method type under "prices"; tests add entries or change the id before
     * the purchase is built.
     */
    private JSONObject product;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        AppStorage.getInstance().clear();
        new SessionHelper().initialize(app, app);
        HashMap<String, String> consumer = new HashMap<>();
        consumer.put("consumer_str_email", UUID.randomUUID() + "@example.com");
        consumer.put("consumer_str_password", "Secret123");
        AppSession.getInstance().registerConsumer(r -> true, consumer, AppSession.FORCE_SKIP_CACHE);
        AddMethodTest.settle();
        // Rebuilt for every test, so changes made by one test never reach another.
        product = new JSONObject().put("product_id", "SINGLE").put("sku", "SINGLE").put("name", "Single ticket")
                .put("price", 3.0).put("prices", new JSONObject().put("CARD", 3.0).put("PH_MOBILEPAY", 3.0)).put("currency", "EUR");
    }

    private PurchaseObject purchase() throws Exception {
        // Builds a new PurchaseObject from product on every call, so earlier changes to product in
        // the same test are included.
        return new PurchaseObject(new JSONObject().put("product", new JSONArray().put(product)));
    }

    /** The payment choice of a consumer with a card, opened to return the choice to the purchase. */
    private SelectPaymentPrePurchaseActivity chooseWithACard() throws Exception {
        // The card is added and settled before the screen is built, so the screen lists it as row
        // 0.
        AppSession.getInstance().addAccount("CARD", r -> true);
        AddMethodTest.settle();
        // With ReturnToCaller set, choosing a row is expected to end the screen with the choice in
        // its result.
        Intent intent = new Intent(app, SelectPaymentPrePurchaseActivity.class).putExtra("ReturnToCaller", true)
                .putExtra("SELECTED_PRODUCTS", TicketProduct.from(product)).putExtra("PURCHASEOBJECT", purchase());
        SelectPaymentPrePurchaseActivity select =
                Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class, intent).setup().get();
        return select;
    }

    @Test
    public void chosenMethodIsReturnedToThePurchase() throws Exception {
        SelectPaymentPrePurchaseActivity select = chooseWithACard();

        // The card the consumer has, and add rows for the invoice and the gift card, which have no price here.
        ViewGroup rows = select.findViewById(R.id.addPaymentMethodLayout);
        assertEquals(3, rows.getChildCount());
        assertFalse(rows.getChildAt(1).isEnabled() || rows.getChildAt(2).isEnabled());
        rows.getChildAt(0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The result carries the chosen PaymentMethod under SELECTED_ACCOUNT and the purchase
        // under PURCHASEOBJECT.
        PaymentMethod chosen = (PaymentMethod) shadowOf(select).getResultIntent().getSerializableExtra("SELECTED_ACCOUNT");
        assertEquals("CARD", chosen.getType());
        assertNotNull(shadowOf(select).getResultIntent().getSerializableExtra("PURCHASEOBJECT"));
        assertTrue(select.isFinishing());
    }

    @Test
    public void afterALogoutTheChoiceGivesWayToTheLogin() throws Exception {
        // After logout the screen is built without ReturnToCaller and is expected to start
        // AppStartActivity during setup.
        AppSession.getInstance().logout(null);
        AddMethodTest.settle();
        Intent intent = new Intent(app, SelectPaymentPrePurchaseActivity.class)
                .putExtra("SELECTED_PRODUCTS", TicketProduct.from(product)).putExtra("PURCHASEOBJECT", purchase());
        SelectPaymentPrePurchaseActivity select =
                Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class, intent).setup().get();

        Intent login = shadowOf(select).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), login.getComponent().getClassName());
        // The mask keeps only the two task bits, so both must be set and any other flags are
        // ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(select.isFinishing());
    }

    @Test
    public void virtualUserChoosesTheMethodOfferedToVirtualUsers() throws Exception {
        // Virtual login is set to the consumer's own username before the screen is built, so the
        // rows are laid out for a virtual user.
        AppSession.getInstance().getAccount().setVirtualLogin(AppSession.getInstance().getUsername());
        SelectPaymentPrePurchaseActivity select = chooseWithACard();

        // The card, then the note that separates the methods a virtual user cannot use.
        ViewGroup rows = select.findViewById(R.id.addPaymentMethodLayout);
        assertFalse(rows.getChildAt(1).isEnabled());
        rows.getChildAt(0).performClick();
        PaymentMethod chosen = (PaymentMethod) shadowOf(select).getResultIntent().getSerializableExtra("SELECTED_ACCOUNT");
        assertEquals("CARD", chosen.getType());
    }

    @Test
    public void addingALicensedMethodAtThePurchaseAsksForTheLicence() throws Exception {
        // Adding an INVOICE price before the purchase is built makes the invoice row usable. No
        // card is added here, and the key checked below shows that row 1 is the invoice row.
        product.getJSONObject("prices").put("INVOICE", 3.0);
        Intent intent = new Intent(app, SelectPaymentPrePurchaseActivity.class)
                .putExtra("SELECTED_PRODUCTS", TicketProduct.from(product)).putExtra("PURCHASEOBJECT", purchase());
        SelectPaymentPrePurchaseActivity select =
                Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class, intent).setup().get();
        ViewGroup rows = select.findViewById(R.id.addPaymentMethodLayout);
        rows.getChildAt(1).performClick();
        AddMethodTest.settle();
        // The licence screen is expected before any add request is made.
        Intent loan = shadowOf(select).getNextStartedActivity();
        assertEquals(LoanActivity.class.getName(), loan.getComponent().getClassName());
        assertEquals("_INVOICE_license", loan.getStringExtra("LicenseKey"));
    }

    private IdentificationActivity identify() throws Exception {
        // Only the purchase is passed; the screen is expected to start identification with
        // BackendStandIn during setup.
        Intent intent = new Intent(app, IdentificationActivity.class).putExtra("PURCHASEOBJECT", purchase());
        IdentificationActivity activity = Robolectric.buildActivity(IdentificationActivity.class, intent).setup().get();
        AddMethodTest.settle();
        return activity;
    }

    private static void poll() throws Exception {
        // Moving the looper clock five seconds makes delayed work posted by the screen come due;
        // settling then finishes whatever that work started on the executor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AddMethodTest.settle();
    }

    @Test
    public void acceptedIdentificationOpensThePurchaseWhichItMakesBuyable() throws Exception {
        AppSession.getInstance().addAccount("CARD", r -> true);
        // The product is marked not buyable for lack of identification, so the purchase screen
        // must rely on the identification for its buy button.
        product.put("product_id", "CARD_STUDENT_30").put("sku", "CARD_STUDENT_30")
                .put("buyable", false).put("buyable_reason", "require_identification");
        IdentificationActivity activity = identify();
        poll();
        // While the identification is pending, a poll starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        backend.settleIdentification(backend.lastIdentificationId(), "accept");
        poll();
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The purchase screen receives the same identification id, and its purchase still carries
        // the product.
        assertEquals(backend.lastIdentificationId(), purchase.getStringExtra("IdentificationId"));
        assertEquals("CARD_STUDENT_30", ((PurchaseObject) purchase.getSerializableExtra("PURCHASEOBJECT")).getProduct().getProductId());
        // PicassoProvider is set up before the purchase screen is built; PaymentTest sets a
        // Picasso singleton instead.
        Robolectric.setupContentProvider(PicassoProvider.class);
        PurchaseActivity buying = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        poll();
        // The buy button is enabled although the product says it is not buyable.
        assertTrue(buying.findViewById(R.id.buyButton).isEnabled());
    }

    @Test
    public void identificationLeftPendingTimesOut() throws Exception {
        IdentificationActivity activity = identify();
        // Sixty-one polls move the looper clock 305 seconds with the identification never settled;
        // only after that is an error dialog expected.
        for (int i = 0; i < 61; i++) {
            poll();
        }
        DialogFragment error = null;
        // The last DialogFragment in the fragment manager is taken as the error dialog.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                error = (DialogFragment) fragment;
            }
        }
        assertNotNull(error);
        error.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the error finishes the screen without starting the purchase.
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
