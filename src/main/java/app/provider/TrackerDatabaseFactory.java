package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;

import androidx.room.RoomDatabase;

import database.TrackerDatabase;
import secrets.SecretsManager;

/**
 * The provider named migrationProvider is the one that supplies the RoomDatabase.Builder.
 * ApplicationModule.provideDatabaseBuilder produces that type.
 */
public final class TrackerDatabaseFactory implements Provider {
  private final ApplicationModule module;

  private final Provider application;

  private final Provider migrationProvider;

  private final Provider secretsProvider;

  public TrackerDatabaseFactory(ApplicationModule module,
      Provider application, Provider migrationProvider,
      Provider secretsProvider) {
    this.module = module;
    this.application = application;
    this.migrationProvider = migrationProvider;
    this.secretsProvider = secretsProvider;
  }

  public static TrackerDatabase provideTrackerDatabase(ApplicationModule instance,
      Application application, RoomDatabase.Builder databaseBuilder, SecretsManager secretsManager) {
    return (TrackerDatabase) Preconditions.checkNotNull(instance.provideTrackerDatabase(application, databaseBuilder, secretsManager));
  }

  public static TrackerDatabaseFactory create(ApplicationModule module,
      Provider application, Provider migrationProvider,
      Provider secretsProvider) {
    return new TrackerDatabaseFactory(module, application, migrationProvider, secretsProvider);
  }

  @Override public TrackerDatabase get() {
    // Argument order must match provideTrackerDatabase: application, builder, secrets manager. The
    // provider values are cast, so a miswired provider fails here with ClassCastException.
    return provideTrackerDatabase(this.module,
        (Application) this.application.get(),
        (RoomDatabase.Builder) this.migrationProvider.get(),
        (SecretsManager) this.secretsProvider.get());
  }
}
