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
        balance = json.has("account_balance") ? json.optDouble("account_balance") : null;
        credit = json.optBoolean("account_credit", false);
        disabled = json.optBoolean("account_disabled", false);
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

    // Purchase and payment

    private Double balance;
    private boolean credit;
    private boolean disabled;
    private boolean removable = true;

    /** True when the account can pay the amount: it keeps no balance (a card), or enough of it. */
    public boolean canPay(double amount) {
        return balance == null || balance >= amount;
    }

    /** True when the account may go below zero. */
    public boolean allowsCredit() {
        return credit;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /** The account's balance; 0 when it keeps none. */
    public double getBalance() {
        return balance != null ? balance : 0;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }
}
