/*
 * Tests ForegroundServiceConnector against a Robolectric ForegroundService. started() routes the
 * application's service binding to this service's binder, builds a connector through
 * ConnectorFactory with a WakeLockManager over the PowerManager, starts it, and idles the looper
 * so the connection is made. The tests then check the wake lock, the foreground notification and
 * unbinding through Robolectric shadows.
 */
package tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.PowerManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import app.foreground.ConnectorFactory;
import app.foreground.ForegroundService;
import app.foreground.ForegroundServiceConnector;
import wakelock.WakeLockManager;
import wakelock.WakeLockSettings;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceConnectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test instance sets up a fresh service, so no foreground state carries between tests.
     */
    private final ForegroundService service = Robolectric.setupService(ForegroundService.class);

    /** A connector started on the service, with the connection made. */
    private ForegroundServiceConnector started(Notification notification) {
        // Registering the binder makes a bind to ForegroundService receive this service's onBind
        // result.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ForegroundService.class), service.onBind(null));
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        ForegroundServiceConnector connector =
                ConnectorFactory.newFactory(() -> app, () -> new WakeLockManager(powerManager)).get();
        connector.start(new Intent(app, ForegroundService.class), notification, new WakeLockSettings("test", 60_000));
        // Binding results reach the connection on the main looper, so idle before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return connector;
    }

    @Test
    public void holdsTheWakeLockWhileInForeground() {
        Notification notification = new Notification();
        ForegroundServiceConnector connector = started(notification);
        // The latest wake lock is the one acquired by starting the connector.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // assertSame: the service must show the very notification instance passed to start.
        assertSame(notification, shadowOf(service).getLastForegroundNotification());

        connector.stop();
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void stopUnbindsAfterTheServiceDiedAndWasNotYetBack() {
        ForegroundServiceConnector connector = started(new Notification());
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);

        // Simulates the service dying, leaving the connector without a live service.
        connection.onServiceDisconnected(new ComponentName(app, ForegroundService.class));
        connector.stop();
        // stop() must still unbind the original connection, exactly once.
        assertEquals(List.of(connection), shadowOf(app).getUnboundServiceConnections());
    }
}
