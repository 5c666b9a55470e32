// Stand-in for Pusher Beams (com.pusher:push-notifications-android), which no registry serves here.
package com.pusher.pushnotifications.auth;

public interface AuthDataGetter {
    AuthData getAuthData();
}
