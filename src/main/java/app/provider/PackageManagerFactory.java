package app.provider;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * Each get() reads the application from its provider and asks the module again. This class keeps
 * no instance.
 */
public final class PackageManagerFactory implements t8.a_2 {
  private final SystemServiceModule module;

  private final t8.a_2 application;

  public PackageManagerFactory(SystemServiceModule module, t8.a_2 application) {
    this.module = module;
    this.application = application;
  }

  public static PackageManager providePackageManager(SystemServiceModule instance,
      Application application) {
    return (PackageManager) z7.c_2.c(instance.getPackageManager(application));
  }

  public static PackageManagerFactory create(SystemServiceModule module,
      t8.a_2 application) {
    return new PackageManagerFactory(module, application);
  }

  @Override
  public PackageManager get() {
    return providePackageManager(this.module, (Application) this.application.get());
  }
}
