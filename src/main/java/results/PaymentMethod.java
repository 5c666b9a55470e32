/*
 * Describes one payment account of the consumer. It is built either empty or from an account JSON
 * object, and any key missing from that object falls back to the same defaults: "" for strings,
 * false for flags, and true for removable and selectable. Field initializers run before the JSON
 * constructor's body, so the values it reads replace those defaults. Screens can then retag a row
 * through the setters, for example marking an add row unselectable with status "ADD".
 */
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
        // The balance stays null when the key is absent, which canPay and getBalance read as an
        // account that keeps no balance. A key that is present but not numeric becomes NaN.
        balance = json.has("account_balance") ? json.optDouble("account_balance") : null;
        credit = json.optBoolean("account_credit", false);
        disabled = json.optBoolean("account_disabled", false);
        status = json.optString("account_status", "");
        active = json.optBoolean("account_active", false);
        details = json.optString("account_details", "");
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
        // A null balance always pays; otherwise the balance is compared directly. For example, a
        // balance of 5.0 against an amount of 7.5 gives false, against 5.0 gives true, and a NaN
        // balance never pays.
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
        // Unboxes only when a balance is set, so an account without one reports 0 instead of
        // throwing.
        return balance != null ? balance : 0;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    // Payment methods

    private String status = "";
    private boolean active;

    /** The account's state ("account_status"): "0" when in use; rows made for adding use "ADD". */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isActive() {
        return active;
    }

    private boolean selectable = true;
    private int priority;
    private String details = "";

    /** False for rows that stand for no account of the consumer (an add row, a free product). */
    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Extra text of the account ("account_details"), "" when none. */
    public String getDetails() {
        return details;
    }
}
