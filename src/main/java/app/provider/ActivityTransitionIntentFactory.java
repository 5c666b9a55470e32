/*
 * Supplies the broadcast PendingIntent for activity-transition updates. get() resolves the
 * Application and BuildManager from their providers and passes them to
 * TrackingIntents.createActivityTransitionIntent, which also picks the PendingIntent flags from
 * the BuildManager.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;
import android.app.PendingIntent;

import build.BuildManager;

public final class ActivityTransitionIntentFactory implements Provider {
  private final TrackingIntents module;

  private final Provider application;

  private final Provider buildManager;

  public ActivityTransitionIntentFactory(TrackingIntents module,
      Provider application, Provider buildManager) {
    this.module = module;
    this.application = application;
    this.buildManager = buildManager;
  }

  public static PendingIntent provideActivityTransitionIntent(TrackingIntents instance,
      Application application, BuildManager buildManager) {
    // A null from the module fails here with a NullPointerException. Being static, this can also
    // be called with the arguments already in hand, without a factory instance or providers.
    return Preconditions.checkNotNull(instance.createActivityTransitionIntent(application, buildManager));
  }

  public static ActivityTransitionIntentFactory create(TrackingIntents module,
      Provider application, Provider buildManager) {
    return new ActivityTransitionIntentFactory(module, application, buildManager);
  }

  @Override public PendingIntent get() {
    return provideActivityTransitionIntent(this.module,
        (Application) this.application.get(),
        (BuildManager) this.buildManager.get());
  }
}
