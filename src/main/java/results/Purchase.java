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
