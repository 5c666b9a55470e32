/*
 * Supplies a TrackerDatabase. get() pulls the Application, the Room builder and the SecretsManager
 * from three providers and passes them to ApplicationModule.provideTrackerDatabase, which wraps
 * them in a new TrackerDatabase. Nothing is cached here, so every get() call produces another
 * database object over whatever builder databaseBuilderProvider returns.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;

import androidx.room.RoomDatabase;

import database.TrackerDatabase;
import secrets.SecretsManager;

/**
 * databaseBuilderProvider supplies the RoomDatabase.Builder, the type that
 * ApplicationModule.provideDatabaseBuilder produces.
 */
public final class TrackerDatabaseFactory implements Provider {
  private final ApplicationModule module;

  private final Provider application;

  private final Provider databaseBuilderProvider;

  /**
   * Supplies the SecretsManager that is passed straight through to the TrackerDatabase
   * constructor.
   */
  private final Provider secretsManagerProvider;

  public TrackerDatabaseFactory(ApplicationModule module,
      Provider application, Provider databaseBuilderProvider,
      Provider secretsManagerProvider) {
    this.module = module;
    this.application = application;
    this.databaseBuilderProvider = databaseBuilderProvider;
    this.secretsManagerProvider = secretsManagerProvider;
  }

  public static TrackerDatabase provideTrackerDatabase(ApplicationModule instance,
      Application application, RoomDatabase.Builder databaseBuilder, SecretsManager secretsManager) {
    return Preconditions.checkNotNull(instance.provideTrackerDatabase(application, databaseBuilder, secretsManager));
  }

  public static TrackerDatabaseFactory create(ApplicationModule module,
      Provider application, Provider databaseBuilderProvider,
      Provider secretsManagerProvider) {
    return new TrackerDatabaseFactory(module, application, databaseBuilderProvider, secretsManagerProvider);
  }

  @Override public TrackerDatabase get() {
    // The raw Provider results are cast to the parameter types, so a provider returning the wrong
    // type fails here with ClassCastException. A null database from the module fails in
    // checkNotNull.
    return provideTrackerDatabase(this.module,
        (Application) this.application.get(),
        (RoomDatabase.Builder) this.databaseBuilderProvider.get(),
        (SecretsManager) this.secretsManagerProvider.get());
  }
}
