/*
 * Every method has a default, so an implementer overrides only the callbacks it needs. Both
 * boolean defaults return false.
 */
package callbacks;

import results.ApiResponse;

/**
 * Listener of a consumer fetch: onResponse gets an accepted response, onError a refused one, and
 * onComplete runs after an accepted response has been applied to the session.
 */
public interface ConsumerListener {
    default boolean onResponse(ApiResponse response) {
        return false;
    }

    default void onComplete() {
    }

    default boolean onError(ApiResponse response) {
        return false;
    }
}
