/*
 * Lets a bound client move this service in and out of the foreground. onBind returns a binder
 * wrapping the service as its ForegroundCallback, which the client uses to start and stop.
 */
package app.foreground;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service ForegroundServiceConnector binds while tracking runs, shown with the host's
 * notification.
 */
public final class ForegroundService extends Service implements ForegroundCallback {
    /**
     * A fixed id, so repeated startForeground calls show or replace one notification.
     */
    private static final int NOTIFICATION_ID = 7301;

    @Override
    public IBinder onBind(Intent intent) {
        return new ForegroundServiceBinder(this);
    }

    @Override
    public void startForeground(Notification notification) {
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void stopForeground() {
        // true also removes the notification.
        stopForeground(true);
    }
}
