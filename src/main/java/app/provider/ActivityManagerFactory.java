package app.provider;

import android.app.ActivityManager;
import android.app.Application;

/**
 * Each get() reads the application from its provider and asks the module again. No ActivityManager
 * is kept here.
 */
public final class ActivityManagerFactory implements t8.a_2 {
  private final SystemServiceModule module;

  private final t8.a_2 application;

  public ActivityManagerFactory(SystemServiceModule module, t8.a_2 application) {
    this.module = module;
    this.application = application;
  }

  public static ActivityManager provideActivityManager(SystemServiceModule instance,
      Application application) {
    return (ActivityManager) z7.c_2.c(instance.getActivityManager(application));
  }

  public static ActivityManagerFactory create(SystemServiceModule module,
      t8.a_2 application) {
    return new ActivityManagerFactory(module, application);
  }

  @Override
  public ActivityManager get() {
    return provideActivityManager(this.module, (Application) this.application.get());
  }
}
