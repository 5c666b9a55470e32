// Stand-in for Pusher Beams (com.pusher:push-notifications-android), which no registry serves here.
package com.pusher.pushnotifications.auth;

import java.util.Map;

/** Headers sent with the request for a user's Beams token. */
public class AuthData {
    private final Map<String, String> headers;

    /**
     * Takes headers only, whereas the Beams AuthData also takes queryParams for the token request.
     */
    public AuthData(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() { return headers; }
}
