/*
 * Declares the stored settings and state of the tracker as getter and setter pairs. They cover
 * authentication and device identity, tracking status and interruption, event batching, the last
 * known position, connectivity and power conditions, a database passphrase, and the versions of
 * the background workers. An implementation must store each value it is given and return it from
 * the matching getter.
 */
package session;

import de.solvaren.tracker.internal.core.events.batch.Connectivity;
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking;

import state.State;

/**
 * The tracker's stored settings and state (implemented by preferences.TrackerPreferences).
 */
public interface Session {
    String getAccessToken();
    void setAccessToken(String accessToken);
    State getTrackingState();
    void setTrackingState(State trackingState);
    String getDeviceId();
    void setDeviceId(String deviceId);
    boolean isTrackingActive();
    void setTrackingActive(boolean trackingActive);
    long getEventBatchSequentialId();
    void setEventBatchSequentialId(long sequentialId);
    String getEventBatchId();
    void setEventBatchId(String eventBatchId);
    boolean isWifiOnlyDataTransfer();
    void setWifiOnlyDataTransfer(boolean isWifiOnlyDataTransfer);
    /**
     * Latitude and longitude are separate doubles with separate setters, so storing a position
     * takes two writes rather than one.
     */
    double getCurrentLatitude();
    void setCurrentLatitude(double currentLatitude);
    double getCurrentLongitude();
    void setCurrentLongitude(double currentLongitude);
    ToggleTracking.Reason getInterruptionReason();
    void setInterruptionReason(ToggleTracking.Reason interruptionReason);
    Connectivity.Status getConnectivityStatus();
    void setConnectivityStatus(Connectivity.Status connectivityStatus);
    /**
     * Returns a boxed Boolean, so callers must allow for null before unboxing it into a boolean.
     */
    Boolean isBatteryOptimizationsEnabled();
    void setBatteryOptimizationsEnabled(Boolean isBatteryOptimizationsEnabled);
    Boolean isPowerSaveModeEnabled();
    void setPowerSaveModeEnabled(Boolean isPowerSaveModeEnabled);
    void setEncryptedDbPassphrase(String encryptedDbPassphrase);
    long getActivityTransitionTimeNano();
    void setActivityTransitionTimeNano(long activityTransitionTime);
    int getTrackerCheckerWorkerVersion();
    void setTrackerCheckerWorkerVersion(int version);
    int getBatteryCheckerWorkerVersion();
    void setBatteryCheckerWorkerVersion(int version);
    int getEventBatchTransmitterWorkerVersion();
    void setEventBatchTransmitterWorkerVersion(int version);
    int getLocationCheckerWorkerVersion();
    void setLocationCheckerWorkerVersion(int version);
    String getEncryptedDbPassphrase();
}
