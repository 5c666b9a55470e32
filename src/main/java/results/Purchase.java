/*
 * Wraps one purchase JSON object and reads each field from it on demand. A missing key falls back
 * to "" or 0; only the merchant comes back as null. The nested TicketData, Validity and Merchant
 * types are small views built fresh from parts of that object on every call. Because the
 * JSONObject field is transient, custom writeObject and readObject carry it across serialization
 * as its JSON text.
 */
package results;

import org.json.JSONObject;

/**
 * One ticket the consumer has bought.
 */
public class Purchase implements java.io.Serializable {
    private transient JSONObject json;

    public Purchase(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name", "");
    }

    /**
     * True when the ticket has no region or the given one.
     */
    public boolean matchesRegion(String region) {
        // A ticket with no region, or an empty one, matches every region; otherwise the match is
        // exact and case-sensitive.
        String own = json.optString("region", "");
        return own.isEmpty() || own.equals(region);
    }

    public String getToken() {
        return json.optString("token", "");
    }

    /** The code the ticket is shown and validated with. */
    public String getTicketCode() {
        return json.optString("ticket_code", "");
    }

    /** Start of validity in epoch milliseconds, 0 when not set. */
    public long getValidFrom() {
        return json.optLong("valid_from", 0);
    }

    /** End of validity in epoch milliseconds, 0 when open-ended. */
    public long getValidTo() {
        return json.optLong("valid_to", 0);
    }

    /** True unless the ticket's validity ended before the given time. */
    public boolean isValidAt(java.util.Date date) {
        long end = getValidTo();
        // An end of 0 or below counts as open-ended; otherwise the end is inclusive. For example,
        // with valid_to at 1000, a date at 1000 ms is valid and one at 1001 ms is not.
        return end <= 0 || date.getTime() <= end;
    }

    public String getInfoHtml() {
        // Falls back to the plain name when no HTML is given, and to "" when neither key is
        // present.
        return json.optString("info_html", getName());
    }

    public String getTicketSystem() {
        return json.optString("ticket_system", "");
    }

    public String getCodePrefix() {
        return json.optString("code_prefix", "");
    }

    public String getCodeSuffix() {
        return json.optString("code_suffix", "");
    }

    public TicketData getTicketData() {
        JSONObject data = json.optJSONObject("ticket_data");
        // A missing ticket_data object yields a TicketData with an empty id rather than null.
        return new TicketData(data != null ? data.optString("id", "") : "");
    }

    /** The backend's record of the ticket. */
    public static class TicketData {
        private final String id;

        TicketData(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public Validity getValidity() {
        return new Validity(json.optLong("valid_to", 0));
    }

    /**
     * The end of a ticket's validity, in epoch milliseconds.
     */
    public static class Validity {
        private final long end;

        Validity(long end) {
            this.end = end;
        }

        public long getEndMillis() {
            return end;
        }
    }

    // Purchase and payment

    /** A copy of the purchase as the backend sent it. */
    public JSONObject toJson() {
        try {
            // Copies by printing and reparsing the object, so a caller's changes to the result
            // never reach this purchase. A parse failure gives an empty object.
            return new JSONObject(json.toString());
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    public String getProductId() {
        return json.optString("product_id", "");
    }

    public String getOrderId() {
        return json.optString("order_id", "");
    }

    public String getReceiptId() {
        return json.optString("receipt_id", "");
    }

    public String getReceiptUrl() {
        return json.optString("receipt_url", "");
    }

    /** The seller of the purchase ("merchant"), null when the backend names none. */
    public Merchant getMerchant() {
        JSONObject merchant = json.optJSONObject("merchant");
        return merchant != null ? new Merchant(merchant) : null;
    }

    public static class Merchant {
        private final JSONObject json;

        Merchant(JSONObject json) {
            this.json = json;
        }

        public String getMerchantId() {
            return json.optString("id", "");
        }

        public String getLogoId() {
            return json.optString("logo_id", "");
        }

        /** True when the seller gives receipts for its purchases. */
        public boolean isReceiptEnabled() {
            return json.optBoolean("receipt_enabled", false);
        }
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        out.defaultWriteObject();
        // Writes the JSON text after the default fields, and readObject reads it back in the same
        // order. If that text is malformed, reading fails with an InvalidObjectException.
        out.writeUTF(json.toString());
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            json = new JSONObject(in.readUTF());
        } catch (org.json.JSONException e) {
            throw new java.io.InvalidObjectException(e.getMessage());
        }
    }
}
