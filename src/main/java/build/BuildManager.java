/*
 * Answers Android version checks by comparing the running platform's SDK_INT with a given API
 * level.
 */
package build;

import android.os.Build;

/**
 * The Android version the tracker runs on.
 */
public final class BuildManager {
    public boolean sdkAtLeast(int sdkInt) {
        // The check is inclusive, so an equal level passes.
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    // PendingIntent.FLAG_IMMUTABLE and FLAG_MUTABLE exist from API 23.
    public boolean supportsImmutablePendingIntents() {
        return sdkAtLeast(Build.VERSION_CODES.M);
    }
}
