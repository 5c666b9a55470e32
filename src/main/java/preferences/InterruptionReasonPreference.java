/*
 * Persists a ToggleTracking.Reason as a string in the tracker preferences. It acts as a property
 * delegate through the getValue and setValue pair that PreferenceDelegate declares.
 */
package preferences;

import android.app.Application;

import de.solvaren.tracker.internal.core.events.batch.ToggleTracking;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

/**
 * Stores the reason under its name(). A name that matches no constant reads as defaultValue.
 */
public final class InterruptionReasonPreference extends PreferenceDelegate {
    private final ToggleTracking.Reason defaultValue;

    public InterruptionReasonPreference(Application app, int keyResId, ToggleTracking.Reason defaultValue) {
        super(app, keyResId);
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        // The cast throws ClassCastException for a value that is not a Reason. A null value passes
        // the cast and then fails at name() in putValue.
        putValue(thisRef, property, (ToggleTracking.Reason) value);
    }

    @Override
    public ToggleTracking.Reason getValue(Object thisRef, KProperty property) {
        // The default's name is the fallback when the key was never written.
        String name = getPreferences().getString(getKey(), defaultValue.name());
        // Names are compared exactly, so a stored name that matches no current constant falls back
        // to defaultValue.
        for (ToggleTracking.Reason reason : ToggleTracking.Reason.values()) {
            if (reason.name().equals(name)) {
                return reason;
            }
        }
        return defaultValue;
    }

    public void putValue(Object thisRef, KProperty property, ToggleTracking.Reason value) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // following getValue sees it.
        getPreferences().edit().putString(getKey(), value.name()).apply();
    }
}
