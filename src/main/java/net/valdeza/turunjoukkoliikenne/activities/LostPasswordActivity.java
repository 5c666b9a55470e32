/*
 * Lets the user ask for a password-reset email. onCreate builds and validates the form, fills the
 * address from the launching intent's "email" extra and wires the back and submit buttons.
 * Submitting hides the form and calls AppSession.requestLostPassword with a callback from
 * createRequestCallback. Both callback paths hide the progress view and turn the back button into
 * an OK button under a message. Only after a success does OK leave by another route: it opens
 * AppStartActivity when "goto_login" was set, or else returns RESULT_OK with the submitted
 * address. The fields email, gotoLogin and submittedEmail carry state from onCreate through the
 * request to the callback.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import api.AppSession;

import app.binding.LostPasswordBinding;

import callbacks.ResultCallback;

import com.squareup.picasso.NetworkPolicy;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.kilpilahti.R;

import results.ApiResponse;

import util.BackgroundImageLoader;
import util.ErrorDialogs;
import util.LocaleWrapper;
import util.StatusBarUtils;

import validation.EmailValidator;
import validation.EmptyFieldValidator;
import validation.FormValidator;

public class LostPasswordActivity extends AppCompatActivity {
    private LostPasswordBinding binding;
    private FormValidator validator;
    /**
     * Prefill value for the address field; it stays "" when the intent has no extras.
     */
    private String email = "";
    /**
     * Read from the "goto_login" extra; it sets the submit button label and decides where OK leads
     * after a successful request.
     */
    private Boolean gotoLogin = false;
    /**
     * Stored just before the request is sent, so the success handler returns exactly the address
     * that was submitted.
     */
    private String submittedEmail = "";

    private void onBackClicked(View v) {
        goBack();
    }

    private void onSubmitClicked(View v) {
        submitEmail();
    }

    /**
     * Builds a new callback for each request; both of its methods report the response as handled
     * by returning true.
     */
    private ResultCallback createRequestCallback() {
        return new ResultCallback() {

            // Installed only after a success, where it replaces the goBack listener from onCreate;
            // finish runs in both branches, so in relogin mode the app start screen opens and this
            // activity closes.
            private void onResultOkClicked(View v) {
                if(gotoLogin) {
                    openAppStart();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("email", submittedEmail);
                    // The caller reads the submitted address from the "email" extra of this result
                    // intent.
                    setResult(RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public boolean onSuccess(ApiResponse response) {
                binding.progressInclude.progressLayout.setVisibility(View.GONE);
                if(response.isSuccess()) {
                    String text = getResources().getString(R.string.lost_password_dlg_success_message);
                    showOkMessage(text);
                    // Without this swap, OK would still run goBack and report RESULT_CANCELED even
                    // though the request succeeded.
                    binding.backButton.setOnClickListener(v -> onResultOkClicked(v));
                    return true;
                } else {
                    // A response that arrives here but is not successful goes through the same
                    // error messages as a failed request.
                    return onError(response);
                }
            }

            @Override
            public boolean onError(final ApiResponse response) {
                binding.progressInclude.progressLayout.setVisibility(View.GONE);

                // 5: account not found, 1: bad connection
                int error = response.getCode();
                if(error == 5)  {
                    String text = getResources().getString(R.string.dlg_account_not_found_message);
                    showOkMessage(text);
                } else if (error == 1) {
                    String text = getResources().getString(R.string.dlg_bad_connection_message);
                    showOkMessage(text);
                } else {
                    // Any other code shows the shared error dialog and also the inline failure
                    // text; the back button keeps its goBack listener, so OK cancels.
                    ErrorDialogs.showError(getSupportFragmentManager(), LostPasswordActivity.this, response);
                    String text = getResources().getString(R.string.lost_password_dlg_failed_message);
                    showOkMessage(text);
                }
                return true;
            }
        };
    }

    /**
     * Every control, the back button included, is hidden while the request runs, so the user
     * cannot submit twice; showOkMessage later brings the back button back.
     */
    private void requestPasswordReset(String email) {
        binding.progressInclude.progressLayout.setVisibility(View.VISIBLE);

        binding.backButton.setVisibility(View.GONE);
        binding.submitButton.setVisibility(View.GONE);
        binding.emailInputLayout.setVisibility(View.GONE);
        binding.descriptionView.setVisibility(View.GONE);

        showMessage(getResources().getString(R.string.app_loading));

        // Must be set before the call, because the callback may read it as soon as the request
        // finishes.
        submittedEmail = email;
        AppSession.getInstance().requestLostPassword(createRequestCallback(), email, null);
    }

    private void showMessage(String text) {
        binding.messageText.setText(text);
        binding.messageText.setVisibility(View.VISIBLE);
    }

    /**
     * Relabels the back button as OK but leaves its click listener alone; the success path swaps
     * the listener separately.
     */
    private void showOkMessage(String text) {
        showMessage(text);
        binding.backButton.setText(R.string.dlg_common_button_ok);
        binding.backButton.setVisibility(View.VISIBLE);

        binding.submitButton.setVisibility(View.GONE);
        binding.emailInputLayout.setVisibility(View.GONE);
        binding.descriptionView.setVisibility(View.GONE);
    }

    public synchronized void openAppStart() {
        Intent intent = new Intent(LostPasswordActivity.this, AppStartActivity.class);
        // AppStartActivity receives the stage value 13 and loginLostPasswordUsed set to true.
        intent.putExtra("appStartActivityNextStage", 13);
        intent.putExtra("loginLostPasswordUsed", true);
        startActivity(intent);
    }

    public void goBack() {
        // Set before the default back handling so the caller sees a cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    public void submitEmail() {
        // Both validators run against the layout; the text is sent as typed, with no trimming, and
        // only when the layout has an edit text.
        if(validator.validate(binding.emailInputLayout) == true) {
            EditText e = binding.emailInputLayout.getEditText();
            if(e != null) {
                requestPasswordReset(e.getText().toString());
            }
        }
    }

    // Localize the app
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LostPasswordBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        validator = new FormValidator();
        // Two validators are added: one for the address format and one for an empty field, each
        // with its own message.
        validator.addValidator(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        validator.addValidator(new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty)));

        BackgroundImageLoader.init(this);
        BackgroundImageLoader.load(this, binding.backgroundImage, "background_login", NetworkPolicy.OFFLINE);

        // The progress and message views stay hidden until a request starts.
        binding.progressInclude.progressLayout.setVisibility(View.GONE);
        binding.messageText.setVisibility(View.GONE);
        binding.backButton.setOnClickListener((v) -> {
            onBackClicked(v);
        });

        binding.submitButton.setOnClickListener((v) -> {
            onSubmitClicked(v);
        });

        // getExtras() is null when the intent has no extras; the empty catch then leaves email as
        // "" and gotoLogin as false, and an exception on the first line also skips the second.
        try {
            email = getIntent().getExtras().getString("email", "");
            gotoLogin = getIntent().getExtras().getBoolean("goto_login", false);
        } catch(Exception ex) {

        }

        if(binding.emailInputLayout.getEditText() != null) {
            binding.emailInputLayout.getEditText().setText(email);
        }
        // In relogin mode the field is disabled, so the prefilled address is the one that gets
        // submitted.
        if(gotoLogin) {
            binding.submitButton.setText(R.string.relogin);
            binding.emailInputLayout.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
