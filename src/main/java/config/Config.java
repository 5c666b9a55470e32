/*
 * Reads the tracker's base URL from a system property on each call, so a later change takes
 * effect, and falls back to the default when it is unset.
 */
package config;

/**
 * Tracker settings. The upload server's address can be set with the system property
 * "solvaren.tracker.url" (tests point it at a server on this machine).
 */
public final class Config {
    public static final String BASE_URL_PROPERTY = "solvaren.tracker.url";
    public static final String DEFAULT_BASE_URL = "https://tracker.api.example/";

    public String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }
}
