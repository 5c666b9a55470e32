// Stand-in for Pusher Beams (com.pusher:push-notifications-android), which no registry serves here.
package com.pusher.pushnotifications.auth;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Fetches the user's Beams token from the app's auth endpoint with the headers it is given. */
public class BeamsTokenProvider {
    private final String authUrl;
    private final AuthDataGetter authDataGetter;

    public BeamsTokenProvider(String authUrl, AuthDataGetter authDataGetter) {
        this.authUrl = authUrl;
        this.authDataGetter = authDataGetter;
    }

    /** Returns the endpoint's JSON answer (it holds the token). */
    public String fetchToken(String userId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(authUrl + "?user_id=" + userId).openConnection();
        AuthData data = authDataGetter.getAuthData();
        if (data != null) {
            for (Map.Entry<String, String> header : data.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("Beams token request failed: " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            // Returns the whole body, whereas the Beams SDK reads the token field from this JSON
            // and returns only that.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
