package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import results.ApiResponse;

import errors.ErrorCatalog;

/** 
 * Outcome of a purchase: success flag, server response and error details.
 */
public class PaymentResult {
    /**
     * Passed to ErrorCatalog.fromResponse on failure; success alone decides the outcome.
     */
    ApiResponse response;
    ErrorCatalog.ErrorDetails error;
    boolean success;
}
