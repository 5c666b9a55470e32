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

    // Purchase and payment

    /** The payment types the shop takes ("payment_types"); empty when the rules name none. */
    public java.util.List<String> getPaymentTypes() {
        java.util.ArrayList<String> types = new java.util.ArrayList<>();
        JSONArray list = json.optJSONArray("payment_types");
        for (int i = 0; list != null && i < list.length(); i++) {
            types.add(list.optString(i));
        }
        return types;
    }
}
