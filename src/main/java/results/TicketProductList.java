/*
 * Builds a list of TicketProduct from the "product" array of a response. Entries that are not
 * objects are skipped, and a missing array leaves the list empty.
 */
package results;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The products of a product response ("product").
 */
public class TicketProductList extends ArrayList<TicketProduct> {
    public TicketProductList(JSONObject json) {
        JSONArray list = json.optJSONArray("product");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                add(TicketProduct.from(item));
            }
        }
    }
}
