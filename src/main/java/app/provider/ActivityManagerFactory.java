/*
 * Supplies an ActivityManager through a javax.inject Provider. get() pulls the Application from
 * the injected provider and hands it, with the stored SystemServiceModule, to the static
 * provideActivityManager, which asks the module for the manager.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.ActivityManager;
import android.app.Application;

public final class ActivityManagerFactory implements Provider {
  private final SystemServiceModule module;

  private final Provider application;

  public ActivityManagerFactory(SystemServiceModule module, Provider application) {
    this.module = module;
    this.application = application;
  }

  public static ActivityManager provideActivityManager(SystemServiceModule instance,
      Application application) {
    // Preconditions.checkNotNull turns a null from the module into a NullPointerException here, so
    // null is never handed to whoever asked for the manager.
    return Preconditions.checkNotNull(instance.getActivityManager(application));
  }

  public static ActivityManagerFactory create(SystemServiceModule module,
      Provider application) {
    return new ActivityManagerFactory(module, application);
  }

  @Override
  public ActivityManager get() {
    return provideActivityManager(this.module, (Application) this.application.get());
  }
}
