/*
 * A single no-argument callback, usable as a lambda or method reference for reload requests.
 */
package loader;

/**
 * Asks for a fresh load of a screen's content. ServiceInfoActivity hands one to its tab
 * fragments, which call it on swipe-to-refresh and when their view is made.
 */
@FunctionalInterface
public interface ContentLoader {
    void load();
}
