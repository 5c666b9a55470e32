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
}
