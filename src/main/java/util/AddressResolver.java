/*
 * Helpers around a ride product's service area and map addresses. getBounds and drawRoute both
 * read the area through area(), which skips malformed points, and each returns early when no valid
 * point remains. resolve builds a platform Address from parts already known, without any geocoding
 * lookup.
 */
package util;

import android.app.Activity;
import android.location.Address;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import net.payiq.kilpilahti.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Addresses and the service area of a ride product. The product's JSON names its area as
 * "area": [{"latitude", "longitude"}, ...], the corners of the area's outline.
 */
public class AddressResolver {

    /** The bounds of the product's area, or null when it names none. */
    public static LatLngBounds getBounds(JSONObject product) {
        // An area whose points all lack coordinates counts as none, because area() drops them; the
        // empty check keeps build() from running without points.
        List<LatLng> area = area(product);
        if (area.isEmpty()) {
            return null;
        }
        // For corners (60.1, 24.9) and (60.3, 25.1), the bounds run from southwest (60.1, 24.9) to
        // northeast (60.3, 25.1).
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : area) {
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * An address at the point: its first line, premises and feature name as given.
     */
    public static Address resolve(String addressLine, String premises, String featureName, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        // A null first line becomes empty text; premises and feature name are set even when null.
        address.setAddressLine(0, addressLine != null ? addressLine : "");
        address.setPremises(premises);
        address.setFeatureName(featureName);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** Outlines the product's area on the map. */
    public static void drawRoute(JSONObject product, GoogleMap map, Activity activity) {
        List<LatLng> area = area(product);
        if (area.isEmpty()) {
            return;
        }
        // The outline is drawn 4 screen pixels wide in the app's blue colour resource, with no
        // fill set.
        map.addPolygon(new PolygonOptions().addAll(area)
                .strokeColor(ContextCompat.getColor(activity, R.color.blue)).strokeWidth(4f));
    }

    private static List<LatLng> area(JSONObject product) {
        List<LatLng> points = new ArrayList<>();
        // A null product, or one without an area array, gives an empty list.
        JSONArray area = product != null ? product.optJSONArray("area") : null;
        for (int i = 0; area != null && i < area.length(); i++) {
            JSONObject point = area.optJSONObject(i);
            // Both keys must be present; optDouble then gives NaN for a value that is not a
            // number.
            if (point != null && point.has("latitude") && point.has("longitude")) {
                points.add(new LatLng(point.optDouble("latitude"), point.optDouble("longitude")));
            }
        }
        return points;
    }
}
