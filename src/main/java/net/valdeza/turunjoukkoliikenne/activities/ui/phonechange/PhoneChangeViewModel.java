/*
 * Holds the phone change state shared by the activity and both fragments, and exchanges it with
 * the server through AppSession. The status is an integer LiveData using the INIT_ constants. The
 * first getStatusLiveData call loads the user's state, setPhoneNumber sends a new number and
 * setActivationCode sends a code. Each request posts INIT_LOADING first and a result status when
 * its response arrives. Every response is kept as lastResponse so the views can show its error,
 * and setContext must run before the status is first read.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import api.AppSession;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;

import errors.ErrorCatalog;

import results.ApiResponse;

import net.payiq.kilpilahti.R;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonParser;

import util.ErrorDialogs;

import callbacks.ResultCallback;

public class PhoneChangeViewModel extends ViewModel {
    /**
     * Failures use negative values; the views compare these values only in their switch
     * statements.
     */
    public static final int INIT_PHONE_NEEDED = 1;
    public static final int INIT_ACTIVATION_NEEDED = 2;
    public static final int INIT_REQ_PHONE = 3;
    public static final int INIT_LOADING = 4;
    public static final int INIT_FAILED = -1;
    public static final int INIT_ACTIVATION_SUCCEEDED = 5;
    public static final int INIT_ACTIVATION_FAILED = -2;
    public static final int INIT_FAILED_NEEDLOGIN = 6;

    private final MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();
    private final MutableLiveData<ErrorCatalog.ErrorDetails> errorLiveData = new MutableLiveData<>();

    private String phoneNumber = "";
    private ApiResponse lastResponse = null;
    JsonParser parser = new JsonParser();
    /**
     * The only use is in loadUserState's error callback, which builds and compares error text with
     * it.
     */
    Context context;

    /**
     * With a status of 1, an empty parsed string gives INIT_ACTIVATION_SUCCEEDED and a non-empty
     * one INIT_ACTIVATION_FAILED. Any other status gives INIT_FAILED.
     */
    private boolean onActivationCodeResponse(ApiResponse response) {
        lastResponse = response;
        int opStatus = response.getStatus();
        if (opStatus == 1) {
            String status = null;
            try {
                JSONObject obj = response.getJson();
                status = parser.parseString(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (status.isEmpty())
                statusLiveData.setValue(PhoneChangeViewModel.INIT_ACTIVATION_SUCCEEDED);
            else
                statusLiveData.setValue(PhoneChangeViewModel.INIT_ACTIVATION_FAILED);
        } else {
            // Mark the error status
            statusLiveData.setValue(PhoneChangeViewModel.INIT_FAILED);
        }

        return true;
    }

    /**
     * With a status of 1, an empty parsed string ends the flow as succeeded. Any other value is
     * stored as the number and posts INIT_REQ_PHONE, which makes the activity show the code
     * screen.
     */
    private boolean onPhoneNumberResponse(ApiResponse response) {
        lastResponse = response;
        if (response.getStatus() == 1) {
            // Parse the phone number from the response
            JSONObject json = new JSONObject();
            String expectedEmail = null;
            try {
                json = response.getJson();
                expectedEmail = parser.parseString(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(expectedEmail!=null && expectedEmail.isEmpty()) {
                statusLiveData.setValue(PhoneChangeViewModel.INIT_ACTIVATION_SUCCEEDED);
            } else {
                // Set phone number
                this.phoneNumber = expectedEmail;

                statusLiveData.setValue(PhoneChangeViewModel.INIT_REQ_PHONE);
            }
        } else if (response.getStatus() == 64) {
            // Mark the error status
            statusLiveData.setValue(PhoneChangeViewModel.INIT_FAILED);
            // lastResponse is already set, so status observers reading it see this response. For
            // status 64 a display number is still chosen: the fallback value, or the account
            // number when that value is empty or parsing throws.
            getErrorLiveData().setValue(response.getError());
            JSONObject json = new JSONObject();
            try {
                json = response.getJson();
                String expectedEmail = parser.parseFallback(json);
                if (expectedEmail.isEmpty()) {
                    phoneNumber = AppSession.getInstance().getAccount().getPhoneNumber();
                } else {
                    phoneNumber = expectedEmail;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                phoneNumber = AppSession.getInstance().getAccount().getPhoneNumber();
            }
        } else {
            // Mark the error status
            statusLiveData.setValue(PhoneChangeViewModel.INIT_FAILED);
            getErrorLiveData().setValue(response.getError());
        }

        return false;
    }

    /**
     * Load user state, tells if there is no phone AND/OR validation
     */
    private void loadUserState(Context context) {
        statusLiveData.setValue(PhoneChangeViewModel.INIT_LOADING);

        ResultCallback cb = new ResultCallback() {
            @Override
            public boolean onSuccess(ApiResponse response) {
                lastResponse = response;
                int opStatus = response.getStatus();
                switch(opStatus) {
                    // A non-empty parsed string becomes phoneNumber and asks for the code; an
                    // empty one asks for a number. A JSONException leaves the status at
                    // INIT_LOADING.
                    case 1: {
                        String expectedEmail = null;
                        JSONObject json = new JSONObject();
                        try {
                            json = response.getJson();
                            expectedEmail = parser.parseString(json);
                            if (!expectedEmail.isEmpty()) {
                                phoneNumber = expectedEmail;
                                statusLiveData.setValue(PhoneChangeViewModel.INIT_REQ_PHONE);
                            } else {
                                statusLiveData.setValue(PhoneChangeViewModel.INIT_PHONE_NEEDED);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // A missing methods list is handled like "smsverify": the parsed string
                    // chooses INIT_REQ_PHONE or INIT_PHONE_NEEDED. "emailverify" then posts
                    // INIT_PHONE_NEEDED. With both methods listed and a non-empty string, the
                    // activity selects the code screen and then the number screen. A list with
                    // neither method posts nothing and leaves INIT_LOADING.
                    case 16: {
                        ArrayList methods = response.getVerificationMethods();
                        String expectedEmail = null;
                        boolean emailVerify = false;
                        boolean smsVerify = false;
                        boolean errorState = true;
                        JSONObject json;

                        if (methods != null) {
                            errorState = false;
                            emailVerify = methods.contains("emailverify");
                            smsVerify = methods.contains("smsverify");
                        }

                        if (errorState || smsVerify) {
                            json = new JSONObject();
                            try {
                                json = response.getJson();
                                expectedEmail = parser.parseString(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (expectedEmail != null && !expectedEmail.isEmpty()) {
                                phoneNumber = expectedEmail;
                                statusLiveData.setValue(PhoneChangeViewModel.INIT_REQ_PHONE);
                            } else {
                                statusLiveData.setValue(PhoneChangeViewModel.INIT_PHONE_NEEDED);
                            }
                            // Fallthrough if both are active
                        }

                        if (emailVerify) {
                            // Ask user to enter the phone number

                            statusLiveData.setValue(PhoneChangeViewModel.INIT_PHONE_NEEDED);
                        }
                        break;
                    }
                    default:
                        // Any status other than 1 or 16 is treated as a failure.
                        Log.e("PhoneChangeViewModel", "onComplete: ERROR " +response.getMessage());
                        statusLiveData.setValue(PhoneChangeViewModel.INIT_FAILED);
                        break;
                }

                return false;
            }

            @Override
            public boolean onError(ApiResponse response) {
                ErrorCatalog.ErrorDetails rsp = response.getError();
                lastResponse = response;

                // A login failure is detected by text: the message built from the error must
                // contain the wrong_credentials string. The activity answers INIT_FAILED_NEEDLOGIN
                // with the number screen and an error dialog.
                if (ErrorDialogs.getErrorMessage(rsp, context).contains(context.getString(R.string.wrong_credentials))) {
                      statusLiveData.setValue(PhoneChangeViewModel.INIT_FAILED_NEEDLOGIN);
                } else {
                     statusLiveData.setValue(PhoneChangeViewModel.INIT_FAILED);
                }

                return false;
            }

        };

        // Request with cache usage
        HashMap params = new HashMap<>();
        AppSession.getInstance().refreshConsumer(cb, params, "force_skip_cache", false);
    }

    // Getter for phone number
    String getPhoneNumber() {
        return this.phoneNumber;
    }

    public ApiResponse getLastResponse() {
        return lastResponse;
    }

    /**
     * Status mutable live data
     */
    public MutableLiveData<Integer> getStatusLiveData() {
        // The load starts on the first read while no status is set. Later reads return the same
        // LiveData without reloading, so the first caller, the activity's observe in onCreate,
        // starts it.
        if (statusLiveData.getValue() == null) {
            // Check what needs to be asked from Server
            statusLiveData.setValue(PhoneChangeViewModel.INIT_LOADING);
            loadUserState(context);
        }
        return statusLiveData;
    }
    /**
     * Error mutable live data
     */
    MutableLiveData<ErrorCatalog.ErrorDetails> getErrorLiveData() {
        // A fresh ErrorDetails is stored on the first read, so observers always receive a non-null
        // value at once.
        if (errorLiveData.getValue() == null) {
            ErrorCatalog.ErrorDetails details = new ErrorCatalog.ErrorDetails();
            errorLiveData.setValue(details);
        }
        return errorLiveData;
    }

    /**
     * Set the activation code to the system
     */
    void setActivationCode(String activationCode) {
        // Null and empty codes are dropped without changing the status.
        if (activationCode == null) {
            return;
        }
        if (activationCode.isEmpty()) {
            return;
        }

        // Send the activation code to server
        HashMap params = new HashMap<>();
        // The code is sent as "verifyid" to "consumerphone", the same command used for the number
        // update. Its response goes to onActivationCodeResponse.
        params.put("verifyid", activationCode);
        statusLiveData.setValue(PhoneChangeViewModel.INIT_LOADING);
        AppSession.getInstance().send("consumerphone", params, AppSession.FORCE_SKIP_CACHE, response -> onActivationCodeResponse(response));
    }

    /**
     * Set the context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Set phone number to view model and send it to server if it changed
     * @param newNumber
     */
    public void setPhoneNumber(String newNumber) {
        if (newNumber == null) {
            return;
        }

        // Set the phone number to view model
        this.phoneNumber = newNumber;
        // The number is stored before the empty check, so an empty input clears the stored number
        // but sends nothing.
        if (newNumber.isEmpty()) {
            return;
        }

        // Nothing to send if the number is unchanged
        if (AppSession.getInstance().getAccount().getPhoneNumber().equals(newNumber)) {
            return;
        }

        // Send the phone-number to server
        HashMap params = new HashMap<>();
        // Only a non-empty number that differs from the account's current one gets this far. The
        // response goes to onPhoneNumberResponse, which may post INIT_REQ_PHONE to move on to code
        // entry.
        params.put("consumer_str_telephone", newNumber);
        statusLiveData.setValue(PhoneChangeViewModel.INIT_LOADING);
        AppSession.getInstance().send("consumerphone", params, AppSession.FORCE_SKIP_CACHE, response -> onPhoneNumberResponse(response));
    }
}
