/*
 * Persists one Connectivity.Status setting as the constant's name() string and parses it back with
 * valueOf on read. A read that finds no usable name yields the non-null default given at
 * construction, whether the key is missing, holds text that matches no constant, or cannot be read
 * as a string.
 */
package preferences;

import android.app.Application;

import de.solvaren.tracker.internal.core.events.batch.Connectivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class StatusPreference extends PreferenceDelegate {
    private final Connectivity.Status defaultValue;

    public StatusPreference(Application app, int keyResId, Connectivity.Status defaultValue) {
        super(app, keyResId);
        Intrinsics.checkNotNullParameter(app, "app");
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        putValue(thisRef, property, (Connectivity.Status) value);
    }

    @Override
    public Connectivity.Status getValue(Object thisRef, KProperty property) {
        Connectivity.Status valueOf;
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        try {
            String string = getPreferences().getString(getKey(), this.defaultValue.name());
            if (string == null) {
                string = this.defaultValue.name();
            }
            Intrinsics.checkNotNullExpressionValue(string, "prefs.getString(key, def…ame) ?: defaultValue.name");
            valueOf = Connectivity.Status.valueOf(string);
        } catch (Exception e) {
            valueOf = this.defaultValue;
        }
        return valueOf;
    }

    public void putValue(Object thisRef, KProperty property, Connectivity.Status value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // A null value passes null to putString, which the editor treats as removing the key, so
        // later reads return defaultValue.
        getPreferences().edit().putString(getKey(), value != null ? value.name() : null).apply();
    }
}
