/*
 * A linear search by string id over a fetched card array.
 */
package helpers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds a travel card in a fetched card list.
 */
public class CardLookup {
    /** The card whose "id" is cardId, or null when the list has none. */
    public static JSONObject findCard(String cardId, JSONArray cards) {
        // A null id or list returns null at once. When ids repeat, the first match wins, and
        // non-object entries are skipped.
        for (int i = 0; cardId != null && cards != null && i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            if (card != null && cardId.equals(card.optString("id"))) {
                return card;
            }
        }
        return null;
    }
}
