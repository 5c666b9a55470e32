/*
 * Parses a backend response into its list of item objects, dropping entries that are not JSON
 * objects; a missing or non-array "items" gives an empty list.
 */
package tickets;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The consumer's travel cards as the backend lists them ("items").
 */
public class TicketInfo {
    private final ArrayList<JSONObject> items = new ArrayList<>();

    public TicketInfo(JSONObject json) {
        JSONArray list = json.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                items.add(item);
            }
        }
    }

    /**
     * Returns the field itself, not a copy, so changes by a caller show here.
     */
    public ArrayList<JSONObject> getItems() {
        return items;
    }
}
