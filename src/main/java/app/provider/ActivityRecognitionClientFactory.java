/*
 * Supplies an ActivityRecognitionClient by taking the Application from an injected provider and
 * passing it to SensingModule, rejecting a null result. No instance is cached, so each get() asks
 * the module again.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;

import com.google.android.gms.location.ActivityRecognitionClient;

public final class ActivityRecognitionClientFactory implements Provider {
   private final SensingModule module;

   private final Provider applicationProvider;

   public ActivityRecognitionClientFactory(SensingModule module, Provider applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static ActivityRecognitionClient provide(SensingModule module, Application application) {
      return Preconditions.checkNotNull(module.provideActivityRecognitionClient(application));
   }

   public static ActivityRecognitionClientFactory create(SensingModule module, Provider applicationProvider) {
      return new ActivityRecognitionClientFactory(module, applicationProvider);
   }

   @Override
   public ActivityRecognitionClient get() {
      // The raw Provider is cast unchecked, so a provider yielding anything but an Application
      // fails here with a ClassCastException.
      return provide(this.module, (Application)this.applicationProvider.get());
   }
}
