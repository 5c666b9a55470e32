/*
 * Robolectric shadow that stands in for Geocoder wherever a test config names it. Tests fill the
 * shared static address list, and a name search returns the entries whose first address line
 * contains the query, in list order, up to the requested maximum.
 */
package maps;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder for the tests: finds the test's addresses by a part of their first line. */
@Implements(Geocoder.class)
public class GeocoderShadow {
    /**
     * Static and shared by every shadowed Geocoder, so each test clears it before adding its own
     * addresses.
     */
    static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        for (Address address : addresses) {
            // The whole list is always scanned. If two stored addresses both contain the query and
            // max is 1, only the first is returned; max 0 gives an empty list.
            if (address.getAddressLine(0).contains(name) && found.size() < max) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
        // The bounding box is ignored, so a bounded search matches by name alone.
        return getFromLocationName(name, max);
    }
}
