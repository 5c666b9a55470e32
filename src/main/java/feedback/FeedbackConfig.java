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
}
