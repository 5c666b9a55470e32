/*
 * Assembles a TrackerFactory from five dependencies, each fetched from its own raw Provider when
 * get() runs, and hands them with ApplicationModule to provideTrackerFactory. The constructor and
 * create() only store the providers, so no dependency is fetched at construction time. A null
 * TrackerFactory from the module is rejected.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;
import android.content.pm.PackageManager;

import build.BuildManager;
import session.Session;
import tracker.IdGenerator;
import tracker.TrackerFactory;

public final class TrackerFactoryFactory implements Provider {
   private final ApplicationModule module;
   private final Provider applicationProvider;
   private final Provider packageManagerProvider;
   private final Provider buildManagerProvider;
   private final Provider sessionProvider;
   private final Provider idGeneratorProvider;

   /**
    * Argument order is application, package manager, then BuildManager, Session and IdGenerator;
    * the casts in get() decide what each provider must yield.
    */
   public TrackerFactoryFactory(ApplicationModule module, Provider applicationProvider,
                                Provider packageManagerProvider,
                                Provider buildManagerProvider,
                                Provider sessionProvider,
                                Provider idGeneratorProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
      this.packageManagerProvider = packageManagerProvider;
      this.buildManagerProvider = buildManagerProvider;
      this.sessionProvider = sessionProvider;
      this.idGeneratorProvider = idGeneratorProvider;
   }

   /**
    * Can be called directly when all five dependencies are already in hand. The argument order
    * must match provideTrackerFactory's, and a null result throws.
    */
   public static TrackerFactory provide(ApplicationModule module, Application application,
                                        PackageManager packageManager,
                                        BuildManager buildManager, Session session, IdGenerator idGenerator) {
      return Preconditions.checkNotNull(module.provideTrackerFactory(application, packageManager, buildManager, session, idGenerator));
   }

   public static TrackerFactoryFactory create(ApplicationModule module, Provider applicationProvider,
                                              Provider packageManagerProvider,
                                              Provider buildManagerProvider,
                                              Provider sessionProvider,
                                              Provider idGeneratorProvider) {
      return new TrackerFactoryFactory(module, applicationProvider, packageManagerProvider, buildManagerProvider, sessionProvider, idGeneratorProvider);
   }

   @Override
   public TrackerFactory get() {
      // Java evaluates these arguments left to right, so the five get() calls run application
      // first and idGenerator last. Each provider is asked again on every call, so each new
      // TrackerFactory request re-resolves all of them.
      return provide(this.module, (Application)this.applicationProvider.get(),
              (PackageManager)this.packageManagerProvider.get(),
              (BuildManager)this.buildManagerProvider.get(), (Session)this.sessionProvider.get(),
              (IdGenerator)this.idGeneratorProvider.get());
   }
}
