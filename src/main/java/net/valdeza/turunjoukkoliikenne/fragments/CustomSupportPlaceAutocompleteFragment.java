/*
 * Gives a single-line search field whose keyboard action looks the typed address up with Android's
 * Geocoder. The lookup runs on a new thread, limited to the bounds rectangle when setBounds was
 * called, and its outcome is posted back to the UI thread. The first match goes to the listener as
 * a Place, and no match or a failed lookup goes to onError with the query as the message. Text
 * given to setText before the view exists is kept and applied in onCreateView.
 */
package net.valdeza.turunjoukkoliikenne.fragments;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.List;

import net.payiq.kilpilahti.R;

/**
 * The address search field of the ride-order pages: the typed address is looked up (within the
 * bounds, when set) when the user presses search, and the place found goes to the listener.
 */
public class CustomSupportPlaceAutocompleteFragment extends Fragment {
    private EditText input;
    /**
     * Also set to the query after a successful search, so a recreated view shows it again.
     */
    private String text = "";
    private LatLngBounds bounds;
    private PlaceSelectionListener listener;

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        if (input != null) {
            input.setText(this.text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setHint(R.string.search_address);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setText(text);
        input.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            // Any editor action starts the search, and returning true consumes it.
            return true;
        });
        return input;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void search(String query) {
        // With no listener the result would have nowhere to go, so no lookup is made; a blank
        // query is skipped too.
        if (listener == null || query.trim().isEmpty()) {
            return;
        }
        Geocoder geocoder = new Geocoder(requireContext());
        // Captured before the thread starts, so a later setBounds does not affect a running
        // search.
        LatLngBounds area = bounds;
        View view = input;
        new Thread(() -> {
            List<Address> found = null;
            try {
                found = area == null ? geocoder.getFromLocationName(query, 1)
                        : geocoder.getFromLocationName(query, 1, area.southwest.latitude, area.southwest.longitude,
                                area.northeast.latitude, area.northeast.longitude);
            } catch (IOException | IllegalArgumentException e) {
                // Either failure leaves found null, which is then reported through onError.
                Log.e("PlaceAutocomplete", "Address search failed", e);
            }
            List<Address> result = found;
            // post hands the result to the UI thread, where the listener is called.
            view.post(() -> {
                if (result == null || result.isEmpty()) {
                    listener.onError(new Status(CommonStatusCodes.ERROR, query));
                    return;
                }
                Address address = result.get(0);
                text = query;
                listener.onPlaceSelected(Place.builder()
                        .setName(address.getFeatureName())
                        .setAddress(address.getAddressLine(0))
                        .setLatLng(new LatLng(address.getLatitude(), address.getLongitude()))
                        .build());
            });
        }).start();
    }
}
