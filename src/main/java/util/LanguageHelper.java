package util;

import api.AppSession;

/**
 * The language the app speaks to the backend and its pages in.
 */
public class LanguageHelper {
    private LanguageHelper() {
    }

    /** The consumer's language code, or the device's before the consumer has one. */
    public static String getLanguageCode() {
        return AppSession.getInstance().getLanguage();
    }
}
