/*
 * Tests the tracker's upload step against a local upload server. setUp points the base-URL
 * property at that server, initialises the SolvaRen singleton with the shared user-42 token, and
 * polls the database until the settings event is stored. Each test then calls transmitStoredEvents
 * once and checks both what the server received and what remains stored.
 */
package tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;

import app.provider.TrackerComponent;
import config.Config;
import de.solvaren.tracker.SolvaRen;
import storage.StoredEvent;
import stubs.tracker.TrackerUploadServer;
import transmission.TransmissionKt;

@RunWith(RobolectricTestRunner.class)
public class EventBatchSenderTest {
    private TrackerUploadServer server;
    private TrackerComponent component;

    @Before
    public void setUp() throws Exception {
        server = TrackerUploadServer.start();
        // Set before the SDK is initialised; tearDown clears it again, so later tests do not see
        // this server's URL.
        System.setProperty(Config.BASE_URL_PROPERTY, server.baseUrl());
        SolvaRen solvaRen = SolvaRen.getInstance();
        // No callback is passed, unlike SolvaRenTest.
        solvaRen.initialize(RuntimeEnvironment.getApplication(), new Notification(), null);
        solvaRen.setUserToken(SolvaRenTest.TOKEN);
        // Stored as an SDKSettings event.
        solvaRen.setWifiOnlyDataTransfer(false);
        component = solvaRen.getComponent();
        // Polls up to 100 times at 20 ms, about 2 s in total. The loop ends silently on timeout,
        // and each test then fails on its own assertions.
        for (int tries = 0; stored().isEmpty() && tries < 100; tries++) Thread.sleep(20);
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty(Config.BASE_URL_PROPERTY);
    }

    /** User 42's stored events, read off the main thread as Room requires. */
    static List<StoredEvent> stored(TrackerComponent component) throws Exception {
        return Executors.newSingleThreadExecutor()
                .submit(() -> component.trackerDatabase().storedEvents().read(42, 100)).get();
    }

    private List<StoredEvent> stored() throws Exception {
        return stored(component);
    }

    @Test
    public void storedEventsAreSentAsCompressedBatchAndDeleted() throws Exception {
        // Runs on the test thread. The checks below rely on the upload and the deletion having
        // finished when this call returns.
        TransmissionKt.transmitStoredEvents(component);

        List<String> batches = server.batches();
        assertEquals(1, batches.size());
        // The single batch must carry the user id and the SDKSettings event stored in setUp.
        assertTrue(batches.get(0).contains("\"user_id\":42"));
        assertTrue(batches.get(0).contains("{\"type\":\"SDKSettings\""));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void eventsStayStoredWhenTheServerCannotBeReached() throws Exception {
        // Closing the server first makes the upload fail, and the one stored event must then still
        // be there.
        server.close();
        TransmissionKt.transmitStoredEvents(component);

        assertEquals(1, stored().size());
    }
}
