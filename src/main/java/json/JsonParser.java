/*
 * Three readers over one answer object. Each throws JSONException for a null answer and otherwise
 * falls back to an empty value for a missing key, which lets callers tell "no answer" apart from
 * "nothing there". The class holds no state.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the parts of the phone-number and activation answers: "requested" lists what the backend
 * still asks for (such as "smsverify"), "telephone_pending" is a number waiting for its SMS code,
 * and "consumer_str_telephone" the number the consumer keeps.
 */
public class JsonParser {

    /** What the backend still asks for; empty when nothing. */
    public JSONArray getArray(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("no answer");
        }
        JSONArray requested = json.optJSONArray("requested");
        // A missing or non-array "requested" gives a new empty array, so callers can iterate
        // without a null check.
        return requested != null ? requested : new JSONArray();
    }

    /** The number waiting for verification, "" when none. */
    public String parseString(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("no answer");
        }
        return json.optString("telephone_pending", "");
    }

    /** The number the consumer keeps after a refused change, "" when none. */
    public String parseFallback(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("no answer");
        }
        return json.optString("consumer_str_telephone", "");
    }
}
