package results;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A product of the shop as the backend lists it.
 */
public class TicketProduct implements Serializable {
    private final String json;

    private TicketProduct(JSONObject json) {
        this.json = json.toString();
    }

    public static TicketProduct from(JSONObject json) {
        return new TicketProduct(json);
    }

    public String getProductId() {
        return getJson().optString("product_id", "");
    }

    public JSONObject getJson() {
        try {
            return new JSONObject(json);
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }
}
