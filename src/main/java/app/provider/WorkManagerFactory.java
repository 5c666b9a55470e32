package app.provider;

import android.app.Application;

import androidx.work.WorkManager;

/**
 * WorkManager.getInstance returns the process-wide instance, so repeated get() calls share it even
 * though nothing is cached here.
 */
public final class WorkManagerFactory implements t8.a_2 {
  private final ApplicationModule module;

  private final t8.a_2 application;

  public WorkManagerFactory(ApplicationModule module, t8.a_2 application) {
    this.module = module;
    this.application = application;
  }

  public static WorkManager provideWorkManager(ApplicationModule instance,
      Application application) {
    return (WorkManager) z7.c_2.c(instance.provideWorkManager(application));
  }

  public static WorkManagerFactory create(ApplicationModule module, t8.a_2 application) {
    return new WorkManagerFactory(module, application);
  }

  @Override public WorkManager get() {
    return provideWorkManager(this.module, (Application) this.application.get());
  }
}
