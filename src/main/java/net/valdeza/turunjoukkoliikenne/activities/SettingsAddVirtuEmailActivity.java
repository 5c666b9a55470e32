/*
 * Lets the user enter, check and save an email address on the account, and switch receipt sending
 * on or off. Pressing Done, Next or Enter runs the FormValidator and unlocks the send button and
 * receipt switch. The confirm dialogs hand the address to submitEmail, and onEmailSubmitted
 * records it, broadcasts RELOAD_PERILLE and finishes. The receipt switch goes through
 * sendReceiptState, and onReceiptStateUpdated sets the switch to the server's answer. savedEmail,
 * validated and saveRequested together decide whether pressing back first asks to save. onCreate
 * builds the validator and listeners that onResume and the handlers depend on.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import api.AppSession;

import app.user.NetworkStatus;

import binding.SettingsAddEmailBinding;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;

import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import results.ApiResponse;

import settings.FeatureFlags;

import util.ErrorDialogs;
import util.KeyboardUtils;
import util.LocaleWrapper;
import util.StatusBarUtils;

import validation.EmailValidator;
import validation.EmptyFieldValidator;
import validation.FormValidator;

import java.util.HashMap;

public class SettingsAddVirtuEmailActivity extends AppCompatActivity {
    private SettingsAddEmailBinding binding;

    /**
     * Built in onCreate and attached to the input's EditText on every onResume.
     */
    private TextView.OnEditorActionListener editorActionListener;
    /**
     * The loading dialog currently open, or null; showProgress and dismissProgress keep at most
     * one open at a time.
     */
    private DialogFragment progressDialog = null;
    /**
     * Address known to be stored on the account, loaded in onResume and updated after a successful
     * submit; the code treats null as no saved address and compares it with the input to skip
     * resubmits and the save prompt.
     */
    private String savedEmail = "";
    /**
     * True while a receipt update is in flight; sendReceiptState drops further toggles until
     * onReceiptStateUpdated clears it.
     */
    private boolean sendPending = false;
    /**
     * Set by onEditorAction after a passing check; together with saveRequested it lets
     * onBackPressed leave without asking.
     */
    private boolean validated = false;
    /**
     * Set once the send dialog is confirmed with a valid address, whether or not a request was
     * needed.
     */
    private boolean saveRequested = false;
    /**
     * Holds the email format check and the empty field check added in onCreate; null before
     * onCreate, which is why most handlers test it.
     */
    private FormValidator validator;

    public SettingsAddVirtuEmailActivity() { }

    /**
     * Opens the loading dialog, then requests the account with the address as the email parameter
     * and force_skip_cache as the third argument; onEmailSubmitted closes the dialog when the
     * answer arrives.
     */
    private void submitEmail(String email) {
        showProgress();
        var params = new HashMap<String, String>();
        params.put("email", email);
        AppSession.getInstance().getAccount()
                .request(response -> onEmailSubmitted(this, response), params, "force_skip_cache");
    }

    private TextView.OnEditorActionListener createEditorActionListener() {
        return this::onEditorAction;
    }

    /**
     * A null response shows nothing; anything else is passed to ErrorDialogs.
     */
    private synchronized void showError(ApiResponse response) {
        if (response != null) {
            ErrorDialogs.showError(getSupportFragmentManager(), this, response);
        }
    }

    /**
     * On success the typed address is copied into savedEmail, and then the controls are unlocked.
     * The receipt switch is checked while receiptCheckListener is still attached, so if it was off
     * this also sends a receipt update before the screen finishes. Failures only show the error
     * and leave the screen open.
     */
    private boolean onEmailSubmitted(Context context, ApiResponse response) {
        dismissProgress();

        if (response.isSuccess()) {
            if (validator != null) {
                AppSession.getInstance().setAddressVerified(true);
                if (binding.emailInputLayout.getEditText() != null) {
                    savedEmail = binding.emailInputLayout.getEditText().getText().toString();
                }
                binding.sendButton.setEnabled(true);
                binding.receiptSwitch.setEnabled(true);
                binding.receiptSwitch.setChecked(true);
                var intent = new Intent("RELOAD_PERILLE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                finish();
            }
        } else {
            showError(response);
        }

        return true;
    }

    /**
     * Returns true to consume the event when it triggers a check, and false for any other action,
     * such as IME_ACTION_GO, so the default handling runs.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // Only the Done and Next actions or a released Enter key validate the address
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_UP) {

            // Both controls stay disabled unless the address validates.
            binding.receiptSwitch.setEnabled(false);
            binding.sendButton.setEnabled(false);
            // Only a passing check marks the form validated and hides the keyboard; a failing one
            // leaves both controls disabled.
            if (validator != null && validator.validate(binding.emailInputLayout)) {
                validated = true;
                binding.receiptSwitch.setEnabled(true);
                binding.sendButton.setEnabled(true);
                KeyboardUtils.hideKeyboard(this, binding.emailInputLayout);
            }

            return true;
        }

        return false;
    }

    /**
     * Runs on every checked-state change while the listener is attached, from the user or from
     * code, and sends the new value.
     */
    private void onReceiptToggled(CompoundButton button, boolean isChecked) {
        setReceiptState(isChecked);
    }

    /**
     * Handles the save prompt shown by onBackPressed. Cancel calls the superclass directly so the
     * prompt does not show again. Yes checks the address again and submits it, and the screen
     * closes only when the request succeeds. Any other button does nothing.
     */
    private void onSaveDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                super.onBackPressed();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if (validator != null && validator.validate(binding.emailInputLayout)
                        && binding.emailInputLayout.getEditText() != null) {
                    submitEmail(binding.emailInputLayout.getEditText().getText().toString());
                }
                break;
        }
    }

    /**
     * Only Yes acts. The request is sent only when the input differs from savedEmail; if the text
     * matches, nothing is sent, but saveRequested is still set so pressing back will not prompt.
     */
    private void onSendDialogClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (validator != null && validator.validate(binding.emailInputLayout)) {

                var editText = binding.emailInputLayout.getEditText();
                if (editText != null) {
                    if (savedEmail == null || !savedEmail.equals(editText.getText().toString())) {
                        submitEmail(editText.getText().toString());
                    }
                }

                saveRequested = true;
            }
        }
    }

    /**
     * Inverts the switch, and the change reaches the server through receiptCheckListener.
     */
    private void toggleReceipt(View view) {
        binding.receiptSwitch.setChecked(!binding.receiptSwitch.isChecked());
    }

    /**
     * Clears sendPending, then applies the returned JSON to the account and reads the receipt flag
     * back from it. previousState is the account value from before the request. For example, false
     * before and true after changes the switch and broadcasts RELOAD_PERILLE, while an unchanged
     * value only updates the switch.
     */
    private boolean onReceiptStateUpdated(
            boolean previousState, Context context, ApiResponse response
    ) {
        sendPending = false;
        dismissProgress();

        if (response.isSuccess()) {
            JSONObject data = response.getJson();
            var consumer = AppSession.getInstance().getAccount();
            consumer.applyConsumer(data);
            boolean newState = AppSession.getInstance().getAccount().isReceiptEnabled();

            // Detach the listener so that setting the state does not send it again
            binding.receiptSwitch.setOnCheckedChangeListener(null);
            new StringBuilder().append("sendReceipt: ").append(newState);
            binding.receiptSwitch.setChecked(newState);
            binding.receiptSwitch.setOnCheckedChangeListener(receiptCheckListener);

            if (newState != previousState) {
                var intent = new Intent("RELOAD_PERILLE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } else {
            ErrorDialogs.showError(getSupportFragmentManager(), this, response);
        }

        return false;
    }

    /**
     * Reads the account's current receipt flag before sending so the callback can tell whether the
     * server changed it.
     */
    private void sendReceiptState(String value) {
        if (sendPending) return;

        showProgress();

        sendPending = true;
        boolean currentState = AppSession.getInstance().getAccount().isReceiptEnabled();
        AppSession.getInstance().getAccount()
                .update("consumer_bool_receipt", value,
                        response -> onReceiptStateUpdated(currentState, this, response));
    }

    private void setReceiptState(boolean enabled) {
        new StringBuilder().append("setReceiptState: ").append(enabled);
        sendReceiptState(String.valueOf(enabled));
    }

    /**
     * A single shared instance, so onReceiptStateUpdated can detach it and attach the same
     * listener again.
     */
    private final CompoundButton.OnCheckedChangeListener receiptCheckListener =
            (button, checked) -> onReceiptToggled(button, checked);

    /**
     * The field is reset even when already null, so the next showProgress always creates a fresh
     * dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Does nothing while a dialog is open, so calls in a row don't stack dialogs.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        Context wrapped = LocaleWrapper.wrap(context);
        super.attachBaseContext(wrapped);
    }

    @Override
    public void onBackPressed() {

        // The input text counts as empty when the layout has no EditText.
        String email = "";
        if (binding.emailInputLayout.getEditText() != null) {
            email = binding.emailInputLayout.getEditText().getText().toString();
        }

        // The prompt is skipped when the input matches savedEmail, or when it was both validated
        // and confirmed for sending. Otherwise an invalid input leaves without asking, and a valid
        // one asks whether to save. Example: saved "a", typed "b", not confirmed, "b" valid, so
        // the prompt appears.
        if ((!validated || !saveRequested)
                && (savedEmail == null || !savedEmail.equals(email))) {

            // Unlike the other handlers this uses validator without a null test, so it relies on
            // onCreate having run.
            if (!validator.validate(binding.emailInputLayout)) {
                super.onBackPressed();
                return;
            }

            try {
                ConfirmDialog.showWithButtonResIds(
                        getSupportFragmentManager(),
                        R.string.settings_do_you_want_to_save_changes,
                        0,
                        R.string.dlg_common_button_yes,
                        R.string.dlg_common_button_cancel,
                        this::onSaveDialogClick);
            } catch (Exception e) {
                // If the dialog cannot be shown the error is logged and the screen stays open.
                Log.e("SettingsAddEmailAct", "Exception " + e.getMessage());
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks for confirmation only when the address passes the validator; onSendDialogClick handles
     * the answer.
     */
    public void onClickSendVirtuEmail(View view) {
        if (validator != null && validator.validate(binding.emailInputLayout)) {
            try {
                ConfirmDialog.showWithButtonResIds(
                        getSupportFragmentManager(), 0,
                        R.string.settings_do_you_want_to_save_changes,
                        R.string.dlg_common_button_yes,
                        R.string.dlg_common_button_cancel,
                        this::onSendDialogClick);
            } catch (Exception e) {
                Log.e("SettingsAddEmailAct", "Exception " + e.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SettingsAddEmailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        // The logo is hidden unless its feature flag is enabled.
        if (!FeatureFlags.getInstance().isEnabled("SHOW_PAYIQ_LOGO_IN_SETTINGS")) {
            binding.payiqLogo.setVisibility(View.GONE);
        }

        binding.receiptSwitch.setOnCheckedChangeListener(receiptCheckListener);

        // The email format validator is added before the empty field validator.
        validator = new FormValidator();
        validator.addValidator(new EmailValidator(getResources().getString(
                R.string.text_validator_invalid_email)));

        validator.addValidator(new EmptyFieldValidator(getResources().getString(
                R.string.text_validator_field_empty)));

        // A click on the switch also inverts it through toggleReceipt.
        binding.receiptSwitch.setOnClickListener(view -> toggleReceipt(view));

        editorActionListener = createEditorActionListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The account values are reloaded only while the network is connected; offline, the input
        // keeps whatever it already held.
        EditText editText = binding.emailInputLayout.getEditText();

        if (NetworkStatus.getInstance().isConnected()) {
            savedEmail = AppSession.getInstance()
                    .getAccount().getValue("email");

            boolean receiptEnabled = AppSession.getInstance().getAccount().isReceiptEnabled();
            new StringBuilder().append("sendReceipt: ").append(receiptEnabled);
            binding.receiptSwitch.setChecked(receiptEnabled);

            // An empty or missing saved address clears the input instead of leaving the previous
            // text.
            if (savedEmail != null && !savedEmail.isEmpty() && editText != null) {
                editText.setText(savedEmail);
            } else {
                editText.setText("");
            }
        }

        // An empty input disables the receipt switch and makes the send button unclickable; a
        // missing EditText falls into the enabling branch.
        if (editText != null && editText.getText().length() <= 0) {
            binding.receiptSwitch.setEnabled(false);
            binding.sendButton.setClickable(false);
        } else {
            binding.receiptSwitch.setEnabled(true);
            binding.sendButton.setClickable(true);
        }

        if (editText != null) {
            // Attached again on each resume; setting the same listener again just replaces it.
            editText.setOnEditorActionListener(editorActionListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
