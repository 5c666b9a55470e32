package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import processing.LocationProcessor;
import timing.Stopwatch;

/**
 * Supplies a LocationProcessor from SensingModule. networkProvider must yield a Stopwatch, which
 * is read again on every get() and passed as the only input.
 */
public final class ClientFactory implements Provider {
    private final SensingModule module;

    private final Provider networkProvider;

    public ClientFactory(SensingModule module, Provider networkProvider) {
        this.module = module;
        this.networkProvider = networkProvider;
    }

    public static LocationProcessor provide(SensingModule module, Stopwatch stopwatch) {
        return (LocationProcessor) Preconditions.checkNotNull(module.provideLocationProcessor(stopwatch));
    }

    public static ClientFactory create(SensingModule module, Provider networkProvider) {
        return new ClientFactory(module, networkProvider);
    }

    @Override
    public LocationProcessor get() {
        return provide(this.module, (Stopwatch) networkProvider.get());
    }
}
