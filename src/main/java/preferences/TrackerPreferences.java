/*
 * Implements the Session interface by backing each of its properties with a typed preference
 * delegate, which the constructor builds from a string resource key and a default. Every getter
 * and setter forwards to its delegate, passing this object and the matching entry of
 * $$delegatedProperties, and the getters unbox primitive results. Nothing is cached here: each
 * getter reads the stored preferences again, and each setter writes through the delegate's editor
 * and apply(), so values outlive the process and the last write wins. Strings default to null,
 * numbers to zero, plain booleans to false and nullable booleans to null.
 */
package preferences;

import android.app.Application;

import de.solvaren.tracker.R;
import de.solvaren.tracker.internal.core.events.batch.Connectivity;
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import session.Session;
import state.State;

public final class TrackerPreferences implements Session {
    /**
     * Property references in a fixed order that the accessors index by position: 0 accessToken, 1
     * deviceId, 2 encryptedDbPassphrase, 3 trackingState, 4 isTrackingActive, 5
     * isWifiOnlyDataTransfer, 6 eventBatchSequentialId, 7 eventBatchId, 8 and 9 latitude and
     * longitude, 10 interruptionReason, 11 connectivityStatus, 12 and 13 the nullable battery and
     * power-save flags, 14 activityTransitionTimeNano, and 15 to 18 the four worker versions. A
     * new property needs its own entry appended here, with that index used in both its getter and
     * its setter.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "accessToken", "getAccessToken()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "deviceId", "getDeviceId()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "encryptedDbPassphrase", "getEncryptedDbPassphrase()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "trackingState", "getTrackingState()Lde/solvaren/tracker/internal/core/state/State;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "isTrackingActive", "isTrackingActive()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "isWifiOnlyDataTransfer", "isWifiOnlyDataTransfer()Z")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "eventBatchSequentialId", "getEventBatchSequentialId()J")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "eventBatchId", "getEventBatchId()Ljava/lang/String;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "currentLatitude", "getCurrentLatitude()D")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "currentLongitude", "getCurrentLongitude()D")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "interruptionReason", "getInterruptionReason()Lde/solvaren/tracker/internal/core/events/batch/ToggleTracking$Reason;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "connectivityStatus", "getConnectivityStatus()Lde/solvaren/tracker/internal/core/events/batch/Connectivity$Status;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "isBatteryOptimizationsEnabled", "isBatteryOptimizationsEnabled()Ljava/lang/Boolean;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "isPowerSaveModeEnabled", "isPowerSaveModeEnabled()Ljava/lang/Boolean;")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "activityTransitionTimeNano", "getActivityTransitionTimeNano()J")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "trackerCheckerWorkerVersion", "getTrackerCheckerWorkerVersion()I")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "batteryCheckerWorkerVersion", "getBatteryCheckerWorkerVersion()I")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "eventBatchTransmitterWorkerVersion", "getEventBatchTransmitterWorkerVersion()I")), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TrackerPreferences.class), "locationCheckerWorkerVersion", "getLocationCheckerWorkerVersion()I"))};
    /**
     * Each field is the delegate for one Session property, created once in the constructor and
     * never replaced.
     */
    private final StringPreference accessTokenPref;
    private final IntPreference batteryCheckerWorkerVersionPref;
    private final StatusPreference connectivityStatusPref;
    private final DoublePreference currentLatitudePref;
    private final DoublePreference currentLongitudePref;
    private final StringPreference deviceIdPref;
    private final LongPreference eventBatchSequentialIdPref;
    private final StringPreference eventBatchIdPref;
    private final StringPreference encryptedDbPassphrasePref;
    private final NullableBooleanPreference powerSaveModeEnabledPref;
    private final IntPreference eventBatchTransmitterWorkerVersionPref;
    private final InterruptionReasonPreference interruptionReasonPref;
    private final LongPreference activityTransitionTimeNanoPref;
    private final NullableBooleanPreference batteryOptimizationsEnabledPref;
    private final IntPreference locationCheckerWorkerVersionPref;
    private final IntPreference trackerCheckerWorkerVersionPref;
    private final BooleanPreference trackingActivePref;
    private final TrackingStatePreference trackingStatePref;
    private final BooleanPreference wifiOnlyDataTransferPref;

    /**
     * Builds every delegate with its key resource and its default, which a getter returns until a
     * setter first stores a value: null for the token, device id, passphrase and batch id,
     * State.Default.INSTANCE for the tracking state, UNKNOWN for the interruption reason, OTHER
     * for connectivity, false for the two plain flags, null for battery optimizations and power
     * save, and 0 for the sequence id, coordinates, transition time and worker versions.
     */
    public TrackerPreferences(Application app) {
        Intrinsics.checkNotNullParameter(app, "app");
        this.accessTokenPref = new StringPreference(app, R.string.solvaren_pref_access_token, null);
        this.deviceIdPref = new StringPreference(app, R.string.solvaren_pref_device_id, null);
        this.encryptedDbPassphrasePref = new StringPreference(app, R.string.solvaren_pref_encrypted_db_passphrase, null);
        this.trackingStatePref = new TrackingStatePreference(app, R.string.solvaren_pref_tracking_state_id, State.Default.INSTANCE);
        this.trackingActivePref = new BooleanPreference(app, R.string.solvaren_pref_tracking_active, false);
        this.wifiOnlyDataTransferPref = new BooleanPreference(app, R.string.solvaren_pref_wifi_only_data_transfer, false);
        this.eventBatchSequentialIdPref = new LongPreference(app, R.string.solvaren_pref_event_batch_sequential_id, 0L);
        this.eventBatchIdPref = new StringPreference(app, R.string.solvaren_pref_event_batch_id, null);
        this.currentLatitudePref = new DoublePreference(app, R.string.solvaren_pref_current_latitude, 0.0d);
        this.currentLongitudePref = new DoublePreference(app, R.string.solvaren_pref_current_longitude, 0.0d);
        this.interruptionReasonPref = new InterruptionReasonPreference(app, R.string.solvaren_pref_interruption_reason, ToggleTracking.Reason.UNKNOWN);
        this.connectivityStatusPref = new StatusPreference(app, R.string.solvaren_pref_connectivity_status, Connectivity.Status.OTHER);
        this.batteryOptimizationsEnabledPref = new NullableBooleanPreference(app, R.string.solvaren_pref_battery_optimizations_enabled, null);
        this.powerSaveModeEnabledPref = new NullableBooleanPreference(app, R.string.solvaren_pref_power_save_mode_enabled, null);
        this.activityTransitionTimeNanoPref = new LongPreference(app, R.string.solvaren_pref_activity_transition_time_nano, 0L);
        this.trackerCheckerWorkerVersionPref = new IntPreference(app, R.string.solvaren_pref_tracker_checker_worker_version, 0);
        this.batteryCheckerWorkerVersionPref = new IntPreference(app, R.string.solvaren_pref_battery_checker_worker_version, 0);
        this.eventBatchTransmitterWorkerVersionPref = new IntPreference(app, R.string.solvaren_pref_event_batch_transmitter_worker_version, 0);
        this.locationCheckerWorkerVersionPref = new IntPreference(app, R.string.solvaren_pref_location_checker_worker_version, 0);
    }

    /**
     * Returns the stored token, or null when none has been saved; no trimming or validation
     * happens here.
     */
    @Override
    public String getAccessToken() {
        return this.accessTokenPref.getValue(this, $$delegatedProperties[0]);
    }

    /**
     * Passing null is allowed and clears the stored token, so a later getAccessToken returns null.
     */
    @Override
    public void setAccessToken(String accessToken) {
        this.accessTokenPref.putValue(this, $$delegatedProperties[0], accessToken);
    }

    /**
     * Reads through the tracking-state delegate, which was given State.Default.INSTANCE as its
     * default.
     */
    @Override
    public State getTrackingState() {
        return this.trackingStatePref.getValue(this, $$delegatedProperties[3]);
    }

    /**
     * Null is rejected with an exception before the delegate is touched, so the stored state stays
     * as it was.
     */
    @Override
    public void setTrackingState(State trackingState) {
        Intrinsics.checkNotNullParameter(trackingState, "<set-?>");
        this.trackingStatePref.putValue(this, $$delegatedProperties[3], trackingState);
    }

    /**
     * Null until a device id has been saved.
     */
    @Override
    public String getDeviceId() {
        return this.deviceIdPref.getValue(this, $$delegatedProperties[1]);
    }

    /**
     * Null clears the stored id, so getDeviceId returns null again.
     */
    @Override
    public void setDeviceId(String deviceId) {
        this.deviceIdPref.putValue(this, $$delegatedProperties[1], deviceId);
    }

    /**
     * False while the flag has never been written; the delegate's Boolean is unboxed here.
     */
    @Override
    public boolean isTrackingActive() {
        return this.trackingActivePref.getValue(this, $$delegatedProperties[4]).booleanValue();
    }

    /**
     * Stored with apply(), so the next read in this process sees the new value even before it
     * reaches disk.
     */
    @Override
    public void setTrackingActive(boolean trackingActive) {
        this.trackingActivePref.putValue(this, $$delegatedProperties[4], trackingActive);
    }

    /**
     * Reads 0 until a value is first stored; incrementing it takes a read here and a separate
     * write through the setter, with no locking between the two.
     */
    @Override
    public long getEventBatchSequentialId() {
        return this.eventBatchSequentialIdPref.getValue(this, $$delegatedProperties[6]).longValue();
    }

    /**
     * Overwrites the stored id outright, with no check that the new value is larger than the last.
     */
    @Override
    public void setEventBatchSequentialId(long sequentialId) {
        this.eventBatchSequentialIdPref.putValue(this, $$delegatedProperties[6], sequentialId);
    }

    /**
     * Null until a batch id is saved.
     */
    @Override
    public String getEventBatchId() {
        return this.eventBatchIdPref.getValue(this, $$delegatedProperties[7]);
    }

    /**
     * Null removes the stored batch id.
     */
    @Override
    public void setEventBatchId(String eventBatchId) {
        this.eventBatchIdPref.putValue(this, $$delegatedProperties[7], eventBatchId);
    }

    /**
     * Defaults to false and is unboxed from the delegate's Boolean.
     */
    @Override
    public boolean isWifiOnlyDataTransfer() {
        return this.wifiOnlyDataTransferPref.getValue(this, $$delegatedProperties[5]).booleanValue();
    }

    @Override
    public void setWifiOnlyDataTransfer(boolean isWifiOnlyDataTransfer) {
        this.wifiOnlyDataTransferPref.putValue(this, $$delegatedProperties[5], isWifiOnlyDataTransfer);
    }

    /**
     * Decoded from the raw long bits the delegate stores; an unset latitude reads as 0.0, the same
     * as a stored 0.0.
     */
    @Override
    public double getCurrentLatitude() {
        return this.currentLatitudePref.getValue(this, $$delegatedProperties[8]).doubleValue();
    }

    /**
     * Latitude and longitude are separate keys written by separate apply() calls, so a read
     * between the two calls can see the new latitude with the old longitude.
     */
    @Override
    public void setCurrentLatitude(double currentLatitude) {
        this.currentLatitudePref.putValue(this, $$delegatedProperties[8], currentLatitude);
    }

    /**
     * Uses the same encoding and the same 0.0 default as the latitude.
     */
    @Override
    public double getCurrentLongitude() {
        return this.currentLongitudePref.getValue(this, $$delegatedProperties[9]).doubleValue();
    }

    @Override
    public void setCurrentLongitude(double currentLongitude) {
        this.currentLongitudePref.putValue(this, $$delegatedProperties[9], currentLongitude);
    }

    /**
     * Reads through the interruption-reason delegate, which was built with
     * ToggleTracking.Reason.UNKNOWN as its default.
     */
    @Override
    public ToggleTracking.Reason getInterruptionReason() {
        return this.interruptionReasonPref.getValue(this, $$delegatedProperties[10]);
    }

    /**
     * Null throws before any write, so the stored reason is kept.
     */
    @Override
    public void setInterruptionReason(ToggleTracking.Reason interruptionReason) {
        Intrinsics.checkNotNullParameter(interruptionReason, "<set-?>");
        this.interruptionReasonPref.putValue(this, $$delegatedProperties[10], interruptionReason);
    }

    /**
     * Never null: a missing key, an unknown name or a value of the wrong type all read as OTHER.
     */
    @Override
    public Connectivity.Status getConnectivityStatus() {
        return this.connectivityStatusPref.getValue(this, $$delegatedProperties[11]);
    }

    /**
     * The null check keeps the delegate from receiving null, which it would store by removing the
     * key.
     */
    @Override
    public void setConnectivityStatus(Connectivity.Status connectivityStatus) {
        Intrinsics.checkNotNullParameter(connectivityStatus, "<set-?>");
        this.connectivityStatusPref.putValue(this, $$delegatedProperties[11], connectivityStatus);
    }

    /**
     * Returns null until a value is stored, and again after null is stored, since that removes the
     * key; callers must handle all three states.
     */
    @Override
    public Boolean isBatteryOptimizationsEnabled() {
        return this.batteryOptimizationsEnabledPref.getValue(this, $$delegatedProperties[12]);
    }

    /**
     * Null is a valid argument and deletes the stored flag.
     */
    @Override
    public void setBatteryOptimizationsEnabled(Boolean isBatteryOptimizationsEnabled) {
        this.batteryOptimizationsEnabledPref.putValue(this, $$delegatedProperties[12], isBatteryOptimizationsEnabled);
    }

    /**
     * Three-state like the battery flag: true, false, or null when nothing is stored.
     */
    @Override
    public Boolean isPowerSaveModeEnabled() {
        return this.powerSaveModeEnabledPref.getValue(this, $$delegatedProperties[13]);
    }

    /**
     * Null deletes the stored flag, so the getter returns null again.
     */
    @Override
    public void setPowerSaveModeEnabled(Boolean isPowerSaveModeEnabled) {
        this.powerSaveModeEnabledPref.putValue(this, $$delegatedProperties[13], isPowerSaveModeEnabled);
    }

    /**
     * Stored exactly as given, with no transformation here; null removes the key.
     */
    @Override
    public void setEncryptedDbPassphrase(String encryptedDbPassphrase) {
        this.encryptedDbPassphrasePref.putValue(this, $$delegatedProperties[2], encryptedDbPassphrase);
    }

    /**
     * Reads 0 until a transition time is stored.
     */
    @Override
    public long getActivityTransitionTimeNano() {
        return this.activityTransitionTimeNanoPref.getValue(this, $$delegatedProperties[14]).longValue();
    }

    /**
     * The value is stored unchanged under the nanosecond key; no unit conversion happens here.
     */
    @Override
    public void setActivityTransitionTimeNano(long activityTransitionTime) {
        this.activityTransitionTimeNanoPref.putValue(this, $$delegatedProperties[14], activityTransitionTime);
    }

    /**
     * Each of the four worker-version getters reads 0 until its own key is written, and the four
     * keys are independent of each other.
     */
    @Override
    public int getTrackerCheckerWorkerVersion() {
        return this.trackerCheckerWorkerVersionPref.getValue(this, $$delegatedProperties[15]).intValue();
    }

    /**
     * Overwrites the stored version with no comparison against the previous one.
     */
    @Override
    public void setTrackerCheckerWorkerVersion(int version) {
        this.trackerCheckerWorkerVersionPref.putValue(this, $$delegatedProperties[15], version);
    }

    /**
     * Reads 0 until a battery checker version is stored.
     */
    @Override
    public int getBatteryCheckerWorkerVersion() {
        return this.batteryCheckerWorkerVersionPref.getValue(this, $$delegatedProperties[16]).intValue();
    }

    @Override
    public void setBatteryCheckerWorkerVersion(int version) {
        this.batteryCheckerWorkerVersionPref.putValue(this, $$delegatedProperties[16], version);
    }

    @Override
    public int getEventBatchTransmitterWorkerVersion() {
        return this.eventBatchTransmitterWorkerVersionPref.getValue(this, $$delegatedProperties[17]).intValue();
    }

    @Override
    public void setEventBatchTransmitterWorkerVersion(int version) {
        this.eventBatchTransmitterWorkerVersionPref.putValue(this, $$delegatedProperties[17], version);
    }

    @Override
    public int getLocationCheckerWorkerVersion() {
        return this.locationCheckerWorkerVersionPref.getValue(this, $$delegatedProperties[18]).intValue();
    }

    @Override
    public void setLocationCheckerWorkerVersion(int version) {
        this.locationCheckerWorkerVersionPref.putValue(this, $$delegatedProperties[18], version);
    }

    /**
     * Returns the stored string exactly as setEncryptedDbPassphrase left it, or null when none is
     * stored.
     */
    @Override
    public String getEncryptedDbPassphrase() {
        return this.encryptedDbPassphrasePref.getValue(this, $$delegatedProperties[2]);
    }

}
