/*
 * Represents one shop product. Its JSON is stored as text so the class stays serializable, and a
 * fresh JSONObject is parsed whenever a getter needs a field. Alongside that fixed data it keeps
 * two pieces of per-purchase state: a session id and a request body that gathers ride locations.
 * The body is cached as a transient JSONObject and copied back to its text only in writeObject, so
 * edits made through getRequestBody survive serialization. Equality rests on product id and sku
 * alone.
 */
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
            // Each call reparses the stored text, so changes made to a returned object are never
            // kept in the product.
            return new JSONObject(json);
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    // Purchase and payment

    /** The seller of the product, null when the backend names none. */
    public String getMerchantName() {
        JSONObject json = getJson();
        // The has check keeps an absent name (null) apart from a present but empty one ("").
        return json.has("merchant_name") ? json.optString("merchant_name") : null;
    }

    /** The items the product consists of ("items"); one item when it lists none. */
    public java.util.List<JSONObject> getItems() {
        java.util.ArrayList<JSONObject> items = new java.util.ArrayList<>();
        org.json.JSONArray array = getJson().optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        // A product without a usable items array counts as its own single item. Array entries that
        // are not objects come through as null.
        if (items.isEmpty()) {
            items.add(getJson());
        }
        return items;
    }

    private String sessionId = "";

    /** The variant id of the product ("sku"); "" when it has none. */
    public String getSku() {
        return getJson().optString("sku", "");
    }

    public String getProductType() {
        return getJson().optString("product_type", "");
    }

    public String getMessageText() {
        return getJson().optString("message_text", "");
    }

    public double getPrice() {
        return getJson().optDouble("price", 0);
    }

    /** The product's prices per account type ("prices"). */
    public java.util.HashMap<String, Number> getPrices() {
        java.util.HashMap<String, Number> prices = new java.util.HashMap<>();
        JSONObject json = getJson().optJSONObject("prices");
        if (json != null) {
            java.util.Iterator<String> types = json.keys();
            while (types.hasNext()) {
                String type = types.next();
                // Each price is read with optDouble, so a value that is not a number becomes NaN
                // in the map.
                prices.put(type, json.optDouble(type));
            }
        }
        return prices;
    }

    /** The purchase attempt the product is bought in; the payment request carries it. */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId != null ? sessionId : "";
    }

    public String getSessionId() {
        return sessionId;
    }

    // Travel cards

    /** Two entries are one product when they have the same product id and variant id. */
    @Override
    public boolean equals(Object other) {
        return other instanceof TicketProduct && getProductId().equals(((TicketProduct) other).getProductId())
                && getSku().equals(((TicketProduct) other).getSku());
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal products always share a hash code.
        return getProductId().hashCode() * 31 + getSku().hashCode();
    }

    // Ride order

    private String requestBody = "{}";

    /**
     * Sets a location of the ride ("location" of the request body, e.g. type trip_from or
     * trip_to), replacing the one of the same type.
     */
    public void addLocationEntry(java.util.Map<String, String> entry) {
        JSONObject body = getRequestBody();
        org.json.JSONArray locations = new org.json.JSONArray();
        org.json.JSONArray old = body.optJSONArray("location");
        for (int i = 0; old != null && i < old.length(); i++) {
            JSONObject location = old.optJSONObject(i);
            // Keeps only old locations of a different type, so a replaced type moves to the end:
            // [trip_from A, trip_to B] plus trip_from C gives [trip_to B, trip_from C]. An entry
            // without a type drops nothing, because optString gives "" and that never equals null.
            if (location != null && !location.optString("type").equals(entry.get("type"))) {
                locations.put(location);
            }
        }
        locations.put(new JSONObject(entry));
        try {
            body.put("location", locations);
        } catch (org.json.JSONException e) {
            // a map of strings always makes valid JSON
        }
    }

    /** What the purchase request carries besides the product (a ride's "location"). */
    public JSONObject getRequestBody() {
        // The text is parsed once after construction or deserialization; after that,
        // addLocationEntry edits the cached object in place.
        if (body == null) {
            try {
                body = new JSONObject(requestBody);
            } catch (org.json.JSONException e) {
                body = new JSONObject();
            }
        }
        return body;
    }

    private transient JSONObject body;

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        // Copies the live body into its text field before the default write, because the transient
        // cache itself is not written.
        requestBody = getRequestBody().toString();
        out.defaultWriteObject();
    }
}
