package results;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Which products the shop's rules allow ("allowed_products"; without the list every product).
 */
public class ProductRules {
    private final JSONObject json;

    public ProductRules(JSONObject json) {
        this.json = json;
    }

    public boolean allowsProduct(String productId) {
        JSONArray allowed = json.optJSONArray("allowed_products");
        if (allowed == null) {
            return true;
        }
        for (int i = 0; i < allowed.length(); i++) {
            if (allowed.optString(i).equals(productId)) {
                return true;
            }
        }
        return false;
    }
}
