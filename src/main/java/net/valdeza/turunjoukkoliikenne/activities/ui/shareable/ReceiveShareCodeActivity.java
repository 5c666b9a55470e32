/*
 * Screen that takes a share code, either typed by the user or passed in the launching intent, and
 * asks a view model to fetch the ticket it refers to. onCreate sets up the layout, pre-fills and
 * checks any passed code, and attaches a text watcher and an action button. It then observes the
 * view model's integer state, and updateUiState redraws the screen from that state. The action
 * button's label doubles as its mode: it submits the code, goes back after a rejected code, or
 * closes after success. The activity result stays CANCELED unless state 4 sets it to OK.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.shareable;

import api.AppSession;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import errors.ErrorCatalog;

import app.binding.ReceiveShareCodeBinding;

import results.ApiResponse;

import ld.ReceiveShareCodeViewModel;

import net.payiq.kilpilahti.R;

import validation.ShareCodeValidator;

import util.ChangePinHelper;
import util.ErrorDialogs;
import util.LocaleWrapper;
import util.StatusBarUtils;

public class ReceiveShareCodeActivity extends AppCompatActivity {
    private ReceiveShareCodeViewModel viewModel;
    /**
     * Filled from the "SHARECODE" intent extra; getStringExtra returns null when the extra is
     * absent, which is why later checks test for null as well as empty.
     */
    private String shareCode = "";
    /**
     * Set once the pending email-verification notice has been shown, so the input stays disabled
     * for that case.
     */
    private boolean emailVerifyShown = false;
    private EditText shareCodeInput;
    private ShareCodeValidator validator;
    private ReceiveShareCodeBinding binding;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources resolve in the app's chosen locale.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
    @Override
    public void onBackPressed() {
        // Clear the stored share code before leaving
        AppSession.getInstance().getSettings().setShareCode("");

        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ReceiveShareCodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        Intent intent = getIntent();

        if (intent != null) {
            shareCode = intent.getStringExtra("SHARECODE");
        }

        // One validator serves the pre-fill check, the text watcher and the button click, so they
        // all judge the layout's text the same way.
        validator = new ShareCodeValidator(getString(R.string.invalid_share_code), 3);

        if (binding.shareCodeLayout.getEditText() != null) {
            shareCodeInput = binding.shareCodeLayout.getEditText();
        }

        binding.loadingLayout.adbMessage.setVisibility(View.GONE);

        // Upper-cases text as it is entered, so the validator and the submitted code only see
        // capital letters.
        shareCodeInput.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        binding.progressBar.setVisibility(View.GONE);
        // Stays disabled until some validation passes.
        binding.actionButton.setEnabled(false);

        if (!emailVerifyShown) {
            // The pending registrations are turned into a string and searched for "emailverify". A
            // match blocks input and shows the pending-verification notice both through the helper
            // and in the error text.
            String emailVerify = AppSession.getInstance().getAccount().getPendingRegistrations().toString();

            if ( (!emailVerify.isEmpty()) && (emailVerify.contains("emailverify"))) {
                shareCodeInput.setEnabled(false);

                emailVerify = getString(R.string.common_emailverify_pending);
                openWebPage(emailVerify);
                showError(emailVerify);

                emailVerifyShown = true;
            }
        } else {
            shareCodeInput.setEnabled(true);
        }

        if (shareCode != null && !shareCode.isEmpty()) {
            if (shareCodeInput != null) {
                // The code is set before the text watcher is attached, so the watcher does not
                // fire for it. The explicit validate call below enables the button instead,
                // letting a passed-in code be submitted with one tap.
                shareCodeInput.setText(shareCode);

                if (validator.validate(binding.shareCodeLayout)) {
                    binding.errorText.setVisibility(View.GONE);
                    binding.actionButton.setEnabled(true);
                }
            }
        }

        binding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                String exitText = getResources().getString(R.string.show_ticket);
                String closeText = getResources().getString(R.string.dlg_exit_title);

                // The label comparison picks the action: show_ticket means success, so close;
                // dlg_exit_title means the code was rejected, so go back; any other label means
                // validate and submit.
                if (binding.actionButton.getText().equals(exitText)) {
                    finish();
                } else if (binding.actionButton.getText().equals(closeText)) {
                    onBackPressed();
                } else {
                    if (validator.validate(binding.shareCodeLayout)) {
                        binding.errorText.setVisibility(View.GONE);

                        // Show loading screen
                        showLoading();
                        // Send share code
                        viewModel.submitShareCode(shareCodeInput.getText().toString());
                    }
                }
            }
        });

        shareCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is checked again. A valid code resets the label to the fetch text,
                // which puts the button back into submit mode after an error. An invalid code
                // hides any ticket that was shown.
                if (validator.validate(binding.shareCodeLayout)) {
                    binding.actionButton.setEnabled(true);

                    binding.actionButton.setText(R.string.share_code_fetch_ticket);
                } else {
                    binding.actionButton.setEnabled(false);
                    binding.ticketView.setVisibility(View.GONE);
                }
            }
        });

        viewModel = new ViewModelProvider(this).get(ReceiveShareCodeViewModel.class);

        // LiveData sends the current value when the observer becomes active, so the screen also
        // redraws after the activity is recreated.
        viewModel.getState().observe(this, this::onStateChanged);

        // The default result; only the success state replaces it.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * The passed value is ignored; updateUiState reads the state from the view model again.
     */
    private void onStateChanged(Integer state) {
        updateUiState();
    }
    private void updateUiState() {
        hideStatusViews();

        Integer state = viewModel.getState().getValue();

        if (state == null) {
            return;
        }

        switch (state) {
            // State -1 is a failed request. Response code 1 is treated as no network: the button
            // returns to submit mode and the stored code is cleared. Any other code gets its
            // catalog message, or the default text, along with the standard error dialog.
            case -1: {

                ApiResponse response = viewModel.getResponse();
                hideStatusViews();
                shareCodeInput.setEnabled(true);

                if (response != null) {
                    if (response.getCode() == 1) {
                        Log.e("ShareableAct", "onComplete. no net");
                        String warningText = getResources().getString(R.string.web_page_error);
                        binding.actionButton.setEnabled(true);
                        binding.actionButton.setText(R.string.share_code_fetch_ticket);

                        showError(warningText);

                        if (shareCode != null) {
                            if (!shareCode.isEmpty()) {
                                AppSession.getInstance().getSettings().setShareCode("");
                            }
                        }
                    } else {
                        String message = ErrorDialogs.getErrorMessage(response.getError(), this);

                        if ((message != null) && (!message.isEmpty())) {
                            showError(message);
                        } else {
                            showError("");
                        }

                        ErrorDialogs.showError(getSupportFragmentManager(), this, response);
                    }
                }
                break;
            }
            // State -2 is a rejected code. The button is relabelled with dlg_exit_title, so the
            // next tap leaves the screen instead of submitting again.
            case -2: {
                binding.actionButton.setText(R.string.invalid_share_code);

                ApiResponse response = viewModel.getResponse();
                ErrorCatalog.ErrorDetails details = response.getError();

                hideStatusViews();

                String message;

                // Error 2118 carries its own message text
                if (response.getCode() == 2118) {
                    message = details.getMessage();
                } else {
                    message = ErrorDialogs.getErrorMessage(details, this);
                }

                if ((message != null) && (!message.isEmpty())) {
                    showError(message);
                } else {
                    // An empty string makes showError fall back to the invalid_share_code text.
                    showError("");
                }

                if (shareCode != null) {
                    if (!shareCode.isEmpty()) {
                        AppSession.getInstance().getSettings().setShareCode("");
                    }
                }

                shareCodeInput.setEnabled(true);
                binding.actionButton.setEnabled(true);
                binding.actionButton.setText(R.string.dlg_exit_title);

                break;
            }
            // State 3 means a request is running: input is locked and the loading overlay shown.
            case 3: {
                binding.errorText.setVisibility(View.GONE);

                if (shareCodeInput != null) {
                    shareCodeInput.setEnabled(false);
                }

                showLoading();
                break;
            }
            // State 4 is success. The ticket is shown, the result is set to OK, the stored code is
            // cleared, and a local broadcast announces a completed purchase.
            case 4: {
                hideStatusViews();
                showTicketView();

                setResult(Activity.RESULT_OK );
                binding.actionButton.setEnabled(true);
                binding.actionButton.setText(R.string.show_ticket);

                if (shareCode != null) {
                    if (!shareCode.isEmpty()) {
                        AppSession.getInstance().getSettings().setShareCode("");
                        // The info view is hidden for a passed-in code and shown for a typed one;
                        // when shareCode is null, neither branch changes it.
                        binding.infoView.setVisibility(View.GONE);
                    } else {
                        binding.infoView.setVisibility(View.VISIBLE);
                    }
                }

                Intent intent = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");

                intent.putExtra("WebShopFragment.PURCHASE_INTENT_ID", // use as data name
                        "WebShopFragment.PURCHASE_ID");

                LocalBroadcastManager.getInstance(AppSession.getInstance().getContext()).sendBroadcast(intent);

                shareCodeInput.setEnabled(true);

                // Closes the screen 1500 ms later on the main thread; tapping the show_ticket
                // button before then closes it at once.
                new Handler(Looper.getMainLooper()).postDelayed(this::finish, 1500);

                break;
            }
        }
    }

    public void openWebPage(String message) {
        ChangePinHelper.getInstance().show(this, message, -1, -1);

    }

    private void hideStatusViews() {
        binding.loadingLayout.adbMessage.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
    }

    /**
     * A null or empty message falls back to invalid_share_code. The ticket view is hidden so that
     * an error and a ticket are never shown together.
     */
    private void showError(String message) {
        if ((message != null) && (!message.isEmpty())) {
            binding.errorText.setText(message);
        } else {
            binding.errorText.setText(R.string.invalid_share_code);
        }

        binding.errorText.setVisibility(View.VISIBLE);
        binding.ticketView.setVisibility(View.GONE);
    }

    /**
     * The counterpart of showError: the ticket becomes visible and the error text is hidden.
     */
    private void showTicketView() {
        binding.errorText.setVisibility(View.GONE);
        binding.ticketView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading message and progress bar; hideStatusViews hides them again.
     */
    private void showLoading() {
        binding.loadingLayout.adbMessage.setVisibility(View.VISIBLE);

        binding.progressBar.setVisibility(View.VISIBLE);
    }
}
