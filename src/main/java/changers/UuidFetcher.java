/*
 * Runs the Changers sign-in on the session's executor and posts the outcome back to the main
 * looper. The listener therefore always runs on the main thread, whichever thread called fetch.
 */
package changers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenrania.sdk.app.Changers;

import java.util.function.Consumer;

import api.AppSession;

/**
 * Signs the Changers SDK in as the user the session is linked with, off the main thread. The
 * listener gets the SDK's uuid on the main thread, or null when the sign-in failed.
 */
public class UuidFetcher {
    private final Consumer<String> listener;

    public UuidFetcher(Consumer<String> listener) {
        this.listener = listener;
    }

    public void fetch(String uuid) {
        Handler main = new Handler(Looper.getMainLooper());
        AppSession.getInstance().getExecutor().execute(() -> {
            String result;
            try {
                result = Changers.logUserIn(uuid).getUuid();
            } catch (Exception e) {
                Log.w("UuidFetcher", "Changers sign-in failed", e);
                result = null;
            }
            // Copied into an effectively final local because the posted lambda cannot capture
            // result, which is assigned in two places.
            String answer = result;
            main.post(() -> listener.accept(answer));
        });
    }
}
