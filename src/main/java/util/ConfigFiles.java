/*
 * Singleton over the asset directory of .properties files. loadProperties and getDisplayName open
 * one file by name, getAvailableConfigs loads every file in the directory, and all of them go
 * through load(), which turns an unreadable file into null. setActive stores a chosen
 * configuration that getDefaultConfig returns until it is replaced; without one, getDefaultConfig
 * falls back to the region repository.
 */
package util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The partner (shop) configurations shipped in the assets under configs/, one .properties file
 * each (api_url, shop_id, shop_password, filename, name_<lang>). A login name that matches a
 * file's name selects that partner.
 */
public class ConfigFiles {
    private static final String DIR = "configs";
    private static final ConfigFiles instance = new ConfigFiles();

    /**
     * Set only through setActive; null means none has been chosen.
     */
    private Properties active;

    public static ConfigFiles getInstance() {
        return instance;
    }

    /** The configuration named by the login name, or null when there is none. */
    public Properties loadProperties(AssetManager assets, String name) {
        // A null or empty name returns null without opening an asset.
        if (name == null || name.isEmpty()) {
            return null;
        }
        // The name maps straight to a file: login name shop1 opens configs/shop1.properties.
        return load(assets, DIR + "/" + name + ".properties");
    }

    public void setActive(Properties properties) {
        active = properties;
    }

    public ArrayList<Properties> getAvailableConfigs() {
        ArrayList<Properties> configs = new ArrayList<>();
        // Uses the app context held by AppSession; while that is null the list is empty.
        Context context = api.AppSession.getInstance().getContext();
        if (context == null) {
            return configs;
        }
        try {
            // list() gives names relative to configs, so each is prefixed again; files that fail
            // to load are skipped.
            String[] files = context.getAssets().list(DIR);
            if (files != null) {
                for (String file : files) {
                    Properties properties = load(context.getAssets(), DIR + "/" + file);
                    if (properties != null) {
                        configs.add(properties);
                    }
                }
            }
        } catch (IOException e) {
            // no partner configurations
        }
        return configs;
    }

    /** The active configuration, or else the current region's. */
    public Properties getDefaultConfig() {
        return active != null ? active : RegionRepository.getInstance().getCurrentRegion();
    }

    /** The partner's name in the language, else its file name. */
    public String getDisplayName(Context context, String file, String language) {
        // file includes its extension, as list() returns it; with a null context or an unreadable
        // file the file name itself is returned.
        Properties properties = context != null ? load(context.getAssets(), DIR + "/" + file) : null;
        if (properties == null) {
            return file;
        }
        // Tries name_<language>, then name, then the file name; for language fi, name_fi is tried
        // first.
        return properties.getProperty("name_" + language, properties.getProperty("name", file));
    }

    static Properties load(AssetManager assets, String path) {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = assets.open(path)) {
            Properties properties = new Properties();
            // Properties.load reads ISO 8859-1 text with backslash escapes, so names outside that
            // character set must be written as escapes in the file.
            properties.load(in);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }
}
