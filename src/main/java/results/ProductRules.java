/*
 * Answers questions about a product-rules JSON object by reading it afresh on every call; nothing
 * is cached. A list missing from the object means different things per method: allowsProduct then
 * allows every product, while the type getters return empty results.
 */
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

    /**
     * An absent list allows every id, but a present, empty list allows none. Ids are compared as
     * exact strings, so "7" and " 7" differ.
     */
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

    // Payment methods

    /** The account types a consumer can add ("account_types"). */
    public String[] getAccountTypes() {
        return strings("account_types");
    }

    /** The account types that can be added without a network ("offline_account_types"). */
    public String[] getOfflineAccountTypes() {
        return strings("offline_account_types");
    }

    /** The payment types a virtual (unregistered) user may use ("virtual_payment_types"). */
    public java.util.List<String> getSupportedPaymentMethods() {
        // The list wraps the array returned by strings, so it has a fixed size and adding or
        // removing elements throws.
        return java.util.Arrays.asList(strings("virtual_payment_types"));
    }

    private String[] strings(String key) {
        JSONArray list = json.optJSONArray(key);
        // A missing key gives a zero-length array, so the loop never touches the null list.
        // Entries that are not strings come back in their string form.
        String[] values = new String[list != null ? list.length() : 0];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.optString(i);
        }
        return values;
    }
}
