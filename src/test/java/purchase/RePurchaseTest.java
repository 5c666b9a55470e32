/*
 * Checks that RePurchaseActivity, opened for an earlier purchase, fetches a new offer for the same
 * product and passes it on to PurchaseActivity. The single test does its own setup in this order:
 * start BackendStandIn, clear storage, initialise the session, log in, then settle() so the
 * session is ready before the screen opens.
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.RePurchaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.AppSession;
import results.Purchase;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/**
 * Buying a bought ticket again: the backend's offer for its product opens the purchase screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RePurchaseTest {
    /**
     * Same four rounds as in PurchaseTest: wait for an empty executor task, then run the main
     * looper.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void buyAgainOpensThePurchaseOfTheSameProduct() throws Exception {
        BackendStandIn.start();
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        AppSession.getInstance().login(r -> true, "test.user@example.com", "Secret123", null, null);
        settle();
        // product_id DAY is the value the offer checked at the end must match.
        Purchase bought = new Purchase(new JSONObject().put("product_id", "DAY").put("name", "Day ticket")
                .put("info_html", "<b>Day ticket</b>").put("price", "8.0").put("currency", "EUR").put("order_id", "O-7"));
        // The transaction id goes in alongside the purchase as its own extra.
        Intent intent = new Intent(app, RePurchaseActivity.class).putExtra("PRODUCT", bought).putExtra("TRANSACTION_ID", "T-7");
        RePurchaseActivity activity = Robolectric.buildActivity(RePurchaseActivity.class, intent).setup().get();
        settle();

        // The click starts a backend request; settle() lets its answer start PurchaseActivity.
        activity.findViewById(R.id.repurchase_button).performClick();
        settle();
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // Read back as Serializable under PURCHASEOBJECT, the same extra PurchaseTest puts in.
        PurchaseObject offer = (PurchaseObject) purchase.getSerializableExtra("PURCHASEOBJECT");
        assertEquals("DAY", offer.getSelectedProduct().getProductId());
        // The re-purchase screen closes once it has handed off to the purchase screen.
        assertTrue(activity.isFinishing());
    }
}
