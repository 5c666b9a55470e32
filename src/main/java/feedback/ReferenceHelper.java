/*
 * Builds a log reference from the kind, the epoch milliseconds at call time and the note. A null
 * note leaves the last part empty, for example "buy:<ms>:".
 */
package feedback;

/**
 * The reference a request carries so that the backend's logs tell why it was sent:
 * "<kind>:<time in ms>:<note>".
 */
public class ReferenceHelper {
    private ReferenceHelper() {
    }

    public static String buildReference(String kind, String note) {
        return kind + ":" + System.currentTimeMillis() + ":" + (note != null ? note : "");
    }
}
