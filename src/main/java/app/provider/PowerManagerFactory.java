package app.provider;

import android.app.Application;
import android.os.PowerManager;

/**
 * Each get() reads the application from its provider and asks the module again. No PowerManager is
 * kept here.
 */
public final class PowerManagerFactory implements t8.a_2 {
  private final SystemServiceModule module;

  private final t8.a_2 application;

  public PowerManagerFactory(SystemServiceModule module, t8.a_2 application) {
    this.module = module;
    this.application = application;
  }

  public static PowerManager providePowerManager(SystemServiceModule instance,
      Application application) {
    return (PowerManager) z7.c_2.c(instance.getPowerManager(application));
  }

  public static PowerManagerFactory create(SystemServiceModule module,
      t8.a_2 application) {
    return new PowerManagerFactory(module, application);
  }

  @Override
  public PowerManager get() {
    return providePowerManager(this.module, (Application) this.application.get());
  }
}
