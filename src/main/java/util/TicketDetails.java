package util;

import android.content.Context;

import org.json.JSONObject;

import feedback.FeedbackConfig;
import net.payiq.kilpilahti.R;
import results.Purchase;

/**
 * The detail lines of a bought ticket: its price, start and end of validity and how long it is
 * valid. A line the ticket has no data for is "".
 */
public class TicketDetails {
    private final String amount;
    private final String validFrom;
    private final String validTo;
    private final String validTime;

    private TicketDetails(String amount, String validFrom, String validTo, String validTime) {
        this.amount = amount;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.validTime = validTime;
    }

    /** The details of the purchase (its JSON gives the price); null without a purchase. */
    public static TicketDetails create(Context context, JSONObject json, Purchase purchase) {
        if (purchase == null) {
            return null;
        }
        String price = json != null ? FeedbackConfig.getPrice(json) : "";
        String amount = price.isEmpty() ? "" : DrawableUtils.formatPrice(context, price, FeedbackConfig.getCurrency(json));
        long from = purchase.getValidFrom();
        long to = purchase.getValidTo();
        String validFrom = from > 0 ? DrawableUtils.formatValidFrom(context, from).toString() : "";
        String validTo = to > 0 ? DrawableUtils.formatValidTo(context, to).toString() : "";
        String validTime = from > 0 && to > from
                ? context.getString(R.string.ticket_valid_minutes, (to - from) / 60000) : "";
        return new TicketDetails(amount, validFrom, validTo, validTime);
    }

    public String getAmount() {
        return amount;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public String getValidTime() {
        return validTime;
    }
}
