package app.provider;

import support.TrustChainCleanerFactory;

/**
 * Supplies a TrustChainCleanerFactory from ApplicationModule.provideTrustChainCleanerFactory(). It
 * takes no providers and keeps nothing between get() calls.
 */
public final class SchedulerFactory implements t8.a_2 {
   private final ApplicationModule module;

   public SchedulerFactory(ApplicationModule module) {
      this.module = module;
   }

   public static SchedulerFactory create(ApplicationModule module) {
      return new SchedulerFactory(module);
   }

   public static TrustChainCleanerFactory provide(ApplicationModule module) {
      return (TrustChainCleanerFactory)z7.c_2.c(module.provideTrustChainCleanerFactory());
   }

   @Override
   public TrustChainCleanerFactory get() {
      return provide(this.module);
   }
}
