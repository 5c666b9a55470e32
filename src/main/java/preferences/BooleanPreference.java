/*
 * Exposes one boolean setting as a property delegate: getValue reads it from the base class's
 * preferences under getKey() and returns the construction default while the key is absent, and
 * putValue writes it through an editor.
 */
package preferences;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class BooleanPreference extends PreferenceDelegate {
    private final boolean defaultValue;

    public BooleanPreference(Application app, int keyResId, boolean defaultValue) {
        super(app, keyResId);
        Intrinsics.checkNotNullParameter(app, "app");
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        // Casting and then unboxing means a null value throws NullPointerException before anything
        // is written.
        putValue(thisRef, property, (Boolean) value);
    }

    @Override
    public Boolean getValue(Object thisRef, KProperty property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        return getPreferences().getBoolean(getKey(), this.defaultValue);
    }

    public void putValue(Object thisRef, KProperty property, boolean value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        getPreferences().edit().putBoolean(getKey(), value).apply();
    }
}
