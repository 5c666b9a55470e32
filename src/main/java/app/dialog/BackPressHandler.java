/*
 * A single void, no-argument method, so a lambda can implement it.
 */
package app.dialog;

/**
 * What a dialog does when the user presses back on it.
 */
public interface BackPressHandler {
    void handle();
}
