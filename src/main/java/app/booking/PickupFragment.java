/*
 * Runs the pickup-time step of a booking: it shows pickup and destination addresses as text and as
 * green and blue markers on a map that ignores touch. The user either keeps "as soon as possible"
 * or picks a date and a time, and the chosen instant goes to the time listener in epoch
 * milliseconds. The pickup-time button doubles as confirm: while it shows the ASAP label, confirm
 * uses the current time, and once a date or time is picked it shows the select label and confirm
 * first requires both fields. After confirm the three buttons are disabled and mode 3 is sent
 * until showMessage or showAddresses enables them again. The map arrives asynchronously:
 * onMapReady draws markers for addresses stored earlier, and updateCamera fits the view to them.
 */
package app.booking;

import android.app.TimePickerDialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;

import app.binding.TravelOrderDateTimeBinding;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;
import java.util.Date;

import dates.DateFormatting;

import net.payiq.kilpilahti.R;

import icons.ColorIconHelper;

import util.AddressResolver;

import listeners.AddressListener;

public class PickupFragment extends Fragment implements AddressListener {

    private TravelOrderDateTimeBinding binding = null;
    private SupportMapFragment mapFragment;

    private GoogleMap map = null;
    private boolean mapReady = false;
    private Marker pickupMarker = null;
    private Marker destinationMarker = null;
    private Address pickupAddress = null;
    private Address destinationAddress = null;
    /**
     * Read by onCreateView to decide whether to place a destination from lastLocation, and used as
     * the title of a marker created in setDestination.
     */
    private final String destinationName = null;
    private final int markerColorRes = R.color.blue;
    /**
     * Fallback area that updateCamera animates to when neither marker exists.
     */
    private final LatLngBounds bounds = null;
    /**
     * Set by onDateSelected; combineDateTime takes only the day, month and year from it.
     */
    private Calendar dateCalendar;
    /**
     * Set by PickupTimePicker.onTimeSet; combineDateTime takes only the hour and minute from it.
     */
    private Calendar timeCalendar;

    private Location lastLocation = null;

    private OnModeChangeListener modeListener;
    private OnTimeSelectedListener timeListener;


    /**
     * Loaded in onCreateView; confirm tells the ASAP, scheduled and incomplete states apart by
     * comparing the current button and field texts with these labels.
     */
    private String asapLabel;
    private String selectLabel;
    private String setDateLabel;
    private String setTimeLabel;

    /**
     * Created in onCreateView and handed to every DatePickerFragment, so a picked date always
     * reaches onDateSelected.
     */
    private DatePickerFragment.DateSelectedListener dateListener;

    /**
     * A new picker is built on each tap and shown through the parent fragment manager.
     */
    private void showDatePicker(View v) {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setDateListener(dateListener);
        datePicker.show(getParentFragmentManager(), "datePicker");
    }

    /**
     * Receives 0 from the from button, 1 from the to button and 3 after confirm; setModeListener
     * must be called before any of these buttons is tapped.
     */
    public interface OnModeChangeListener {
        void onModeChanged(int mode);
    }

    public interface OnTimeSelectedListener {
        /**
         * Receives the pickup instant in epoch milliseconds; it must be set before confirm runs.
         */
        void onTimeSelected(long time);
    }

    /**
     * Map clicks are ignored.
     *
     * @param latLng the location
     */
    private static void onMapClick(LatLng latLng) {
    }

    /**
     * Configures the map and shows the current addresses on it.
     *
     * @param map the map
     */
    private void onMapReady(GoogleMap map) {

        // Marker references are cleared so showAddresses below adds new markers to this map
        // instead of moving old references.
        this.map = map;
        this.pickupMarker = null;
        this.destinationMarker = null;

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);

        // Set before showAddresses so that its camera update runs.
        this.mapReady = true;
        // Gestures are off and clicks go to an empty handler, so the map only displays the
        // markers.
        this.map.getUiSettings().setAllGesturesEnabled(false);
        this.map.setOnMapClickListener(latLng -> onMapClick(latLng));

        showAddresses(pickupAddress, destinationAddress);
        // With setPickup false this jump, which is not animated, fits the bounds to the
        // destination marker alone.
        updateCamera(false, false);
    }

    /**
     * Time dialog bound to one TextView; onTimeSet combines today's date with the chosen hour and
     * minute and stores that calendar as timeCalendar.
     */
    public class PickupTimePicker implements TimePickerDialog.OnTimeSetListener {

        private Calendar calendar;
        private java.text.DateFormat timeFormat;
        private final TextView timeView;

        private final Context context;

        PickupTimePicker(TextView timeView, Context context) {
            this.timeView = timeView;
            this.context = context;
        }


        public void show() {
            // showTimePicker builds a new picker on every tap, so the calendar is empty here each
            // time and the dialog opens at the current hour and minute.
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Follows the device's 12- or 24-hour clock setting.
            boolean is24Hour = DateFormat.is24HourFormat(getActivity());

            TimePickerDialog timePickerDialog =
                new TimePickerDialog(context, R.style.MaterialDatePickerTheme,
                    this, hour, minute, is24Hour);

            timePickerDialog.show();
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            if (timeFormat == null) {
                timeFormat = DateFormat.getTimeFormat(getActivity());
            }

            // The date part is reset to the current date; the date chosen separately is merged in
            // combineDateTime, which only reads hour and minute from this calendar.
            long now = DateFormatting.getInstance().now();
            Date date = new Date(now);

            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);


            String time = timeFormat.format(calendar.getTime());


            // timeCalendar shares this Calendar object instead of holding a copy.
            timeCalendar = calendar;

            // A non-empty time switches the button to the select label so that confirm takes the
            // scheduled path, and it clears any red warning on the time field.
            if (!time.isEmpty()) {
                binding.btnPickupTime.setText(selectLabel);
                timeView.setText(time);
                int color = ContextCompat.getColor(getActivity(), R.color.black);
                binding.pickupTime.setTextColor(color);
            } else {
                binding.btnPickupTime.setText(asapLabel);
            }
        }
    }


    private void showTimePicker(TextView timeView, Context context, View v) {
        new PickupTimePicker(timeView, context).show();
    }


    public static PickupFragment newInstance() {
        return new PickupFragment();
    }

    private void bindTimeField(TextView timeView, Context context) {
        timeView.setOnClickListener(view -> showTimePicker(timeView, context, view));
    }

    /**
     * The button's current text selects the path: the ASAP label reports now, any other text
     * validates the date and time fields and reports their combination.
     */
    private void confirm(View v) {

        String selectedTime = "";
        long selectedTimeMillis = 0;
        if (binding.btnPickupTime.getText().equals(asapLabel)) {

            // select Instant time as A.S.A.P
            long selectedUtcTime = DateFormatting.getInstance().now();

            // set seconds to zero...
            Calendar calendar = Calendar.getInstance();
            // Only seconds are cleared; milliseconds stay, so 10:15:42.300 becomes 10:15:00.300.
            calendar.setTime(new Date(selectedUtcTime));
            calendar.set(Calendar.SECOND, 0);

            Date selectedDate = calendar.getTime();
            selectedTimeMillis = selectedDate.getTime();

            new StringBuilder()
                .append("selected pickup time in local time : ")
                .append(selectedDate);


        } else {

            // A field still showing its placeholder label turns red and confirm returns without
            // notifying anyone, leaving the buttons enabled; the date is checked before the time.
            if (binding.pickupDate.getText().equals(setDateLabel)) {

                int color = ContextCompat.getColor(getActivity(), R.color.red);
                binding.pickupDate.setTextColor(color);

                return;
            } else if (binding.pickupTime.getText().equals(setTimeLabel)) {
                int color = ContextCompat.getColor(getActivity(), R.color.red);
                binding.pickupTime.setTextColor(color);

                return;
            }

            // Clears a red warning left on the time field by an earlier incomplete confirm.
            int color = ContextCompat.getColor(getActivity(), R.color.black);
            binding.pickupTime.setTextColor(color);

            // If no combined date comes back, the listener is given 0 milliseconds and an empty
            // time string.
            Date selectionDate = combineDateTime();
            if (selectionDate != null) {
                selectedTime = selectionDate.toString();
                selectedTimeMillis = selectionDate.getTime();
            }
        }

        new StringBuilder().append("DateTime ; ").append(selectedTime);

        // Sent before the buttons are disabled and before mode 3 is reported.
        timeListener.onTimeSelected(selectedTimeMillis);

        // These stay disabled until showMessage or showAddresses enables them again.
        binding.btnPickupTime.setEnabled(false);
        binding.btnSelectFrom.setEnabled(false);
        binding.btnSelectTo.setEnabled(false);

        modeListener.onModeChanged(3);
    }

    /**
     * Hides any error and reports mode 0; the button's label and the picked date and time are left
     * as they are.
     */
    private void selectAsap(View v) {
        binding.llError.setVisibility(View.GONE);

        modeListener.onModeChanged(0);
    }

    /**
     * Hides any error and reports mode 1.
     */
    private void selectScheduled(View v) {
        binding.llError.setVisibility(View.GONE);
        modeListener.onModeChanged(1);
    }

    /**
     * Shows the date in the device's long date format, stores the calendar for combineDateTime,
     * and switches the button to the select label so that confirm validates both fields.
     */
    private void onDateSelected(Calendar returnDate) {

        new StringBuilder().append("returnDate ").append(returnDate);

        int color = ContextCompat.getColor(getActivity(), R.color.black);
        binding.pickupDate.setTextColor(color);

        String text = DateFormat
            .getLongDateFormat(getActivity())
            .format(returnDate.getTime());

        binding.pickupDate.setText(text);

        dateCalendar = returnDate;

        binding.btnPickupTime.setText(selectLabel);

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

        binding = TravelOrderDateTimeBinding.inflate(inflater, container, false);
        LinearLayout view = binding.getRoot();

        binding.llError.setVisibility(View.GONE);

        // Addresses stored before the view existed are written into the text fields here.
        if (pickupAddress != null && !pickupAddress.getAddressLine(0).isEmpty()) {
            binding.fromPlace.
                setText(pickupAddress.getAddressLine(0));
        }

        if (destinationAddress != null && !destinationAddress.getAddressLine(0).isEmpty()) {
            binding.toPlace.setText(destinationAddress.getAddressLine(0));
        }

        // The map fragment comes from the inflated layout; the lifecycle overrides below forward
        // their calls to it.
        this.mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        binding.btnPickupTime.setOnClickListener(view1 -> confirm(view1));

        // The labels are read here, before any click can reach confirm, which compares against
        // them.
        asapLabel = getContext().getString(R.string.as_soon_as_possible);
        // The screen always starts in the ASAP state with both fields showing placeholders.
        binding.btnPickupTime.setText(asapLabel);


        selectLabel = getContext().getString(R.string.select);

        bindTimeField(binding.pickupTime, getContext());

        setDateLabel = getContext().getString(R.string.set_date);
        binding.pickupDate.setText(setDateLabel);

        setTimeLabel = getContext().getString(R.string.set_time);
        binding.pickupTime.setText(setTimeLabel);

        binding.btnSelectFrom
            .setOnClickListener(v -> selectAsap(v));

        binding.btnSelectTo.setOnClickListener(v -> selectScheduled(v));

        dateListener = calendar -> onDateSelected(calendar);
        binding.pickupDate.setOnClickListener(v -> showDatePicker(v));

        // The map arrives later; until onMapReady runs, mapReady stays false and no markers exist.
        mapFragment.getMapAsync(googleMap -> onMapReady(googleMap));

        if (destinationName != null && !destinationName.isEmpty() && lastLocation != null) {
            setDestination(
                destinationName, "",
                lastLocation.getLatitude(), lastLocation.getLongitude());
        }

        return view;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mapFragment.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();

        this.mapFragment.onPause();
        // Any error message is hidden whenever the fragment pauses.
        hideMessage();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.mapFragment.onResume();

        // After a resume the camera is re-fitted without animation, this time including the pickup
        // marker.
        if (mapReady) {
            updateCamera(false, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.mapFragment.onStart();
    }

    public void setModeListener(OnModeChangeListener listener) {
        modeListener = listener;
    }

    public void setTimeListener(OnTimeSelectedListener listener) {
        timeListener = listener;
    }

    /**
     * Takes the hour and minute from timeCalendar and the day, month and year from dateCalendar
     * onto a calendar starting at now, with seconds cleared; a picked 5th and 14:30 give the 5th
     * at 14:30:00 plus the current milliseconds.
     */
    public Date combineDateTime() {

        // Required to apply the time correctly to the date
        int hours = timeCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = timeCalendar.get(Calendar.MINUTE);

        int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
        int month = dateCalendar.get(Calendar.MONTH);
        int year = dateCalendar.get(Calendar.YEAR);

        if (dateCalendar != null && timeCalendar != null) {

            // Starting from now means only the fields set below change; milliseconds keep their
            // current value.
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);

            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);

            calendar.set(Calendar.SECOND, 0);

            return calendar.getTime();
        }

        return null;
    }

    public void hideMessage() {
        binding.llError.setVisibility(View.GONE);
    }

    /**
     * Besides showing the text, re-enables the buttons that confirm disabled so the user can try
     * again.
     */
    public void showMessage(String message) {
        binding.tvError.setText(message);
        binding.llError.setVisibility(View.VISIBLE);

        if (binding.btnPickupTime != null) {
            binding.btnPickupTime.setEnabled(true);
            binding.btnSelectFrom.setEnabled(true);
            binding.btnSelectTo.setEnabled(true);
        }
    }

    /**
     * Resolves an Address from the place id, name and coordinates, places or moves the blue marker
     * there with the place id as title, and animates the camera to the destination alone.
     */
    public void setDestination(String placeId, String name, double latitude, double longitude) {

        destinationAddress = AddressResolver
            .resolve(placeId, name, name, latitude, longitude);

        binding.btnSelectTo.setEnabled(true);

        // A marker is created only if none exists and the map has arrived; otherwise only the
        // address is stored.
        if (destinationMarker == null && this.map != null) {
            this.destinationMarker = this.map.addMarker(
                new MarkerOptions().position(new LatLng(latitude, longitude))
                    .title(destinationName)
                    .icon(ColorIconHelper.createIcon(getActivity(), R.color.blue)));
        }

        if (destinationMarker != null) {
            destinationMarker.setPosition(new LatLng(latitude, longitude));
            destinationMarker.setTitle(placeId);
            destinationMarker.showInfoWindow();
        }

        // setPickup false: the bounds hold only the destination marker.
        updateCamera(true, false);
    }

    /**
     * Fits the camera to the markers, or to the default bounds when there are none.
     */
    public void updateCamera(boolean withAnimation, boolean setPickup) {

        // The pickup marker is included only when setPickup is true; the destination marker is
        // included whenever it exists.
        if (destinationMarker != null || pickupMarker != null) {

            // Padding is 40% of half the screen's smaller side. A 1080 × 1920 screen gives
            // 1080/2*0.4 = 216.
            int height = getResources().getDisplayMetrics().heightPixels;
            int width = getResources().getDisplayMetrics().widthPixels;
            int padding = (int) ((Math.min(height, width) / 2) * 0.4);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (pickupMarker != null && setPickup) {
                builder.include(pickupMarker.getPosition());
            }

            if (destinationMarker != null) {
                builder.include(destinationMarker.getPosition());
            }

            LatLngBounds bounds = builder.build();
            CameraUpdate updates = CameraUpdateFactory.newLatLngBounds(
                bounds, padding);

            // The update is built before the map check and applied only once a map is present;
            // animation is chosen by the caller.
            if (this.map != null) {
                if (withAnimation) {
                    this.map.animateCamera(updates);
                } else {
                    this.map.moveCamera(updates);
                }
            }

        } else if (mapReady && this.map != null && bounds != null) {

            // Reached only when no marker exists; the fallback bounds get the same padding and are
            // always animated.
            int height = getResources().getDisplayMetrics().heightPixels;
            int width = getResources().getDisplayMetrics().widthPixels;
            int padding = (int) ((Math.min(height, width) / 2) * 0.4);

            CameraUpdate updates = CameraUpdateFactory.newLatLngBounds(
                bounds, padding);

            this.map.animateCamera(updates);

        }

    }


    /**
     * Called with newly resolved addresses; a null argument keeps the earlier address, text and
     * marker for that side.
     */
    @Override
    public void showAddresses(Address pickup, Address destination) {

        // Also re-enables the buttons that confirm disabled.
        if (binding.btnPickupTime != null) {
            binding.btnPickupTime.setEnabled(true);
            binding.btnSelectFrom.setEnabled(true);
            binding.btnSelectTo.setEnabled(true);
        }

        if (pickup != null) {
            pickupAddress = pickup;
            binding.fromPlace.setText(pickup.getAddressLine(0));

            LatLng pickupPos = new LatLng(
                pickupAddress.getLatitude(),
                pickupAddress.getLongitude()
            );

            // An existing marker is moved and retitled; before the map arrives only the address is
            // kept, and onMapReady later calls this method again to create the marker.
            if (pickupMarker != null) {
                pickupMarker.setPosition(pickupPos);
                pickupMarker.setTitle(pickupAddress.getAddressLine(0));
            } else if (map != null) {
                pickupMarker = map.addMarker(new MarkerOptions()
                    .position(pickupPos)
                    .title(pickupAddress.getAddressLine(0))
                    .icon(ColorIconHelper.createIcon(getActivity(), R.color.green))
                );
            }
            if (pickupMarker != null) pickupMarker.showInfoWindow();
        }

        if (destination != null) {
            destinationAddress = destination;
            binding.toPlace.setText(destination.getAddressLine(0));

            LatLng destinationPos = new LatLng(
                destinationAddress.getLatitude(),
                destinationAddress.getLongitude()
            );
            if (destinationMarker != null) {
                destinationMarker.setPosition(destinationPos);
                destinationMarker.setTitle(destinationAddress.getAddressLine(0));
            } else if (map != null) {
                destinationMarker = map.addMarker(new MarkerOptions()
                    .position(destinationPos)
                    .title(destinationAddress.getAddressLine(0))
                    .icon(ColorIconHelper.createIcon(getActivity(), R.color.blue))
                );
            }
            if (destinationMarker != null) destinationMarker.showInfoWindow();
        }
        // Without any destination, a blue marker is placed on the pickup position and titled with
        // the pickup address, so that a destination marker exists for the camera.
        if (destinationAddress == null
            && destinationMarker == null && pickupAddress != null && map != null) {

            // center it again to pick up cause no Where to given
            LatLng destinationPos = new LatLng(
                pickupAddress.getLatitude(),
                pickupAddress.getLongitude()
            );


            destinationMarker = map.addMarker(new MarkerOptions()
                .position(destinationPos)
                .title(pickupAddress.getAddressLine(0))
                .icon(ColorIconHelper.createIcon(getActivity(), R.color.blue))
            );

            destinationMarker.showInfoWindow();
        }

        // Camera moves wait for the map; this fit includes the pickup marker and is animated.
        if (mapReady) {
            updateCamera(true, true);
        }
    }
}
