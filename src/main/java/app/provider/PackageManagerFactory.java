/*
 * Supplies a PackageManager. get() pulls the Application from the injected provider and passes it,
 * with the stored SystemServiceModule, to the static providePackageManager, which asks the module
 * for it.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;
import android.content.pm.PackageManager;

public final class PackageManagerFactory implements Provider {
  private final SystemServiceModule module;

  private final Provider application;

  public PackageManagerFactory(SystemServiceModule module, Provider application) {
    this.module = module;
    this.application = application;
  }

  public static PackageManager providePackageManager(SystemServiceModule instance,
      Application application) {
    // Preconditions.checkNotNull throws NullPointerException if the module returns null, so null
    // is never handed out.
    return Preconditions.checkNotNull(instance.getPackageManager(application));
  }

  public static PackageManagerFactory create(SystemServiceModule module,
      Provider application) {
    return new PackageManagerFactory(module, application);
  }

  @Override
  public PackageManager get() {
    return providePackageManager(this.module, (Application) this.application.get());
  }
}
