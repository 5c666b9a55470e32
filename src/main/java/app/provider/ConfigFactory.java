package app.provider;

import config.Config;

/**
 * Takes the Config from SystemServiceModule.getConfig on every get(). No application provider is
 * involved.
 */
public final class ConfigFactory implements t8.a_2 {
  private final SystemServiceModule module;

  public ConfigFactory(SystemServiceModule module) {
    this.module = module;
  }

  public static ConfigFactory create(SystemServiceModule module) {
    return new ConfigFactory(module);
  }

  public static Config provideConfig(SystemServiceModule instance) {
    return (Config) z7.c_2.c(instance.getConfig());
  }

  @Override public Config get() {
    return provideConfig(this.module);
  }
}
