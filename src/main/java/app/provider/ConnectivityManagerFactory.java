/*
 * Supplies a ConnectivityManager. get() pulls the Application from the injected provider and
 * passes it, with the stored SystemServiceModule, to the static provideConnectivityManager, which
 * asks the module for the manager.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;
import android.net.ConnectivityManager;

public final class ConnectivityManagerFactory implements Provider {
  private final SystemServiceModule module;

  private final Provider application;

  public ConnectivityManagerFactory(SystemServiceModule module,
      Provider application) {
    this.module = module;
    this.application = application;
  }

  public static ConnectivityManager provideConnectivityManager(SystemServiceModule instance,
      Application application) {
    // Preconditions.checkNotNull fails with a NullPointerException if the module returns null,
    // instead of letting null reach the code that asked for it.
    return Preconditions.checkNotNull(instance.getConnectivityManager(application));
  }

  public static ConnectivityManagerFactory create(SystemServiceModule module,
      Provider application) {
    return new ConnectivityManagerFactory(module, application);
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager(this.module, (Application) this.application.get());
  }
}
