/*
 * Single-method callback that receives an ApiResponse and returns a boolean, so a lambda can
 * implement it.
 */
package app.user;

import results.ApiResponse;

/**
 * One-method answer of a backend request, for lambdas: gets every response, accepted or not.
 */
@FunctionalInterface
public interface LanguageCallback {
    boolean onSuccess(ApiResponse response);
}
