package app.provider;

import session.Session;

/**
 * Nothing is cached. Each get() calls the module again, and the module builds a new
 * TrackerPreferences every time.
 */
public final class SessionProviderFactory implements t8.a_2 {
  private final ApplicationModule module;

  public SessionProviderFactory(ApplicationModule module) {
    this.module = module;
  }

  public static SessionProviderFactory create(ApplicationModule module) {
    return new SessionProviderFactory(module);
  }

  public static Session provideSession(ApplicationModule instance) {
    return (Session) z7.c_2.c(instance.provideSession());
  }

  @Override public Session get() {
    return provideSession(this.module);
  }
}
