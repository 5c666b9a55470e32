/*
 * Shows a consent document and asks the server for a license once the user agrees. onCreate loads
 * the ConsumerFile from the extras into a WebView, and the OK button stays disabled until the
 * consent checkbox is ticked. onOkClick shows a progress dialog and sends a request keyed by
 * licenseKey. handleCallbackSuccess sends the reply to onSuccess or onError. onSuccess requires
 * the license under "consumer_dict_keystore" before finishing with RESULT_OK; failures show an
 * error dialog and leave the activity open. Cancel and back finish with RESULT_CANCELED.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import results.ApiResponse;
import results.ConsumerFile;

import net.payiq.kilpilahti.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.binding.LoanBinding;

import callbacks.ResultCallback;

import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;

import util.ErrorDialogs;
import util.LocaleWrapper;
import util.StatusBarUtils;

/**
 * Loan activity.
 */
public class LoanActivity extends AppCompatActivity implements ResultCallback {
    private LoanBinding  binding;
    /**
     * From the "LicenseKey" extra. It is the key in the request and also the key looked up in the
     * response's keystore object.
     */
    private String       licenseKey;
    /**
     * Non-null while a progress dialog is shown, so showProgress never opens a second one.
     */
    private DialogFragment progressDialog;

    /**
     * Throws a NullPointerException when the intent has no extras. API 33 and above use the typed
     * getSerializable overload.
     */
    private ConsumerFile readConsumerFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Objects.requireNonNull(getIntent().getExtras())
                    .getSerializable("ConsumerFile", ConsumerFile.class);
        } else {
            return (ConsumerFile) Objects.requireNonNull(getIntent().getExtras())
                    .getSerializable("ConsumerFile");
        }
    }

    private void onConsentToggled(CompoundButton buttonView, boolean isChecked) {
        // The OK button follows the checkbox, so a request can only be sent after consent is
        // given.
        binding.okButton.setEnabled(isChecked);
    }

    private void onRowClick(View view) {
        // Toggling the checkbox fires onConsentToggled, so a click on the row also updates the OK
        // button.
        binding.consentCheckBox.toggle();
    }

    private boolean handleCallbackSuccess(ApiResponse response) {
        // Successful responses go to onSuccess, which checks for the license; others to onError.
        if (response.isSuccess())
            onSuccess(response);
        else
            onError(response);

        // Returns true whichever branch ran.
        return true;
    }

    private void showProgress() {
        if (progressDialog == null)
            progressDialog = LoadingDialogs.show(getSupportFragmentManager());
    }

    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();

        // Cleared even when no dialog was showing, so the next showProgress always creates a fresh
        // one.
        progressDialog = null;
    }

    public boolean handleFailure(final ApiResponse response) {
        dismissProgress();
        // The progress dialog is closed first. When ErrorDialogs.showError returns false, the
        // generic loan error dialog is shown instead; the activity stays open in both cases.
        if(!ErrorDialogs.showError(getSupportFragmentManager(), this, response)) {
            ConfirmDialog.showWithResIds(getSupportFragmentManager(), R.string.loan_dlg_error_title, R.string.loan_dlg_error_message);
        }
        return true;
    }

    @Override
    public boolean onSuccess(final ApiResponse response) {
        String newLicense = null;
        dismissProgress();
        try {
            // Expects JSON like {"consumer_dict_keystore": {licenseKey: value}}. A missing object
            // or key throws JSONException, which is logged, and newLicense stays null.
            final JSONObject jsonData = response.getJson().getJSONObject("consumer_dict_keystore");
            newLicense = jsonData.getString(licenseKey);
        } catch (JSONException e) {
            Log.e("LoanActivity", "onComplete: ", e);
        }
        // Both the success flag and a license value are needed; otherwise the response is handled
        // as an error.
        if (!response.isSuccess() || newLicense == null)
            return onError(response);

        setResult(RESULT_OK);
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public boolean onError(final ApiResponse response) {
        return handleFailure(response);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onCancelClick sets RESULT_CANCELED, so backing out reports a cancellation.
        onCancelClick(null);
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = LoanBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        // Disabled until onConsentToggled enables it.
        binding.okButton.setEnabled(false);
        binding.consentCheckBox.setOnCheckedChangeListener(this::onConsentToggled);
        binding.cancelButton.setOnClickListener(this::onCancelClick);

        // Both extras are required; a missing Bundle throws here before anything is displayed.
        licenseKey = Objects.requireNonNull(getIntent().getExtras()).getString("LicenseKey");
        final ConsumerFile consumerFile = readConsumerFile();
        // Null content shows an empty page; otherwise the bytes become the document, shown with
        // the file's own MIME type.
        final byte[] raw = consumerFile.getContent();
        binding.webView.loadDataWithBaseURL("",
                raw == null ? "" : new String(raw),
                consumerFile.getMimeType(), "UTF-8", "");
    }

    public void onOkClick(View view) {
        // The progress dialog opened here is closed by onSuccess or handleFailure.
        showProgress();
        final Map<String, String> mapRequest = new HashMap<>(1);
        // The request maps licenseKey to the literal string "{timestamp}"; the reply is routed by
        // handleCallbackSuccess.
        mapRequest.put(licenseKey, "{timestamp}");
        AppSession.getInstance().getDataApi().request(
                this::handleCallbackSuccess, mapRequest, "force_skip_cache");
    }
}
