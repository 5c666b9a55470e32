/*
 * Builds the purchaseprepare request from product ids and the optional shop and identification
 * ids. It sends the request through the shared AppSession without using the cache. When the reply
 * succeeds, the callback gets a PurchaseObject built from the reply's data.
 */
package purchase;

import java.util.ArrayList;
import java.util.HashMap;

import api.AppSession;
import results.ApiResponse;

/**
 * Asks the backend for the offer of products to buy ("purchaseprepare"): the products, their
 * prices per account type and when to ask again.
 */
public class PurchaseService {
    /** Gets the offer (null when the backend refused or did not answer) with the response. */
    public interface Callback {
        boolean onResult(PurchaseObject purchase, ApiResponse response);
    }

    /**
     * Prepares a purchase of the products; an external shop and an identification narrow the
     * offer when given.
     */
    public void preparePurchase(ArrayList<String> productIds, String externalShopId, String identificationId,
                                Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        // Ids are joined with commas, so ["12", "15"] becomes "12,15". An empty list sends an
        // empty string.
        params.put("product_ids", String.join(",", productIds));
        // Null leaves the key out, while an empty string is still sent.
        if (externalShopId != null) {
            params.put("external_shop_id", externalShopId);
        }
        if (identificationId != null) {
            params.put("identification_id", identificationId);
        }
        // Warnings count as success, so a status 16 reply also yields a PurchaseObject. The
        // callback's boolean is returned to AppSession.
        AppSession.getInstance().send("purchaseprepare", params, AppSession.FORCE_SKIP_CACHE, response ->
                callback.onResult(response.isSuccess() ? new PurchaseObject(response.getJson()) : null, response));
    }
}
