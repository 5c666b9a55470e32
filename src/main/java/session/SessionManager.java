/*
 * Reads the session's cached responses from AppStorage under fixed keys. The stored values must be
 * ApiResponse objects, or the casts throw.
 */
package session;

import results.ApiResponse;
import results.RulesSource;
import storage.AppStorage;

/**
 * The current session's data, read from the responses the session has cached.
 */
public class SessionManager {
    private SessionManager() {
    }

    /**
     * The cached consumer response, or null before the consumer is fetched.
     */
    public static ApiResponse getConsumer() {
        return (ApiResponse) AppStorage.getInstance().get("consumerget");
    }

    /**
     * The product rules of the cached rules response, or null before they are fetched.
     */
    public static RulesSource getRules() {
        ApiResponse rules = (ApiResponse) AppStorage.getInstance().get("productrules");
        // Wraps the response JSON in a new RulesSource on every call.
        return rules != null ? new RulesSource(rules.getJson()) : null;
    }
}
