/*
 * Builds a LocationProcessor by calling SensingModule.provideLocationProcessor with a Stopwatch
 * pulled from stopwatchProvider. get() resolves that dependency and then defers to the static
 * provide(), which also serves callers that already hold a Stopwatch.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import processing.LocationProcessor;
import timing.Stopwatch;

/**
 * Supplies a LocationProcessor from SensingModule. stopwatchProvider must yield a Stopwatch, which
 * is read again on every get() and passed as the only input.
 */
public final class LocationProcessorFactory implements Provider {
    private final SensingModule module;

    /**
     * A raw Provider, so its element type is checked only by the cast in get(). TrackerComponent
     * passes its cached Stopwatch provider here.
     */
    private final Provider stopwatchProvider;

    public LocationProcessorFactory(SensingModule module, Provider stopwatchProvider) {
        this.module = module;
        this.stopwatchProvider = stopwatchProvider;
    }

    public static LocationProcessor provide(SensingModule module, Stopwatch stopwatch) {
        // A null from the module fails here with NullPointerException.
        return Preconditions.checkNotNull(module.provideLocationProcessor(stopwatch));
    }

    public static LocationProcessorFactory create(SensingModule module, Provider stopwatchProvider) {
        return new LocationProcessorFactory(module, stopwatchProvider);
    }

    @Override
    public LocationProcessor get() {
        return provide(this.module, (Stopwatch) stopwatchProvider.get());
    }
}
