package util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import api.AppSession;

/**
 * The regions the app serves: the region*.properties files in the assets (region, filename,
 * api_url, shop_id, shop_password), and the one in use.
 */
public class RegionRepository {
    private static final RegionRepository instance = new RegionRepository();

    private Properties currentRegion;

    public static RegionRepository getInstance() {
        return instance;
    }

    public ArrayList<Properties> getRegions() {
        ArrayList<Properties> regions = new ArrayList<>();
        Context context = AppSession.getInstance().getContext();
        if (context == null) {
            return regions;
        }
        try {
            String[] files = context.getAssets().list("");
            if (files != null) {
                for (String file : files) {
                    if (file.startsWith("region") && file.endsWith(".properties")) {
                        Properties region = loadRegion(context.getAssets(), file);
                        if (region != null) {
                            regions.add(region);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // no regions shipped
        }
        return regions;
    }

    /** The region with this name, or null. */
    public Properties getRegionProperties(String region) {
        if (region == null) {
            return null;
        }
        for (Properties properties : getRegions()) {
            if (region.equals(properties.getProperty("region"))) {
                return properties;
            }
        }
        return null;
    }

    public void setCurrentRegion(Properties region) {
        currentRegion = region;
    }

    public Properties getCurrentRegion() {
        return currentRegion;
    }

    public Properties loadRegion(AssetManager assets, String file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        return ConfigFiles.load(assets, file);
    }
}
