/*
 * Produces a FusedLocationProviderClient for injection: get() fetches the Application from its
 * provider, passes it to SensingModule and rejects a null result. create() and the constructor are
 * equivalent, and the static provide lets callers supply the Application directly.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;

import com.google.android.gms.location.FusedLocationProviderClient;

public final class FusedLocationProviderClientFactory implements Provider {
   private final SensingModule module;

   private final Provider applicationProvider;

   public FusedLocationProviderClientFactory(SensingModule module, Provider applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static FusedLocationProviderClient provide(SensingModule module, Application application) {
      return Preconditions.checkNotNull(module.provideFusedLocationClient(application));
   }

   public static FusedLocationProviderClientFactory create(SensingModule module, Provider applicationProvider) {
      return new FusedLocationProviderClientFactory(module, applicationProvider);
   }

   @Override
   public FusedLocationProviderClient get() {
      // Each call re-reads the Application and re-asks the module, as no client is kept.
      return provide(this.module, (Application)this.applicationProvider.get());
   }
}
