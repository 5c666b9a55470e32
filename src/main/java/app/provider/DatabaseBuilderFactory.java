/*
 * Provider that get() drives: it takes an Application from applicationProvider and passes it
 * through the static provide to ApplicationModule.provideDatabaseBuilder, rejecting a null
 * builder.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;

import androidx.room.RoomDatabase;

/**
 * Supplies the result of ApplicationModule.provideDatabaseBuilder(application), typed as
 * RoomDatabase.Builder. The Application is read from applicationProvider on each get().
 */
public final class DatabaseBuilderFactory implements Provider {
    private final ApplicationModule module;

    private final Provider applicationProvider;

    public DatabaseBuilderFactory(ApplicationModule module, Provider applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static RoomDatabase.Builder provide(ApplicationModule module, Application application) {
        // checkNotNull throws NullPointerException when the module returns null.
        return Preconditions.checkNotNull(module.provideDatabaseBuilder(application));
    }

    public static DatabaseBuilderFactory create(ApplicationModule module, Provider applicationProvider) {
        return new DatabaseBuilderFactory(module, applicationProvider);
    }

    @Override
    public RoomDatabase.Builder get() {
        // Nothing is cached here; each get() asks the module again. A provider that yields
        // anything other than an Application throws ClassCastException.
        return provide(this.module, (Application) this.applicationProvider.get());
    }
}
