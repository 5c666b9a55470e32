package results;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One payment account of the consumer (an entry of "consumer_account").
 */
public class PaymentMethod implements Serializable {
    private String id = "";
    private String type = "";
    private String productId = "";
    private String category = "";

    public PaymentMethod() {
    }

    public PaymentMethod(JSONObject json) {
        id = json.optString("account_id", "");
        type = json.optString("account_type", "");
        productId = json.optString("product_id", "");
        category = json.optString("category", "");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public String getCategory() {
        return category;
    }
}
