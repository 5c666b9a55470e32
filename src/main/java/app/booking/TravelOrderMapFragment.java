/*
 * Map screen for picking a trip destination: it shows the origin as a green marker and the
 * destination as a blue one, and lets the user either search for a place or pan the map. On
 * confirm it hands the chosen address to a listener. Bounds, route JSON and addresses given before
 * the map exists are kept in fields and replayed in onMapReady, which rebuilds the markers on the
 * new map. A gesture pan drags the destination marker with the camera and, once the camera has
 * been still for 300 ms, reverse geocodes the centre. Search results and geocoded points both go
 * through updatePlace, which stores the destination, enables confirm and moves the camera.
 */
package app.booking;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import databinding.FragmentTravelOrderMapBinding;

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

import listeners.OnAddressesChangedListener;

import net.valdeza.turunjoukkoliikenne.fragments.CustomSupportPlaceAutocompleteFragment;
import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import icons.ColorIconHelper;

import util.AddressResolver;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TravelOrderMapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TravelOrderMapFragment extends Fragment implements OnAddressesChangedListener {

    private FragmentTravelOrderMapBinding binding;

    private GoogleMap map = null;
    private SupportMapFragment mapFragment;
    private boolean mapReady = false;
    private AddressListener addressListener;
    /**
     * Addresses outlive any one map and are replayed onto it by onMapReady.
     */
    private Address originAddress, destinationAddress;
    private Marker originMarker = null, destinationMarker = null;
    /**
     * Colour for the destination marker created in updatePlace.
     */
    private final int markerColor = net.payiq.kilpilahti.R.color.blue;
    /**
     * Text shown in the search box; it is put back into the box when the view is recreated.
     */
    private String placeName=null;
    private CustomSupportPlaceAutocompleteFragment placeFragment;
    /**
     * Created once in the constructor and reused for every map, so its handler and last target
     * persist across view rebuilds.
     */
    private final CameraMoveHandler cameraListener;
    private ActionListener actionListener;
    private LatLngBounds bounds = null;
    private JSONObject routeJson = null;
    /**
     * Zoom used when centring on a single point; starts at 12 and follows the camera on every
     * move.
     */
    private float zoom = 12;
    boolean routeDrawn = false;

    public TravelOrderMapFragment() {
        // Required empty public constructor
        cameraListener = new CameraMoveHandler();
    }

    private void onLocateClick(View view) {
        actionListener.onAction(ActionListener.LOCATE);
    }

    /**
     * Both click handlers need their listeners set beforehand. Confirm is enabled only after
     * updatePlace has set the destination.
     */
    private void onConfirmClick(View view) {
        addressListener.onAddressSelected(destinationAddress);
        actionListener.onAction(ActionListener.CONFIRM);
    }

    private void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Markers and route belong to the previous map, if any; they are rebuilt on this one.
        this.originMarker = null;
        this.destinationMarker = null;
        this.routeDrawn = false;
        // Zoom is clamped to 8–16 for gestures and camera updates alike, so the default of 12 sits
        // inside the range and the map clamps any setZoom value outside it.
        this.map.setMinZoomPreference(8);
        this.map.setMaxZoomPreference(16);


        // One handler object serves all three camera events, so the gesture flag set when a move
        // starts is seen by the move callbacks that follow.
        this.map.setOnCameraMoveListener(cameraListener);
        this.map.setOnCameraMoveCanceledListener(cameraListener);
        this.map.setOnCameraMoveStartedListener(cameraListener);


        UiSettings settings = googleMap.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setZoomControlsEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setMapToolbarEnabled(false);
        // mapReady is set before the stored bounds, route and addresses are replayed, because
        // setBounds, drawRoute and onAddressesChanged check map or mapReady before touching the
        // map.
        this.mapReady = true;

        //Set the initial bounds
        LatLngBounds initialBounds = this.bounds;
        if (initialBounds != null) {
            setBounds(initialBounds);
        }

        //Set the initial route
        JSONObject json = this.routeJson;
        if (json != null) {
            drawRoute(json);
        }
        // Passing the stored addresses again recreates the origin and destination markers on this
        // map, since the fields were cleared above.
        onAddressesChanged(originAddress, destinationAddress);
        updateCamera(false, false);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TravelOrderMapFragment.
     */
    public static TravelOrderMapFragment newInstance(LatLngBounds bounds, Address originAddress) {
        TravelOrderMapFragment fragment = new TravelOrderMapFragment();
        // Bounds and origin go straight into fields rather than arguments; onCreateView and
        // onMapReady apply them later.
        fragment.bounds=bounds;
        fragment.originAddress=originAddress;
        return fragment;
    }

    /**
     * name becomes the marker title. A marker made here is first titled with placeName and then
     * retitled with name. The view binding must exist, so this runs only between onCreateView and
     * the view's destruction.
     */
    public void updatePlace(String name, String premises, double latitude, double longitude) {
        new StringBuilder().append("updatePlace ").append(name).append(" ").append(latitude).append(" ").append(longitude);
        destinationAddress = AddressResolver.resolve(name, premises, premises, latitude, longitude);
        binding.confirmButton.setEnabled(true);
        if (destinationMarker == null && map != null)
            destinationMarker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .title(placeName)
                    .icon(ColorIconHelper.createIcon(getActivity(), markerColor)));
        if (destinationMarker != null) {
            destinationMarker.setPosition(new LatLng(latitude, longitude));
            destinationMarker.setTitle(name);
            destinationMarker.showInfoWindow();
        }
        // With a destination marker present, updateCamera animates to centre on it at the stored
        // zoom.
        updateCamera(true, false);
    }

    public void updateCamera(boolean animate, boolean forceOrigin) {
        // With no markers, the camera fits the stored bounds with 10 px padding if the map is
        // ready and bounds exist; otherwise it does nothing.
        if (destinationMarker == null && originMarker == null && mapReady && map != null && bounds != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 10);
            map.animateCamera(cu);
            return;
        } else if (destinationMarker == null && originMarker == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean extraPadding = false;
        // The origin is fitted only when forced and no destination marker exists; in every other
        // case only the destination is used.
        if (originMarker != null && forceOrigin && destinationMarker == null) {
            builder.include(originMarker.getPosition());
            extraPadding = true;
        }
        if (destinationMarker != null) {
            builder.include(destinationMarker.getPosition());
        }

        LatLngBounds latLngBounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // 10% of the screen width, applied on all four sides; a screen 1080 px wide gives 108 px.
        int padding = (int) (width * 0.10);

        // Default move: centre of the collected points at the stored zoom. For a single
        // destination, that centre is the marker itself.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), zoom);
        if (extraPadding) {
            // For the origin-only case the bounds hold one point, so fitting them into the full
            // screen with padding centres on the origin.
            cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding);
        }
        if (map != null){
            if(animate)
                map.animateCamera(cu);
            else
                map.moveCamera(cu);
        }
    }

    @Override
    public void onAddressesChanged(Address originAddress, Address destinationAddress) {
        // A null argument leaves the stored address and its marker untouched, so callers can
        // update just one end.
        if (originAddress != null) {
            this.originAddress = originAddress;
            binding.locateButton.setEnabled(true); // enable the locate button once an origin is known
            binding.addressText.setText(this.originAddress.getAddressLine(0));
            LatLng originLatLng = new LatLng(this.originAddress.getLatitude(), this.originAddress.getLongitude());
            // An existing marker is reused. A new one is added only once the map exists; until
            // then the address waits in the field for onMapReady to replay it.
            if (originMarker != null) {
                originMarker.setPosition(originLatLng);
                originMarker.setTitle(this.originAddress.getAddressLine(0));
            } else if (map != null) {
                originMarker = map.addMarker(new MarkerOptions()
                        .position(originLatLng)
                        .title(this.originAddress.getAddressLine(0))
                        .icon(ColorIconHelper
                                .createIcon(getActivity(), net.payiq.kilpilahti.R.color.green)));
            }
            if (originMarker != null) originMarker.showInfoWindow();
        }

        if (destinationAddress != null) {
            this.destinationAddress = destinationAddress;
            LatLng destinationLatLng = new LatLng(this.destinationAddress.getLatitude(), this.destinationAddress.getLongitude());
            if (destinationMarker != null) {
                destinationMarker.setPosition(destinationLatLng);
                destinationMarker.setTitle(this.destinationAddress.getAddressLine(0));
            } else if (map != null) {
                destinationMarker = map.addMarker(new MarkerOptions()
                        .position(destinationLatLng)
                        .title(this.destinationAddress.getAddressLine(0))
                        .icon(ColorIconHelper
                                .createIcon(getActivity(), net.payiq.kilpilahti.R.color.blue)));
            }
            if (destinationMarker != null) destinationMarker.showInfoWindow();
        }

        // With no destination yet, a blue destination marker is placed on the origin and titled
        // with its address line, so the user has a pin to drag from there.
        if (this.destinationAddress == null && destinationMarker == null && this.originAddress != null && map != null) {
            LatLng originLatLng = new LatLng(this.originAddress.getLatitude(), this.originAddress.getLongitude());
            destinationMarker = map.addMarker(new MarkerOptions()
                    .position(originLatLng)
                    .title(this.originAddress.getAddressLine(0))
                    .icon(ColorIconHelper
                            .createIcon(getActivity(), net.payiq.kilpilahti.R.color.blue)));
            destinationMarker.showInfoWindow();
        }

        if (mapReady) {
            updateCamera(false, false);
        }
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
        // Inflate the layout for this fragment
        binding = FragmentTravelOrderMapBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();


        if (originAddress != null && !originAddress.getAddressLine(0).isEmpty()) {
            binding.addressText.setText(originAddress.getAddressLine(0));
        }

        // Map and autocomplete are child fragments declared in the layout, so they exist once the
        // binding is inflated and are looked up by id.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        placeFragment =
                (CustomSupportPlaceAutocompleteFragment) getChildFragmentManager()
                        .findFragmentById(R.id.place_autocomplete_fragment);
        if (bounds != null) {
            placeFragment.setBounds(bounds);
        }

        // Both buttons start disabled. Locate is enabled when an origin arrives in
        // onAddressesChanged, and confirm when updatePlace sets a destination.
        binding.locateButton.setEnabled(false);
        binding.locateButton.setOnClickListener(this::onLocateClick);

        binding.confirmButton.setEnabled(false);
        binding.confirmButton.setOnClickListener(this::onConfirmClick);


        // Set up a PlaceSelectionListener to handle the response.
        placeFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                                                     @Override
                                                     public void onPlaceSelected(Place place) {
                                                         new StringBuilder().append("Name: ").append(place.getName());
                                                         new StringBuilder().append("Address: ").append(place.getAddress());
                                                         new StringBuilder().append("latitude: ").append(place.getLatLng().latitude);
                                                         new StringBuilder().append("longitude: ").append(place.getLatLng().longitude);
                                                         CharSequence addressCS = place.getAddress();
                                                         // A null place address becomes an empty string. The
                                                         // address serves as search text and title, while the
                                                         // place name is passed as premises.
                                                         String address = addressCS != null ? addressCS.toString() : "";
                                                         placeName = address;
                                                         updatePlace(address, place.getName(), place.getLatLng().latitude, place.getLatLng().longitude);
                                                     }

                                                     @Override
                                                     public void onError(Status status) {
                                                         new StringBuilder().append("An error occurred: ").append(status);
                                                     }
                                                 }
        );

        // The map arrives later through onMapReady, which replays the stored addresses, bounds and
        // route on it.
        mapFragment.getMapAsync(this::onMapReady);

        // After the view is recreated, a destination chosen earlier is restored into the marker
        // and the search box. premises is empty because only the name was kept.
        if (placeName != null && !placeName.isEmpty() && destinationAddress != null) {
            updatePlace(placeName, "", destinationAddress.getLatitude(), destinationAddress.getLongitude());
            placeFragment.setText(placeName);
        }
        return root;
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
        if (mapReady) {
            updateCamera(false, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapFragment.onStart();
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending reverse geocode so it cannot run against a destroyed view. Each camera
        // move removes the old post before posting again, so at most one task is pending and it
        // sits on the current handler.
        cameraListener.handler.removeCallbacks(cameraListener.reverseGeocodeTask);
        super.onDestroyView();
    }

    /**
     * Debounces gesture pans: it keeps the latest camera target in lat and lng and runs
     * reverseGeocodeTask 300 ms after the last move.
     */
    private class CameraMoveHandler implements GoogleMap.OnCameraMoveListener,
            GoogleMap.OnCameraMoveStartedListener,
            GoogleMap.OnCameraMoveCanceledListener {
        /**
         * True only when the current move started from a user gesture, so camera animations from
         * updateCamera or setBounds neither move the marker nor trigger geocoding.
         */
        boolean moving = false;
        public Handler handler = new Handler(Looper.getMainLooper());
        double lat = 0;
        double lng = 0;

        final Runnable reverseGeocodeTask = new Runnable() {
            @Override
            public synchronized void run() {
                double lat, lng;
                // The target is copied into locals before the geocode call, which runs on the main
                // looper.
                lat = CameraMoveHandler.this.lat;
                lng = CameraMoveHandler.this.lng;
                Address address = ColorIconHelper.reverseGeocode(getActivity(), lat, lng);
                if (address != null) {
                    String premises = address.getThoroughfare();
                    String premises2 = address.getSubThoroughfare();
                    // The search text is the thoroughfare, a space, then the number, with missing
                    // parts as empty strings: thoroughfare "X" with number "5" gives "X 5", and
                    // with no number "X ".
                    premises = (premises != null ? premises : "") + " " + (premises2 != null ? premises2 : "");
                    String ad = address.getAddressLine(0);

                    // Only a result with a thoroughfare becomes the destination. Otherwise the
                    // search text and marker title are cleared and the marker stays where the pan
                    // left it.
                    if (address.getThoroughfare() != null) {
                        placeName = premises;
                        placeFragment.setText(placeName);
                        updatePlace(ad, address.getPremises(), lat, lng);
                    } else {
                        placeFragment.setText("");
                        if (destinationMarker != null)
                            destinationMarker.setTitle("");
                    }
                } else if (destinationMarker != null) {
                    destinationMarker.setTitle("");
                }
            }
        };

        public CameraMoveHandler() {

        }

        @Override
        public void onCameraMoveStarted(int i) {
            moving = i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE;
        }

        @Override
        public void onCameraMove() {
            // Zoom is recorded on every move, programmatic ones included, so the next centring
            // keeps the current zoom.
            zoom = map.getCameraPosition().zoom;
            if (moving) {
                lat = map.getCameraPosition().target.latitude;
                lng = map.getCameraPosition().target.longitude;
                if (destinationMarker != null)
                    destinationMarker.setPosition(new LatLng(lat, lng));
                if (handler != null) {
                    // Cancelling and reposting restarts the 300 ms timer: moves at 0, 100 and 200
                    // ms lead to a single geocode at about 500 ms.
                    handler.removeCallbacks(reverseGeocodeTask);
                    handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(reverseGeocodeTask, 300);
                }
            }
        }

        @Override
        public void onCameraMoveCanceled() {

        }
    }
    /**
     * Keeps the bounds for onMapReady and the autocomplete. When the map exists and there is no
     * destination marker, it animates to fit the bounds with 10 px padding and keeps the camera
     * target inside them. Exceptions from these calls are logged and dropped.
     */
    public synchronized void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        try {
            if (bounds != null) {
                if (placeFragment != null)
                    placeFragment.setBounds(bounds);
                if (destinationMarker == null && map != null) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(this.bounds, 10);
                    map.animateCamera(cu);
                    map.setLatLngBoundsForCameraTarget(this.bounds);
                }
            }
        } catch (Exception e) {
            Log.e("TravelOrderToFragment", "Error setting bounds", e);
        }
    }
    /**
     * Codes passed to onAction: LOCATE from the locate button, and CONFIRM after the destination
     * has been sent to the address listener.
     */
    public interface ActionListener {
        static final int LOCATE = 0;
        static final int CONFIRM = 2;
        public void onAction(int what);
    }

    public interface AddressListener {
        public void onAddressSelected(Address destinationAddress);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Stores the JSON first so that onMapReady can draw it later; the route is drawn at most once
     * per map.
     */
    public synchronized void drawRoute(JSONObject json) {
        try {
            routeJson = json;
            // Before the map is ready this only stores the JSON. routeDrawn prevents a second draw
            // on the same map, and onMapReady clears it.
            if (map != null && mapReady && !routeDrawn) {
                routeDrawn = true;
                AddressResolver.drawRoute(json, map, getActivity());
            }
        } catch (Exception e) {
            Log.e("TravelOrderToFragment", "Error setting bounds", e);
        }
    }

    public void setAddressListener(AddressListener addressListener) {
        this.addressListener = addressListener;
    }
    /**
     * Used by the next updateCamera that centres on a point; later camera moves overwrite it.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
