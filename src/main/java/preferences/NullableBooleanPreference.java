/*
 * Keeps a three-state boolean setting: true or false when the key is stored, and the construction
 * default, which may be null, when it is absent. Writing null removes the key instead of storing a
 * value, so the next read falls back to that default.
 */
package preferences;

import android.app.Application;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class NullableBooleanPreference extends PreferenceDelegate {
    private final Boolean defaultValue;

    public NullableBooleanPreference(Application app, int keyResId, Boolean defaultValue) {
        super(app, keyResId);
        Intrinsics.checkNotNullParameter(app, "app");
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        putValue(thisRef, property, (Boolean) value);
    }

    @Override
    public Boolean getValue(Object thisRef, KProperty property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // contains() decides presence first because getBoolean alone cannot tell a stored false
        // from a missing key; the false fallback below does not apply once the key is present.
        if (getPreferences().contains(getKey())) {
            return Boolean.valueOf(
                    getPreferences().getBoolean(getKey(), false));
        }
        return this.defaultValue;
    }

    public void putValue(Object thisRef, KProperty property, Boolean value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        SharedPreferences.Editor putBoolean = getPreferences().edit();
        if (value != null) {
            putBoolean.putBoolean(getKey(), value.booleanValue());
        } else {
            putBoolean.remove(getKey());
        }
        putBoolean.apply();
    }
}
