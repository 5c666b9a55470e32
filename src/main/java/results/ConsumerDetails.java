/*
 * Holds the parsed JSON object of a consumer response exactly as it was passed in, without copying
 * or reading it.
 */
package results;

import org.json.JSONObject;

/**
 * The consumer record as parsed from a consumer response.
 */
public class ConsumerDetails {
    private final JSONObject json;

    public ConsumerDetails(JSONObject json) {
        this.json = json;
    }
}
