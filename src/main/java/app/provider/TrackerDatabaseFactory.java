package app.provider;

import android.app.Application;

import androidx.room.RoomDatabase;

import database.TrackerDatabase;
import secrets.SecretsManager;

/**
 * The provider named migrationProvider is the one that supplies the RoomDatabase.Builder.
 * ApplicationModule.provideDatabaseBuilder produces that type.
 */
public final class TrackerDatabaseFactory implements t8.a_2 {
  private final ApplicationModule module;

  private final t8.a_2 application;

  private final t8.a_2 migrationProvider;

  private final t8.a_2 secretsProvider;

  public TrackerDatabaseFactory(ApplicationModule module,
      t8.a_2 application, t8.a_2 migrationProvider,
      t8.a_2 secretsProvider) {
    this.module = module;
    this.application = application;
    this.migrationProvider = migrationProvider;
    this.secretsProvider = secretsProvider;
  }

  public static TrackerDatabase provideTrackerDatabase(ApplicationModule instance,
      Application application, RoomDatabase.Builder databaseBuilder, SecretsManager secretsManager) {
    return (TrackerDatabase) z7.c_2.c(instance.provideTrackerDatabase(application, databaseBuilder, secretsManager));
  }

  public static TrackerDatabaseFactory create(ApplicationModule module,
      t8.a_2 application, t8.a_2 migrationProvider,
      t8.a_2 secretsProvider) {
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
