package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import api.AppSession;

import app.user.LanguageCallback;

import java.util.HashMap;

import results.ApiResponse;

/**
 * Holds the registration form state that the registration pages share.
 */
public class RegistrationViewModel extends ViewModel {
    /**
     * Kept as a field so every registerConsumer call gets the same callback, which stores the
     * response in the result data.
     */
    private final LanguageCallback callback = this::onResult;
    private MutableLiveData registeringData;
    private MutableLiveData consentData;
    private MutableLiveData buttonTextData;
    private MutableLiveData busyData;
    private MutableLiveData resultData;
    private MutableLiveData errorData;
    private MutableLiveData inProgressData;
    private MutableLiveData telephoneData;
    private MutableLiveData emailData;
    private MutableLiveData passwordData;


    /**
     * Builds the request fields from the form. A missing email or password is only logged and its
     * key left out; the request still goes out. Telephone is optional. Example: email and password
     * filled and telephone "" gives a map with two entries.
     */
    private HashMap buildConsumerParams() {
        HashMap params = new HashMap();
        String s = (String) getEmail().f();

        if (s != null && !s.isEmpty()) {
            params.put("consumer_str_email", s);
        } else {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_email missing!");
        }

        s = (String) getPassword().f();

        if (s != null && !s.isEmpty()) {
            params.put("consumer_str_password", s);
        } else {
            Log.e("RegistrationViewModel", "getConsumerInfoParams: Parameter consumer_str_password missing!");
        }

        s = (String) getTelephone().f();

        if (s != null && !s.isEmpty()) {
            params.put("consumer_str_telephone", s);
        }

        return params;
    }

    private boolean onResult(ApiResponse response) {
        getResult().o(response);
        return true;
    }

    /**
     * Each getter creates its data on the first call and then returns that same instance, so
     * observers and writers share it.
     */
    MutableLiveData getInProgress() {
        if (this.inProgressData == null) {
            this.inProgressData = new MutableLiveData();
        }

        return this.inProgressData;
    }

    MutableLiveData getErrorMessage() {
        if (this.errorData == null) {
            this.errorData = new MutableLiveData();
        }

        return this.errorData;
    }

    MutableLiveData getRegistering() {
        if (this.registeringData == null) {
            this.registeringData = new MutableLiveData();
        }

        return this.registeringData;
    }

    MutableLiveData getConsentAccepted() {
        if (this.consentData == null) {
            this.consentData = new MutableLiveData();
        }

        return this.consentData;
    }

    MutableLiveData getButtonText() {
        if (this.buttonTextData == null) {
            this.buttonTextData = new MutableLiveData();
        }

        return this.buttonTextData;
    }

    MutableLiveData getTelephone() {
        if (this.telephoneData == null) {
            this.telephoneData = new MutableLiveData();
        }

        return this.telephoneData;
    }

    /**
     * Busy is seeded with Boolean.FALSE, which register compares by reference.
     */
    public RegistrationViewModel() {
        this.getEmail().o("");
        this.getPassword().o("");
        this.getBusy().o(Boolean.FALSE);
    }

    void register() {
        // Only the flag updates are guarded. The registration call below runs on every call.
        if (this.getBusy().f() == Boolean.FALSE) {
            this.getBusy().o(Boolean.TRUE);
            this.getRegistering().o(Boolean.TRUE);
        }

        HashMap p = this.buildConsumerParams();
        AppSession.getInstance().registerConsumer(this.callback, p, "force_skip_cache");
    }

    MutableLiveData getBusy() {
        if (this.busyData == null) {
            this.busyData = new MutableLiveData();
        }

        return this.busyData;
    }

    MutableLiveData getResult() {
        if (this.resultData == null) {
            this.resultData = new MutableLiveData();
        }

        return this.resultData;
    }

    MutableLiveData getEmail() {
        if (this.emailData == null) {
            this.emailData = new MutableLiveData();
        }

        return this.emailData;
    }

    MutableLiveData getPassword() {
        if (this.passwordData == null) {
            this.passwordData = new MutableLiveData();
        }

        return this.passwordData;
    }
}
