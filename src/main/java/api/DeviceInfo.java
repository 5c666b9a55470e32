/*
 * Holds the Android release string, read once when the class loads; the class cannot be
 * instantiated.
 */
package api;

import android.os.Build;

/**
 * Facts about the device the app tells the backend and web pages.
 */
public class DeviceInfo {
    public static final String osVersion = Build.VERSION.RELEASE;

    private DeviceInfo() {
    }
}
