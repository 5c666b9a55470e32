/*
 * Builds the tracker's dependency graph in its constructor and then serves objects through one
 * accessor per type. The constructor creates the modules and wires providers in dependency order:
 * the application and system services first, then Config, which is read at once to build
 * TransmissionModule, then storage, sensing, processing and transmission. Providers wrapped in
 * single() run on first access and are reused after that. The others run their factory on every
 * accessor call. Apart from the modules and that Config, nothing is built until an accessor asks
 * for it.
 */
package app.provider;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import androidx.room.RoomDatabase;
import androidx.work.WorkManager;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Provider;

import app.foreground.ConnectorFactory;
import app.foreground.ForegroundServiceConnector;
import build.BuildManager;
import config.Config;
import connectivity.ConnectivityServiceManager;
import context.ContextProvider;
import dagger.internal.DoubleCheck;
import database.TrackerDatabase;
import de.solvaren.tracker.SolvaRenCallback;
import debug.Debugger;
import downsampling.EventDownsampling;
import events.EventConverter;
import filter.SampleFilter;
import identity.Identifier;
import messaging.Messenger;
import processing.AccelerationProcessor;
import processing.LocationProcessor;
import processor.EventProcessor;
import secrets.SecretsManager;
import sensor.SensorTracker;
import session.Session;
import settings.SensorSettings;
import store.EventSink;
import store.EventStore;
import support.JsonFactory;
import support.TrustChainCleanerFactory;
import timing.Stopwatch;
import token.TokenDecoder;
import tracker.IdGenerator;
import tracker.TrackerFactory;
import transmission.Compressor;
import transmission.EventBatchSender;
import transmission.TrackerApi;
import upload.Uploader;
import wakelock.WakeLockManager;

/**
 * The tracker's object graph, made by SolvaRen.initialize from the modules and their factories.
 * Objects that hold state (database, clients, sensor tracker, sender, connector) are made once.
 */
@SuppressWarnings("unchecked")
public final class TrackerComponent {
    /**
     * The fields hold providers, not objects. Each accessor at the bottom calls get() on one of
     * them.
     */
    private final Provider<Application> application;
    private final Provider<ActivityManager> activityManager;
    private final Provider<ConnectivityManager> connectivityManager;
    private final Provider<LocationManager> locationManager;
    private final Provider<NotificationManager> notificationManager;
    private final Provider<PackageManager> packageManager;
    private final Provider<PowerManager> powerManager;
    private final Provider<Config> config;
    private final Provider<Session> session;
    private final Provider<Stopwatch> timeController;
    private final Provider<BuildManager> buildManager;
    private final Provider<IdGenerator> idGenerator;
    private final Provider<TrackerFactory> trackerFactory;
    private final Provider<TrackerDatabase> trackerDatabase;
    private final Provider<Uploader> uploader;
    private final Provider<EventConverter> eventConverter;
    private final Provider<EventBus> eventBus;
    private final Provider<WorkManager> workManager;
    private final Provider<EventSink> eventSink;
    private final Provider<EventStore> eventStore;
    private final Provider<JsonFactory> jsonFactory;
    private final Provider<TrustChainCleanerFactory> trustChainCleanerFactory;
    private final Provider<ActivityRecognitionClient> activityRecognitionClient;
    private final Provider<FusedLocationProviderClient> fusedLocationClient;
    private final Provider<GeofencingClient> geofencingClient;
    private final Provider<PendingIntent> activityTransitionIntent;
    private final Provider<PendingIntent> geofenceIntent;
    private final Provider<IntentFilter> batteryFilter;
    private final Provider<TokenDecoder> tokenDecoder;
    private final Provider<Messenger> messenger;
    private final Provider<EventProcessor> eventProcessor;
    private final Provider<SensorTracker> sensorTracker;
    private final Provider<TrackerApi> trackerApi;
    private final Provider<EventBatchSender> eventBatchSender;
    private final Provider<ForegroundServiceConnector> foregroundConnector;

    /**
     * callback is captured only by the Messenger lambda, so the component holds it for its whole
     * lifetime and first uses it when a messenger is requested.
     */
    public TrackerComponent(Application app, SolvaRenCallback callback) {
        ApplicationModule applicationModule = new ApplicationModule(app);
        SystemServiceModule systemServiceModule = new SystemServiceModule();
        SensingModule sensingModule = new SensingModule();
        TrackingIntents trackingIntents = new TrackingIntents();

        application = ApplicationFactory.create(applicationModule);
        activityManager = ActivityManagerFactory.create(systemServiceModule, application);
        connectivityManager = ConnectivityManagerFactory.create(systemServiceModule, application);
        locationManager = LocationManagerFactory.create(systemServiceModule, application);
        notificationManager = NotificationManagerFactory.create(systemServiceModule, application);
        packageManager = PackageManagerFactory.create(systemServiceModule, application);
        powerManager = PowerManagerFactory.create(systemServiceModule, application);
        // Kept local because only the sensor tracker consumes it and the component has no accessor
        // for it.
        Provider<SensorManager> sensorManager = SensorManagerFactory.create(systemServiceModule, application);
        config = ConfigFactory.create(systemServiceModule);
        // config.get() runs during construction, so the upload client's base address comes from
        // this Config. A Config obtained later never reaches TransmissionModule.
        TransmissionModule transmissionModule = new TransmissionModule(config.get());

        // Not wrapped in single(), so every session() call, and every consumer resolved below,
        // asks ApplicationModule again.
        session = SessionFactory.create(applicationModule);
        // One Stopwatch for the whole graph. The id generator, the processors, the sensor tracker
        // and the sender all receive this cached instance.
        timeController = single(StopwatchFactory.create(applicationModule));
        buildManager = single(BuildManager::new);
        // The lambda reads session and timeController only when the id generator is first
        // requested, so the Session it keeps is whichever one the module returned at that moment.
        idGenerator = single(() -> new IdGenerator(session.get(), timeController.get()));
        // Not cached, so each trackerFactory() call goes through TrackerFactoryFactory again with
        // the current providers.
        trackerFactory = TrackerFactoryFactory.create(applicationModule, application, packageManager,
                buildManager, session, idGenerator);
        Provider<RoomDatabase.Builder> databaseBuilder = DatabaseBuilderFactory.create(applicationModule, application);
        // A method reference used as a provider, so each get() makes a new SecretsManager. Only
        // the database factory receives it.
        Provider<SecretsManager> secretsManager = SecretsManager::new;
        // Cached, so the uploader, and through it the event processor and the batch sender, all
        // share one database instance.
        trackerDatabase = single(
                TrackerDatabaseFactory.create(applicationModule, application, databaseBuilder, secretsManager));
        // One ContextProvider, shared by the uploader and the event processor.
        Provider<ContextProvider> contextProvider = single(ContextProvider::new);
        uploader = single(UploaderFactory.create(applicationModule, trackerDatabase, contextProvider));
        eventConverter = single(EventConverterFactory.create(applicationModule));
        eventBus = single(EventBusFactory.create(applicationModule));
        workManager = WorkManagerFactory.create(applicationModule, application);
        eventSink = EventSinkFactory.create(applicationModule);
        eventStore = EventStoreFactory.create(applicationModule, application);
        jsonFactory = JsonFactoryFactory.create(applicationModule);
        trustChainCleanerFactory = TrustChainCleanerFactoryFactory.create(applicationModule);

        // The Play services clients are cached, so every caller shares one client of each type.
        activityRecognitionClient = single(
                ActivityRecognitionClientFactory.create(sensingModule, application));
        fusedLocationClient = single(
                FusedLocationProviderClientFactory.create(sensingModule, application));
        geofencingClient = single(GeofencingClientFactory.create(sensingModule, application));
        // These PendingIntent and IntentFilter providers are not cached, so their factories run
        // again on each accessor call.
        activityTransitionIntent = ActivityTransitionIntentFactory.create(trackingIntents, application, buildManager);
        geofenceIntent = GeofenceIntentFactory.create(trackingIntents, application, buildManager);
        batteryFilter = BatteryFilterFactory.create(trackingIntents);

        tokenDecoder = single(() -> new TokenDecoder(eventConverter.get()));
        messenger = single(() -> new Messenger(callback));
        // These providers and sampleFilter are not cached, but they are resolved only inside the
        // cached eventProcessor lambda, so each is built once per component.
        Provider<AccelerationProcessor> accelerationProcessor = AccelerationProcessorFactory.create(sensingModule, timeController);
        Provider<LocationProcessor> locationProcessor = LocationProcessorFactory.create(sensingModule, timeController);
        Provider<SampleFilter> sampleFilter = SampleFilterFactory.create(sensingModule);
        // On first access this resolves nine dependencies in argument order. uploader comes first,
        // so the first eventProcessor() call also builds the database and uploader if nothing has
        // built them yet.
        eventProcessor = single(() -> new EventProcessor(uploader.get(), eventConverter.get(),
                tokenDecoder.get(), session.get(), messenger.get(), accelerationProcessor.get(),
                locationProcessor.get(), sampleFilter.get(), contextProvider.get()));
        // The sampling rate is read from SensorSettings.INSTANCE when this provider runs. It runs
        // only once, when the cached sensor tracker is first built, so a setting changed after
        // that never reaches the tracker.
        Provider<EventDownsampling> eventDownsampling =
                () -> new EventDownsampling(SensorSettings.INSTANCE.getAccelerationSamplingRate());
        // Cached, so the app drives one SensorTracker, which shares the cached event processor and
        // Stopwatch.
        sensorTracker = single(SensorTrackerFactory.create(sensingModule, sensorManager,
                eventDownsampling, eventProcessor, timeController));

        trackerApi = single(TrackerApiFactory.create(transmissionModule));
        // Built on first access. It gets its own new ConnectivityServiceManager, Compressor,
        // Identifier and Debugger, which nothing else shares, plus the cached API, uploader,
        // converter, id generator, bus, stopwatch and messenger, and a Session fetched from the
        // module at that moment.
        eventBatchSender = single(() -> new EventBatchSender(trackerApi.get(), uploader.get(),
                eventConverter.get(), new ConnectivityServiceManager(connectivityManager.get()), new Compressor(),
                new Identifier(session.get()), idGenerator.get(), eventBus.get(), timeController.get(),
                messenger.get(), new Debugger()));
        // The WakeLockManager lambda is handed to ConnectorFactory.newFactory without being called
        // here, so powerManager is not read during construction.
        foregroundConnector = single(ConnectorFactory.newFactory(application,
                () -> new WakeLockManager(powerManager.get())));
    }

    /**
     * DoubleCheck.provider memoizes its provider: the first get() runs the wrapped provider under
     * a lock and stores the result, and every later get() returns that same object.
     */
    private static <T> Provider<T> single(Provider<T> provider) {
        return DoubleCheck.provider(provider);
    }

    public Application application() { return application.get(); }
    public ActivityManager activityManager() { return activityManager.get(); }
    /**
     * Unlike the other accessors, each call wraps the platform ConnectivityManager in a new
     * ConnectivityServiceManager, separate from the one inside the cached sender.
     */
    public ConnectivityServiceManager connectivityServiceManager() { return new ConnectivityServiceManager(connectivityManager.get()); }
    public LocationManager locationManager() { return locationManager.get(); }
    public NotificationManager notificationManager() { return notificationManager.get(); }
    public PowerManager powerManager() { return powerManager.get(); }
    public Config config() { return config.get(); }
    public Session session() { return session.get(); }
    public Stopwatch timeController() { return timeController.get(); }
    public TrackerFactory trackerFactory() { return trackerFactory.get(); }
    public TrackerDatabase trackerDatabase() { return trackerDatabase.get(); }
    public Uploader uploader() { return uploader.get(); }
    public EventConverter eventConverter() { return eventConverter.get(); }
    public EventBus eventBus() { return eventBus.get(); }
    public WorkManager workManager() { return workManager.get(); }
    public EventSink eventSink() { return eventSink.get(); }
    public EventStore eventStore() { return eventStore.get(); }
    public JsonFactory jsonFactory() { return jsonFactory.get(); }
    public TrustChainCleanerFactory trustChainCleanerFactory() { return trustChainCleanerFactory.get(); }
    public ActivityRecognitionClient activityRecognitionClient() { return activityRecognitionClient.get(); }
    public FusedLocationProviderClient fusedLocationClient() { return fusedLocationClient.get(); }
    public GeofencingClient geofencingClient() { return geofencingClient.get(); }
    public PendingIntent activityTransitionIntent() { return activityTransitionIntent.get(); }
    public PendingIntent geofenceIntent() { return geofenceIntent.get(); }
    public IntentFilter batteryFilter() { return batteryFilter.get(); }
    public TokenDecoder tokenDecoder() { return tokenDecoder.get(); }
    public EventProcessor eventProcessor() { return eventProcessor.get(); }
    public SensorTracker sensorTracker() { return sensorTracker.get(); }
    public EventBatchSender eventBatchSender() { return eventBatchSender.get(); }
    public ForegroundServiceConnector foregroundConnector() { return foregroundConnector.get(); }
}
