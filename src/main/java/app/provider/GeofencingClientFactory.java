/*
 * Builds a GeofencingClient on demand from SensingModule, using the Application obtained from the
 * injected provider at call time, and rejects a null result before returning.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;

import com.google.android.gms.location.GeofencingClient;

public final class GeofencingClientFactory implements Provider {
   private final SensingModule module;

   private final Provider applicationProvider;

   public GeofencingClientFactory(SensingModule module, Provider applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static GeofencingClient provide(SensingModule module, Application application) {
      // A null from the module throws here rather than reaching the code that receives the client.
      return Preconditions.checkNotNull(module.provideGeofencingClient(application));
   }

   public static GeofencingClientFactory create(SensingModule module, Provider applicationProvider) {
      return new GeofencingClientFactory(module, applicationProvider);
   }

   @Override
   public GeofencingClient get() {
      return provide(this.module, (Application)this.applicationProvider.get());
   }
}
