package results;

import org.json.JSONObject;

/**
 * The shop's rules as the backend sends them.
 */
public class RulesSource {
    private final JSONObject json;

    public RulesSource(JSONObject json) {
        this.json = json;
    }

    public ProductRules getProductRules() {
        JSONObject rules = json.optJSONObject("product_rules");
        return rules != null ? new ProductRules(rules) : null;
    }

    // Purchase and payment

    /** The shop's feedback settings ("feedback"), null when it has none. */
    public JSONObject getFeedbackRules() {
        return json.optJSONObject("feedback");
    }
}
