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

    // Purchase and payment

    /**
     * The amount still to pay per account type after a partial payment: each type of the surplus
     * object gets its own amount, and "default" the pending amount (text as the backend sends it).
     */
    public static java.io.Serializable getPendingAmountPerType(String amountPending, JSONObject surplus) {
        java.util.HashMap<String, String> amounts = new java.util.HashMap<>();
        amounts.put("default", amountPending != null ? amountPending : "");
        if (surplus != null) {
            java.util.Iterator<String> types = surplus.keys();
            while (types.hasNext()) {
                String type = types.next();
                amounts.put(type, surplus.optString(type));
            }
        }
        return amounts;
    }

    /**
     * A product's price for an account type: its "prices" entry for the type, else its "price"
     * ("" when it has neither).
     */
    public static String getPrice(JSONObject product, String accountType) {
        JSONObject prices = product != null ? product.optJSONObject("prices") : null;
        if (prices != null && accountType != null && prices.has(accountType)) {
            return prices.optString(accountType);
        }
        return getPrice(product);
    }

    /** The field that holds the product's price ("price"); "" when it has no price. */
    public static String getPriceField(JSONObject product) {
        return product != null && product.has("price") ? "price" : "";
    }

    public static String getMerchantId(JSONObject product) {
        return product != null ? product.optString("merchant_id", "") : "";
    }

    public static String getMerchantLogo(JSONObject product) {
        return product != null ? product.optString("merchant_logo", "") : "";
    }

    /** The options a product is chosen by ("variant_options": {key, name, values[{value, name}]}). */
    public static JSONArray getVariantOptions(JSONObject product) {
        return product != null ? product.optJSONArray("variant_options") : null;
    }

    /** The variants of a product ("variants": {id, <option key>: value}); id is a product's sku. */
    public static JSONArray getVariants(JSONObject product) {
        return product != null ? product.optJSONArray("variants") : null;
    }

    public static boolean isReservationHidden(JSONObject product) {
        return product == null || product.optBoolean("hide_reservation", false);
    }

    /** For how many minutes the payment reserves the amount ("reservation_time"); 0 when not given. */
    public static long getReservationTime(JSONObject product) {
        return product != null ? product.optLong("reservation_time", 0) : 0;
    }

    /** True when the shop takes one feedback form for all ("feedback": {"single": true}). */
    public static boolean isSingleFeedback(results.RulesSource rules) {
        JSONObject feedback = rules != null ? rules.getFeedbackRules() : null;
        return feedback != null && feedback.optBoolean("single", false);
    }

    /**
     * The shop's external feedback page: "url" (with "{uuid}" replaced by the user's id) and its
     * "description"; null when the shop has none.
     */
    public static java.util.HashMap<String, String> getExternalFeedback(results.RulesSource rules, String userUuid) {
        JSONObject feedback = rules != null ? rules.getFeedbackRules() : null;
        if (feedback == null || feedback.optString("url", "").isEmpty()) {
            return null;
        }
        java.util.HashMap<String, String> links = new java.util.HashMap<>();
        links.put("url", feedback.optString("url").replace("{uuid}", userUuid != null ? userUuid : ""));
        links.put("description", feedback.optString("description", ""));
        return links;
    }
}
