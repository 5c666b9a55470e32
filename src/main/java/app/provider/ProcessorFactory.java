package app.provider;

import context.ContextProvider;
import storage.TrackerDatabase;
import upload.Uploader;

/**
 * Supplies an Uploader from ApplicationModule. requestProvider must yield the TrackerDatabase and
 * responseProvider the ContextProvider. Swapping them compiles but throws ClassCastException in
 * get().
 */
public final class ProcessorFactory implements t8.a_2 {
   private final ApplicationModule module;

   private final t8.a_2 requestProvider;

   private final t8.a_2 responseProvider;

   public ProcessorFactory(ApplicationModule module, t8.a_2 requestProvider,
                           t8.a_2 responseProvider) {
      this.module = module;
      this.requestProvider = requestProvider;
      this.responseProvider = responseProvider;
   }

   public static Uploader provide(ApplicationModule module, TrackerDatabase database, ContextProvider contextProvider) {
      return (Uploader)z7.c_2.c(module.provideUploader(database, contextProvider));
   }

   public static ProcessorFactory create(ApplicationModule module, t8.a_2 requestProvider,
                                         t8.a_2 responseProvider) {
      return new ProcessorFactory(module, requestProvider, responseProvider);
   }

   @Override
   public Uploader get() {
      return provide(this.module, (TrackerDatabase)this.requestProvider.get(),
              (ContextProvider)this.responseProvider.get());
   }
}
