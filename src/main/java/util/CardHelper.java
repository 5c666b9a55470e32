/*
 * Reads the expiry at the end of a card details string and compares it with the current month.
 */
package util;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a payment card's details text ("**** 1234 12/27").
 */
public class CardHelper {
    /**
     * A month of one or two digits, a slash, then a year of two or four digits, with trailing
     * spaces allowed; the match must sit at the end.
     */
    private static final Pattern EXPIRY = Pattern.compile("(\\d{1,2})/(\\d{2}|\\d{4})\\s*$");

    /**
     * True when the details name a card whose expiry month (MM/YY at the end) has not passed; a
     * card without an expiry counts as active, no details as no card.
     */
    public static boolean isActive(String details) {
        if (details == null || details.trim().isEmpty()) {
            return false;
        }
        Matcher m = EXPIRY.matcher(details.trim());
        if (!m.find()) {
            return true;
        }
        int month = Integer.parseInt(m.group(1));
        int year = Integer.parseInt(m.group(2));
        // A two-digit year counts as 20YY: 27 becomes 2027.
        if (year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        // Months are counted as year*12+month, with +1 because Calendar.MONTH starts at 0. For
        // 12/27, 2027*12+12 = 24336, so the card stays active until the current count passes that,
        // through its whole expiry month.
        int current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        return year * 12 + month >= current;
    }
}
