/*
 * Provider that builds a new ForegroundServiceConnector on each get(), taking the Application and
 * WakeLockManager from the two providers it was given. The static helpers construct the connector
 * or the factory directly.
 */
package app.foreground;

import android.app.Application;

import javax.inject.Provider;
import wakelock.WakeLockManager;

public final class ConnectorFactory implements Provider {
    private final Provider applicationProvider;
    private final Provider wakeLockManagerProvider;

    public ConnectorFactory(Provider applicationProvider, Provider wakeLockManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.wakeLockManagerProvider = wakeLockManagerProvider;
    }

    public static ForegroundServiceConnector create(Application application, WakeLockManager wakeLockManager) {
        return new ForegroundServiceConnector(application, wakeLockManager);
    }

    public static ConnectorFactory newFactory(Provider applicationProvider, Provider wakeLockManagerProvider) {
        return new ConnectorFactory(applicationProvider, wakeLockManagerProvider);
    }

    @Override
    public ForegroundServiceConnector get() {
        // The providers are raw, so their results are cast; a provider returning another type
        // fails here with ClassCastException.
        ForegroundServiceConnector connector = create((Application) this.applicationProvider.get(), (WakeLockManager) this.wakeLockManagerProvider.get());
        return connector;
    }
}
