/*
 * Persists a State as its integer id in the tracker preferences, for use as a property delegate.
 */
package preferences;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KProperty;

import state.State;

/**
 * Stores the tracking state under its id. An unknown id reads as defaultValue.
 */
public final class TrackingStatePreference extends PreferenceDelegate {
    private final State defaultValue;

    public TrackingStatePreference(Application app, int keyResId, State defaultValue) {
        super(app, keyResId);
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
        this.defaultValue = defaultValue;
    }

    @Override
    public void setValue(Object thisRef, KProperty property, Object value) {
        // A value that is not a State makes this cast throw.
        putValue(thisRef, property, (State) value);
    }

    @Override
    public State getValue(Object thisRef, KProperty property) {
        // The default's id is used when the key was never written. When fromId gives null for a
        // stored id, the default applies.
        State state = State.Companion.fromId(getPreferences().getInt(getKey(), defaultValue.getId()));
        return state != null ? state : defaultValue;
    }

    public void putValue(Object thisRef, KProperty property, State value) {
        // apply() updates memory at once and writes to disk in the background.
        getPreferences().edit().putInt(getKey(), value.getId()).apply();
    }
}
