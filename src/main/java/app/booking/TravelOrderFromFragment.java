/*
 * Lets the user pick a starting address on a Google map, either from place autocomplete or by
 * dragging the map. While the map is dragged, the marker follows the camera centre, and that point
 * is reverse-geocoded once moves have paused for 300 ms. Bounds, location and route JSON can
 * arrive before the map exists; they are stored in fields and applied by setupMap when getMapAsync
 * delivers the map. Autocomplete picks, geocode results and view restoration all go through
 * setSelectedPlace. It resolves an Address, enables confirm, moves the single marker and recentres
 * the camera. Confirm hands that address to the address listener and then calls the confirm
 * listener.
 */
package app.booking;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import net.valdeza.turunjoukkoliikenne.fragments.CustomSupportPlaceAutocompleteFragment;
import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import app.binding.MapFragmentBinding;

import icons.ColorIconHelper;

import util.AddressResolver;

import listeners.AddressListener;

public class TravelOrderFromFragment extends Fragment implements AddressListener {

    /**
     * Found in the child fragment manager in onCreateView, and lifecycle calls are forwarded to
     * it.
     */
    private SupportMapFragment mapFragment;
    private GoogleMap map = null;
    /**
     * Set true only in setupMap, and checked before recentring in showAddresses and onResume and
     * before drawing a route.
     */
    private boolean mapReady = false;
    /**
     * There is at most one marker. Whichever of setupMap, showAddresses or setSelectedPlace first
     * runs with a map creates it, and later calls move it.
     */
    private Marker marker = null;
    private Address address;
    /**
     * Street text used for the marker title and the autocomplete field. The geocode task builds it
     * from street plus number, and autocomplete picks set it to the place address.
     */
    private String addressText = null;
    /**
     * Starts as the newInstance value and is replaced by setSelectedPlace or updateLocation.
     * setupMap places the marker from it.
     */
    private Location location;
    private MapFragmentBinding binding;
    private final int markerColor = R.color.green;
    private OnAddressFoundListener addressListener;
    private OnConfirmListener confirmListener;
    private CustomSupportPlaceAutocompleteFragment placeAutocompleteFragment;
    private LatLngBounds bounds = null;
    private JSONObject routeJson = null;
    private final CameraTracker cameraTracker = new CameraTracker();

    /**
     * Both listeners must be set before confirm is clicked. The address listener runs first, so
     * the confirm handler can rely on the address already being delivered.
     */
    private void onConfirmClicked(View view) {
        addressListener.onAddressFound(address);
        confirmListener.onConfirm();
    }

    /**
     * Called by getMapAsync. It resets routeDrawn so that a stored route is drawn again on this
     * map instance.
     */
    private void setupMap(GoogleMap googleMap) {
        map = googleMap;
        routeDrawn = false;
        // Zoom is limited to the range 8 to 16.
        map.setMinZoomPreference(8f);
        map.setMaxZoomPreference(16f);
        // One tracker handles move, cancel and start events, so it can track whether the current
        // move came from a gesture.
        map.setOnCameraMoveListener(cameraTracker);
        map.setOnCameraMoveCanceledListener(cameraTracker);
        map.setOnCameraMoveStartedListener(cameraTracker);
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        this.mapReady = true;
        // A location with a non-empty provider gets the marker. The "USER" location made by
        // setSelectedPlace qualifies, so a restored selection reappears on the new map.
        if (location != null && !location.getProvider().isEmpty()) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            marker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(addressText)
                    .icon(ColorIconHelper.createIcon(getActivity(), R.color.green))
            );
            marker.showInfoWindow();
            // Seeds the geocode target with the location, so after 300 ms the autocomplete text
            // and confirm button are filled in from the reverse geocode.
            cameraTracker.targetLat = location.getLatitude();
            cameraTracker.targetLng = location.getLongitude();
            cameraTracker.scheduleGeocode();
        }
        // Replays stored bounds. setBounds only moves the camera when no marker exists, so a
        // marker placed above keeps the camera.
        if (bounds != null) {
            this.setBounds(this.bounds);
        }
        if (routeJson != null) {
            this.drawRoute(this.routeJson);
        }
        // Without a marker this does nothing, and the camera stays where the bounds left it.
        centerCamera(false);
    }

    public TravelOrderFromFragment() {
    }

    /**
     * Bounds and location are stored in fields, not in the arguments Bundle.
     */
    public static TravelOrderFromFragment newInstance(LatLngBounds bounds, Location location) {
        TravelOrderFromFragment fragment = new TravelOrderFromFragment();
        fragment.bounds = bounds;
        fragment.location = location;
        return fragment;
    }

    /**
     * A bounds built from one point has that point as its centre, so the camera pans to the marker
     * while newLatLng keeps the current zoom.
     */
    public void centerCamera(boolean animated) {
        if (this.marker != null) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(marker.getPosition());
            LatLngBounds bounds = boundsBuilder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(bounds.getCenter());
            if (map != null) {
                if (animated) {
                    map.animateCamera(cameraUpdate);
                } else {
                    map.moveCamera(cameraUpdate);
                }
            }
        }
    }

    /**
     * The second address is ignored. A non-null address gets the marker (made once the map
     * exists).
     */
    @Override
    public void showAddresses(Address address, Address address2) {
        if (address != null) {
            this.address = address;
            LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
            if (marker == null && map != null) {
                marker = map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(addressText)
                        .icon(ColorIconHelper.createIcon(getActivity(), R.color.green))
                );
            }
            if (marker != null) {
                marker.setPosition(latLng);
                marker.showInfoWindow();
            }

        }
        // This runs even when address is null, so an existing marker is still recentred.
        if (mapReady) {
            centerCamera(true);
        }
    }

    public interface OnAddressFoundListener {
        void onAddressFound(Address address);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the autocomplete fragment found in onCreateView.
        placeAutocompleteFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MapFragmentBinding.inflate(inflater, container, false);
        LinearLayout view = binding.getRoot();
        // Both child fragments are declared in the inflated layout, so the child manager can find
        // them right after inflation.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        placeAutocompleteFragment = (CustomSupportPlaceAutocompleteFragment) getChildFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);
        if (this.bounds != null) {
            this.placeAutocompleteFragment.setBounds(this.bounds);
        }
        // Confirm stays disabled until setSelectedPlace enables it.
        binding.confirmButton.setEnabled(false);
        binding.confirmButton.setOnClickListener(this::onConfirmClicked);
        placeAutocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                StringBuilder sb = new StringBuilder();
                sb.append("Name: ").append(place.getName());
                sb.append("Address: ").append(place.getAddress());
                sb.append("latitude: ").append(place.getLatLng().latitude);
                sb.append("longitude: ").append(place.getLatLng().longitude);
                // A missing place address becomes an empty string.
                String address = place.getAddress() != null ? place.getAddress().toString() : "";
                addressText = address;
                setSelectedPlace(addressText, place.getName(), place.getLatLng().latitude, place.getLatLng().longitude);
            }

            @Override
            public void onError(Status status) {
                Log.e("TravelOrderFromFragment", "An error occurred: " + status);
            }
        });
        // The map arrives asynchronously, so setupMap runs after this method returns.
        mapFragment.getMapAsync(this::setupMap);
        // Restores a selection kept in fields when the view is rebuilt. No map exists yet, so no
        // marker is made here; setupMap later creates it from the location set by
        // setSelectedPlace.
        if (addressText != null && !addressText.isEmpty() && location != null) {
            setSelectedPlace(addressText, "", location.getLatitude(), location.getLongitude());
            placeAutocompleteFragment.setText(addressText);
        }
        return view;

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        // Recentring waits for setupMap, because before that there is neither a map nor a marker.
        if (mapReady) {
            centerCamera(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending geocode so that it cannot touch the binding after the view is gone.
        // Only the latest post is pending, and it belongs to the current handler.
        cameraTracker.handler.removeCallbacks(cameraTracker.reverseGeocodeTask);
        super.onDestroyView();
    }


    /**
     * Returns 12 before the map exists.
     */
    public float getZoom() {
        if (this.map != null) {
            return this.map.getCameraPosition().zoom;
        } else {
            return 12f;
        }
    }

    /**
     * Without both a map and a marker, the location is only stored for setupMap. Otherwise the
     * title is cleared and confirm is disabled until the scheduled geocode calls setSelectedPlace,
     * and the camera animates to zoom 12.
     */
    public void updateLocation(Location location) {
        this.location = location;
        if (map != null && marker != null) {
            marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            marker.setTitle("");
            marker.hideInfoWindow();
            cameraTracker.targetLat = location.getLatitude();
            cameraTracker.targetLng = location.getLongitude();
            cameraTracker.scheduleGeocode();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 12);
            map.animateCamera(cameraUpdate);
            binding.confirmButton.setEnabled(false);
        }
    }

    private class CameraTracker implements GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveCanceledListener {
        /**
         * True only for moves started by a user gesture. Programmatic camera updates from
         * centerCamera, setBounds or updateLocation leave it false, so they neither drag the
         * marker nor trigger geocoding.
         */
        boolean moving = false;
        public Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Read by the geocode task when it runs, not when it is scheduled, so it always uses the
         * latest position.
         */
        double targetLat = 0;
        double targetLng = 0;

        @Override
        public void onCameraMove() {
            if (!moving) {
                return;
            }
            double lat = map.getCameraPosition().target.latitude;
            double lng = map.getCameraPosition().target.longitude;
            targetLat = lat;
            targetLng = lng;
            if (marker != null) {
                // Keeps the marker at the camera centre while dragging. Every move frame
                // reschedules the geocode.
                marker.setPosition(new LatLng(lat, lng));
            }
            scheduleGeocode();
        }

        @Override
        public void onCameraMoveCanceled() {
        }

        @Override
        public void onCameraMoveStarted(int i) {
            // Reset on every move start, so a gesture followed by an animation stops the marker
            // from following.
            moving = false;
            if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                moving = true;
            }
        }

        // Debounces reverse geocoding of the target position by 300 ms.
        public synchronized void scheduleGeocode() {
            if (handler != null) {
                // Removes the pending task, then posts it again on a new main-looper handler. For
                // example, moves at 0, 100 and 200 ms give a single geocode at about 500 ms.
                handler.removeCallbacks(reverseGeocodeTask);
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(reverseGeocodeTask, 300);
            }

        }

        final Runnable reverseGeocodeTask = new Runnable() {
            @Override
            public synchronized void run() {

                    double lat = targetLat;
                    double lng = targetLng;
                    // Runs on the main thread, and the activity is reached through the enclosing
                    // fragment.
                    Address address = ColorIconHelper.reverseGeocode(outerFragment().getActivity(), lat, lng);
                    if (address != null) {
                        String Xpath = address.getThoroughfare();
                        String Xnumber = address.getSubThoroughfare();
                        // For example, street "Main Street" with no number gives "Main Street "
                        // with a trailing space.
                        String Xaddresstext = ((Xpath == null) ? "" : Xpath ) + " " + ((Xnumber == null) ? "" : Xnumber);
                        String AddressName = address.getAddressLine(0);
                        // With a street, the autocomplete field shows street plus number.
                        // setSelectedPlace gets the first address line and the premises, enables
                        // confirm, and sets the marker title to that first line.
                        if (address.getThoroughfare() != null) {
                            addressText = Xaddresstext;
                            placeAutocompleteFragment.setText(addressText);
                            setSelectedPlace(AddressName, address.getPremises(), lat, lng);
                        } else {
                            // Without a street, the text is cleared and confirm is disabled, even
                            // though the marker stays where it is.
                            placeAutocompleteFragment.setText("");
                            if (marker != null) {
                                marker.setTitle("");
                            }
                            binding.confirmButton.setEnabled(false);
                        }

                    } else {
                        if (marker != null) {
                            marker.setTitle("");
                        }
                        binding.confirmButton.setEnabled(false);
                    }

            }
        };
        final TravelOrderFromFragment outerFragment() {
            return TravelOrderFromFragment.this;
        }

    }


    /**
     * Stores the bounds and passes them to autocomplete. The camera is limited to the bounds and
     * animated to fit them with 10 px padding, but only when no marker exists, so a chosen place
     * is not moved away from. Any exception is logged and swallowed.
     */
    public synchronized void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        if (bounds != null) {
            try {
                if (this.placeAutocompleteFragment != null) {
                    this.placeAutocompleteFragment.setBounds(bounds);
                }
                if (this.marker == null && this.map != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(this.bounds,
                            10);
                    this.map.setLatLngBoundsForCameraTarget(this.bounds);
                    this.map.animateCamera(cameraUpdate);
                }
            } catch (Exception e) {
                Log.e("TravelOrderFromFragment", "Error setting bounds", e);
            }
        }
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * The route is drawn at most once per map. Later calls only replace the stored JSON.
     */
    boolean routeDrawn = false;

    /**
     * The JSON is always stored, so setupMap can draw the latest route on a new map even when an
     * earlier one was already drawn.
     */
    public synchronized void drawRoute(JSONObject routeJson) {
        try {
            this.routeJson = routeJson; // drawn later in setupMap if the map is not ready yet
            if (this.map != null && this.mapReady && !routeDrawn) {
                routeDrawn = true;
                AddressResolver.drawRoute(routeJson, this.map, getActivity());
            }
        } catch (Exception e) {
            Log.e("TravelOrderFromFragment", "Error setting bounds", e);
        }
    }

    public void setAddressListener(OnAddressFoundListener addressListener) {
        this.addressListener = addressListener;
    }

    /**
     * placeName is passed to AddressResolver.resolve in two positions. The binding must exist,
     * because confirm is enabled unconditionally.
     */
    public void setSelectedPlace(String addressText, String placeName, double latitude, double longitude) {
        this.address = AddressResolver.resolve(addressText, placeName, placeName, latitude, longitude);
        binding.confirmButton.setEnabled(true);
        // A non-empty provider makes setupMap accept this location when the map is recreated.
        this.location = new Location("USER");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
        if (marker == null && map != null) {
            marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .title(this.addressText)
                    .icon(ColorIconHelper.createIcon(getActivity(), R.color.green))
            );
        }
        // A new marker first gets the field addressText as its title, then the title is replaced
        // here by the addressText parameter.
        if (marker != null) {
            marker.setPosition(new LatLng(latitude, longitude));
            marker.setTitle(addressText);
            marker.showInfoWindow();
        }
        centerCamera(true);
    }
}
