/*
 * Lets a bound service enter and leave the foreground with a given notification.
 */
package app.foreground;

import android.app.Notification;

public interface ForegroundCallback {
    void stopForeground();

    void startForeground(Notification notification);
}
