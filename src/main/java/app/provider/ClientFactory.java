package app.provider;

import motion.LocationProcessor;
import timing.Stopwatch;

/**
 * Supplies a LocationProcessor from SensingModule. networkProvider must yield a Stopwatch, which
 * is read again on every get() and passed as the only input.
 */
public final class ClientFactory implements t8.a_2 {
    private final SensingModule module;

    private final t8.a_2 networkProvider;

    public ClientFactory(SensingModule module, t8.a_2 networkProvider) {
        this.module = module;
        this.networkProvider = networkProvider;
    }

    public static LocationProcessor provide(SensingModule module, Stopwatch stopwatch) {
        return (LocationProcessor) z7.c_2.c(module.provideLocationProcessor(stopwatch));
    }

    public static ClientFactory create(SensingModule module, t8.a_2 networkProvider) {
        return new ClientFactory(module, networkProvider);
    }

    @Override
    public LocationProcessor get() {
        return provide(this.module, (Stopwatch) networkProvider.get());
    }
}
