/*
 * Drives a four-page wizard for ordering a trip: start address, end address, desired pickup time,
 * then a choice among available times. Each page is a fragment held in the pages list in pager
 * order. The activity connects the fragments' callbacks to its own handlers, which store the
 * chosen addresses and time and move the pager. Asking for the time page runs a product search
 * through AppSession, and its result either fills the last page with timestamps or shows a message
 * on the pickup page. Picking a timestamp adds the locations to the ticket and opens the purchase
 * or payment-selection screen; the wizard finishes when that screen returns RESULT_OK.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.AppSession;

import app.binding.ProgressSpinnerBinding;
import app.binding.TravelOrderWizardBinding;

import app.booking.AddressMapFragment;
import app.booking.PickupFragment;
import app.booking.TravelOrderFromFragment;
import app.booking.TravelOrderMapFragment;


import purchase.PurchaseObject;

import dates.DateFormatting;
import common.LocationCache;
import common.Tracking;

import net.payiq.kilpilahti.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import results.ApiResponse;
import results.PaymentMethod;
import results.TicketProduct;
import results.TicketProductList;

import util.AddressResolver;
import util.LocaleWrapper;
import util.StatusBarUtils;

import listeners.AddressListener;

public class TravelOrderWizardActivity extends AppCompatActivity {

    private TravelOrderWizardBinding binding;
    private Address startAddress;
    private Address endAddress;
    /**
     * Payment method, message text and purchase object arrive in the launching intent and are
     * passed on to the purchase screen when it is opened.
     */
    private PaymentMethod account = null;
    private String messageText = null;
    private TicketProduct ticket = null;
    /**
     * Route bounds derived from the ticket JSON in updateBounds; null until a ticket with JSON is
     * present.
     */
    private LatLngBounds bounds = null;
    /**
     * Map center, seeded from the cached device location in onCreate and moved into the bounds by
     * updateBounds when it lies outside them.
     */
    private Location center = null;
    /**
     * The ticket's JSON; both address pages receive it to draw the route.
     */
    private JSONObject query;
    private WizardPagerAdapter pagerAdapter;
    /**
     * Looks up a fragment the FragmentManager kept across recreation, using the tag
     * FragmentPagerAdapter gives its items (switcher prefix, pager view id, position), so an
     * existing page is reused instead of a second copy being created.
     */
    private Fragment restoredPage(int position) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + binding.viewPager.getId() + ":" + position);
    }

    /**
     * Fills pages in pager order 0..3; other methods cast pages.get(n) to these exact types, so
     * the order must stay. Listeners are set whether a fragment is new or restored, so each one
     * calls into this activity instance.
     */
    private void initPages() {
        // A new start page gets the current bounds and center; during onCreate, bounds is still
        // null and center comes only from the location cache.
        TravelOrderFromFragment p1 = restoredPage(0) instanceof TravelOrderFromFragment ? (TravelOrderFromFragment) restoredPage(0) : TravelOrderFromFragment.newInstance(bounds, center);
        pages.add(0,p1);
        p1.setConfirmListener(() -> goToEndAddress() );
        p1.setAddressListener((address) -> onStartAddressSelected(p1, address) );

        TravelOrderMapFragment p2 = restoredPage(1) instanceof TravelOrderMapFragment ? (TravelOrderMapFragment) restoredPage(1) : TravelOrderMapFragment.newInstance(bounds,startAddress);
        pages.add(1,p2);
        p2.setActionListener((int idx) -> onStartPageRequested(idx) );
        p2.setAddressListener( (address)-> onEndAddressSelected(address) );

        PickupFragment p3 = restoredPage(2) instanceof PickupFragment ? (PickupFragment) restoredPage(2) : PickupFragment.newInstance();
        pages.add(2,p3);
        p3.setModeListener((int idx)->onSelectTimePage(idx) );
        p3.setTimeListener((time)->onPickupTimeChanged(time) );

        AddressMapFragment p4 = restoredPage(3) instanceof AddressMapFragment ? (AddressMapFragment) restoredPage(3) : AddressMapFragment.newInstance();
        pages.add(3, p4);
        p4.setOnModeSelectedListener((int idx)-> onPageSelected(idx) );
        p4.setOnTimeSelectedListener((timestamp)-> onTimeChosen(timestamp) );
    }
    /**
     * Hides the spinner's root view; showProgress makes it visible again before network calls.
     */
    private void hideProgress() {
        if(binding.progressSpinner != null) {
            ProgressSpinnerBinding spinner = binding.progressSpinner;
            View v = spinner.getRootView();
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Fragments backing the pager; each list index equals its pager position.
     */
    private final List<Fragment> pages = new ArrayList<>();
    public class WizardPagerAdapter extends FragmentPagerAdapter {
        public WizardPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Titles read as a step name plus a counter; for position 2 with four pages the title is
         * the pickup-time string followed by " 3/4". Positions outside 0..3 give an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch(position) {
                case 0:
                    title = getString(R.string.start_address);
                    title += " " + (position + 1) + "/" + pages.size();
                    break;
                case 1:
                    title = getString(R.string.end_address);
                    title += " " + (position + 1) + "/" + pages.size();
                    break;
                case 2:
                    title = getString(R.string.desired_pickup_time);
                    title += " " + (position + 1) + "/" + pages.size();
                    break;
                case 3:
                    title = getString(R.string.select_time);
                    title += " " + (position + 1) + "/" + pages.size();
                    break;
                default:
                    title = "";
                    break;
            }
            new StringBuilder().append("getPageTitle : ").append(title).toString();
            return title;
        }

        /**
         * Returns the page built in initPages for positions 0..3, so the adapter and the activity
         * work on the same fragment instances.
         */
        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return pages.get(position);
                default:
                    return null;
            }
        }
    }
    private void showProgress() {
        if(binding.progressSpinner != null) {
            ProgressSpinnerBinding spinner = binding.progressSpinner;
            View v = spinner.getRootView();
            v.setVisibility(View.VISIBLE);
        }
    }

    private void goToEndAddress() {
        setCurrentPage(1);
    }

    /**
     * Stores the start address, then refreshes the end-address page: it receives the route bounds,
     * the start page's zoom level, the route and both addresses, the end one still null until it
     * has been chosen.
     */
    private void onStartAddressSelected(TravelOrderFromFragment P1, Address startAddress) {
        this.startAddress = startAddress;
        startAddress.getAddressLine(0);
        this.startAddress.getPremises();
        StringBuilder s = new StringBuilder();
        s.append("lat :").append(this.startAddress.getLatitude()).toString();
        StringBuilder s2 = new StringBuilder();
        s2.append("lon :").append(this.startAddress.getLongitude()).toString();
        final TravelOrderMapFragment p2 = (TravelOrderMapFragment) pages.get(1);
        p2.setBounds(bounds);
        p2.setZoom(P1.getZoom());
        p2.drawRoute(query);
        p2.onAddressesChanged(this.startAddress, endAddress);
    }

    private void onStartPageRequested(int idx) {
        setCurrentPage(idx);
    }

    /**
     * Only stores the end address; pages that show addresses receive it in onPageSelected when the
     * pager moves to them.
     */
    private void onEndAddressSelected(Address endAddress) {
        this.endAddress = endAddress;
        endAddress.getAddressLine(0);
        this.endAddress.getPremises();
        StringBuilder s = new StringBuilder();
        s.append("lat :").append(this.endAddress.getLatitude()).toString();
        StringBuilder s2 = new StringBuilder();
        s2.append("lon :").append(this.endAddress.getLongitude()).toString();
    }

    /**
     * Pickup time in milliseconds, set by the pickup page; it stays 0 until that page's time
     * listener fires, and searchProducts formats whatever value is here.
     */
    private long pickupTime = 0L;
    /**
     * Index 3 is not opened directly: it starts a product search, and onProductsLoaded moves to
     * page 3 only when times came back. Any other index just moves the pager.
     */
    private void onSelectTimePage(int idx) {
        if(idx == 3) {
            searchProducts();
        } else {
            setCurrentPage(idx);
        }
    }

    private void onPickupTimeChanged(long timestamp) {
        StringBuilder s = new StringBuilder();
        s.append("pickupTime : ").append(timestamp).toString();
        pickupTime = timestamp;
    }

    private void onPageSelected(int idx) {
        setCurrentPage(idx);
    }

    /**
     * A timestamp picked on the last page submits the trip at once.
     */
    private void onTimeChosen(long timestamp) {
        StringBuilder s = new StringBuilder();
        s.append("pickupTime : ").append(timestamp).toString();
        submitTrip(timestamp);
    }

    /**
     * Clears searching first so a later request can search again. Status 1 parses the product
     * array: each product's available_times_reason is read into noTimesMsg, and timestamps are
     * collected only from products whose reason is empty. The decision after the loop uses the
     * last product's reason; e.g. with products [reason "", 2 times] and [reason "closed"],
     * "closed" is shown on the pickup page and the two times are not used. An empty product array
     * leaves the reason empty, so page 3 opens with no times.
     */
    private boolean onProductsLoaded(ApiResponse r) {
        searching = false;
        List<String> availableTimes = new ArrayList<String>();
        if(r.getStatus() == 1) {
            JSONObject data = r.getJson();
            // Null or empty data leaves the wizard on the pickup page with no message; only the
            // spinner is hidden.
            if(data != null && data.length() > 0) {
                try {
                    JSONArray products = data.getJSONArray("product");
                    String noTimesMsg = "";
                    for(int i = 0; i < products.length(); i++) {
                        JSONObject product = products.getJSONObject(i);
                        noTimesMsg = product.getString("available_times_reason");
                        new StringBuilder().append("available_times_reason : ").append(noTimesMsg).toString();
                        if(noTimesMsg.isEmpty()) {
                            JSONArray times = product.getJSONArray("available_times");
                            for(int x = 0; x < times.length(); x++) {
                                JSONObject time = times.getJSONObject(x);
                                time.getString("timestamp");
                                availableTimes.add(time.getString("timestamp"));
                            }
                        }
                    }
                    if(noTimesMsg.isEmpty()) {
                        ((AddressMapFragment)pages.get(3)).setTimeValues(availableTimes);
                        setCurrentPage(3);
                    } else {
                        PickupFragment pf = ((PickupFragment)pages.get(2));
                        pf.showMessage(noTimesMsg);

                    }
                } catch (Exception ex) {
                    Log.e("TravelOrderWizardAct", ex.getMessage());
                }
            }
        } else {
            // Any status other than 1 shows a generic no-ride text; status 0 replaces it with the
            // server's error message when that message is non-empty.
            String r_message = getString(R.string.no_ride_found);
            if(r.getStatus() == 0) {
                String err = r.getError().getMessage();
                if(err != null && !err.isEmpty()) {
                    r_message = err;
                }
            }
            PickupFragment pf = ((PickupFragment)pages.get(2));
            pf.showMessage(r_message);
        }
        hideProgress();
        return false;
    }

    /**
     * Does nothing while the binding has no pager.
     */
    private void setCurrentPage(int whichPage) {
        if(binding.viewPager != null) {
            binding.viewPager.setCurrentItem(whichPage);
        }
    }

    /**
     * Requires ticket to be set. Reads the ticket JSON, derives bounds from it and passes the
     * bounds and route to both address pages. The center moves to the middle of the bounds when
     * there is no center yet or the current one lies outside, and the start page is told the new
     * location; with null bounds the center is left as it is.
     */
    private void updateBounds() {
        query = ticket.getJson();
        bounds = AddressResolver.getBounds(query);
        TravelOrderFromFragment p1 = (TravelOrderFromFragment) pages.get(0);
        TravelOrderMapFragment p2 = (TravelOrderMapFragment) pages.get(1);
        p1.setBounds(bounds);
        p2.setBounds(bounds);
        p1.drawRoute(query);
        p2.drawRoute(query);
        if(bounds != null && (center == null || bounds.contains(new LatLng(center.getLatitude(), center.getLongitude())) == false)) {
            center = new Location("CENTER");
            center.setLatitude(bounds.getCenter().latitude);
            center.setLongitude(bounds.getCenter().longitude);
            p1.updateLocation(center);
        }
    }

    private PurchaseObject purchaseObject;
    private boolean submitted = false;
    /**
     * Because the method is synchronized and checks the submitted flag, a second pick made before
     * the purchase screen returns is ignored; onPurchaseResult clears the flag. Both addresses
     * must be set. The same two locations are added to the ticket as entries and written as the
     * "location" array of the ticket's request body; only the start location carries the
     * timestamp.
     */
    public synchronized void submitTrip(long timestamp) {
        if(!submitted) {
            submitted = true;
            Map<String, String> loc_start = new HashMap<>();
            loc_start.put("type", "trip_from");
            loc_start.put("timestamp", DateFormatting.getInstance().format(timestamp));
            loc_start.put("latitude", String.valueOf(startAddress.getLatitude()));
            loc_start.put("longitude", String.valueOf(startAddress.getLongitude()));
            loc_start.put("normalized", startAddress.getAddressLine(0));

            Map<String, String> loc_end = new HashMap<>();
            loc_end.put("type", "trip_to");
            loc_end.put("latitude", String.valueOf(endAddress.getLatitude()));
            loc_end.put("longitude", String.valueOf(endAddress.getLongitude()));
            loc_end.put("normalized", endAddress.getAddressLine(0));

            ticket.addLocationEntry(loc_start);
            ticket.addLocationEntry(loc_end);

            JSONObject requestBody = ticket.getRequestBody();
            JSONArray locations = new JSONArray();
            try {
                JSONObject start = new JSONObject();
                JSONObject end = new JSONObject();
                start.putOpt("type", "trip_from");
                start.putOpt("timestamp", DateFormatting.getInstance().format(timestamp));
                start.putOpt("latitude", String.valueOf(startAddress.getLatitude()));
                start.putOpt("longitude", String.valueOf(startAddress.getLongitude()));
                start.putOpt("normalized", startAddress.getAddressLine(0));
                end.putOpt("type", "trip_to");
                end.putOpt("latitude", String.valueOf(endAddress.getLatitude()));
                end.putOpt("longitude", String.valueOf(endAddress.getLongitude()));
                end.putOpt("normalized", endAddress.getAddressLine(0));
                locations.put(start);
                locations.put(end);
                requestBody.putOpt("location", locations);
            } catch (JSONException ex) {
                Log.e("TravelOrderWizardAct", "Could not create JSON from locations!", ex);
            }

            if(purchaseObject != null) {
                purchaseObject.setSelectedProduct(ticket);
            }

            // Users who are not logged in go to PurchaseActivity; logged-in users go to payment
            // selection first, which also receives the ticket as SELECTED_PRODUCTS.
            Intent intent = new Intent();
            intent.setClass(this, PurchaseActivity.class);
            boolean loggedIn = AppSession.getInstance().isLoggedIn();
            if (loggedIn) { //check loged in or not
                intent.setClass(this, SelectPaymentPrePurchaseActivity.class);
                intent.putExtra("SELECTED_PRODUCTS", ticket);
            }

            intent.putExtra("PURCHASEOBJECT", purchaseObject);
            intent.putExtra("MessageText", messageText);
            intent.putExtra("SELECTED_ACCOUNT", account);
            // SINGLE_TOP reuses the target activity if it is already on top, instead of stacking a
            // second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultLauncher.launch(intent);
        }
    }

    private boolean searching = false;
    /**
     * The searching flag, cleared in onProductsLoaded, means repeated taps on the time step while
     * a search runs send only one request. The location list mirrors submitTrip's entries, with
     * the pickup time on the start entry, and is sent together with the ticket's product id.
     */
    public synchronized void searchProducts() {
        if(!searching) {
            searching = true;
            String timestamp = DateFormatting.getInstance().format(pickupTime);
            // create the product JSON
            List<Map<String, String>> _loc = new ArrayList<>();
            Map<String, String> loc_start = new HashMap<>();
            loc_start.put("latitude", String.valueOf(startAddress.getLatitude()));
            loc_start.put("longitude", String.valueOf(startAddress.getLongitude()));
            loc_start.put("type", "trip_from");
            loc_start.put("normalized", startAddress.getAddressLine(0));
            loc_start.put("timestamp", timestamp);
            _loc.add(loc_start);

            Map<String, String> loc_end = new HashMap<>();
            loc_end.put("latitude", String.valueOf(endAddress.getLatitude()));
            loc_end.put("longitude", String.valueOf(endAddress.getLongitude()));
            loc_end.put("type", "trip_to");
            loc_end.put("normalized", endAddress.getAddressLine(0));
            _loc.add(loc_end);

            Map<String, Object> product = new HashMap<>();
            product.put("location", _loc);
            // The spinner stays visible and the earlier message stays hidden until
            // onProductsLoaded runs.
            showProgress();
            PickupFragment pf = ((PickupFragment) pages.get(2));
            pf.hideMessage();
            String logCategory = Tracking.eventLabel("purchase", "query for Travel order product with time & places");
            AppSession.getInstance().search(product, ticket.getProductId(), logCategory, (r) -> onProductsLoaded(r) );
        }

    }

    @Override
    public void onBackPressed() {
        int currentPage = binding.viewPager.getCurrentItem();
        if(currentPage == 0) {
            super.onBackPressed();
        } else {
            --currentPage;
            if(currentPage < 0) {
                currentPage = 0;
            }
            binding.viewPager.setCurrentItem(currentPage);
        }
    }
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(),
            (result) -> onPurchaseResult(result)
    );

    /**
     * Clearing submitted lets the user pick another time after cancelling; only RESULT_OK closes
     * the wizard.
     */
    private void onPurchaseResult(ActivityResult result) {
        submitted = false;
        if(result.getResultCode() == RESULT_OK) {
            finish();
        } else {
            int resultCode = result.getResultCode();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale before any resources are read.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TravelOrderWizardBinding.inflate(getLayoutInflater());
        View v = binding.getRootView();
        setContentView(v);
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
        binding.viewPager.setPagingEnabled(false); // disallow page swiping
        // try to get the current location
        LocationCache locCache = LocationCache.getInstance();
        HashMap<String,String> loc = locCache.getValues();
        // Parses the cached longitude and latitude; a missing or malformed value makes parseDouble
        // throw, and the catch leaves center unchanged.
        try {
            double lon = Double.parseDouble(loc.get("LONGITUDE"));
            double lat = Double.parseDouble(loc.get("LATITUDE"));
            center = new Location("GEO");
            center.setLatitude(lat);
            center.setLongitude(lon);
        }catch(Exception x) {
            // no usable stored location, keep the previous center
        }

        // The pages must exist before the adapter is built, because getCount reads the pages list.
        initPages();

        // With this behaviour only the visible page is resumed; the others stay started.
        pagerAdapter = new WizardPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        purchaseObject = (PurchaseObject) getIntent().getSerializableExtra("PURCHASEOBJECT");
        account = (PaymentMethod) getIntent().getSerializableExtra("SELECTED_ACCOUNT");
        messageText = getIntent().getStringExtra("MessageText");
        // The launching intent must carry PURCHASEOBJECT; the ticket comes from it, and onStart
        // finishes the activity when that product is null.
        ticket = purchaseObject.getProduct();
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // update text
                final Fragment p = pages.get(position);
                // Pages that show addresses are refreshed on every page switch, so they reflect
                // addresses chosen on earlier pages.
                if(p instanceof AddressListener) {
                    ((AddressListener)p).showAddresses(startAddress, endAddress);
                }
                String title = pagerAdapter.getPageTitle(position).toString();
                binding.title.setText(title);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        if(ticket == null) {
            finish();
            return;
        }
        if(ticket.getJson() == null) {
            showProgress();
            AppSession.getInstance().loadTickets(ticket.getProductId(), (ApiResponse r) -> onTicketsLoaded(r));
        } else {
            updateBounds();
        }
    }

    /**
     * On status 1 with a non-empty list, the first product replaces the ticket and the bounds are
     * recomputed; an empty list or a failed load keeps the current ticket without JSON. The
     * spinner is hidden in every case.
     */
    private boolean onTicketsLoaded(ApiResponse r) {
        if(r.getStatus() == 1) {
            TicketProductList products = r.getPart(TicketProductList.class);
            if (!products.isEmpty()) {
                TicketProduct product = (TicketProduct) products.get(0);
                ticket = product;
                updateBounds();
            }
        }
        hideProgress();
        return false;
    }
}
