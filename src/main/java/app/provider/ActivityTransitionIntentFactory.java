package app.provider;

import android.app.Application;
import android.app.PendingIntent;

import build.BuildManager;

/**
 * Supplies the ActivityTransitionReceiver broadcast intent through TrackingIntents. The
 * application and BuildManager are read from their providers on every get().
 */
public final class ActivityTransitionIntentFactory implements t8.a_2 {
  private final TrackingIntents module;

  private final t8.a_2 application;

  private final t8.a_2 buildManager;

  public ActivityTransitionIntentFactory(TrackingIntents module,
      t8.a_2 application, t8.a_2 buildManager) {
    this.module = module;
    this.application = application;
    this.buildManager = buildManager;
  }

  public static PendingIntent provideActivityTransitionIntent(TrackingIntents instance,
      Application application, BuildManager buildManager) {
    return (PendingIntent) z7.c_2.c(instance.createActivityTransitionIntent(application, buildManager));
  }

  public static ActivityTransitionIntentFactory create(TrackingIntents module,
      t8.a_2 application, t8.a_2 buildManager) {
    return new ActivityTransitionIntentFactory(module, application, buildManager);
  }

  @Override public PendingIntent get() {
    return provideActivityTransitionIntent(this.module,
        (Application) this.application.get(),
        (BuildManager) this.buildManager.get());
  }
}
