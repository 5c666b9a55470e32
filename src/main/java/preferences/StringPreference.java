/*
 * Wraps one String setting as a property delegate over the base class's preferences under
 * getKey(). The default, returned while the key is absent, may be null.
 */
package preferences;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class StringPreference extends PreferenceDelegate {
    private final String defaultValue;

    public StringPreference(Application app, int keyResId, String defaultValue) {
        super(app, keyResId);
        Intrinsics.checkNotNullParameter(app, "app");
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        putValue(thisRef, property, (String) value);
    }

    @Override
    public String getValue(Object thisRef, KProperty property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        return getPreferences().getString(getKey(), this.defaultValue);
    }

    public void putValue(Object thisRef, KProperty property, String value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // A null value handed to putString removes the key, so the next getValue returns
        // defaultValue rather than an empty string.
        getPreferences().edit().putString(getKey(), value).apply();
    }
}
