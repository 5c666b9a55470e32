/*
 * Exposes ApplicationModule.provideTrustChainCleanerFactory() as a Provider. get() and the static
 * provide() share one path, so both apply the same null check.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import support.TrustChainCleanerFactory;

/**
 * Supplies a TrustChainCleanerFactory from ApplicationModule.provideTrustChainCleanerFactory(). It
 * takes no providers and keeps nothing between get() calls.
 */
public final class TrustChainCleanerFactoryFactory implements Provider {
   private final ApplicationModule module;

   public TrustChainCleanerFactoryFactory(ApplicationModule module) {
      this.module = module;
   }

   public static TrustChainCleanerFactoryFactory create(ApplicationModule module) {
      return new TrustChainCleanerFactoryFactory(module);
   }

   public static TrustChainCleanerFactory provide(ApplicationModule module) {
      // checkNotNull throws NullPointerException on a null module result. TrackerComponent does
      // not cache this provider, so every trustChainCleanerFactory() call reaches the module.
      return Preconditions.checkNotNull(module.provideTrustChainCleanerFactory());
   }

   @Override
   public TrustChainCleanerFactory get() {
      return provide(this.module);
   }
}
