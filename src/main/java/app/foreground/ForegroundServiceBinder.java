/*
 * Carries the service's ForegroundCallback to the bound client, which reads it through
 * getCallback.
 */
package app.foreground;

import android.os.Binder;

/**
 * What ForegroundService returns from onBind: the callback that switches it to the foreground.
 */
public final class ForegroundServiceBinder extends Binder {
    private final ForegroundCallback callback;

    public ForegroundServiceBinder(ForegroundCallback callback) {
        this.callback = callback;
    }

    public ForegroundCallback getCallback() {
        return callback;
    }
}
