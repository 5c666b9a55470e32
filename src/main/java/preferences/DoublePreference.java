/*
 * Stores one double setting as its raw 64-bit IEEE pattern in a long slot, because the preferences
 * API cannot hold doubles directly, and turns it back into a double on read.
 */
package preferences;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

public final class DoublePreference extends PreferenceDelegate {
    private final double defaultValue;

    public DoublePreference(Application app, int keyResId, double defaultValue) {
        super(app, keyResId);
        Intrinsics.checkNotNullParameter(app, "app");
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        putValue(thisRef, property, ((Number) value).doubleValue());
    }

    @Override
    public Double getValue(Object thisRef, KProperty property) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        // The default is encoded the same way, so an absent key decodes back to defaultValue; for
        // example 1.5 is kept as 0x3FF8000000000000 and reads back as exactly 1.5.
        return Double.longBitsToDouble(getPreferences().getLong(getKey(), Double.doubleToRawLongBits(this.defaultValue)));
    }

    public void putValue(Object thisRef, KProperty property, double value) {
        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");
        getPreferences().edit().putLong(getKey(), Double.doubleToRawLongBits(value)).apply();
    }
}
