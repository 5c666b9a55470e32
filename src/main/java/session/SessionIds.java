/*
 * Holds one process-wide purchase-attempt id, which stays empty until newSession first replaces it
 * with a random UUID. Both methods lock on the class, so readers always see the latest id.
 */
package session;

import java.util.UUID;

/**
 * The id of the current purchase attempt; each attempt starts a new one.
 */
public class SessionIds {
    private static String sessionId = "";

    private SessionIds() {
    }

    public static synchronized void newSession() {
        sessionId = UUID.randomUUID().toString();
    }

    public static synchronized String getSessionId() {
        return sessionId;
    }
}
