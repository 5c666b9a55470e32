package app.provider;

import android.app.Application;

import com.google.android.gms.location.ActivityRecognitionClient;

/**
 * Supplies an ActivityRecognitionClient from SensingModule. The client is built from whatever
 * Application the provider yields when get() runs.
 */
public final class ActivityRecognitionClientFactory implements t8.a_2 {
   private final SensingModule module;

   private final t8.a_2 applicationProvider;

   public ActivityRecognitionClientFactory(SensingModule module, t8.a_2 applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static ActivityRecognitionClient provide(SensingModule module, Application application) {
      return (ActivityRecognitionClient)z7.c_2.c(module.provideActivityRecognitionClient(application));
   }

   public static ActivityRecognitionClientFactory create(SensingModule module, t8.a_2 applicationProvider) {
      return new ActivityRecognitionClientFactory(module, applicationProvider);
   }

   /**
    * applicationProvider must yield an Application, or this cast throws ClassCastException.
    */
   @Override
   public ActivityRecognitionClient get() {
      return provide(this.module, (Application)this.applicationProvider.get());
   }
}
