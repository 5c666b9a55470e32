/*
 * Queries LocationManager on every call and returns the newest last-known fix among the enabled
 * providers as decimal text; nothing is kept between calls.
 */
package common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;

import api.AppSession;

/**
 * The device's last known location, for screens that start from it (the ride-order wizard
 * centres its map on it): texts under "LATITUDE" and "LONGITUDE", none while the app may not
 * read the location or the device knows none.
 */
public class LocationCache {
    private static final LocationCache instance = new LocationCache();

    public static LocationCache getInstance() {
        return instance;
    }

    public HashMap<String, String> getValues() {
        HashMap<String, String> values = new HashMap<>();
        Context context = AppSession.getInstance().getContext();
        // Only fine location is checked: with coarse permission alone, or before the session has a
        // context, the map comes back empty.
        if (context == null || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return values;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Keeps the fix with the latest time, so a network fix newer than the GPS fix wins;
            // when times are equal, the provider kept first stays.
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            // Written with String.valueOf of the double, for example "60.45".
            values.put("LATITUDE", String.valueOf(last.getLatitude()));
            values.put("LONGITUDE", String.valueOf(last.getLongitude()));
        }
        return values;
    }
}
