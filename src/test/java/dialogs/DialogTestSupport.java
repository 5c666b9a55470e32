package dialogs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import results.ApiResponse;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/** A plain activity to show dialogs on, and the session against the backend stand-in. */
final class DialogTestSupport {
    private DialogTestSupport() {
    }

    static FragmentActivity activity() {
        return controller().get();
    }

    /** The activity's controller, for a test that rebuilds it as a rotation does. */
    static ActivityController<FragmentActivity> controller() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().setTheme(net.payiq.kilpilahti.R.style.AppTheme);
        return controller;
    }

    static AppSession session() throws Exception {
        BackendStandIn.start();
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        return AppSession.getInstance();
    }

    /** Waits for the requests in flight and runs their answers and the dialogs' transactions. */
    static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void login(String email, String password) throws Exception {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        AppSession.getInstance().login(r -> { answer.set(r); return true; }, email, password, null, null);
        settle();
        if (answer.get() == null || !answer.get().isSuccess()) {
            throw new AssertionError("login failed");
        }
    }
}
