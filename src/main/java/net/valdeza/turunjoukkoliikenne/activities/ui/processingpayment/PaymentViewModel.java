/*
 * Tracks one ticket payment for the payment screen. startPaymentRequest sends the payment and
 * keeps its query code, which checkStatus, resume and cancelPayment all use. While the screen is
 * active in state 2, a main-thread Handler runs checkStatus every two seconds. Every outcome goes
 * through finish, which stops the polling and publishes a PaymentResult. The active flag, the
 * single poll Runnable and checkingSign together keep at most one check scheduled and one status
 * request out.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONObject;

import api.AppSession;
import errors.ErrorCatalog;
import results.ApiResponse;
import results.PaymentMethod;
import results.TicketProduct;

/**
 * One payment as the payment screen follows it. State 0 not started, 1 request sent, 2 waiting
 * for the payment on the payment page (the query result holds its "queryCode" and "url"), 3 paid,
 * 4 failed, 5 no connection. While active in state 2 the backend is asked for the payment's state
 * every POLL_MS (again after a request that got no answer); a paid or failed payment becomes the
 * payment result, a partly paid one the purchase data.
 */
public class PaymentViewModel extends ViewModel {
    /**
     * Two seconds between status checks.
     */
    static final long POLL_MS = 2000;

    private final PaymentMethod account;
    private final TicketProduct product;
    private final String returnUrl;
    private final String identificationId;
    private final String partialTransactionId;
    private final String amountPending;

    private final MutableLiveData<JSONObject> queryResult = new MutableLiveData<>();
    private final MutableLiveData<PaymentResult> paymentResult = new MutableLiveData<>();
    private final MutableLiveData<Integer> state = new MutableLiveData<>(0);
    private final MutableLiveData<JSONObject> purchaseData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> checkingSign = new MutableLiveData<>(false);

    /**
     * Posts on the main thread, so the checks and the setValue calls they make run there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks(poll) finds every pending check.
     */
    private final Runnable poll = this::checkStatus;
    /**
     * Empty until the payment request answers; cancelPayment treats empty as nothing at the
     * backend to cancel.
     */
    private String queryCode = "";
    private boolean active = false;

    public PaymentViewModel(PaymentMethod account, TicketProduct product, String returnUrl, String identificationId,
                            String partialTransactionId, String amountPending) {
        this.account = account;
        this.product = product;
        this.returnUrl = returnUrl;
        this.identificationId = identificationId;
        this.partialTransactionId = partialTransactionId;
        this.amountPending = amountPending;
    }

    public LiveData<JSONObject> getQueryResult() {
        return queryResult;
    }

    public LiveData<PaymentResult> getPaymentResult() {
        return paymentResult;
    }

    public LiveData<Integer> getState() {
        return state;
    }

    public LiveData<JSONObject> getPurchaseData() {
        return purchaseData;
    }

    public LiveData<Boolean> getCheckingSign() {
        return checkingSign;
    }

    /**
     * Sends the payment request; the returned value turns true once the payment page is known.
     */
    public LiveData<Boolean> startPaymentRequest() {
        // A fresh LiveData for each call. It gets one value: false on a failed request, true after
        // the query result is set.
        MutableLiveData<Boolean> started = new MutableLiveData<>();
        state.setValue(1);
        AppSession.getInstance().startPayment(account, product, returnUrl, identificationId,
                partialTransactionId, amountPending, response -> {
                    if (!response.isSuccess()) {
                        started.setValue(false);
                        finish(false, response);
                        return true;
                    }
                    JSONObject data = response.getJson();
                    queryCode = data.optString("queryCode", "");
                    // State 2 must be set before schedulePoll, which schedules only in state 2.
                    state.setValue(2);
                    queryResult.setValue(data);
                    started.setValue(true);
                    schedulePoll();
                    return true;
                });
        return started;
    }

    /** The screen is shown (true) or hidden; the payment's state is asked only while it is shown. */
    public void setActive(boolean active) {
        this.active = active;
        // Removing first keeps at most one check scheduled; calling setActive(true) twice still
        // leaves one.
        handler.removeCallbacks(poll);
        if (active) {
            schedulePoll();
        }
    }

    /** Asks for the payment's state at once (the user is back from the payment page or app). */
    public void resume() {
        // Any scheduled check is dropped first; checkStatus itself returns at once outside state 2
        // or while a check is running.
        handler.removeCallbacks(poll);
        checkStatus();
    }

    /**
     * Cancels the payment; it then fails with the message. A payment the backend has settled
     * already keeps its outcome.
     */
    public void cancelPayment(String message) {
        handler.removeCallbacks(poll);
        // Without a query code the payment fails locally, with code -1 and the given message.
        if (queryCode.isEmpty()) {
            finish(false, ApiResponse.failed("paymentcancel", -1, message));
            return;
        }
        AppSession.getInstance().cancelPayment(queryCode, response -> {
            if (response.isSuccess()) {
                finish(false, ApiResponse.failed("paymentcancel", -1, message));
            } else {
                // If the cancel is refused, the real state is asked for instead, so a paid payment
                // still ends as paid.
                checkStatus();
            }
            return true;
        });
    }

    private void schedulePoll() {
        // Both conditions are read when scheduling; a check that runs later tests the state again
        // in checkStatus.
        if (active && Integer.valueOf(2).equals(state.getValue())) {
            handler.postDelayed(poll, POLL_MS);
        }
    }

    private void checkStatus() {
        // checkingSign stops overlapping requests, for example resume() while a poll's request is
        // still out.
        if (!Integer.valueOf(2).equals(state.getValue()) || Boolean.TRUE.equals(checkingSign.getValue())) {
            return;
        }
        checkingSign.setValue(true);
        AppSession.getInstance().checkPayment(queryCode, response -> {
            checkingSign.setValue(false);
            // Tested again after the answer: a cancel or another result may have left state 2
            // meanwhile, and then this answer is ignored.
            if (!Integer.valueOf(2).equals(state.getValue())) {
                return true;
            }
            if (response.getStatus() == ApiResponse.STATUS_FAILED) {
                // no answer: the payment is not settled by that, ask again
                schedulePoll();
                return true;
            }
            if (!response.isSuccess()) {
                finish(false, response);
                return true;
            }
            JSONObject data = response.getJson();
            switch (data.optString("state")) {
                case "paid":
                    finish(true, response);
                    break;
                // A partly paid payment moves to state 3 without a PaymentResult and is not polled
                // again.
                case "partial":
                    state.setValue(3);
                    purchaseData.setValue(data);
                    break;
                // Any other or missing "state" keeps waiting.
                default:
                    schedulePoll();
                    break;
            }
            return true;
        });
    }

    private void finish(boolean success, ApiResponse response) {
        handler.removeCallbacks(poll);
        // Success gives 3; a failed status with the no-connection code gives 5; every other
        // failure gives 4.
        state.setValue(success ? 3 : response.getStatus() == ApiResponse.STATUS_FAILED
                && response.getCode() == ErrorCatalog.CODE_NO_CONNECTION ? 5 : 4);
        PaymentResult result = new PaymentResult();
        result.success = success;
        result.response = response;
        result.error = ErrorCatalog.fromResponse(response);
        paymentResult.setValue(result);
    }

    @Override
    protected void onCleared() {
        // Drops the pending check so the main-thread handler no longer holds this view model once
        // the screen is gone.
        handler.removeCallbacks(poll);
    }
}
