package app.provider;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.work.WorkManager;

import build.BuildManager;
import context.ContextProvider;
import database.TrackerDatabase;
import dbpath.DatabasePath;
import de.solvaren.tracker.internal.persistence.database.Database;
import events.EventConverter;
import i9.p_2;
import preferences.TrackerPreferences;
import secrets.SecretsManager;
import session.Session;
import store.EventSink;
import store.EventSinkDefaults;
import store.EventStore;
import support.JsonFactory;
import support.TrustChainCleanerFactory;
import timer.TimeSource;
import timing.Stopwatch;
import tracker.IdGenerator;
import tracker.TrackerFactory;
import tracker.TrackerImpl;
import transfer.HttpUploader;
import upload.Uploader;

public final class ApplicationModule {
    /**
     * Only provideSession and getApplication use this field. The other methods take the
     * application as a parameter.
     */
    private final Application application;

    public ApplicationModule(Application application) {
        p_2.g(application, "application");
        this.application = application;
    }

    public final Application getApplication() {
        return this.application;
    }

    public final RoomDatabase.Builder provideDatabaseBuilder(Application application) {
        p_2.g(application, "application");
        // Returns the builder unbuilt so provideTrackerDatabase can use it. The file location
        // comes from DatabasePath.resolve.
        RoomDatabase.Builder builder = Room.databaseBuilder(application, Database.class, DatabasePath.resolve(application));
        p_2.b(builder, "Room.databaseBuilder(app…tabase::class.java, path)");
        return builder;
    }

    public final TrackerFactory provideTrackerFactory(Application application, PackageManager packageManager, BuildManager buildManager, Session session, IdGenerator idGenerator) {
        p_2.g(application, "application");
        p_2.g(packageManager, "packageManager");
        p_2.g(buildManager, "buildManager");
        p_2.g(session, "session");
        p_2.g(idGenerator, "idGenerator");
        // TrackerImpl is handed out under the TrackerFactory type.
        return new TrackerImpl(application, packageManager, buildManager, session, idGenerator);
    }

    public final Uploader provideUploader(TrackerDatabase trackerDatabase, ContextProvider contextProvider) {
        p_2.g(trackerDatabase, "trackerDatabase");
        p_2.g(contextProvider, "contextProvider");
        return new HttpUploader(trackerDatabase, contextProvider);
    }

    public final TrackerDatabase provideTrackerDatabase(Application application, RoomDatabase.Builder builder, SecretsManager secretsManager) {
        p_2.g(application, "application");
        p_2.g(builder, "builder");
        p_2.g(secretsManager, "secretsManager");
        return new TrackerDatabase(application, builder, secretsManager, true);
    }

    public final EventSink provideEventSink() {
        return new EventSink(EventSinkDefaults.INSTANCE);
    }

    public final EventStore provideEventStore(Application application) {
        p_2.g(application, "application");
        return new EventStore(application);
    }

    public final WorkManager provideWorkManager(Application application) {
        p_2.g(application, "application");
        // getInstance returns the process-wide WorkManager, not a new one.
        WorkManager workManager = WorkManager.getInstance(application);
        p_2.b(workManager, "WorkManager.getInstance(application)");
        return workManager;
    }

    public final df.c_2 provideEventBus() {
        df.c_2 eventBus = df.c_2.b().e(false).d(false).a();
        p_2.b(eventBus, "EventBus.builder()\n     …lse)\n            .build()");
        return eventBus;
    }

    public final EventConverter provideAnalyticsSink() {
        return new EventConverter();
    }

    public final JsonFactory provideJsonFactory() {
        return new JsonFactory();
    }

    public final TrustChainCleanerFactory provideTrustChainCleanerFactory() {
        return new TrustChainCleanerFactory();
    }

    public final Session provideSession() {
        // Creates a new TrackerPreferences on each call, backed by the application given to the
        // constructor.
        return new TrackerPreferences(this.application);
    }

    public final Stopwatch provideTimeController() {
        // Each call creates its own TimeSource, so separate Stopwatch instances never share one.
        TimeSource timeSource = TimeSource.Companion.create();
        return new Stopwatch(timeSource);
    }
}
