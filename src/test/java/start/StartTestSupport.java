package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import results.ApiResponse;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/**
 * What the start and account tests share: the app booted against the backend stand-in (the
 * application is MainApp from the manifest), waiting for requests, typing and signing in.
 */
public class StartTestSupport {

    public static BackendStandIn boot() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppStorage.getInstance().clear();
        return backend;
    }

    /** Waits for the requests in flight and runs their answers on the main thread. */
    public static void settle() throws Exception {
        // Six rounds. Each round waits for an empty task to run on the session executor, then
        // idles the main looper, so an answer posted in one round can start work that a later
        // round picks up.
        for (int i = 0; i < 6; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        // setClass replaces any component already on the caller's intent and changes that intent
        // in place, so callers only need to supply extras.
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        settle();
        return activity;
    }

    /**
     * Sets the text directly, without key events. The cast throws if the id is not an EditText,
     * and a missing id gives a NullPointerException.
     */
    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) throws Exception {
        // performClick runs the click listener synchronously; settle then delivers whatever
        // requests that listener started.
        root.findViewById(id).performClick();
        settle();
    }

    public static View page(FragmentActivity activity, String tag) {
        // Throws a NullPointerException if no fragment with this tag has been added yet, and
        // returns null if the fragment has no view.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    public static ApiResponse login(String email, String password) throws Exception {
        // The callback stores the response here; if the callback has not run by the end of
        // settle's rounds, the result is null.
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        AppSession.getInstance().login(r -> { answer.set(r); return true; }, email, password, "password", null);
        settle();
        return answer.get();
    }

    public static ApiResponse register(String email, String password) throws Exception {
        // Only email and password are sent, under the consumer_str_ keys that this call passes to
        // the session.
        HashMap<String, String> params = new HashMap<>();
        params.put("consumer_str_email", email);
        params.put("consumer_str_password", password);
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        AppSession.getInstance().registerConsumer(r -> { answer.set(r); return true; }, params, AppSession.FORCE_SKIP_CACHE);
        settle();
        return answer.get();
    }
}
