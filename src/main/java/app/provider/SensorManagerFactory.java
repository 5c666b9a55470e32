/*
 * Supplies a SensorManager. get() pulls the Application from the injected provider and passes it,
 * with the stored SystemServiceModule, to the static provideSensorManager, which asks the module
 * for it.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;
import android.hardware.SensorManager;

public final class SensorManagerFactory implements Provider {
  private final SystemServiceModule module;

  private final Provider application;

  public SensorManagerFactory(SystemServiceModule module, Provider application) {
    this.module = module;
    this.application = application;
  }

  public static SensorManager provideSensorManager(SystemServiceModule instance,
      Application application) {
    // Preconditions.checkNotNull throws NullPointerException if the module returns null.
    return Preconditions.checkNotNull(instance.getSensorManager(application));
  }

  public static SensorManagerFactory create(SystemServiceModule module,
      Provider application) {
    return new SensorManagerFactory(module, application);
  }

  @Override
  public SensorManager get() {
    return provideSensorManager(this.module, (Application) this.application.get());
  }
}
