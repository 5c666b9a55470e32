/*
 * Exposes ApplicationModule.provideSession() as a Provider. get() and the static provideSession()
 * share one path and one null check.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import session.Session;

/**
 * Nothing is cached. Each get() calls the module again, and the module builds a new
 * TrackerPreferences every time.
 */
public final class SessionFactory implements Provider {
  private final ApplicationModule module;

  public SessionFactory(ApplicationModule module) {
    this.module = module;
  }

  public static SessionFactory create(ApplicationModule module) {
    return new SessionFactory(module);
  }

  public static Session provideSession(ApplicationModule instance) {
    // checkNotNull throws NullPointerException if the module returns no Session.
    return Preconditions.checkNotNull(instance.provideSession());
  }

  @Override public Session get() {
    return provideSession(this.module);
  }
}
