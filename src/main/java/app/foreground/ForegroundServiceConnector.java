/*
 * Binds to a foreground service and, once connected, puts it in the foreground with the stored
 * notification and holds a wake lock until stopped. start saves the notification and wake lock
 * settings and binds only if not already bound. The connection callback then takes the service's
 * ForegroundCallback, starts the foreground and acquires the lock. stop releases the lock, leaves
 * the foreground and unbinds. The notification and the settings must both be set before the
 * service connects, or the connection throws IllegalStateException.
 */
package app.foreground;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import wakelock.WakeLockManager;
import wakelock.WakeLockSettings;

public final class ForegroundServiceConnector {
    private final Application application;
    private final WakeLockManager wakeLockManager;
    private WakeLockSettings wakeLockSettings;
    private boolean bound;
    private Notification notification;
    private ForegroundCallback callback;

    private final ServiceConnection connection;

    public ForegroundServiceConnector(Application application, WakeLockManager wakeLockManager) {
        this.application = application;
        this.wakeLockManager = wakeLockManager;
        this.connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                ForegroundServiceBinder binder = service instanceof ForegroundServiceBinder
                        ? (ForegroundServiceBinder) service
                        : null;
                if (binder == null) {
                    // The service must return a ForegroundServiceBinder from onBind; any other
                    // binder is rejected.
                    throw new IllegalStateException("Invalid ForegroundServiceBinder.");
                } else {
                    ForegroundServiceConnector.this.attachForeground(binder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                ForegroundServiceConnector.this.detach();
            }
        };
    }

    public final void start(Intent serviceIntent, Notification notification,
                            WakeLockSettings wakeLockSettings) {
        this.notification = notification;
        this.wakeLockSettings = wakeLockSettings;
        // While bound, a repeat start only replaces the stored notification and settings, which
        // take effect on the next connection. bound takes bindService's result, so a failed bind
        // leaves it false and a later start tries again.
        if (!bound) {
            bound = application.bindService(serviceIntent, this.connection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void stop() {
        // The wake lock is released first, whether or not the connector is bound, so even a stop
        // without a prior start calls release.
        releaseWakeLock();
        if (bound) {
            detach();
            bound = false;
            application.unbindService(this.connection);
        }
    }

    private void acquireWakeLock() {
        WakeLockSettings it = wakeLockSettings;
        if (it != null) {
            wakeLockManager.acquire(it);
        } else {
            throw new IllegalStateException("Invalid WakeLock settings.");
        }
    }

    private void releaseWakeLock() {
        wakeLockManager.release();
    }

    private void attachForeground(ForegroundServiceBinder binder) {
        Notification it = notification;
        if (it != null) {
            callback = binder.getCallback();
            ForegroundCallback current = callback;
            // A null callback skips startForeground, but the connection is still marked bound and
            // the wake lock is still acquired.
            if (current != null) {
                current.startForeground(it);
            }

            this.bound = true;
            acquireWakeLock();
        } else {
            throw new IllegalStateException("Invalid foreground notification.");
        }
    }

    /**
     * Runs on stop() and when the service connection drops. A dropped connection stays bound: the
     * system connects it again when the service restarts, until stop() unbinds it.
     */
    private void detach() {
        releaseWakeLock();
        ForegroundCallback current = callback;
        if (current != null) {
            current.stopForeground();
        }

        callback = null;
    }
}
