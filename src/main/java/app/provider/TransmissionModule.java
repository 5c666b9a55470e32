/*
 * Builds the Retrofit upload client from the Config given at construction. Each call makes a new
 * OkHttpClient and a new Retrofit instance.
 */
package app.provider;

import config.Config;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import transmission.TrackerApi;

/**
 * The upload API client, at the address the tracker's Config gives.
 */
public final class TransmissionModule {
    private final Config config;

    public TransmissionModule(Config config) {
        this.config = config;
    }

    public final TrackerApi provideTrackerApi() {
        // Retrofit throws IllegalArgumentException from baseUrl when the address's path does not
        // end in a slash.
        return new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .client(new OkHttpClient())
                .build()
                .create(TrackerApi.class);
    }
}
