// Stand-in for Pusher Beams (com.pusher:push-notifications-android), which no registry serves here.
package com.pusher.pushnotifications;

/** Result of a Beams call. */
public interface BeamsCallback<V, E> {
    void onSuccess(V... values);

    void onFailure(E error);
}
