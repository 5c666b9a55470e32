/*
 * Holds a prepared purchase: the products read through TicketProductList, the raw response text
 * for fields read later, and the state of any partial payment. The selection and pricing methods
 * look first at what the caller set, then at the partial payment, then at fields of the original
 * JSON. Once updatePartialPayment is called with a transaction id, prices and the price map come
 * from the pending amounts instead of "custom_price".
 */
package purchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import results.PaymentMethod;
import results.TicketProduct;
import results.TicketProductList;

/**
 * A purchase being prepared: the products the backend offers for it.
 */
public class PurchaseObject implements Serializable {
    private final ArrayList<TicketProduct> products;

    public PurchaseObject(JSONObject json) {
        // Copied into a new list, so setProduct can replace the contents without touching the
        // TicketProductList.
        products = new ArrayList<>(new TicketProductList(json));
        // Kept as a String, which serializes with the object. Every read below parses a fresh
        // object from it.
        source = json.toString();
    }

    public ArrayList<TicketProduct> getProducts() {
        return products;
    }

    /**
     * The first product, or null when there is none.
     */
    public TicketProduct getProduct() {
        return products.isEmpty() ? null : products.get(0);
    }

    // Purchase and payment

    private final String source;
    private TicketProduct selectedProduct;
    private String partialTransactionId;
    private String pendingAmount;
    private HashMap<String, Number> pendingPrices = new HashMap<>();
    private String partialAccountType;
    private String partialAccountNumber;
    private String orderId;

    /**
     * Parses source anew on each call. Unreadable text gives an empty object, so the getters then
     * return their defaults.
     */
    private JSONObject json() {
        try {
            return new JSONObject(source);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The product being bought: the one set, else the one whose id is the initial product id,
     * else the main product (whose variants are then chosen from).
     */
    public TicketProduct getSelectedProduct() {
        if (selectedProduct != null) {
            return selectedProduct;
        }
        for (TicketProduct product : products) {
            // getInitialProductId parses source again for each comparison. When the JSON has no
            // initial id, only a product whose id is "" would match before falling back.
            if (product.getProductId().equals(getInitialProductId())) {
                return product;
            }
        }
        // Null only when there are no products.
        return getMainProduct();
    }

    public void setSelectedProduct(TicketProduct product) {
        selectedProduct = product;
    }

    /** The product that lists the variants ("variants"), else the first product. */
    public TicketProduct getMainProduct() {
        for (TicketProduct product : products) {
            // Only the presence of the "variants" key counts, not its value.
            if (product.getJson().has("variants")) {
                return product;
            }
        }
        return getProduct();
    }

    /** The product the purchase was opened for ("initial_product_id"), "" when none. */
    public String getInitialProductId() {
        return json().optString("initial_product_id", "");
    }

    /** When the offer should be asked again ("refresh_time", epoch ms); 0 when not given. */
    public long getRefreshTime() {
        return json().optLong("refresh_time", 0);
    }

    /** The payment method the purchase comes with ("payment_method"), null when none. */
    public PaymentMethod getPaymentMethod() {
        JSONObject method = json().optJSONObject("payment_method");
        return method != null ? new PaymentMethod(method) : null;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** True once part of the price is paid and the rest is pending. */
    public boolean isPartialPayment() {
        // Partial mode is recognised only by a non-null transaction id. A null id passed to
        // updatePartialPayment stores the other fields but leaves the purchase non-partial.
        return partialTransactionId != null;
    }

    public String getPartialTransactionId() {
        return partialTransactionId;
    }

    /** The amounts still to pay per account type. */
    public HashMap<String, Number> getPendingPrices() {
        return pendingPrices;
    }

    /** The amount still to pay with the account (its type's amount, else the whole pending amount). */
    public double getPendingAmount(PaymentMethod account) {
        // An entry for the account's type wins; otherwise pendingAmount is parsed. With {"card":
        // 1.5} and "4.00", a card account gets 1.5 and any other account 4.0. Null or unparsable
        // text gives 0.
        Number amount = account != null ? pendingPrices.get(account.getType()) : null;
        if (amount != null) {
            return amount.doubleValue();
        }
        try {
            return Double.parseDouble(pendingAmount);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The account that paid the first part is not offered for the rest. */
    public boolean isExcluded(PaymentMethod account) {
        // Both type and id must match. account must be non-null once a partial payment exists,
        // because its getters are called.
        return isPartialPayment() && account.getType().equals(partialAccountType)
                && account.getId().equals(partialAccountNumber);
    }

    public void updatePartialPayment(String transactionId, String amountPending, HashMap<String, Number> pricesPerType,
                                     String accountType, String accountNumber) {
        partialTransactionId = transactionId;
        pendingAmount = amountPending;
        // A null map is replaced by an empty one, so getPendingPrices never returns null.
        pendingPrices = pricesPerType != null ? pricesPerType : new HashMap<>();
        partialAccountType = accountType;
        partialAccountNumber = accountNumber;
    }

    /** True when the price is set by the purchase (a pending amount, or "custom_price"). */
    public boolean hasCustomPrice() {
        return isPartialPayment() || json().has("custom_price");
    }

    /** The price set by the purchase for the account, as the backend takes it ("2.50"). */
    public String getPrice(PaymentMethod account) {
        if (isPartialPayment()) {
            // In a partial payment the pending amount for the account replaces "custom_price"
            // entirely.
            return util.DrawableUtils.formatAmount(getPendingAmount(account));
        }
        JSONObject prices = json().optJSONObject("custom_price");
        if (prices == null) {
            return "";
        }
        String type = account != null ? account.getType() : "";
        // An entry for the account's type wins, else "default". With {"default": "3.00", "card":
        // "2.50"}, a card account gets "2.50" and a null account gets "3.00".
        return prices.has(type) ? prices.optString(type) : prices.optString("default", "");
    }

    // Travel cards

    /** Makes the product the one the purchase is for (a purchase opened for a single product). */
    public void setProduct(TicketProduct product) {
        // Clears the list in place, so a list obtained earlier from getProducts changes too.
        products.clear();
        products.add(product);
    }

    // Payment methods

    /**
     * The prices per account type that the purchase sets: the pending amounts of a partial
     * payment, else the "custom_price" entries.
     */
    public HashMap<String, Number> getPriceMap() {
        if (isPartialPayment()) {
            // Returns the stored map itself, not a copy.
            return pendingPrices;
        }
        HashMap<String, Number> prices = new HashMap<>();
        JSONObject custom = json().optJSONObject("custom_price");
        // With no "custom_price" object the loop never runs, and the map is empty.
        for (java.util.Iterator<String> types = custom != null ? custom.keys() : null; types != null && types.hasNext(); ) {
            String type = types.next();
            // optDouble gives NaN for an entry that is not a number.
            prices.put(type, custom.optDouble(type));
        }
        return prices;
    }
}
