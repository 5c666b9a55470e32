/*
 * Shared setup for the travel card tests. Before each test it starts BackendStandIn, clears stored
 * app data, initialises the session and logs the seeded consumer in, failing at once if the login
 * does not succeed. Subclasses call settle() after every action that goes through the session.
 */
package travelcards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import app.dialog.ConfirmDialog;
import results.ApiResponse;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/** Starts the backend stand-in and signs the seeded consumer in. */
public abstract class TravelcardTestBase {
    @Before
    public void signIn() throws Exception {
        BackendStandIn.start();
        // Clearing storage after the backend starts and before the session initialises keeps an
        // earlier test's login or cards out of this one.
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        AppSession.getInstance().login(r -> { answer.set(r); return true; }, "test.user@example.com", "Secret123", null, null);
        settle();
        assertTrue(answer.get().isSuccess());
    }

    /**
     * Each round blocks until an empty task on the session's executor has run, then drains the
     * main looper. Four rounds let work that hops between threads reach its callback.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ConfirmDialog dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                return (ConfirmDialog) f;
            }
        }
        return null;
    }
}
