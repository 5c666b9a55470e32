/*
 * Both methods are abstract, so every implementation must handle both the warning case and the
 * refused case.
 */
package callbacks;

import results.ApiResponse;

/**
 * Answer of a request whose accepted response may carry a warning (status 16): onWarning gets the
 * accepted response with its data, onError a refused one.
 */
public interface DefaultResultCallback {
    boolean onWarning(ApiResponse response);

    boolean onError(ApiResponse response);
}
