/*
 * Sends the given entries to the backend's "consumerset" request through the shared session and,
 * when it succeeds, applies the returned consumer to the session's account before handing the
 * response to the callback.
 */
package api;

import java.util.Map;

import app.user.LanguageCallback;

/**
 * Writes entries of the consumer's keystore ("consumerset"); the value "{timestamp}" is stored as
 * the backend's time of the write. The answer is the whole consumer, which is applied.
 */
public class DataApi {
    public void request(LanguageCallback callback, Map<String, String> entries, String cachePolicy) {
        AppSession session = AppSession.getInstance();
        session.send("consumerset", entries, cachePolicy, response -> {
            if (response.isSuccess()) {
                // The account is updated before the callback runs, so the callback already sees
                // the new consumer.
                session.getAccount().applyConsumer(response.getJson());
            }
            return callback.onSuccess(response);
        });
    }
}
