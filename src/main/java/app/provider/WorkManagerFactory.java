/*
 * Supplies WorkManager. get() passes the Application from its provider to
 * ApplicationModule.provideWorkManager, which returns WorkManager.getInstance, so repeated calls
 * yield the process-wide instance rather than new objects. Preconditions.checkNotNull adds one
 * more null check on top.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;

import androidx.work.WorkManager;

public final class WorkManagerFactory implements Provider {
  private final ApplicationModule module;

  private final Provider application;

  public WorkManagerFactory(ApplicationModule module, Provider application) {
    this.module = module;
    this.application = application;
  }

  public static WorkManager provideWorkManager(ApplicationModule instance,
      Application application) {
    return Preconditions.checkNotNull(instance.provideWorkManager(application));
  }

  public static WorkManagerFactory create(ApplicationModule module, Provider application) {
    return new WorkManagerFactory(module, application);
  }

  @Override public WorkManager get() {
    return provideWorkManager(this.module, (Application) this.application.get());
  }
}
