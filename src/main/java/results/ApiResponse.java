/*
 * Wraps one backend reply. parse reads status, data and error from the reply text, and failed
 * builds the answer for a request that got no reply. The data is kept as JSON text, so every
 * accessor parses a fresh JSONObject and callers cannot change the response through what they
 * receive. isSuccess covers both the OK and warning statuses, while isAccepted singles out the
 * warning. The getters for named data fields return empty values when a field is absent.
 */
package results;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import errors.ErrorCatalog;

/**
 * One answer of the backend. The backend answers every request with a JSON object
 * {"status": n, "data": {...}, "error": {"code": n, "message": "...", "fields": [...]}}.
 * Status 1 is accepted, 16 accepted with a warning (an action is still needed), 64 refused by the
 * backend; status 0 means the request never got an answer (no network, unreadable reply).
 */
public class ApiResponse implements Serializable {
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_OK = 1;
    public static final int STATUS_WARNING = 16;
    public static final int STATUS_ERROR = 64;

    private final String command;
    private final int status;
    private final String data;
    private final ErrorCatalog.ErrorDetails error;
    /**
     * Set when the object is built, which is when the reply was parsed or the failure was made.
     */
    private final long timestamp = System.currentTimeMillis();

    private ApiResponse(String command, int status, String data, ErrorCatalog.ErrorDetails error) {
        this.command = command;
        this.status = status;
        this.data = data;
        this.error = error;
    }

    /**
     * Reads a backend reply; a reply that is not the expected JSON becomes a failed response.
     */
    public static ApiResponse parse(String command, String body) {
        try {
            JSONObject json = new JSONObject(body);
            // Missing or non-object "data" is stored as "{}".
            JSONObject data = json.optJSONObject("data");
            // A reply without "status" counts as failed, even when it carries data.
            int status = json.optInt("status", STATUS_FAILED);
            return new ApiResponse(command, status, data != null ? data.toString() : "{}",
                    ErrorCatalog.fromJson(json.optJSONObject("error")));
        } catch (JSONException e) {
            // Text that is not a JSON object becomes a failure with the no-connection code, so
            // callers treat it like a lost request.
            return failed(command, ErrorCatalog.CODE_NO_CONNECTION, "Unreadable reply");
        }
    }

    public static ApiResponse failed(String command, int code, String message) {
        // The error gets an empty field list, so getCode returns the given code and getMessage the
        // given message.
        return new ApiResponse(command, STATUS_FAILED, "{}", new ErrorCatalog.ErrorDetails(code, message, new String[0]));
    }

    public String getCommand() {
        return command;
    }

    public boolean isSuccess() {
        // Status 64, 0 and any unlisted value are not successes.
        return status == STATUS_OK || status == STATUS_WARNING;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The error code, 0 when the backend accepted the request.
     */
    public int getCode() {
        return error != null ? error.getCode() : 0;
    }

    /**
     * The backend's error text, "" when it sent none.
     */
    public String getMessage() {
        return error != null && error.getMessage() != null ? error.getMessage() : "";
    }

    public ErrorCatalog.ErrorDetails getError() {
        return error;
    }

    /**
     * The data the response carries (a new copy on each call).
     */
    public JSONObject getJson() {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * The data read as the given type, which has a constructor taking the JSON data; null if it
     * cannot be read.
     */
    public <T> T getPart(Class<T> type) {
        try {
            // Needs a public constructor taking a JSONObject. An exception thrown inside that
            // constructor arrives as InvocationTargetException, which is a
            // ReflectiveOperationException, and so also gives null.
            return type.getConstructor(JSONObject.class).newInstance(getJson());
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    // App start
    private boolean acknowledged = false;

    /** Accepted with something still to do (status 16), such as a verification. */
    public boolean isAccepted() {
        return status == STATUS_WARNING;
    }

    /** The registrations waiting for their activation ("consumer_pending"). */
    public ArrayList<String> getConsumerPending() {
        // A missing array gives an empty list. Items that are not strings become their string form
        // through optString.
        return strings(getJson().optJSONArray("consumer_pending"));
    }

    public boolean isActivationRequired() {
        return getJson().optBoolean("activation_required", false);
    }

    /** Whether the backend asks for this action ("actions"), such as "smsverify". */
    public boolean hasAction(String action) {
        // Matching is exact, and with no "actions" array the answer is false.
        return strings(getJson().optJSONArray("actions")).contains(action);
    }

    /** The ways the backend accepts to verify the consumer, or null when it names none. */
    public ArrayList<String> getVerificationMethods() {
        JSONArray methods = getJson().optJSONArray("verification_methods");
        // Null here differs from an empty list: an empty array gives an empty list.
        return methods != null ? strings(methods) : null;
    }

    /** Marks the response as seen by its receiver. */
    public void acknowledge() {
        acknowledged = true;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        // The null check inside the loop condition lets callers pass a missing array directly.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    // Payment methods

    /** The state of an identification ("status": "pending", "accept", ...), "" when none. */
    public String getIdentificationState() {
        return getJson().optString("status", "");
    }

    public String getIdentificationId() {
        // Read from the camelCase key "identificationId", unlike the snake_case keys the other
        // getters use.
        return getJson().optString("identificationId", "");
    }

    /** The page the answer points to ("url"), "" when none. */
    public String getUrl() {
        return getJson().optString("url", "");
    }
}
