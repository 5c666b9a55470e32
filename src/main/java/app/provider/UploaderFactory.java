/*
 * Builds an Uploader by resolving a database and a context provider from two raw providers and
 * passing them to ApplicationModule.provideUploader. get() resolves both and then defers to the
 * static provide(), which callers that already hold the objects can use directly. In
 * TrackerComponent both inputs and this factory are wrapped in single(), so one Uploader is made
 * over the shared database.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import context.ContextProvider;
import database.TrackerDatabase;
import upload.Uploader;

/**
 * Supplies an Uploader from ApplicationModule. trackerDatabaseProvider must yield the
 * TrackerDatabase and contextProviderProvider the ContextProvider. Swapping them compiles but
 * throws ClassCastException in get().
 */
public final class UploaderFactory implements Provider {
   private final ApplicationModule module;

   private final Provider trackerDatabaseProvider;

   private final Provider contextProviderProvider;

   public UploaderFactory(ApplicationModule module, Provider trackerDatabaseProvider,
                          Provider contextProviderProvider) {
      this.module = module;
      this.trackerDatabaseProvider = trackerDatabaseProvider;
      this.contextProviderProvider = contextProviderProvider;
   }

   public static Uploader provide(ApplicationModule module, TrackerDatabase database, ContextProvider contextProvider) {
      // A null Uploader from the module fails here with NullPointerException.
      return Preconditions.checkNotNull(module.provideUploader(database, contextProvider));
   }

   public static UploaderFactory create(ApplicationModule module, Provider trackerDatabaseProvider,
                                        Provider contextProviderProvider) {
      return new UploaderFactory(module, trackerDatabaseProvider, contextProviderProvider);
   }

   @Override
   public Uploader get() {
      // The database provider runs before the context provider, so on a first call the database is
      // built before the ContextProvider.
      return provide(this.module, (TrackerDatabase)this.trackerDatabaseProvider.get(),
              (ContextProvider)this.contextProviderProvider.get());
   }
}
