package results;

import org.json.JSONObject;

/**
 * One ticket the consumer has bought.
 */
public class Purchase {
    private final JSONObject json;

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
        return end <= 0 || date.getTime() <= end;
    }

    public String getInfoHtml() {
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
}
