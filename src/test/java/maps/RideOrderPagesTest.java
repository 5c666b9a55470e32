package maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.payiq.kilpilahti.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import app.booking.AddressMapFragment;
import app.booking.PickupFragment;
import app.booking.TravelOrderFromFragment;
import app.booking.TravelOrderMapFragment;
import results.ApiResponse;
import session.SessionHelper;
import stubs.backend.BackendStandIn;
import util.AddressResolver;

/**
 * The ride-order pages (start, destination, pickup time, time choice) under Robolectric, where
 * the map never becomes ready, against the backend stand-in's ride search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class RideOrderPagesTest {
    /**
     * The geocoder shadow matches both addresses on a word of their first line, and the tests
     * compare against that line and the coordinates given here.
     */
    private final Address start = AddressResolver.resolve("Kilpilahdentie 1, Porvoo", null, null, 60.31, 25.55);
    private final Address end = AddressResolver.resolve("Sköldvik 5, Porvoo", null, null, 60.30, 25.53);
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        // Cleared because the list is static and the wizard test fills it too.
        GeocoderShadow.addresses.clear();
        GeocoderShadow.addresses.add(start);
        GeocoderShadow.addresses.add(end);
        // A plain host activity; each test adds the page under test to its content view.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private <T extends Fragment> T show(T page) {
        // commitNow runs the transaction at once, so the page's view exists when it is returned
        // and can be searched right away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** Types into the page's address search, presses search and waits for the page's confirm. */
    private static void searchAddress(Fragment page, String text) throws InterruptedException {
        Fragment search = page.getChildFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // The cast relies on the search fragment's view being the text field itself.
        EditText input = (EditText) search.getView();
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An enabled confirm button is taken as the sign that the search finished and an address
        // was chosen.
        awaitEnabled(page.getView().findViewById(R.id.confirmButton));
    }

    /** Runs the main looper until the view is enabled, at most 5 s: the address search answers from a thread. */
    static void awaitEnabled(View view) throws InterruptedException {
        // 500 rounds of 10 ms give the 5 s limit. On timeout the loop returns quietly, and the
        // caller's assertion on the button fails instead.
        for (int i = 0; i < 500 && !view.isEnabled(); i++) {
            Thread.sleep(10);
            // Idling after each sleep delivers any search result posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startPageConfirmsTheSearchedAddress() throws Exception {
        TravelOrderFromFragment page = show(TravelOrderFromFragment.newInstance(null, null));
        AtomicReference<Address> chosen = new AtomicReference<>();
        int[] confirmed = {0};
        page.setAddressListener(chosen::set);
        page.setConfirmListener(() -> confirmed[0]++);
        View confirm = page.getView().findViewById(R.id.confirmButton);
        // Confirm starts disabled because no address is known yet.
        assertFalse(confirm.isEnabled());

        searchAddress(page, "Kilpilahdentie");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals("Kilpilahdentie 1, Porvoo", chosen.get().getAddressLine(0));
        assertEquals(60.31, chosen.get().getLatitude(), 1e-9);
        // The confirm listener fires exactly once for the single click.
        assertEquals(1, confirmed[0]);
    }

    @Test
    public void destinationPageLocatesTheStartAndConfirmsTheDestination() throws Exception {
        TravelOrderMapFragment page = show(TravelOrderMapFragment.newInstance(null, null));
        List<Integer> actions = new ArrayList<>();
        AtomicReference<Address> chosen = new AtomicReference<>();
        page.setActionListener(actions::add);
        page.setAddressListener(chosen::set);
        View locate = page.getView().findViewById(R.id.locateButton);
        // Locate stays disabled until the page is told the start address.
        assertFalse(locate.isEnabled());

        // Passing the start with no destination fills the address text with the start's first line
        // and enables locate.
        page.onAddressesChanged(start, null);
        assertEquals("Kilpilahdentie 1, Porvoo", ((TextView) page.getView().findViewById(R.id.addressText)).getText().toString());
        locate.performClick();
        searchAddress(page, "Sköldvik");
        page.getView().findViewById(R.id.confirmButton).performClick();
        assertEquals("Sköldvik 5, Porvoo", chosen.get().getAddressLine(0));
        // Listener actions are recorded in order: the locate click, then the confirm.
        assertEquals(List.of(TravelOrderMapFragment.ActionListener.LOCATE, TravelOrderMapFragment.ActionListener.CONFIRM), actions);
    }

    @Test
    public void pickupPageReportsTheTimeFromTheDateAndTimePickers() {
        PickupFragment page = show(PickupFragment.newInstance());
        List<Long> times = new ArrayList<>();
        List<Integer> modes = new ArrayList<>();
        page.setTimeListener(times::add);
        page.setModeListener(modes::add);
        // Both addresses are shown, and the destination lands in the toPlace field.
        page.showAddresses(start, end);
        View root = page.getView();
        assertEquals("Sköldvik 5, Porvoo", ((TextView) root.findViewById(R.id.toPlace)).getText().toString());

        // A date without a time is not enough: the time field turns red and nothing is reported.
        root.findViewById(R.id.pickup_date).performClick();
        // Idling lets the click's dialog show before ShadowDialog reads the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, Calendar.MARCH, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.btnPickupTime).performClick();
        // With only the date chosen, the pickup button reports nothing and the time field is
        // coloured red.
        assertTrue(times.isEmpty());
        assertEquals(ContextCompat.getColor(activity, R.color.red), ((TextView) root.findViewById(R.id.pickup_time)).getCurrentTextColor());

        root.findViewById(R.id.pickup_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.btnPickupTime).performClick();

        // Read back with the default calendar, the reported time must be 5 March 2030 at 14:30
        // with the seconds at zero.
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(times.get(0));
        assertEquals(List.of(2030, Calendar.MARCH, 5, 14, 30, 0), List.of(expected.get(Calendar.YEAR),
                expected.get(Calendar.MONTH), expected.get(Calendar.DAY_OF_MONTH),
                expected.get(Calendar.HOUR_OF_DAY), expected.get(Calendar.MINUTE), expected.get(Calendar.SECOND)));
        // The one time report is matched by a single mode report of 3.
        assertEquals(List.of(3), modes);
        // After reporting, the button stays disabled until showMessage shows the error row and
        // enables it again.
        assertFalse(root.findViewById(R.id.btnPickupTime).isEnabled());

        page.showMessage(activity.getString(R.string.no_ride_found));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_error).getVisibility());
        assertTrue(root.findViewById(R.id.btnPickupTime).isEnabled());
    }

    /** The ride search of the session, as the wizard sends it from the two addresses. */
    private ApiResponse search(Address from, Address to, long wished) throws Exception {
        // Builds one location map per address in from, to order. The type is chosen by object
        // identity, so passing the same object twice would mark both as trip_from.
        List<Map<String, String>> locations = new ArrayList<>();
        for (Address address : new Address[] {from, to}) {
            Map<String, String> location = new HashMap<>();
            location.put("latitude", String.valueOf(address.getLatitude()));
            location.put("longitude", String.valueOf(address.getLongitude()));
            location.put("type", address == from ? "trip_from" : "trip_to");
            location.put("normalized", address.getAddressLine(0));
            locations.add(location);
        }
        // Only the start location carries the wished time, formatted by the app's DateFormatting.
        locations.get(0).put("timestamp", dates.DateFormatting.getInstance().format(wished));
        Map<String, Object> product = new HashMap<>();
        product.put("location", locations);
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        // The callback stores the response; the search runs asynchronously, so the answer stays
        // empty until the loop below lets it finish.
        AppSession.getInstance().search(product, "RIDE", "test", r -> { answer.set(r); return false; });
        // Each round waits for an empty task on the session's executor and then drains the main
        // looper, giving work passed between the two threads four rounds to complete; if it needs
        // more, the method returns null.
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    @Test
    public void choiceOffersTheSearchedTimesAndReportsThePickedOne() throws Exception {
        // One hour ahead, so the wished time lies in the future.
        long wished = System.currentTimeMillis() + 3600_000L;
        JSONObject ride = search(start, end, wished).getJson().getJSONArray("product").getJSONObject(0);
        assertEquals("", ride.getString("available_times_reason"));
        JSONArray offered = ride.getJSONArray("available_times");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < offered.length(); i++) {
            texts.add(offered.getJSONObject(i).getString("timestamp"));
        }
        assertEquals(3, texts.size());
        long first = dates.DateFormatting.getInstance().parseMillis(texts.get(0));
        // The first offered time must lie between one second before the wished time and five
        // minutes after it. For wished time T, a timestamp of T minus 400 ms still passes, so a
        // time cut down to whole seconds is accepted.
        assertTrue(first >= wished - 1000 && first < wished + 5 * 60_000L);

        AddressMapFragment page = show(AddressMapFragment.newInstance());
        AtomicReference<Long> picked = new AtomicReference<>();
        page.setOnTimeSelectedListener(picked::set);
        page.showAddresses(start, end);
        page.setTimeValues(texts);
        RecyclerView list = page.getView().findViewById(R.id.timeRecycler);
        // The list has no child views until it is measured and laid out; 1000 by 2000 pixels gives
        // room for all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        // Clicking the second row must report the millisecond time parsed from the second
        // timestamp text.
        assertEquals(dates.DateFormatting.getInstance().parseMillis(texts.get(1)), (long) picked.get());
    }

    @Test
    public void noRideIsFoundOutsideTheServiceArea() throws Exception {
        // A destination far outside the area around the start.
        Address far = AddressResolver.resolve("Mannerheimintie 1, Helsinki", null, null, 60.17, 24.94);
        JSONObject ride = search(start, far, System.currentTimeMillis()).getJson().getJSONArray("product").getJSONObject(0);
        // No ride is signalled by a non-empty reason and an empty list of offered times.
        assertFalse(ride.getString("available_times_reason").isEmpty());
        assertEquals(0, ride.getJSONArray("available_times").length());
    }
}
