/*
 * Resolves product names by a linear scan of a JSON product array. The array is either the one
 * passed in or, when none was given, the list stored under productlist in AppStorage, which is
 * read again on every call.
 */
package catalog;

import org.json.JSONArray;
import org.json.JSONObject;

import results.ApiResponse;
import storage.AppStorage;

/**
 * Finds a product's name by its id in a product list.
 */
public class ProductNameResolver {
    private final JSONArray products;

    /**
     * @param products the products to look in; null for the shop's products the app has loaded
     *                 (as they are when a name is asked for)
     */
    public ProductNameResolver(JSONArray products) {
        this.products = products;
    }

    private JSONArray products() {
        if (products != null) {
            return products;
        }
        ApiResponse loaded = (ApiResponse) AppStorage.getInstance().get("productlist");
        // A missing stored response and a missing product array both fall back to an empty array,
        // so resolve returns null instead of throwing.
        JSONArray list = loaded != null ? loaded.getJson().optJSONArray("product") : null;
        return list != null ? list : new JSONArray();
    }

    /** The product's name, null when the list has no such product. */
    public String resolve(String productId) {
        JSONArray products = products();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            // A missing product_id reads as an empty string, so such an entry matches only an
            // empty productId. A null productId never matches.
            if (product != null && product.optString("product_id").equals(productId)) {
                // The first match wins; a matching product with no name yields an empty string,
                // not null.
                return product.optString("name", "");
            }
        }
        return null;
    }
}
