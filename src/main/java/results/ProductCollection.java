/*
 * Turns the "purchases" array of a response into a list of Purchase objects. Entries that are not
 * JSON objects are skipped, and a missing array leaves the list empty.
 */
package results;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The consumer's purchases ("purchases" of a consumer response).
 */
public class ProductCollection {
    private final ArrayList<Purchase> purchases = new ArrayList<>();

    public ProductCollection(JSONObject json) {
        JSONArray list = json.optJSONArray("purchases");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                purchases.add(new Purchase(item));
            }
        }
    }

    /**
     * Both getters hand out the same internal list, not a copy, so changes through either are seen
     * by both.
     */
    public Iterable<Purchase> getProducts() {
        return purchases;
    }

    public ArrayList<Purchase> getPurchases() {
        return purchases;
    }
}
