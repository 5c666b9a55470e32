/*
 * Provides the system LocationManager by passing the Application from the injected provider to
 * SystemServiceModule. Unlike the sensing factories it depends on SystemServiceModule, and a null
 * service is rejected rather than injected.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;
import android.location.LocationManager;

public final class LocationManagerFactory implements Provider {
   private final SystemServiceModule module;

   private final Provider applicationProvider;

   public LocationManagerFactory(SystemServiceModule module, Provider applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static LocationManager provide(SystemServiceModule module, Application application) {
      return Preconditions.checkNotNull(module.provideLocationManager(application));
   }

   public static LocationManagerFactory create(SystemServiceModule module, Provider applicationProvider) {
      return new LocationManagerFactory(module, applicationProvider);
   }

   @Override
   public LocationManager get() {
      // The Application is resolved on every call, so the provider's own scoping decides whether
      // it is shared.
      return provide(this.module, (Application)this.applicationProvider.get());
   }
}
