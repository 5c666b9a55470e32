package util;

import android.app.Activity;

import org.json.JSONObject;

import barcode.BarcodeRenderer;
import results.Purchase;

/**
 * Puts a ticket's code on screen: the code text is the ticket data's "barcode" when it has one,
 * else the ticket's own code, and the renderer draws it.
 */
public class TicketPrinter {
    private final Activity activity;

    public TicketPrinter(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param widthPercent the share of the available width the code takes
     */
    public void printTicket(BarcodeRenderer renderer, JSONObject ticketJson, Purchase purchase, int widthPercent) {
        String content = ticketJson != null ? ticketJson.optString("barcode", "") : "";
        if (content.isEmpty() && purchase != null) {
            content = purchase.getTicketCode();
        }
        if (activity != null && !content.isEmpty()) {
            renderer.render(content, widthPercent);
        }
    }
}
