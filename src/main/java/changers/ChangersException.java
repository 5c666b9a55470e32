/*
 * Exception telling callers the Changers SDK is unusable for now; its single flag, read through
 * isRecoverable, says whether waiting will do or setup must run again.
 */
package changers;

/**
 * The Changers SDK cannot be used now. A recoverable one clears up without the user's help
 * (such as permissions the user is being asked for); any other needs the app set up again.
 */
public class ChangersException extends Exception {
    private final boolean recoverable;

    public ChangersException(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }

    public boolean isRecoverable() {
        return recoverable;
    }
}
