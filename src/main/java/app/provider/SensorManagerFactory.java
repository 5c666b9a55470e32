package app.provider;

import android.app.Application;
import android.hardware.SensorManager;

/**
 * Each get() reads the application from its provider and asks the module again. No SensorManager
 * is kept here.
 */
public final class SensorManagerFactory implements t8.a_2 {
  private final SystemServiceModule module;

  private final t8.a_2 application;

  public SensorManagerFactory(SystemServiceModule module, t8.a_2 application) {
    this.module = module;
    this.application = application;
  }

  public static SensorManager provideSensorManager(SystemServiceModule instance,
      Application application) {
    return (SensorManager) z7.c_2.c(instance.getSensorManager(application));
  }

  public static SensorManagerFactory create(SystemServiceModule module,
      t8.a_2 application) {
    return new SensorManagerFactory(module, application);
  }

  @Override
  public SensorManager get() {
    return provideSensorManager(this.module, (Application) this.application.get());
  }
}
