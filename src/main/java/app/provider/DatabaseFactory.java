package app.provider;

import android.app.Application;

/**
 * Supplies the result of ApplicationModule.provideDatabaseBuilder(application), typed as
 * androidx.room.s_2.a_2. The Application is read from applicationProvider on each get().
 */
public final class DatabaseFactory implements t8.a_2 {
    private final ApplicationModule module;

    private final t8.a_2 applicationProvider;

    public DatabaseFactory(ApplicationModule module, t8.a_2 applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static androidx.room.s_2.a_2 provide(ApplicationModule module, Application application) {
        return (androidx.room.s_2.a_2) z7.c_2.c(module.provideDatabaseBuilder(application));
    }

    public static DatabaseFactory create(ApplicationModule module, t8.a_2 applicationProvider) {
        return new DatabaseFactory(module, applicationProvider);
    }

    @Override
    public androidx.room.s_2.a_2 get() {
        return provide(this.module, (Application) this.applicationProvider.get());
    }
}
