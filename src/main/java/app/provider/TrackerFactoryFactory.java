package app.provider;

import android.app.Application;
import android.content.pm.PackageManager;

import build.BuildManager;
import session.Session;
import tracking.IdGenerator;
import tracking.TrackerFactory;

/**
 * Supplies a TrackerFactory built from five inputs. All providers share one type, so the compiler
 * cannot catch a swapped argument. A mix-up shows up only as ClassCastException in get().
 */
public final class TrackerFactoryFactory implements t8.a_2 {
   private final ApplicationModule module;
   private final t8.a_2 applicationProvider;
   private final t8.a_2 packageManagerProvider;
   private final t8.a_2 listenerProvider;
   private final t8.a_2 storeProvider;
   private final t8.a_2 configProvider;

   /**
    * Argument order is application, package manager, then BuildManager, Session and IdGenerator.
    * The last three come in listenerProvider, storeProvider and configProvider in that order; the
    * casts in get() decide what each must yield.
    */
   public TrackerFactoryFactory(ApplicationModule module, t8.a_2 applicationProvider,
                                t8.a_2 packageManagerProvider,
                                t8.a_2 listenerProvider,
                                t8.a_2 storeProvider,
                                t8.a_2 configProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
      this.packageManagerProvider = packageManagerProvider;
      this.listenerProvider = listenerProvider;
      this.storeProvider = storeProvider;
      this.configProvider = configProvider;
   }

   public static TrackerFactory provide(ApplicationModule module, Application application,
                                        PackageManager packageManager,
                                        BuildManager buildManager, Session session, IdGenerator idGenerator) {
      return (TrackerFactory)z7.c_2.c(module.provideTrackerFactory(application, packageManager, buildManager, session, idGenerator));
   }

   public static TrackerFactoryFactory create(ApplicationModule module, t8.a_2 applicationProvider,
                                              t8.a_2 packageManagerProvider,
                                              t8.a_2 listenerProvider,
                                              t8.a_2 storeProvider,
                                              t8.a_2 configProvider) {
      return new TrackerFactoryFactory(module, applicationProvider, packageManagerProvider, listenerProvider, storeProvider, configProvider);
   }

   /**
    * Each of the five providers is read once per call, in argument order, and nothing is kept
    * afterwards.
    */
   @Override
   public TrackerFactory get() {
      return provide(this.module, (Application)this.applicationProvider.get(),
              (PackageManager)this.packageManagerProvider.get(),
              (BuildManager)this.listenerProvider.get(), (Session)this.storeProvider.get(),
              (IdGenerator)this.configProvider.get());
   }
}
