/*
 * Supplies the Config held by SystemServiceModule. get() forwards to the static provideConfig,
 * which calls the module's getConfig() and throws NullPointerException if that returns null.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import config.Config;

public final class ConfigFactory implements Provider {
  private final SystemServiceModule module;

  public ConfigFactory(SystemServiceModule module) {
    this.module = module;
  }

  public static ConfigFactory create(SystemServiceModule module) {
    return new ConfigFactory(module);
  }

  public static Config provideConfig(SystemServiceModule instance) {
    return Preconditions.checkNotNull(instance.getConfig());
  }

  @Override public Config get() {
    return provideConfig(this.module);
  }
}
