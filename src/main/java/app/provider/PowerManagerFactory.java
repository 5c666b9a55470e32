/*
 * Supplies a PowerManager. get() pulls the Application from the injected provider and passes it,
 * with the stored SystemServiceModule, to the static providePowerManager, which asks the module
 * for it.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;
import android.os.PowerManager;

public final class PowerManagerFactory implements Provider {
  private final SystemServiceModule module;

  private final Provider application;

  public PowerManagerFactory(SystemServiceModule module, Provider application) {
    this.module = module;
    this.application = application;
  }

  public static PowerManager providePowerManager(SystemServiceModule instance,
      Application application) {
    // Preconditions.checkNotNull throws NullPointerException on a null result from the module.
    return Preconditions.checkNotNull(instance.getPowerManager(application));
  }

  public static PowerManagerFactory create(SystemServiceModule module,
      Provider application) {
    return new PowerManagerFactory(module, application);
  }

  @Override
  public PowerManager get() {
    return providePowerManager(this.module, (Application) this.application.get());
  }
}
