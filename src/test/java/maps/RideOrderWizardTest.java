package maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import api.AppSession;
import purchase.PurchaseObject;
import results.ApiResponse;
import results.PaymentMethod;
import session.SessionHelper;
import stubs.backend.BackendStandIn;
import util.AddressResolver;

/**
 * The ride-order wizard: start, destination, pickup time, choice of the times the stand-in
 * offers, then the purchase of the ride with the chosen time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class RideOrderWizardTest {
    private TravelOrderWizardActivity activity;

    /**
     * Four rounds of waiting for an empty task on the session's executor and then draining the
     * main looper, so replies posted back from the executor get handled.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The wizard's page at the index, checking that it is the one shown. */
    private Fragment page(int index) {
        CustomViewPager pager = activity.findViewById(R.id.container);
        // Asserting the current item first makes a lookup fail if the wizard has not moved to that
        // step.
        assertEquals(index, pager.getCurrentItem());
        // FragmentPagerAdapter tags its pages as android:switcher:<container id>:<position>, so
        // this finds the page built for that position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + index);
    }

    private void searchAndConfirm(Fragment page, String text) throws InterruptedException {
        EditText input = (EditText) page.getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for confirm to be enabled, the sign that the search answered, before clicking it.
        RideOrderPagesTest.awaitEnabled(page.getView().findViewById(R.id.confirmButton));
        page.getView().findViewById(R.id.confirmButton).performClick();
        // Idling lets the wizard handle the confirm and move to the next page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The wizard's start for the stand-in's ride, with the test's two addresses to search. */
    private static Intent rideOrder() throws Exception {
        BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        // The same two addresses as the pages test; each search text picks one of them by a word
        // of its first line.
        Address start = AddressResolver.resolve("Kilpilahdentie 1, Porvoo", null, null, 60.31, 25.55);
        GeocoderShadow.addresses.clear();
        GeocoderShadow.addresses.add(start);
        GeocoderShadow.addresses.add(AddressResolver.resolve("Sköldvik 5, Porvoo", null, null, 60.30, 25.53));
        // A single ride product. The area's two points span latitudes 60.28 to 60.36 and
        // longitudes 25.48 to 25.62, so the start (60.31, 25.55) and the destination (60.30,
        // 25.53) both fall inside.
        JSONObject ride = new JSONObject().put("product_id", "RIDE").put("product_type", "VINKA").put("price", 4.0)
                .put("area", new JSONArray("[{latitude:60.28,longitude:25.48},{latitude:60.36,longitude:25.62}]"));
        PurchaseObject purchase = new PurchaseObject(new JSONObject().put("product", new JSONArray().put(ride)));
        // The wizard reads the purchase object from the PURCHASEOBJECT extra.
        return new Intent(app, TravelOrderWizardActivity.class).putExtra("PURCHASEOBJECT", purchase);
    }

    @Test
    public void wizardOrdersTheRideAtTheChosenTime() throws Exception {
        activity = Robolectric.buildActivity(TravelOrderWizardActivity.class, rideOrder()).setup().get();

        searchAndConfirm(page(0), "Kilpilahdentie");
        searchAndConfirm(page(1), "Sköldvik");
        TextView title = activity.findViewById(com.google.firebase.R.id.title);
        // After two confirms the title shows the third of four steps.
        assertEquals(activity.getString(R.string.desired_pickup_time) + " 3/4", title.getText().toString());
        // Requesting a pickup time starts the ride search; settling lets its answer arrive and
        // move the wizard to the time choice.
        page(2).getView().findViewById(R.id.btnPickupTime).performClick();
        settle();
        assertEquals(activity.getString(R.string.select_time) + " 4/4", title.getText().toString());
        RecyclerView times = page(3).getView().findViewById(R.id.timeRecycler);
        // Measured and laid out so that the time rows exist as children.
        times.measure(0, 0);
        times.layout(0, 0, 1000, 2000);
        times.getChildAt(1).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), opened.getComponent().getClassName());
        // The started purchase must carry the ride with both locations in start, destination
        // order.
        PurchaseObject ordered = (PurchaseObject) opened.getSerializableExtra("PURCHASEOBJECT");
        JSONArray locations = ordered.getSelectedProduct().getRequestBody().getJSONArray("location");
        assertEquals(2, locations.length());
        assertEquals("Kilpilahdentie 1, Porvoo", locations.getJSONObject(0).getString("normalized"));
        assertEquals("Sköldvik 5, Porvoo", locations.getJSONObject(1).getString("normalized"));
        // The start location's timestamp must match the clicked row, whose text ends with that
        // time in the device's time format.
        long time = dates.DateFormatting.getInstance().parseMillis(locations.getJSONObject(0).getString("timestamp"));
        String chosen = ((TextView) times.getChildAt(1)).getText().toString();
        assertTrue(chosen.endsWith(DateFormat.getTimeFormat(activity).format(new Date(time))));

        // The payment start carries the ride's locations (the stand-in refuses a ride without them).
        AppSession.getInstance().login(r -> true, "test.user@example.com", "Secret123", null, null);
        // Login is asynchronous, so it is settled before the payment starts.
        settle();
        AtomicReference<ApiResponse> started = new AtomicReference<>();
        // The callback records the response, and the following settle lets it arrive before
        // isSuccess is read.
        AppSession.getInstance().startPayment(new PaymentMethod(new JSONObject().put("account_id", "1").put("account_type", "CARD")),
                ordered.getSelectedProduct(), "", null, null, null, r -> { started.set(r); return true; });
        settle();
        assertTrue(started.get().isSuccess());
    }

    @Test
    public void recreatedWizardGoesOnFromTheShownPage() throws Exception {
        // recreate runs before any search, so the wizard must come back on its first page and
        // still go on from there.
        activity = Robolectric.buildActivity(TravelOrderWizardActivity.class, rideOrder()).setup().recreate().get();

        searchAndConfirm(page(0), "Kilpilahdentie");
        TextView title = activity.findViewById(com.google.firebase.R.id.title);
        // Confirming the start after recreation moves the wizard to the second step, titled with
        // the end address label.
        assertEquals(activity.getString(R.string.end_address) + " 2/4", title.getText().toString());
    }
}
