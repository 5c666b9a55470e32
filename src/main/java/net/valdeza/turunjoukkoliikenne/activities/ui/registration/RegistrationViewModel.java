/*
 * Holds the state shared by the registration pages as lazily created LiveData and sends the
 * consumer registration request. Pages write email, password and telephone into the model.
 * registerConsumer turns them into a parameter map, marks the model busy and registering, and
 * hands the callback to AppSession. The callback stores the returned ApiResponse in getResponse
 * for observers. A second group of eagerly created LiveData carries flow state between the
 * activity and its pages.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import api.AppSession;

import app.user.LanguageCallback;

import java.util.HashMap;

import results.ApiResponse;

public class RegistrationViewModel extends ViewModel {
    /**
     * Kept as one field so every request reuses the same callback object, which forwards to
     * onResult.
     */
    private final LanguageCallback callback = this::onResult;
    private MutableLiveData<Boolean> registeringData;
    private MutableLiveData<Boolean> consentData;
    private MutableLiveData<String> buttonTextData;
    private MutableLiveData<Boolean> busyData;
    private MutableLiveData<ApiResponse> resultData;
    private MutableLiveData<String> errorData;
    private MutableLiveData<Boolean> inProgressData;
    private MutableLiveData<String> telephoneData;
    private MutableLiveData<String> emailData;
    private MutableLiveData<String> passwordData;


    /**
     * Builds the request map from the current LiveData values, adding a key only for a non-null,
     * non-empty value. Missing email and password are logged but still left out, while telephone
     * is optional. Example: email "x", password "" and telephone null give a one-entry map holding
     * consumer_str_email.
     */
    private HashMap<String, String> buildConsumerParams() {
        HashMap<String, String> params = new HashMap<>();
        String s = getEmail().getValue();

        if (s != null && !s.isEmpty()) {
            params.put("consumer_str_email", s);
        } else {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_email missing!");
        }

        s = getPassword().getValue();

        if (s != null && !s.isEmpty()) {
            params.put("consumer_str_password", s);
        } else {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_password missing!");
        }

        s = getTelephone().getValue();

        if (s != null && !s.isEmpty()) {
            params.put("consumer_str_telephone", s);
        }

        return params;
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread, so the session must call back
     * there. Returns true to the session.
     */
    private boolean onResult(ApiResponse response) {
        getResponse().setValue(response);
        return true;
    }

    /**
     * Each lazy getter creates its LiveData on first use and returns that same instance
     * afterwards, so observers and writers share it.
     */
    MutableLiveData<Boolean> getInProgress() {
        if (this.inProgressData == null) {
            this.inProgressData = new MutableLiveData<>();
        }

        return this.inProgressData;
    }

    MutableLiveData<String> getErrorMessage() {
        if (this.errorData == null) {
            this.errorData = new MutableLiveData<>();
        }

        return this.errorData;
    }

    MutableLiveData<Boolean> getRegistering() {
        if (this.registeringData == null) {
            this.registeringData = new MutableLiveData<>();
        }

        return this.registeringData;
    }

    MutableLiveData<Boolean> getConsentAccepted() {
        if (this.consentData == null) {
            this.consentData = new MutableLiveData<>();
        }

        return this.consentData;
    }

    MutableLiveData<String> getButtonText() {
        if (this.buttonTextData == null) {
            this.buttonTextData = new MutableLiveData<>();
        }

        return this.buttonTextData;
    }

    MutableLiveData<String> getTelephone() {
        if (this.telephoneData == null) {
            this.telephoneData = new MutableLiveData<>();
        }

        return this.telephoneData;
    }

    /**
     * Seeds email and password with empty strings and busy with FALSE, so registerConsumer's busy
     * check matches on a fresh model.
     */
    public RegistrationViewModel() {
        this.getEmail().setValue("");
        this.getPassword().setValue("");
        this.getBusy().setValue(Boolean.FALSE);
    }

    void registerConsumer() {
        // Only a busy value of FALSE flips busy and registering to TRUE; with TRUE or null the
        // flags stay as they are, and the request below is sent either way.
        if (this.getBusy().getValue() == Boolean.FALSE) {
            this.getBusy().setValue(Boolean.TRUE);
            this.getRegistering().setValue(Boolean.TRUE);
        }

        HashMap<String, String> p = this.buildConsumerParams();
        // The third argument is passed to AppSession as is; the result arrives later through
        // callback.
        AppSession.getInstance().registerConsumer(this.callback, p, "force_skip_cache");
    }

    MutableLiveData<Boolean> getBusy() {
        if (this.busyData == null) {
            this.busyData = new MutableLiveData<>();
        }

        return this.busyData;
    }

    MutableLiveData<ApiResponse> getResponse() {
        if (this.resultData == null) {
            this.resultData = new MutableLiveData<>();
        }

        return this.resultData;
    }

    MutableLiveData<String> getEmail() {
        if (this.emailData == null) {
            this.emailData = new MutableLiveData<>();
        }

        return this.emailData;
    }

    MutableLiveData<String> getPassword() {
        if (this.passwordData == null) {
            this.passwordData = new MutableLiveData<>();
        }

        return this.passwordData;
    }

    // Registration flow: the page asked for (askPhone), the activity state, the logout owed on
    // exit, the page to show and the page title.
    private final MutableLiveData<Boolean> askPhone = new MutableLiveData<>();
    /**
     * These five are created with the model and are final, unlike the lazily created ones above.
     */
    private final MutableLiveData<Integer> state = new MutableLiveData<>();
    private final MutableLiveData<Boolean> logoutNeeded = new MutableLiveData<>();
    private final MutableLiveData<String> fragmentRequest = new MutableLiveData<>();
    private final MutableLiveData<String> title = new MutableLiveData<>();

    MutableLiveData<Boolean> getAskPhone() {
        return askPhone;
    }

    MutableLiveData<Integer> getState() {
        return state;
    }

    MutableLiveData<Boolean> getLogoutNeeded() {
        return logoutNeeded;
    }

    MutableLiveData<String> getFragmentRequest() {
        return fragmentRequest;
    }

    MutableLiveData<String> getTitle() {
        return title;
    }
}
