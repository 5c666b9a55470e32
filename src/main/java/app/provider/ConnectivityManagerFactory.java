package app.provider;

import android.app.Application;
import android.net.ConnectivityManager;

/**
 * Each get() reads the application from its provider and asks the module again. No
 * ConnectivityManager is kept here.
 */
public final class ConnectivityManagerFactory implements t8.a_2 {
  private final SystemServiceModule module;

  private final t8.a_2 application;

  public ConnectivityManagerFactory(SystemServiceModule module,
      t8.a_2 application) {
    this.module = module;
    this.application = application;
  }

  public static ConnectivityManager provideConnectivityManager(SystemServiceModule instance,
      Application application) {
    return (ConnectivityManager) z7.c_2.c(instance.getConnectivityManager(application));
  }

  public static ConnectivityManagerFactory create(SystemServiceModule module,
      t8.a_2 application) {
    return new ConnectivityManagerFactory(module, application);
  }

  @Override
  public ConnectivityManager get() {
    return provideConnectivityManager(this.module, (Application) this.application.get());
  }
}
