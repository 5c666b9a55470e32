package purchase;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import results.TicketProduct;
import results.TicketProductList;

/**
 * A purchase being prepared: the products the backend offers for it.
 */
public class PurchaseObject implements Serializable {
    private final ArrayList<TicketProduct> products;

    public PurchaseObject(JSONObject json) {
        products = new ArrayList<>(new TicketProductList(json));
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
}
