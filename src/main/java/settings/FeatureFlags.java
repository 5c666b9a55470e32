/*
 * Loads the flags once, when the class is first used, into one shared Properties object. A missing
 * resource leaves every flag off, and later changes to the resource are not seen by the running
 * process.
 */
package settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The app's feature flags, read from the settings.properties shipped with the app.
 */
public class FeatureFlags {
    private static final FeatureFlags instance = new FeatureFlags();

    private final Properties flags = new Properties();

    private FeatureFlags() {
        try (InputStream in = FeatureFlags.class.getResourceAsStream("/settings.properties")) {
            if (in != null) {
                flags.load(in);
            }
        } catch (IOException e) {
            // no settings file: every flag is off
        }
    }

    public static FeatureFlags getInstance() {
        return instance;
    }

    public boolean isEnabled(String flag) {
        // Only "true", in any letter case, turns a flag on; a missing value or any other value
        // reads as off.
        return Boolean.parseBoolean(flags.getProperty(flag, "false"));
    }

    // Service info

    /** A flag holding a comma-separated list of numbers (such as SERVICE_INFO_TABS); empty when not set. */
    public ArrayList<Integer> getList(String flag) {
        ArrayList<Integer> list = new ArrayList<>();
        // Blank items are skipped, so "1, 2,,3" gives [1, 2, 3]. A non-numeric item throws
        // NumberFormatException.
        for (String item : flags.getProperty(flag, "").split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(Integer.valueOf(item.trim()));
            }
        }
        return list;
    }
}
