package feedback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import results.PaymentMethod;

/**
 * Helpers that read shop and consumer JSON.
 */
public class FeedbackConfig {
    private FeedbackConfig() {
    }

    /**
     * The payment accounts of a "consumer_account" list; empty for null.
     */
    public static ArrayList<PaymentMethod> parseAccounts(JSONArray array) {
        ArrayList<PaymentMethod> accounts = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                accounts.add(new PaymentMethod(item));
            }
        }
        return accounts;
    }

    /** A product's name. */
    public static String getName(JSONObject product) {
        return product != null ? product.optString("name", "") : "";
    }

    /** A product's price as the backend sends it ("3.0"), "" when it has none. */
    public static String getPrice(JSONObject product) {
        return product != null ? product.optString("price", "") : "";
    }

    /** The ISO code of a product's currency ("EUR"). */
    public static String getCurrency(JSONObject product) {
        return product != null ? product.optString("currency", "") : "";
    }

    /** A product's VAT percent as the backend sends it ("10.0"). */
    public static String getVat(JSONObject product) {
        return product != null ? product.optString("vat", "") : "";
    }

    public static String getDescription(JSONObject product) {
        return product != null ? product.optString("description", "") : "";
    }

    // Front page, shop and purchases

    /**
     * The dispute categories of the rules as maps of "category" and "description" (in the
     * language when the description has it per language); null without rules or categories.
     */
    public static ArrayList getCategories(results.RulesSource rules, String language) {
        JSONArray list = rules != null ? rules.getDisputeCategories() : null;
        if (list == null) {
            return null;
        }
        ArrayList categories = new ArrayList();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            JSONObject texts = item.optJSONObject("description");
            java.util.HashMap<String, String> category = new java.util.HashMap<>();
            category.put("category", item.optString("category"));
            category.put("description", texts != null ? texts.optString(language, texts.optString("en")) : item.optString("description"));
            categories.add(category);
        }
        return categories;
    }
}
