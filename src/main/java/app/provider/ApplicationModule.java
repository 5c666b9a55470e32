/*
 * Builds the application-wide objects that the provider factories hand out: the Room database
 * builder and TrackerDatabase, the tracker, uploader, event sink and store, WorkManager, EventBus,
 * JSON and certificate helpers, the session and the stopwatch. Methods that need the Application
 * take it as a parameter, except provideSession, which uses the one kept from the constructor.
 * Every provide method builds a new object on each call, apart from provideWorkManager, whose
 * instance is managed by WorkManager. The builder from provideDatabaseBuilder is meant to be fed
 * into provideTrackerDatabase, whose result provideUploader takes.
 */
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
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.Intrinsics;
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
    private final Application application;

    public ApplicationModule(Application application) {
        // A null Application fails at construction, not later when provideSession reads the field.
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
    }

    public final Application getApplication() {
        return this.application;
    }

    public final RoomDatabase.Builder provideDatabaseBuilder(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        // Room.databaseBuilder only configures the builder for the Database class; nothing is
        // opened here. The file name comes from DatabasePath.resolve.
        RoomDatabase.Builder builder = Room.databaseBuilder(application, Database.class, DatabasePath.resolve(application));
        Intrinsics.checkNotNullExpressionValue(builder, "Room.databaseBuilder(app…tabase::class.java, path)");
        return builder;
    }

    public final TrackerFactory provideTrackerFactory(Application application, PackageManager packageManager, BuildManager buildManager, Session session, IdGenerator idGenerator) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(packageManager, "packageManager");
        Intrinsics.checkNotNullParameter(buildManager, "buildManager");
        Intrinsics.checkNotNullParameter(session, "session");
        Intrinsics.checkNotNullParameter(idGenerator, "idGenerator");
        // The concrete TrackerImpl is returned under the TrackerFactory type, built from all five
        // checked arguments.
        return new TrackerImpl(application, packageManager, buildManager, session, idGenerator);
    }

    public final Uploader provideUploader(TrackerDatabase trackerDatabase, ContextProvider contextProvider) {
        Intrinsics.checkNotNullParameter(trackerDatabase, "trackerDatabase");
        Intrinsics.checkNotNullParameter(contextProvider, "contextProvider");
        // The uploader is built over the TrackerDatabase passed in, so it works against whichever
        // database instance the caller supplies.
        return new HttpUploader(trackerDatabase, contextProvider);
    }

    public final TrackerDatabase provideTrackerDatabase(Application application, RoomDatabase.Builder builder, SecretsManager secretsManager) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(secretsManager, "secretsManager");
        // Each call wraps the given builder and SecretsManager in a new TrackerDatabase.
        return new TrackerDatabase(application, builder, secretsManager, true);
    }

    public final EventSink provideEventSink() {
        // Every sink built here starts from the single EventSinkDefaults instance.
        return new EventSink(EventSinkDefaults.INSTANCE);
    }

    public final EventStore provideEventStore(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        return new EventStore(application);
    }

    public final WorkManager provideWorkManager(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        // WorkManager.getInstance returns the process-wide instance, so repeated calls share one
        // WorkManager. The Kotlin check fails fast if it is null.
        WorkManager workManager = WorkManager.getInstance(application);
        Intrinsics.checkNotNullExpressionValue(workManager, "WorkManager.getInstance(application)");
        return workManager;
    }

    public final EventBus provideEventBus() {
        // With both flags off, posting an event that no one subscribes to neither logs a message
        // nor posts a NoSubscriberEvent. A fresh bus is built on each call, so subscribers see
        // only events posted to the same instance.
        EventBus eventBus = EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).build();
        Intrinsics.checkNotNullExpressionValue(eventBus, "EventBus.builder()\n     …lse)\n            .build()");
        return eventBus;
    }

    public final EventConverter provideEventConverter() {
        return new EventConverter();
    }

    public final JsonFactory provideJsonFactory() {
        return new JsonFactory();
    }

    public final TrustChainCleanerFactory provideTrustChainCleanerFactory() {
        return new TrustChainCleanerFactory();
    }

    public final Session provideSession() {
        // Uses the Application stored by the constructor rather than a parameter. The Session
        // handed out is a new TrackerPreferences each time.
        return new TrackerPreferences(this.application);
    }

    public final Stopwatch provideTimeController() {
        // Each call creates its own Stopwatch over the one shared TimeSource.
        return new Stopwatch(TimeSource.Companion.getOrCreate());
    }
}
