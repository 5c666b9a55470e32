/*
 * Drives the SolvaRen singleton end to end under Robolectric. setUp initialises WorkManager only
 * once, registers a shadow accelerometer and binds ForegroundService the way
 * ForegroundServiceConnectorTest does. It then initialises the SDK with a callback that records
 * each stored event's timestamp, and sets the shared token. One test follows start and stop
 * through the session state and the sensor listener. The other feeds synthetic accelerometer
 * events and polls the database for the single aggregated event. tearDown stops tracking if a test
 * left it running, because the next test receives the same instance.
 */
package tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.foreground.ForegroundService;
import de.solvaren.tracker.SolvaRen;
import de.solvaren.tracker.SolvaRenCallback;
import de.solvaren.tracker.internal.core.events.batch.ToggleTracking;
import session.Session;
import state.State;
import storage.StoredEvent;

@RunWith(RobolectricTestRunner.class)
public class SolvaRenTest {
    /** A token for user 42 whose payload is base64url with a '-'. */
    static final String TOKEN = "eyJhbGciOiJIUzI1NiJ9.eyJ1c2VyX2lkIjo0Miwic3ViIjoifn5-In0.c2ln";

    /**
     * Static, so it survives across the per-test instances; WorkManager rejects a second
     * initialize within the same process.
     */
    private static boolean workManagerInitialized;
    /**
     * A thread-safe list, so timestamps added by the callback on whatever thread it runs on can be
     * read safely by the test.
     */
    private final List<Long> storedTimes = new CopyOnWriteArrayList<>();
    private SensorManager sensorManager;
    private SolvaRen solvaRen;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (!workManagerInitialized) {
            // On a device the manifest's startup provider does this, once a process.
            WorkManager.initialize(app, new Configuration.Builder().build());
            workManagerInitialized = true;
        }
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor would find no accelerometer, and start would have
        // nothing to listen to.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ForegroundService service = Robolectric.setupService(ForegroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ForegroundService.class), service.onBind(null));
        solvaRen = SolvaRen.getInstance();
        solvaRen.initialize(app, new Notification(), new SolvaRenCallback() {
            @Override public void onEventStored(long timestamp) { storedTimes.add(timestamp); }
            @Override public void onEventsTransmitted(long timestamp) { }
        });
        solvaRen.setUserToken(TOKEN);
    }

    @After
    public void tearDown() {
        if (solvaRen.isTrackingActive()) solvaRen.stop();
    }

    @Test
    public void startAndStopToggleTrackingStateAndSensing() {
        Session session = solvaRen.getComponent().session();
        solvaRen.start();
        // Runs the work that start posted to the main looper before tracking state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(solvaRen.isTrackingActive());
        assertEquals(State.Active.INSTANCE, session.getTrackingState());
        assertTrue(shadowOf(sensorManager).hasListener(solvaRen.getComponent().sensorTracker()));

        // No idling after stop, so the state change, the FORCE reason and the listener removal
        // must all happen inside stop.
        solvaRen.stop();
        assertFalse(solvaRen.isTrackingActive());
        assertEquals(State.Default.INSTANCE, session.getTrackingState());
        assertEquals(ToggleTracking.Reason.FORCE, session.getInterruptionReason());
        assertFalse(shadowOf(sensorManager).hasListener(solvaRen.getComponent().sensorTracker()));
    }

    @Test
    public void accelerometerSamplesAreStoredAsOneBatchEvent() throws Exception {
        solvaRen.start();
        // Takes the first registered listener, which works because the tracker's listener is the
        // only one.
        SensorEventListener listener = shadowOf(sensorManager).getListeners().get(0);
        // Ten identical samples with timestamps in nanoseconds: i = 0 gives 5,000,000,000 and i =
        // 9 gives 5,900,000,000, so they span 0.9 s. Because the values never change, the expected
        // x, y and z equal the input and samples is 10.
        for (int i = 0; i < 10; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder()
                    .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {1f, 2f, 9.5f})
                    .setTimestamp((5_000L + i * 100L) * 1_000_000L)
                    .build();
            listener.onSensorChanged(event);
        }
        StoredEvent acceleration = null;
        // Polls up to 100 times at 20 ms. If no event appears in time, acceleration stays null and
        // the payload check throws.
        for (int tries = 0; acceleration == null && tries < 100; tries++) {
            Thread.sleep(20);
            for (StoredEvent e : EventBatchSenderTest.stored(solvaRen.getComponent())) {
                // If several Acceleration events are stored, the last one read is kept.
                if (e.payload.contains("\"type\":\"Acceleration\"")) acceleration = e;
            }
        }
        assertTrue(acceleration.payload.contains("\"x\":1.0,\"y\":2.0,\"z\":9.5,\"samples\":10"));
        // The timestamp passed to onEventStored must equal the stored row's timestamp.
        assertTrue(storedTimes.contains(acceleration.timestamp));
    }
}
