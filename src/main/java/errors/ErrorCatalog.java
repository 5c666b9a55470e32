/*
 * Holds the numeric error codes that callers compare against. It builds ErrorDetails from
 * responses or from raw JSON error objects and always returns an instance, never null, so callers
 * read the code, message and fields directly.
 */
package errors;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

import results.ApiResponse;

/**
 * The error codes the backend and the session report, and the details read from a response.
 */
public class ErrorCatalog {
    /** The request got no answer: no network or an unreadable reply. */
    public static final int CODE_NO_CONNECTION = 1;
    /** Wrong credentials, or no valid session. */
    public static final int CODE_LOGIN_FAILED = 5;
    /** The consumer exists already. */
    public static final int CODE_CONSUMER_EXISTS = 7;
    /** The PIN given with the request is wrong. */
    public static final int CODE_WRONG_PIN = 10;
    /** The consumer has not verified the email address yet. */
    public static final int CODE_EMAIL_NOT_VERIFIED = 18;
    /** The ticket was refused at validation: unknown, expired, or a pattern that does not match. */
    public static final int CODE_TICKET_INVALID = 30;
    /** Fields are missing or invalid; getFields names them. */
    public static final int CODE_INVALID_FIELDS = 27;

    private ErrorCatalog() {
    }

    /**
     * The error details of a response; blank details (code 0) for an accepted one.
     */
    public static ErrorDetails fromResponse(ApiResponse response) {
        // A null response and a response without an error both give blank details with code 0,
        // which no constant above uses.
        ErrorDetails details = response != null ? response.getError() : null;
        return details != null ? details : new ErrorDetails();
    }

    /**
     * Missing pieces fall back: no fields array gives an empty one, no code gives 0 and no message
     * an empty string; a null object gives blank details.
     */
    public static ErrorDetails fromJson(JSONObject error) {
        if (error == null) {
            return new ErrorDetails();
        }
        JSONArray list = error.optJSONArray("fields");
        String[] fields = new String[list != null ? list.length() : 0];
        for (int i = 0; i < fields.length; i++) {
            // Each slot is filled by optString, so none stays null.
            fields[i] = list.optString(i);
        }
        return new ErrorDetails(error.optInt("code", 0), error.optString("message", ""), fields);
    }

    public static class ErrorDetails implements Serializable {
        private final int code;
        private final String message;
        private final String[] fields;

        public ErrorDetails() {
            // Blank details: code 0, an empty message and no fields.
            this(0, "", new String[0]);
        }

        public ErrorDetails(int code, String message, String[] fields) {
            this.code = code;
            this.message = message;
            this.fields = fields;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String[] getFields() {
            return fields;
        }

        /**
         * The message for the user: the backend's text, or the code when it sent none.
         */
        public String getDisplayMessage() {
            // A null or empty message falls back to the code, for example Error 27 for invalid
            // fields.
            return message != null && !message.isEmpty() ? message : "Error " + code;
        }
    }
}
