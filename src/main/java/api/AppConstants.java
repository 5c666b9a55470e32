/*
 * Constants fixed when the class loads: the device language, and a two-way map between runtime
 * permissions and their request codes.
 */
package api;

import android.Manifest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Constants the app shares: the device language, and the request codes of the runtime
 * permissions the backend may ask for.
 */
public class AppConstants {
    /**
     * The language is read once, when the class loads, so a locale change while the app runs
     * doesn't update it.
     */
    public static final String LANGUAGE_CODE = Locale.getDefault().getLanguage();

    public static final Map<String, Integer> REQUEST_CODES_BY_PERMISSION = new HashMap<>();
    public static final Map<Integer, String> PERMISSIONS_BY_REQUEST_CODE = new HashMap<>();

    static {
        REQUEST_CODES_BY_PERMISSION.put(Manifest.permission.CAMERA, 301);
        // The reverse map is built from the forward one so the two always agree; if two
        // permissions shared a code, only one of them would remain under it.
        for (Map.Entry<String, Integer> entry : REQUEST_CODES_BY_PERMISSION.entrySet()) {
            PERMISSIONS_BY_REQUEST_CODE.put(entry.getValue(), entry.getKey());
        }
    }

    private AppConstants() {
    }
}
