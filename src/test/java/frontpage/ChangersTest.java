/*
 * Tests linking the SDK user to the backend consumer and the switch that turns tracking on and
 * off, with the session on BackendStandIn and the SDK pointed at a local ChangersServer through a
 * system property. setUp's steps are ordered: backend and storage, session, server with a
 * registered client, the URL property, a bound ForegroundService, SDK initialisation, and finally
 * a login settled with FrontPageTest.settle. tearDown stops tracking, closes the server and clears
 * the property so later tests get the default URL. backendConsumer reads the consumer again with
 * the cache skipped, so assertions see what the backend holds.
 */
package frontpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.zenrania.sdk.app.Changers;
import com.zenrania.sdk.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import api.AppSession;
import app.foreground.ForegroundService;
import de.solvaren.tracker.SolvaRen;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.MainApp;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ManageChangersActivity;
import results.ApiResponse;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;
import stubs.changers.ChangersServer;

/** The Changers link and switch, against the backend and the Changers stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChangersTest {
    private ChangersServer changersServer;
    private MainApp app;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        AppStorage.getInstance().clear();
        app = (MainApp) RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        changersServer = new ChangersServer();
        // Registers the client id and secret that the SDK settings below authenticate with.
        changersServer.addClient("7", "test-secret");
        // Set before the SDK is initialised below, so its requests go to the local server.
        System.setProperty(Changers.API_URL_PROPERTY, changersServer.url());
        ForegroundService service = Robolectric.setupService(ForegroundService.class);
        // Robolectric answers bindService for ForegroundService with this instance's binder, so
        // code that binds the service gets a connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ForegroundService.class), service.onBind(null));
        Changers.with(app, new Changers.Settings("Kilpilahti", "7", "test-secret", new Notification(), "Kilpilahti", "3.4.7", ""), true);
        Changers.clear();
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        AppSession.getInstance().login(r -> { answer.set(r); return true; }, "test.user@example.com", "Secret123", null, null);
        FrontPageTest.settle();
        assertTrue(answer.get().isSuccess());
    }

    private static JSONObject backendConsumer() throws Exception {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        // FORCE_SKIP_CACHE sends the request to the backend rather than answering from the copy
        // stored at login.
        AppSession.getInstance().send("consumerget", null, AppSession.FORCE_SKIP_CACHE, r -> { answer.set(r); return true; });
        FrontPageTest.settle();
        return answer.get().getJson();
    }

    @After
    public void tearDown() {
        // Stopped here so tracking started by one test cannot carry into the next one.
        SolvaRen.getInstance().stop();
        changersServer.close();
        System.clearProperty(Changers.API_URL_PROPERTY);
    }

    @Test
    public void sdkUserIsLinkedWithTheConsumer() throws Exception {
        try {
            // The thrown exception is expected and ignored; the call is made only for the effect
            // noted on the line, before signup.
            Changers.logUserIn("none"); // authenticates the client, then finds no such user
        } catch (Exception expected) {
        }
        String uuid = Changers.signup().getUuid();
        // Grants the permissions the SDK lists as required, so the activity starts with them
        // already held.
        shadowOf(app).grantPermissions(Changers.INSTANCE.getRequiredPemissions());
        ChangersActivity activity = Robolectric.buildActivity(ChangersActivity.class).setup().get();
        FrontPageTest.settle();
        // Opening the activity must have written the SDK user's uuid both to the backend consumer
        // and to the session's stored uuid.
        assertEquals(uuid, backendConsumer().getString("consumer_str_changers_uuid"));
        assertEquals(uuid, AppSession.getInstance().getChangersApi().getStoredUuid());
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void switchIsSavedAndStartsAndStopsTracking() throws Exception {
        // Clears the app's SDK instance so the test can see the switch create it again.
        app.setChangers(null);
        HashMap<String, Object> off = new HashMap<>();
        off.put("consumer_bool_changers", false);
        // Puts the backend into a known off state first; the callback stores the uuid from the
        // response.
        AppSession.getInstance().getChangersApi().sendRequest(r -> {
            AppSession.getInstance().getChangersApi().setStoredUuid(r.getJson());
            return true;
        }, off, null);
        FrontPageTest.settle();
        ManageChangersActivity activity = Robolectric.buildActivity(ManageChangersActivity.class).setup().get();
        SwitchCompat toggle = activity.findViewById(R.id.enable_changers_switch);
        // The switch must show the off value the backend now holds.
        assertFalse(toggle.isChecked());

        toggle.performClick();
        FrontPageTest.settle();
        assertTrue(backendConsumer().getBoolean("consumer_bool_changers"));
        assertNotNull(app.getChangers());
        // Each switch change starts an activity with a stage extra, expected as 5 after enabling
        // and 3 after disabling; 0 is the fallback when the extra is missing.
        assertEquals(5, shadowOf(activity).getNextStartedActivity().getIntExtra("appStartActivityNextStage", 0));

        toggle.performClick();
        FrontPageTest.settle();
        assertFalse(backendConsumer().getBoolean("consumer_bool_changers"));
        assertFalse(SolvaRen.getInstance().isTrackingActive());
        assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("appStartActivityNextStage", 0));
    }
}
