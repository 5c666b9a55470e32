/*
 * Shows a start and end address on an embedded Google map with colored markers, and lets the user
 * choose a "now" or a later pickup from a time list. Addresses arrive through showAddresses, which
 * fills the text fields and moves or creates markers. Because the map loads asynchronously,
 * setupMap replays the stored addresses once the map is ready and then fits the camera to them.
 * The time list is a shared list of epoch-millisecond values: setTimeValues fills it and the
 * adapter displays it. Mode and time choices go to listeners the host must register before the
 * buttons or the list are used.
 */
package app.booking;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.binding.AddressMapBinding;

import dates.DateFormatting;

import net.payiq.kilpilahti.R;

import adapters.TimeAdapter;

import icons.ColorIconHelper;

import util.TimeListTask;

import listeners.AddressListener;

public class AddressMapFragment extends Fragment implements AddressListener
{

    /**
     * Receives the pickup mode: the "now" button reports 0 and the "later" button reports 1.
     */
    public interface OnModeSelectedListener
    {
        void onModeSelected( int mode);
    }

    /**
     * Receives the tapped pickup time as epoch milliseconds, as parsed by setTimeValues.
     */
    public interface OnTimeSelectedListener
    {
        void onTimeSelected(long time_utc);
    }

    /**
     * Last non-null addresses passed to showAddresses; they are kept so setupMap can place markers
     * once the map exists.
     */
    private Address startAddress, endAddress;

    private AddressMapBinding binding;

    private TimeAdapter timeAdapter;

    private OnModeSelectedListener modeListener;
    private OnTimeSelectedListener timeListener;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap = null;
    /**
     * Set only by setupMap and cleared in onCreateView; it gates the automatic bounds fitting in
     * onResume and showAddresses.
     */
    private boolean mapReady = false;

    /**
     * Green marks the start and blue the end; the end marker may first sit on the start position,
     * as described in showAddresses.
     */
    private Marker startMarker = null;
    private Marker endMarker = null;

    /**
     * Handed to TimeAdapter by reference, so clearing or refilling this list changes what the
     * adapter shows; entries are boxed long timestamps.
     */
    private final List timeValues = new ArrayList ();

    private void onNowClicked( final View view)
    {
        // Clearing the shared list and notifying the adapter empties the visible time choices
        // before the mode is reported; modeListener must already be set, because it is called
        // without a null check.
        timeValues.clear();
        timeAdapter.notifyDataSetChanged();
        modeListener.onModeSelected( 0);
    }

    private void onLaterClicked( final View view)
    {
        timeValues.clear();
        timeAdapter.notifyDataSetChanged();
        modeListener.onModeSelected( 1);

    }

    private void onTimeItemClicked( final int position)
    {
        new StringBuilder().append( "onItemClick ").append( position);
        // The position comes from the adapter and indexes the same list it displays, so the value
        // unboxes to the stored timestamp.
        final long time = (long)timeValues.get( position);
        new StringBuilder().append( "selected pickup time in UTC : ").append( time);
        timeListener.onTimeSelected( time);
    }

    private static void onMapPointClicked( final LatLng latLng)
    {

    }

    public static AddressMapFragment newInstance()
    {
        return new AddressMapFragment();
    }

    private void setupMap( final GoogleMap targetMap)
    {
        // Runs through getMapAsync once the map is available; zoom is limited to levels 10 through
        // 16.
        googleMap = targetMap;
        googleMap.setMinZoomPreference( 10.0f);
        googleMap.setMaxZoomPreference( 16.0f);
        UiSettings mapSettings = targetMap.getUiSettings();
        mapSettings.setCompassEnabled( false);

        mapSettings.setZoomControlsEnabled( true);
        mapSettings.setMyLocationButtonEnabled( true);

        mapSettings.setMapToolbarEnabled( false);

        // Marking the map ready before showAddresses lets its trailing fit run. The stored
        // addresses are replayed here because markers could not be added while googleMap was null.
        mapReady = true;
        googleMap.setOnMapClickListener( AddressMapFragment::onMapPointClicked);
        googleMap.setPadding( 0, 150, 0, 0);
        showAddresses( startAddress, endAddress);
        fitMapBounds( false);
    }



    public AddressMapFragment()
    {
    }

    @Override
    public void onAttach( @NonNull final Context context)
    {
        super.onAttach( context);

    }

    @Override
    public void onCreate( @Nullable final Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The child map fragment receives the lifecycle calls; when the map is already set up, the
        // camera is refit to the markers on each resume.
        if ( mapFragment != null)
        {
            mapFragment.onResume();
            if ( mapReady)
                fitMapBounds( false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if ( mapFragment != null)
            mapFragment.onPause();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if ( mapFragment != null)
            mapFragment.onStart();
    }

    @Override
    public void showAddresses( final Address startAddress, final Address endAddress)
    {
        // A null argument leaves the stored address and its marker unchanged, so callers can
        // update one end at a time.
        if ( startAddress != null)
        {
            this.startAddress = startAddress;
            binding.startAddressText.setText( this.startAddress.getAddressLine( 0));
            final LatLng startLatLng = new LatLng( this.startAddress.getLatitude(), this.startAddress.getLongitude());
            if ( startMarker != null)
            {
                startMarker.setPosition( startLatLng);
                startMarker.setTitle( this.startAddress.getAddressLine( 0));
            }
            else
            {
                // Without a map the marker is skipped; setupMap later calls back in with the
                // stored address.
                if (  googleMap != null)
                {
                    startMarker = googleMap.addMarker(
                            new MarkerOptions()
                                    .position( startLatLng)
                                    .title( this.startAddress.getAddressLine( 0))
                                    .icon( ColorIconHelper.createIcon( getActivity (), R.color.green))
                    );
                    startMarker.showInfoWindow();
                }
            }
        }

        if ( endAddress != null)
        {
            this.endAddress = endAddress;

            binding.endAddressText.setText( this.endAddress.getAddressLine( 0));
            final LatLng endLatLng = new LatLng( this.endAddress.getLatitude(), this.endAddress.getLongitude());

            if ( endMarker != null)
            {
                endMarker.setPosition( endLatLng);
                endMarker.setTitle( this.endAddress.getAddressLine( 0));
            }
            else
            {
                if ( googleMap != null)
                {
                    endMarker = googleMap.addMarker(
                            new MarkerOptions()
                                    .position( endLatLng)
                                    .title( this.endAddress.getAddressLine( 0))
                                    .icon( ColorIconHelper.createIcon( getActivity (), R.color.blue))
                    );
                    endMarker.showInfoWindow();
                }
            }
        }

        // When only a start address is known, a blue end marker is placed on the start position. A
        // later end address then finds endMarker set and only moves it. Example: showAddresses(a,
        // null) puts green and blue at a; showAddresses(null, b) then moves blue to b.
        if ( this.endAddress == null && endMarker == null && this.startAddress != null )
        {
            final LatLng endLatLng2 = new LatLng( this.startAddress.getLatitude(), this.startAddress.getLongitude());
            if (googleMap != null)
            {
                endMarker = googleMap.addMarker(
                        new MarkerOptions()
                                .position(endLatLng2)
                                .title(this.startAddress.getAddressLine(0))
                                .icon(ColorIconHelper.createIcon( getActivity(), R.color.blue))
                );
                endMarker.showInfoWindow();
            }
        }

        if ( mapReady)
            fitMapBounds( false);
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        binding = AddressMapBinding.inflate( inflater, container, false);
        final LinearLayout view = binding.getRootView();

        if ( ( startAddress != null) && ( !startAddress.getAddressLine( 0).isEmpty()))
            binding.startAddressText.setText( startAddress.getAddressLine( 0));

        if ( ( endAddress != null) && ( !endAddress.getAddressLine( 0).isEmpty()))
            binding.endAddressText.setText( endAddress.getAddressLine( 0));

        // The map fragment is looked up inside the inflated layout; if it is absent, no map is
        // requested and no markers are created.
        mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById( R.id.map);
        // Each new view starts without a map or markers, because the previous GoogleMap belonged
        // to the discarded view; setupMap recreates them.
        googleMap = null;
        mapReady = false;
        startMarker = null;
        endMarker = null;
        binding.nowButton.setOnClickListener( this::onNowClicked);
        binding.laterButton.setOnClickListener( this::onLaterClicked);

        timeAdapter = new TimeAdapter( getActivity(), timeValues, this::onTimeItemClicked);
        binding.timeRecycler.setAdapter( timeAdapter);

        if ( mapFragment != null)
            mapFragment.getMapAsync( this::setupMap);

        return view;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    /**
     * Each string is parsed by DateFormatting into epoch milliseconds and appended to the shared
     * list. The adapter is then given the differences between a copy of the previous values and
     * the new input, computed by TimeListTask, so only changed rows update.
     */
    public void setTimeValues( final List listItemTime)
    {
        final List oldValues = new ArrayList( timeValues);
        timeValues.clear();
        final SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone( TimeZone.getDefault());

        for( int index = 0; index < listItemTime.size(); ++index)
        {
            final String timeStr = (String)listItemTime.get( index);
            final long timestamp = DateFormatting.getInstance().parseMillis( timeStr);
            timeValues.add( timestamp);
        }

        DiffUtil.calculateDiff(
                new TimeListTask( oldValues, listItemTime)
        ).dispatchUpdatesTo( timeAdapter);
    }

    public void setOnModeSelectedListener( final OnModeSelectedListener listener)
    {
        modeListener = listener;
    }

    public void setOnTimeSelectedListener( final OnTimeSelectedListener listener)
    {
        timeListener = listener;
    }

    /**
     * Builds bounds around whichever markers exist, then widens them by 0.005 degrees on each side
     * except 0.008 to the north. The camera padding is 40% of half the shorter screen side, with
     * integer halving first: on a 1080 by 2340 screen, 1080 / 2 = 540 and 540 × 0.40 = 216 pixels.
     * Nothing moves when neither marker exists or googleMap is null.
     */
    public void fitMapBounds( final boolean animate)
    {
        if ( endMarker == null && startMarker == null)
            return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if ( startMarker != null)
            builder.include( startMarker.getPosition());

        if ( endMarker != null)
            builder.include( endMarker.getPosition());

        final LatLngBounds baseBounds = builder.build();
        final LatLng sw = new LatLng( baseBounds.southwest.latitude - 0.005f, baseBounds.southwest.longitude - 0.005f);
        final LatLng ne = new LatLng( baseBounds.northeast.latitude + 0.008f, baseBounds.northeast.longitude + 0.005f);

        // Widen the bounds so the markers don't hit the buttons at the edge of map
        builder = new LatLngBounds.Builder();
        builder.include( ne);
        builder.include( sw);
        final LatLngBounds bounds = builder.build();

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final int mapWidth = dm.widthPixels;
        final int mapHeight = dm.heightPixels;

        final double ratioPad = 0.40;
        final double paddingRatio = ratioPad;

        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                bounds,
                (int)((double)(Math.min( mapWidth, mapHeight) / 2) * paddingRatio));

        if ( googleMap != null)
        {
                if ( animate)
                    googleMap.animateCamera( cu);
                else
                    googleMap.moveCamera( cu);
        }
    }
}
