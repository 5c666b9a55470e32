/*
 * Wraps one int setting as a property delegate that reads from and writes to the base class's
 * preferences under getKey(), and returns the construction default while the key is absent.
 */
package preferences;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class IntPreference extends PreferenceDelegate {
    private final int defaultValue;

    public IntPreference(Application app, int keyResId, int defaultValue) {
        super(app, keyResId);
        Intrinsics.checkNotNullParameter(app, "app");
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        // Any Number is accepted and narrowed with intValue(), so a Long 4294967297 is stored as
        // 1; a null or a non-Number throws before any write.
        putValue(thisRef, property, ((Number) value).intValue());
    }

    @Override
    public Integer getValue(Object thisRef, KProperty property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        return getPreferences().getInt(getKey(), this.defaultValue);
    }

    public void putValue(Object thisRef, KProperty property, int value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        getPreferences().edit().putInt(getKey(), value).apply();
    }
}
