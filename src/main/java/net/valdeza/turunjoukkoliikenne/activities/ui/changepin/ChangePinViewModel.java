/*
 * Holds the state of the PIN-change flow as lazily created LiveData shared by ChangePinActivity
 * and its fragments, and starts the two requests. beginPinChange and loginWithGoogle both set
 * stage 3 and hand resultCallback to AppSession. onPinChangeResult turns the response into stage 4
 * on success, or on failure into completed FALSE, stage 5 and an error message. The password
 * travels through the password LiveData: EnterPasswordFragment writes it before calling
 * beginPinChange, and requestPinChange reads it when the queued task runs.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import api.AppSession;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.user.LanguageCallback;

import login.LoginRequest;

import errors.ErrorCatalog;

import net.payiq.kilpilahti.R;

import results.ApiResponse;

public class ChangePinViewModel extends ViewModel {
    private MutableLiveData<Boolean> completed;
    private MutableLiveData<String> errorMessage;
    private MutableLiveData<Boolean> fromAcceptPurchase;
    private MutableLiveData<String> password;
    private MutableLiveData<Boolean> pinVerified;
    private MutableLiveData<Integer> stage;
    /**
     * One callback object serves both changePin and the Google login, so either request ends in
     * onPinChangeResult.
     */
    private final LanguageCallback resultCallback = apiResponse -> onPinChangeResult(apiResponse);

    private boolean onPinChangeResult(ApiResponse apiResponse) {
        // Status 1 counts as success; stage 4 makes the activity show the new-PIN fragment.
        if (apiResponse.getStatus() == 1) {
            getStage().setValue(4);
        } else {
            ErrorCatalog.ErrorDetails error = apiResponse.getError();
            int errorCode = apiResponse.getCode();
            Log.e("ChangePinViewModel", "onComplete error code: " + errorCode);
            getCompleted().setValue(Boolean.FALSE);
            String message = error.getMessage();
            // Known error codes get a localized message instead of the server's
            if (errorCode == 1) {
                message = AppSession.getInstance().getContext().getResources().getString(R.string.startup_no_network_no_user_msg);
            }
            // Example: code 8193 or 5 shows the login-failed title text, while code 2 keeps the
            // message from the response's error.
            if (errorCode == 8193 || errorCode == 5) {
                message = AppSession.getInstance().getContext().getResources().getString(R.string.dlg_login_failed_title);
            }
            // The stage is set before the message, so the activity closes the loading dialog (and
            // may restart for a purchase) before the password fragment's observer shows the text.
            getStage().setValue(5);
            getErrorMessage().setValue(message);
            Log.e("ChangePinViewModel", "onComplete: " + message);
        }
        return true;
    }

    void beginPinChange() {
        // Stage 3 shows the loading dialog before the request is queued with
        // AppSession.runInBackground.
        getStage().setValue(3);
        AppSession.getInstance().runInBackground(this::requestPinChange);
    }

    public void loginWithGoogle(LoginRequest loginRequest) {
        getStage().setValue(3);
        // An invalid request skips the login call and goes straight to stage 5 without setting an
        // error message.
        if (loginRequest.isValid()) {
            AppSession.getInstance().login(this.resultCallback, loginRequest.getEmail(), loginRequest.getIdToken(), "google", null);
        } else {
            getStage().setValue(5);
        }
    }

    private boolean requestPinChange() {
        // The username comes from the session, not from user input; the password is null if the
        // LiveData was never set.
        String userName = AppSession.getInstance().getUsername();
        String value = getPassword().getValue();
        AppSession.getInstance().changePin(this.resultCallback, userName, value, null);
        return true;
    }

    MutableLiveData<Integer> getStage() {
        // Each getter creates its LiveData on first use, so its value is null until something sets
        // it, which is why callers compare against Boolean.TRUE rather than unboxing.
        if (this.stage == null) {
            this.stage = new MutableLiveData<>();
        }
        return this.stage;
    }

    MutableLiveData<String> getErrorMessage() {
        if (this.errorMessage == null) {
            this.errorMessage = new MutableLiveData<>();
        }
        return this.errorMessage;
    }

    MutableLiveData<String> getPassword() {
        if (this.password == null) {
            this.password = new MutableLiveData<>();
        }
        return this.password;
    }

    MutableLiveData<Boolean> getFromAcceptPurchase() {
        if (this.fromAcceptPurchase == null) {
            this.fromAcceptPurchase = new MutableLiveData<>();
        }
        return this.fromAcceptPurchase;
    }

    MutableLiveData<Boolean> getPinVerified() {
        if (this.pinVerified == null) {
            this.pinVerified = new MutableLiveData<>();
        }
        return this.pinVerified;
    }

    MutableLiveData<Boolean> getCompleted() {
        if (this.completed == null) {
            this.completed = new MutableLiveData<>();
        }
        return this.completed;
    }
}
