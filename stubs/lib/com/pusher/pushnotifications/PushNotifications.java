// Stand-in for Pusher Beams (com.pusher:push-notifications-android), which no registry serves here.
// There is no Beams service to register the device with: it keeps the instance, the user and the
// interests in memory, and asks the token provider for the user's Beams token as the real one does.
package com.pusher.pushnotifications;

import android.content.Context;

import com.pusher.pushnotifications.auth.BeamsTokenProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class PushNotifications {
    private static String instanceId;
    private static String userId;
    private static final Set<String> interests = new HashSet<>();

    private PushNotifications() {}

    public static void start(Context context, String instanceId) {
        PushNotifications.instanceId = instanceId;
    }

    public static void clearAllState() {
        userId = null;
        interests.clear();
    }

    public static void setUserId(String userId, BeamsTokenProvider tokenProvider,
            BeamsCallback<Void, PusherCallbackError> callback) {
        if (instanceId == null) {
            callback.onFailure(new PusherCallbackError("Beams has not been started", null));
            return;
        }
        // Fetches the token on the calling thread and answers the callback before returning,
        // whereas the Beams SDK does both in the background.
        try {
            tokenProvider.fetchToken(userId);
            PushNotifications.userId = userId;
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailure(new PusherCallbackError(e.getMessage(), e));
        }
    }

    public static Set<String> getDeviceInterests() {
        return Collections.unmodifiableSet(interests);
    }
}
