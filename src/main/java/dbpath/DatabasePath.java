/*
 * Names the tracker's Room database file; the result is fixed and does not depend on the
 * application passed in.
 */
package dbpath;

import android.app.Application;

/**
 * The tracker database's file name (in the app's databases folder).
 */
public final class DatabasePath {
    private DatabasePath() {
    }

    public static String resolve(Application application) {
        return "solvaren_tracker.db";
    }
}
