/*
 * Looks up region properties in RegionRepository, either by name or as the first entry of its
 * list, and sets them as the current region.
 */
package region;

import android.content.Context;

import java.util.ArrayList;
import java.util.Properties;

import api.AppSession;
import util.RegionRepository;

/**
 * Makes a region the one in use: the named one, or with no name the first shipped.
 */
public class RegionHelper {

    public static void setRegion(Context context, String region) {
        Properties properties = null;
        if (region != null && !region.isEmpty()) {
            properties = RegionRepository.getInstance().getRegionProperties(region);
        } else {
            ArrayList<Properties> regions = RegionRepository.getInstance().getRegions();
            if (!regions.isEmpty()) {
                properties = regions.get(0);
            }
        }
        // When no properties are found, the current region stays as it was.
        if (properties != null) {
            RegionRepository.getInstance().setCurrentRegion(properties);
        }
    }

    /** Applies the stored region again, as on every start of the start screen. */
    public static void refresh(Context context) {
        // A null or empty stored region selects the first region.
        setRegion(context, AppSession.getInstance().getRegion());
    }
}
