/*
 * Joins category and action with a colon and a space; a null part becomes "null".
 */
package common;

/**
 * Labels of the events the app logs with its requests.
 */
public class Tracking {
    /** A label "category: action", e.g. "purchase: query for ...". */
    public static String eventLabel(String category, String action) {
        return category + ": " + action;
    }
}
