/*
 * Gives each setting subclass its storage: the private SharedPreferences file named by FILE_NAME,
 * and a key read from a string resource. Subclasses implement getValue and setValue, converting
 * their type to and from what the file stores.
 */
package preferences;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import kotlin.reflect.KProperty;

/**
 * One tracker setting in the tracker's own SharedPreferences file, stored under the key named by
 * a string resource.
 */
public abstract class PreferenceDelegate {
    private static final String FILE_NAME = "de.solvaren.tracker";

    private final Application app;
    private final int keyResId;

    protected PreferenceDelegate(Application app, int keyResId) {
        this.app = app;
        this.keyResId = keyResId;
    }

    /**
     * Fetched from the Application on every call rather than held in a field.
     */
    public final SharedPreferences getPreferences() {
        return app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The key is resolved from the resource on every call, not cached.
     */
    public final String getKey() {
        return app.getString(keyResId);
    }

    public abstract Object getValue(Object thisRef, KProperty property);

    public abstract void setValue(Object thisRef, KProperty property, Object value);
}
