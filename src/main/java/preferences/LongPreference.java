/*
 * Wraps one long setting as a property delegate over the base class's preferences, keyed by
 * getKey(), and returns the construction default whenever the key has never been written.
 */
package preferences;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class LongPreference extends PreferenceDelegate {
    private final long defaultValue;

    public LongPreference(Application app, int keyResId, long defaultValue) {
        super(app, keyResId);
        Intrinsics.checkNotNullParameter(app, "app");
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        // Any Number is converted with longValue(), so a Double 2.9 is stored as 2; a null or a
        // non-Number throws before any write.
        putValue(thisRef, property, ((Number) value).longValue());
    }

    @Override
    public Long getValue(Object thisRef, KProperty property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        return getPreferences().getLong(getKey(), this.defaultValue);
    }

    public void putValue(Object thisRef, KProperty property, long value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        getPreferences().edit().putLong(getKey(), value).apply();
    }
}
