/*
 * Wraps the backend's travel-card requests, each sent through the shared session with the cache
 * always skipped. fetchCards replaces the held card and type arrays that getCachedCards,
 * getAddableCards and getCardTypes read, so those give empty results until a fetch succeeds. Card
 * names live only in SharedPreferences under "travelcard_name_" plus the card id: addCard writes
 * them and deleteCard removes them. The change requests report through answer, which passes the
 * response only on failure.
 */
package api;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import results.ApiResponse;

/**
 * The consumer's travel cards at the backend: the cards with their products ("travelcardlist"
 * answers {"cards": [...], "types": [{"type": ...}]}, the types a card can be added as), adding,
 * deleting and choosing a card to top up. The names the user gives the cards stay on the device,
 * by card id.
 */
public class TravelCards {
    /** Answer of a card fetch: the cards, and the refused response (null when fetched). */
    public interface CardsCallback {
        void onCards(JSONArray cards, ApiResponse error);
    }

    /** Answer of a card change: whether it was made, and the response when it was not. */
    public interface ChangeCallback {
        void onResult(boolean success, ApiResponse error);
    }

    private final AppSession session;
    private final SharedPreferences prefs;
    /**
     * Both arrays are replaced whole by each successful fetch and are never changed in place.
     */
    private JSONArray cards = new JSONArray();
    private JSONArray types = new JSONArray();

    TravelCards(AppSession session, SharedPreferences prefs) {
        this.session = session;
        this.prefs = prefs;
    }

    /** Fetches the cards; on a refusal the callback gets the cards fetched before. */
    public void fetchCards(CardsCallback callback) {
        session.send("travelcardlist", null, AppSession.FORCE_SKIP_CACHE, response -> {
            if (!response.isSuccess()) {
                // The held arrays stay untouched, so the caller gets the last fetched cards, or an
                // empty array if no fetch has succeeded yet.
                callback.onCards(cards, response);
                return false;
            }
            JSONObject json = response.getJson();
            // A missing key yields an empty array rather than null, so the getters can loop
            // without null checks.
            cards = json.optJSONArray("cards") != null ? json.optJSONArray("cards") : new JSONArray();
            types = json.optJSONArray("types") != null ? json.optJSONArray("types") : new JSONArray();
            callback.onCards(cards, null);
            return true;
        });
    }

    public JSONArray getCachedCards() {
        return cards;
    }

    /** The name the user gave the card, "" when none. */
    public String getCardName(String cardId) {
        // The key prefix is shared with addCard and deleteCard, so all three must use the same
        // one.
        return prefs.getString("travelcard_name_" + cardId, "");
    }

    /** The card types a card can be added as, as the backend lists them. */
    public ArrayList<JSONObject> getAddableCards() {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, so the list can hold
            // nulls.
            list.add(types.optJSONObject(i));
        }
        return list;
    }

    public ArrayList<String> getCardTypes() {
        ArrayList<String> list = new ArrayList<>();
        for (JSONObject type : getAddableCards()) {
            // Each type's "type" field, or the empty default when it is absent; for example, types
            // [{"type":"A"},{"type":"B"}] give ["A", "B"].
            list.add(type.optString("type"));
        }
        return list;
    }

    /** Adds a card by its number; the name is kept under the id the backend gives it. */
    public void addCard(String name, String number, String type, ChangeCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", number);
        params.put("type", type);
        session.send("travelcardadd", params, AppSession.FORCE_SKIP_CACHE, response -> {
            if (response.isSuccess()) {
                // The name is stored only after the backend answers with the new card's id, so a
                // failed add leaves nothing stored.
                prefs.edit().putString("travelcard_name_" + response.getJson().optString("id"), name).apply();
            }
            return answer(callback, response);
        });
    }

    public void deleteCard(String cardId, ChangeCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", cardId);
        session.send("travelcarddelete", params, AppSession.FORCE_SKIP_CACHE, response -> {
            if (response.isSuccess()) {
                // The local name is removed only once the backend confirms the delete, so a failed
                // delete keeps it.
                prefs.edit().remove("travelcard_name_" + cardId).apply();
            }
            return answer(callback, response);
        });
    }

    /** Chooses the card that the next travel-card purchase loads. */
    public void topUp(String name, String number, String type, ChangeCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("number", number);
        params.put("type", type);
        session.send("travelcardtopup", params, AppSession.FORCE_SKIP_CACHE, response -> answer(callback, response));
    }

    /**
     * Shared tail of the change requests: the callback gets the response only when it failed, and
     * the success flag is returned as the send callback's result.
     */
    private static boolean answer(ChangeCallback callback, ApiResponse response) {
        callback.onResult(response.isSuccess(), response.isSuccess() ? null : response);
        return response.isSuccess();
    }
}
