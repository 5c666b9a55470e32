package com.zenrania.sdk;

/** Build settings of the bundled Changers SDK. */
public final class BuildConfig {
    /** Feature flags handed to the web app with its init data; none are switched on. */
    public static final String[] FEATURES = {};
}
