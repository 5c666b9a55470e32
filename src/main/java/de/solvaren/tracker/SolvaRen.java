/*
 * Entry point of the tracking SDK and a process-wide singleton: initialize() builds the
 * TrackerComponent that every other method reads, and component() makes calls made before it fail
 * early. start() and stop() record a ToggleTracking event and switch sensing on or off. Sensing
 * registers the foreground service, sensors, battery receiver, activity transitions, location
 * updates, a standby geofence and the periodic batch upload, and stopSensing() removes them again.
 * The sensing flag keeps those registrations from being made or removed twice, and the session's
 * tracking flag brings sensing back when initialize() runs again.
 */
package de.solvaren.tracker;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.foreground.ForegroundService;
import app.provider.TrackerComponent;
import de.solvaren.tracker.internal.core.events.batch.Battery;
import de.solvaren.tracker.internal.core.events.batch.BatterySettings;
import de.solvaren.tracker.internal.core.events.batch.Connectivity;
import de.solvaren.tracker.internal.core.events.batch.GeofenceCreate;
import de.solvaren.tracker.internal.core.events.batch.SDKSettings;
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import session.Session;
import transmission.EventBatchTransmitterWorker;
import wakelock.WakeLockSettings;

/**
 * The motion tracker: accelerometer, location, activity transitions, geofence and battery events
 * are stored for the user of the token set with setUserToken and sent in batches. initialize()
 * must run first; tracking that was on stays on across restarts.
 */
public final class SolvaRen {
    /**
     * Request id of the geofence placed around the last known place; the same id goes into the
     * GeofenceCreate event.
     */
    private static final String STANDBY_GEOFENCE_ID = "solvaren_standby";
    /**
     * Radius in metres, as Geofence.Builder.setCircularRegion takes it.
     */
    private static final int STANDBY_GEOFENCE_RADIUS = 150;
    /**
     * Requested gap between location updates: 10 000 ms, that is 10 seconds.
     */
    private static final long LOCATION_INTERVAL_MS = 10_000L;
    /**
     * Handed to the foreground connector while sensing; 10 * 60 * 1000 = 600 000 ms, ten minutes.
     */
    private static final WakeLockSettings WAKE_LOCK = new WakeLockSettings("SolvaRen:tracking", 10 * 60 * 1000L);

    /**
     * volatile so that the double-checked lock in getInstance never hands out a half-built
     * instance.
     */
    private static volatile SolvaRen instance;

    /**
     * Null until initialize(); every later initialize() replaces it rather than reusing it.
     */
    private TrackerComponent component;
    private Notification notification;
    /**
     * True between startSensing() and stopSensing(); checked so that the listeners and the
     * receiver are registered once, and unregistered only while they are registered.
     */
    private boolean sensing;

    /**
     * Forwards each location fix to the event processor; it is registered only in startSensing(),
     * which needs the component to be set.
     */
    private final LocationListener locationListener =
            location -> component.eventProcessor().onLocation(location);

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scales the level to percent: EXTRA_LEVEL 45 with EXTRA_SCALE 50 gives 45 * 100 / 50
            // = 90. A missing level gives -1 * 100 / 100 = -1 with the default scale, and Math.max
            // keeps a scale of 0 from dividing by zero.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / Math.max(scale, 1);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging as well.
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            component.eventProcessor().process(new Battery(now(), level, charging));
        }
    };

    private SolvaRen() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static SolvaRen getInstance() {
        if (instance == null) {
            synchronized (SolvaRen.class) {
                if (instance == null) {
                    instance = new SolvaRen();
                }
            }
        }
        return instance;
    }

    /**
     * Any running sensing is stopped before the component is replaced, so the receiver and
     * listeners are removed through the old component's clients. Sensing restarts only when the
     * new component's session still reports tracking as active.
     */
    public synchronized void initialize(Application application, Notification notification,
                                        SolvaRenCallback callback) {
        if (sensing) {
            stopSensing();
        }
        this.component = new TrackerComponent(application, callback);
        this.notification = notification;
        if (component.session().isTrackingActive()) {
            startSensing();
        }
    }

    /** The tracker's graph, or null before initialize(). */
    public TrackerComponent getComponent() {
        return component;
    }

    /**
     * Every call that needs the graph goes through here, so use before initialize() fails with an
     * IllegalStateException instead of a NullPointerException further in.
     */
    private TrackerComponent component() {
        if (component == null) {
            throw new IllegalStateException("SolvaRen.initialize() has not been called");
        }
        return component;
    }

    /**
     * Event times come from the component's time controller, not from System.currentTimeMillis.
     */
    private long now() {
        return component().timeController().elapsed();
    }

    public void setUserToken(String token) {
        component().session().setAccessToken(token);
    }

    /**
     * The setting is saved in the session first, then logged as an SDKSettings event with the same
     * value.
     */
    public void setWifiOnlyDataTransfer(boolean wifiOnly) {
        component().session().setWifiOnlyDataTransfer(wifiOnly);
        component().eventProcessor().process(new SDKSettings(now(), wifiOnly));
    }

    /**
     * Unlike the other methods, it answers false before initialize() instead of throwing.
     */
    public boolean isTrackingActive() {
        return component != null && component.session().isTrackingActive();
    }

    public synchronized void start() {
        // The event is built by the tracker factory with reason FORCE and processed even when
        // sensing already runs; only the sensing start is skipped then.
        ToggleTracking event = component().trackerFactory().setTracking(true, ToggleTracking.Reason.FORCE, now());
        component().eventProcessor().process(event);
        if (!sensing) {
            startSensing();
        }
    }

    public synchronized void stop() {
        // Sensing is stopped before the ToggleTracking event is recorded, the reverse of the order
        // in start().
        if (sensing) {
            stopSensing();
        }
        ToggleTracking event = component().trackerFactory().setTracking(false, ToggleTracking.Reason.FORCE, now());
        component().eventProcessor().process(event);
    }

    /** Deletes the stored events and the user token, then calls onCleared on the main thread. */
    public void clearData(Function0<Unit> onCleared) {
        // The component is captured so the thread keeps working on it even if initialize()
        // replaces it meanwhile. The token is cleared at once. The stored events are cleared on a
        // new thread, since Room refuses queries on the main thread by default, and onCleared is
        // then posted back to the main looper.
        TrackerComponent c = component();
        c.session().setAccessToken(null);
        new Thread(() -> {
            c.trackerDatabase().storedEvents().clear();
            new Handler(Looper.getMainLooper()).post(onCleared::invoke);
        }).start();
    }

    public Collection<String> getDeniedRequiredPermissions() {
        return component().trackerFactory().deniedRequiredPermissions();
    }

    public boolean hasRequiredPermissions() {
        // True only when the denied list is empty.
        return getDeniedRequiredPermissions().isEmpty();
    }

    public boolean hasRequiredLocationSettings() {
        LocationManager locationManager = component().locationManager();
        // Either the GPS provider or the network provider being on is enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void requestRequiredLocationSettings(Activity activity, int requestCode) {
        // Opens the system location settings; the outcome comes back to the activity's
        // onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    private void startSensing() {
        TrackerComponent c = component();
        Session session = c.session();
        sensing = true;
        // The foreground service starts with the notification given to initialize() and the
        // ten-minute wake lock settings.
        c.foregroundConnector().start(new Intent(c.application(), ForegroundService.class), notification, WAKE_LOCK);
        c.sensorTracker().start();
        c.application().registerReceiver(batteryReceiver, c.batteryFilter());

        PowerManager powerManager = c.powerManager();
        // True when the app is not exempt from battery optimizations; it is saved in the session
        // and logged together with the power-save state.
        boolean optimizations = !powerManager.isIgnoringBatteryOptimizations(c.application().getPackageName());
        session.setBatteryOptimizationsEnabled(optimizations);
        session.setPowerSaveModeEnabled(powerManager.isPowerSaveMode());
        c.eventProcessor().process(new BatterySettings(now(), optimizations, powerManager.isPowerSaveMode()));
        // The current connectivity status is saved and logged, so each sensing period starts from
        // a known state.
        Connectivity.Status status = c.connectivityServiceManager().status();
        session.setConnectivityStatus(status);
        c.eventProcessor().process(new Connectivity(now(), status));

        List<ActivityTransition> transitions = new ArrayList<>();
        // Five activities, each with enter and exit, give ten transitions in one request; the
        // results arrive through the component's activity transition intent.
        int[] activities = {DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE, DetectedActivity.WALKING,
                DetectedActivity.RUNNING, DetectedActivity.STILL};
        for (int activity : activities) {
            for (int transition : new int[]{ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                    ActivityTransition.ACTIVITY_TRANSITION_EXIT}) {
                transitions.add(new ActivityTransition.Builder()
                        .setActivityType(activity).setActivityTransition(transition).build());
            }
        }
        c.activityRecognitionClient().requestActivityTransitionUpdates(
                new ActivityTransitionRequest(transitions), c.activityTransitionIntent());
        // Balanced-power fixes every 10 s, delivered on the main looper to locationListener.
        c.fusedLocationClient().requestLocationUpdates(
                new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, LOCATION_INTERVAL_MS).build(),
                locationListener, Looper.getMainLooper());

        // A geofence around the last known place notices leaving it.
        double latitude = session.getCurrentLatitude();
        double longitude = session.getCurrentLongitude();
        // 0.0, 0.0 is read as no known place and gets no geofence; a place with only one zero
        // coordinate still gets one.
        if (latitude != 0.0 || longitude != 0.0) {
            Geofence geofence = new Geofence.Builder()
                    .setRequestId(STANDBY_GEOFENCE_ID)
                    .setCircularRegion(latitude, longitude, STANDBY_GEOFENCE_RADIUS)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build();
            // The geofence fires only on exit and never expires; its creation is logged as a
            // GeofenceCreate event with reason EXIT.
            c.geofencingClient().addGeofences(
                    new GeofencingRequest.Builder().addGeofence(geofence).build(), c.geofenceIntent());
            c.eventProcessor().process(new GeofenceCreate(now(), STANDBY_GEOFENCE_ID, GeofenceCreate.Reason.EXIT,
                    latitude, longitude, STANDBY_GEOFENCE_RADIUS));
        }

        // KEEP leaves an already scheduled upload as it is when its stored version matches;
        // otherwise REPLACE puts the current worker in its place. The version is then saved for
        // the next start.
        ExistingPeriodicWorkPolicy policy =
                session.getEventBatchTransmitterWorkerVersion() == EventBatchTransmitterWorker.VERSION
                        ? ExistingPeriodicWorkPolicy.KEEP : ExistingPeriodicWorkPolicy.REPLACE;
        session.setEventBatchTransmitterWorkerVersion(EventBatchTransmitterWorker.VERSION);
        // The unique name means repeated starts keep one job, not several; it runs every 15
        // minutes, WorkManager's minimum period, and only with a network connection.
        c.workManager().enqueueUniquePeriodicWork(EventBatchTransmitterWorker.NAME, policy,
                new PeriodicWorkRequest.Builder(EventBatchTransmitterWorker.class, 15, TimeUnit.MINUTES)
                        .setConstraints(new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build());
    }

    /**
     * Undoes startSensing() in the reverse order; the periodic upload stays scheduled, so stored
     * events still get sent.
     */
    private void stopSensing() {
        TrackerComponent c = component();
        sensing = false;
        c.sensorTracker().stop();
        c.application().unregisterReceiver(batteryReceiver);
        c.activityRecognitionClient().removeActivityTransitionUpdates(c.activityTransitionIntent());
        c.fusedLocationClient().removeLocationUpdates(locationListener);
        c.geofencingClient().removeGeofences(c.geofenceIntent());
        c.foregroundConnector().stop();
    }
}
