/*
 * Asks AppSession for the "cache_rules" data and reduces the reply to a success flag and a
 * progress value.
 */
package purchases;

import java.util.function.Consumer;

import api.AppSession;

/**
 * The front page's progress value: the consumer's "progress" (0..100) as the backend keeps it,
 * fetched under the cache rules.
 */
public class PurchaseResponse {

    /** The answer: whether the consumer could be fetched, and its progress. */
    public static class Result {
        public final boolean success;
        public final int progress;

        Result(boolean success, int progress) {
            this.success = success;
            this.progress = progress;
        }
    }

    public void fetch(Consumer<Result> callback) {
        AppSession.getInstance().fetchWithCallback(response -> {
            // Clamped to 0..100, so 140 becomes 100 and -5 becomes 0. A missing key, or a failed
            // reply's empty data, gives 0.
            int progress = Math.max(0, Math.min(100, response.getJson().optInt("progress", 0)));
            callback.accept(new Result(response.isSuccess(), progress));
            // Always reports the reply as handled to AppSession, whatever the outcome.
            return true;
        }, "cache_rules");
    }
}
