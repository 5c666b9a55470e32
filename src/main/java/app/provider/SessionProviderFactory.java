package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import session.Session;

/**
 * Nothing is cached. Each get() calls the module again, and the module builds a new
 * TrackerPreferences every time.
 */
public final class SessionProviderFactory implements Provider {
  private final ApplicationModule module;

  public SessionProviderFactory(ApplicationModule module) {
    this.module = module;
  }

  public static SessionProviderFactory create(ApplicationModule module) {
    return new SessionProviderFactory(module);
  }

  public static Session provideSession(ApplicationModule instance) {
    return (Session) Preconditions.checkNotNull(instance.provideSession());
  }

  @Override public Session get() {
    return provideSession(this.module);
  }
}
