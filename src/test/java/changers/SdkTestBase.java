/*
 * Base for SDK tests. Before each test it starts a fresh ChangersServer with one registered
 * client, points the SDK at it through a system property, binds the tracker's foreground service
 * and initialises the SDK with that client's settings. After each test it stops tracking, closes
 * the server and clears the property. await drives the main looper until a condition holds.
 */
package changers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;

import app.foreground.ForegroundService;
import com.zenrania.sdk.app.Changers;
import de.solvaren.tracker.SolvaRen;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.changers.ChangersServer;

/** Starts the Changers stand-in and points the SDK at it, with this test's client credentials. */
public abstract class SdkTestBase {
    /**
     * The client id and secret registered on the server; tests that need a rejection pass other
     * values to settings.
     */
    static final String CLIENT_ID = "7";
    static final String CLIENT_SECRET = "test-secret";

    ChangersServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = new ChangersServer();
        server.addClient(CLIENT_ID, CLIENT_SECRET);
        System.setProperty(Changers.API_URL_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        // The tracker binds its foreground service when tracking starts.
        ForegroundService service = Robolectric.setupService(ForegroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ForegroundService.class), service.onBind(null));
        Changers.with(app, settings(CLIENT_ID, CLIENT_SECRET), true);
        // clear runs after initialisation, so every test starts without a user; the first login
        // test expects an empty uuid.
        Changers.clear();
    }

    @After
    public void stopServer() {
        // Tracking may have been started by a test, so it is stopped before the server goes away.
        SolvaRen.getInstance().stop();
        server.close();
        System.clearProperty(Changers.API_URL_PROPERTY);
    }

    static Changers.Settings settings(String clientId, String secret) {
        // The last argument is the push instance name; it is empty here, and WebActivityTest
        // passes a non-empty one to test push sign-in.
        return new Changers.Settings("Kilpilahti", clientId, secret, new Notification(), "Kilpilahti", "3.4.7", "");
    }

    /** Runs the main looper (and its clock) until the SDK's background work has led to the state. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds: each advances the looper clock by one second and sleeps 20 ms so
        // background threads can post results. That is at most about 6 s of real time and 300 s of
        // looper time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // Checking once more after the loop fails the test when the state was never reached.
        assertTrue(done.getAsBoolean());
    }
}
