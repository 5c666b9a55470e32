/*
 * Static helpers the screens call for validity texts, tinting, type names, locale-aware prices and
 * the fixed number format the backend expects. The price methods share one path: the text overload
 * normalises its input and passes it to the numeric one. That one formats with the context's first
 * locale and appends the currency symbol when java.util.Currency knows the code.
 */
package util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import java.util.Currency;
import java.util.Locale;

import dates.DateFormatting;
import net.payiq.kilpilahti.R;

/**
 * Texts and drawables the screens share.
 */
public class DrawableUtils {
    private DrawableUtils() {
    }

    /** "From <time>" for a ticket's start of validity. */
    public static CharSequence formatValidFrom(Context context, long millis) {
        return context.getString(R.string.valid_from_format, DateFormatting.getInstance().formatTime(millis));
    }

    /** "Until <time>" for a ticket's end of validity. */
    public static CharSequence formatValidTo(Context context, long millis) {
        return context.getString(R.string.valid_to_format, DateFormatting.getInstance().formatTime(millis));
    }

    /** Colours the drawables (a view's compound drawables; empty slots are null). */
    public static void tint(Drawable[] drawables, int color) {
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // mutate() gives the drawable its own state, so the filter does not tint other
                // views that share the resource; SRC_IN keeps the shape and replaces its colour.
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /** The name shown for a payment or card type (its title, see TextHelper). */
    public static String getTypeName(Context context, String type) {
        return TextHelper.getInstance().getTitle(type, context);
    }

    /** The locale the context shows its texts in. */
    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** An amount with two decimals and its currency ("3,50 €"); no currency gives the number only. */
    public static String formatPrice(Context context, double amount, String currency) {
        Locale locale = getLocale(context);
        // Rounds to two decimals with the locale's separator: 3.5 in a Finnish locale gives 3,50.
        String number = String.format(locale, "%.2f", amount);
        if (currency == null || currency.isEmpty()) {
            return number;
        }
        try {
            // The symbol depends on the locale: EUR shows as € in many locales but may show as its
            // code in others.
            return number + " " + Currency.getInstance(currency).getSymbol(locale);
        } catch (IllegalArgumentException e) {
            // An unknown code is appended as given.
            return number + " " + currency;
        }
    }

    /** As formatPrice(Context, double, String), for an amount in text ("3.5"); unreadable text shows as is. */
    public static String formatPrice(Context context, String amount, String currency) {
        try {
            // A comma is read as a decimal point, so "3,5" and "3.5" both give 3,50 or 3.50;
            // "1,234.5" becomes "1.234.5", fails to parse and is returned as it was.
            return formatPrice(context, Double.parseDouble(amount.trim().replace(',', '.')), currency);
        } catch (RuntimeException e) {
            // A null amount throws on trim and lands here, giving empty text.
            return amount != null ? amount : "";
        }
    }

    // Purchase and payment

    /** An amount as the backend takes it: two decimals with a point ("2.50"). */
    public static String formatAmount(double amount) {
        // Locale.ROOT keeps a point whatever the device locale: 2.5 gives 2.50.
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /** The account's balance, "" for an account that keeps none (a card). */
    public static String getAccountInfo(Context context, results.PaymentMethod account) {
        // A balance of exactly 0 shows nothing, the same as an account with no balance; any other
        // balance shows without a currency.
        return account.getBalance() != 0 ? formatPrice(context, account.getBalance(), null) : "";
    }

    /** "Reserved for N min" for a payment that reserves the amount. */
    public static String formatReservation(Context context, long minutes) {
        return context.getString(R.string.reservation_time_format, minutes);
    }

    /** The pending amounts per account type (text, see FeedbackConfig.getPendingAmountPerType) as numbers. */
    public static java.util.HashMap<String, Number> toPriceMap(java.io.Serializable amounts) {
        java.util.HashMap<String, Number> prices = new java.util.HashMap<>();
        // Anything that is not a Map, including null, gives an empty map.
        if (amounts instanceof java.util.Map) {
            for (java.util.Map.Entry<?, ?> entry : ((java.util.Map<?, ?>) amounts).entrySet()) {
                try {
                    // Keys and values go through String.valueOf, so key 1 becomes "1" and value
                    // "2.50" becomes 2.5; a value that does not parse, null included, is left out.
                    prices.put(String.valueOf(entry.getKey()), Double.parseDouble(String.valueOf(entry.getValue())));
                } catch (NumberFormatException e) {
                    // an amount the backend left empty
                }
            }
        }
        return prices;
    }
}
