package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Puts the app in the consumer's language: wrap() gives a context with the stored language (the
 * device's until the consumer has one) and applies it to the given context's resources too.
 */
public class LocaleWrapper {
    private LocaleWrapper() {
    }

    public static Context wrap(Context base) {
        if (base == null) {
            return null;
        }
        String language = base.getSharedPreferences(base.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString("consumer_language", "");
        if (language == null || language.isEmpty()) {
            return base;
        }
        return setLocale(base, language);
    }

    /** Applies the language (an ISO code such as "fi") to the context; returns a context in it. */
    @SuppressWarnings("deprecation")
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
