package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import context.ContextProvider;
import database.TrackerDatabase;
import upload.Uploader;

/**
 * Supplies an Uploader from ApplicationModule. requestProvider must yield the TrackerDatabase and
 * responseProvider the ContextProvider. Swapping them compiles but throws ClassCastException in
 * get().
 */
public final class ProcessorFactory implements Provider {
   private final ApplicationModule module;

   private final Provider requestProvider;

   private final Provider responseProvider;

   public ProcessorFactory(ApplicationModule module, Provider requestProvider,
                           Provider responseProvider) {
      this.module = module;
      this.requestProvider = requestProvider;
      this.responseProvider = responseProvider;
   }

   public static Uploader provide(ApplicationModule module, TrackerDatabase database, ContextProvider contextProvider) {
      return (Uploader)Preconditions.checkNotNull(module.provideUploader(database, contextProvider));
   }

   public static ProcessorFactory create(ApplicationModule module, Provider requestProvider,
                                         Provider responseProvider) {
      return new ProcessorFactory(module, requestProvider, responseProvider);
   }

   @Override
   public Uploader get() {
      return provide(this.module, (TrackerDatabase)this.requestProvider.get(),
              (ContextProvider)this.responseProvider.get());
   }
}
