/*
 * Supplies the broadcast PendingIntent that geofence events are delivered through. get() resolves
 * the Application and BuildManager from their providers and passes them to
 * TrackingIntents.createGeofenceIntent, where the BuildManager decides whether the intent is
 * created mutable.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;
import android.app.PendingIntent;

import build.BuildManager;

public final class GeofenceIntentFactory implements Provider {
  private final TrackingIntents module;

  private final Provider application;

  private final Provider buildManager;

  public GeofenceIntentFactory(TrackingIntents module,
      Provider application, Provider buildManager) {
    this.module = module;
    this.application = application;
    this.buildManager = buildManager;
  }

  public static PendingIntent provideGeofenceIntent(TrackingIntents instance, Application application,
      BuildManager buildManager) {
    // A null PendingIntent from the module fails here with a NullPointerException. Callers that
    // already hold both arguments can use this static form without providers.
    return Preconditions.checkNotNull(instance.createGeofenceIntent(application, buildManager));
  }

  public static GeofenceIntentFactory create(TrackingIntents module,
      Provider application, Provider buildManager) {
    return new GeofenceIntentFactory(module, application, buildManager);
  }

  @Override
  public PendingIntent get() {
    return provideGeofenceIntent(this.module,
        (Application) this.application.get(),
        (BuildManager) this.buildManager.get());
  }
}
