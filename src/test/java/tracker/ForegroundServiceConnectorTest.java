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
    @Test
    public void holdsTheWakeLockWhileInForeground() {
        Application app = RuntimeEnvironment.getApplication();
        ForegroundService service = Robolectric.setupService(ForegroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ForegroundService.class), service.onBind(null));
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        ForegroundServiceConnector connector =
                ConnectorFactory.newFactory(() -> app, () -> new WakeLockManager(powerManager)).get();
        Notification notification = new Notification();

        connector.start(new Intent(app, ForegroundService.class), notification, new WakeLockSettings("test", 60_000));
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertSame(notification, shadowOf(service).getLastForegroundNotification());

        connector.stop();
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void stopUnbindsAfterTheServiceDiedAndWasNotYetBack() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, ForegroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, Robolectric.setupService(ForegroundService.class).onBind(null));
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        ForegroundServiceConnector connector =
                ConnectorFactory.newFactory(() -> app, () -> new WakeLockManager(powerManager)).get();
        connector.start(new Intent(app, ForegroundService.class), new Notification(), new WakeLockSettings("test", 60_000));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);

        connection.onServiceDisconnected(name);
        connector.stop();
        assertEquals(List.of(connection), shadowOf(app).getUnboundServiceConnections());
    }
}
