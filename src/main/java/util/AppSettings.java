/*
 * Singleton that holds the app-lock timeout in memory and writes each change to private
 * SharedPreferences. The in-memory value reads as off until load() reads the stored one, so load
 * must come before isAppLockEnabled is asked.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app lock: whether the app asks for the PIN when opened, and after how many minutes (0:
 * every time). Kept in the app's preferences; load() reads them.
 */
public class AppSettings {
    private static final String PREFS = "app_settings";
    private static final String KEY_TIMEOUT = "app_lock_timeout";
    private static final AppSettings instance = new AppSettings();

    /** Minutes, or -1 when the lock is off. */
    private int timeout = -1;

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * A null context leaves the current value; a missing key reads as -1, the lock off.
     */
    public synchronized void load(Context context) {
        if (context != null) {
            timeout = prefs(context).getInt(KEY_TIMEOUT, -1);
        }
    }

    public synchronized void setAppLockTimeout(Context context, int minutes) {
        // Negative minutes are clamped to 0, so this always turns the lock on; only disableAppLock
        // stores -1.
        timeout = Math.max(0, minutes);
        if (context != null) {
            // apply() writes in the background, but the in-memory value is already updated, so
            // reads see it at once.
            prefs(context).edit().putInt(KEY_TIMEOUT, timeout).apply();
        }
    }

    public synchronized void disableAppLock(Context context) {
        timeout = -1;
        if (context != null) {
            prefs(context).edit().putInt(KEY_TIMEOUT, -1).apply();
        }
    }

    /** Minutes after opening the app before it locks; 0 when it locks every time or is off. */
    public synchronized int getAppLockTimeout() {
        // A result of 0 can mean either case; isAppLockEnabled tells them apart.
        return Math.max(0, timeout);
    }

    public synchronized boolean isAppLockEnabled() {
        return timeout >= 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
