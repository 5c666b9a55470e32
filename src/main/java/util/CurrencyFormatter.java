/*
 * Formats a currency code through java.util.Currency.
 */
package util;

import java.util.Currency;
import java.util.Locale;

/**
 * Shows a currency code ("EUR") as its symbol in the default locale; an unknown code as it is.
 */
public class CurrencyFormatter {
    public String format(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
        } catch (RuntimeException e) {
            return currencyCode != null ? currencyCode : "";
        }
    }
}
