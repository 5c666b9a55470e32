/*
 * Neither method has a default, so each implementer decides for both outcomes whether it handled
 * the response.
 */
package callbacks;

import results.ApiResponse;

/**
 * Answer of a backend request: onSuccess for an accepted response (status 1 or 16), onError for a
 * refused one (status 64) or one that never reached the backend (status 0). Both run on the main
 * thread; the boolean tells whether the callee handled the response.
 */
public interface ResultCallback {
    boolean onSuccess(ApiResponse response);

    boolean onError(ApiResponse response);
}
