/*
 * Collects and checks the email and password on the first registration page. Values are restored
 * from the activity-scoped RegistrationViewModel in onCreate and written back into the fields in
 * onStart. They are saved to the view model only when Next validates both, after which the submit
 * listener advances the pager. The empty-field validator is built on attach, and the email format
 * and password validators in onCreateView. The keyboard is shown on resume only on devices without
 * a hardware keyboard and hidden on pause.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.payiq.kilpilahti.R;

import binding.FragmentRegistrationLoginBinding;

import validation.EmailValidator;
import validation.EmptyFieldValidator;
import validation.FormValidator;
import validation.PasswordValidator;

import util.KeyboardUtils;

/**
 * Registration page for email and password.
 */
public class RegistrationLoginFragment
        extends RegistrationPageFragment
{
    private FragmentRegistrationLoginBinding binding;

    // Remember login data, state
    private String email = "";
    /**
     * Holds the last valid or restored password; it is updated only by a passing validation.
     */
    private String password = "";

    // Fragment content views
    private EditText emailField;
    private EditText passwordField;

    // Validators
    private EmailValidator emailFormatValidator;
    /**
     * Combines the email format check with the empty-field check on the same input layout.
     */
    private FormValidator emailValidators;
    private EmptyFieldValidator emptyFieldValidator;
    private PasswordValidator passwordValidator;

    /**
     * Shared with the hosting activity because it is obtained from the activity's
     * ViewModelProvider.
     */
    private RegistrationViewModel viewModel;

    /* Callback for page changes */
    private OnSubmitListener submitListener;
    /* Callback to hosting activity; see setActivityListener */
    protected ActivityListener activityListener;


    /**
     * A null or empty value leaves the field's existing text untouched rather than clearing it.
     */
    private void fillEmailField(String email)
    {
        if (emailField != null) {
            if (email != null) {
                if (!email.isEmpty()) {
                    emailField.setText(email);
                }
            }
        }
    }

    private void focusEmptyField()
    {
        Configuration config = getResources().getConfiguration();
        // Only devices reporting no hardware keys get focus and the soft keyboard. Focus goes to
        // the email field when it is empty, otherwise to the password field.
        if (config.keyboard == Configuration.KEYBOARD_NOKEYS) {
            if (emailField.getText().toString().isEmpty()) {
                emailField.requestFocus();
                KeyboardUtils.showKeyboard(getActivity(), emailField);
            } else {
                passwordField.requestFocus();
                KeyboardUtils.showKeyboard(getActivity(), passwordField);
            }
        }
    }

    private void fillPasswordField(String password)
    {
        if (passwordField != null) {
            if (password != null) {
                if (!password.isEmpty()) {
                    passwordField.setText(password);
                }
            }
        }
    }

    private void saveInputs()
    {
        // These view model values are what onCreate restores when the page is recreated.
        viewModel.getEmail().setValue(email);
        viewModel.getPassword().setValue(password);
    }

    /**
     * Checks the email input.
     *
     * @return True if the email is valid
     */
    private boolean validateEmail()
    {
        // Return as soon as possible if a mandatory input is missing
        if (binding.emailLayout != null) {
            if (binding.emailLayout.getEditText() != null) {
                EditText emailInput = binding.emailLayout.getEditText();
                // The stored email changes only when the check passes, so an invalid entry keeps
                // the previous value.
                boolean isEmailValid = emailValidators.validate(binding.emailLayout);
                if (!isEmailValid) return false;

                email = emailInput.getText().toString();
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean validateInputs()
    {
        // Both checks run before combining them, so both fields show their errors in one pass.
        boolean isEmailValid = validateEmail();
        boolean isPasswordValid = validatePassword();

        if (isEmailValid && isPasswordValid) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check password
     */
    private boolean validatePassword()
    {
        if (binding.passwordLayout != null) {
            if (binding.passwordLayout.getEditText() != null) {

                // Reads the text through passwordField, which onCreateView assigns from the same
                // layout.
                if (passwordValidator.validate(binding.passwordLayout)) {
                    password = passwordField.getText().toString();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    private void setupValidators()
    {
        // Set input validator
        if (emailFormatValidator == null) {
            String emailInvalidHint = getResources().getString(R.string.text_validator_invalid_email);
            emailFormatValidator = new EmailValidator(emailInvalidHint);
            emailValidators = new FormValidator();
            emailValidators.addValidator(emailFormatValidator);
            emailValidators.addValidator(emptyFieldValidator);
        }

        if (passwordValidator == null) {
            passwordValidator = new PasswordValidator(getResources());
        }

        // Runs after onCreateView hides the hint, so the hint ends up visible.
        binding.hintView.setVisibility(View.VISIBLE);
    }

    /**
     * Validate the inputs; if they are valid, save them
     * and notify the submit listener.
     */
    private void onNextClicked()
    {
        // The submit listener must be set before the click; the activity sets it when it creates
        // this page.
        if (validateInputs()) {
            saveInputs();
            submitListener.onSubmit();
        }
    }

    /**
     * Open help screen
     */
    private void openHelp(View view)
    {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Both help handlers open the same help topic; they differ only in which view triggers
        // them.
        intent.putExtra("HELP_TOPIC", "registration");
        startActivity(intent);
    }

    /**
     * Open help screen from the footer
     */
    private void openHelpFromFooter(View view)
    {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("HELP_TOPIC", "registration");
        startActivity(intent);
    }

    /**
     * Handles the done action on the email field
     */
    private boolean onEmailEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Done on the email field hides the keyboard and checks only the email; returning true
        // consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(getActivity(), emailField);
            validateEmail();
            return true;
        }

        return false;
    }

    private boolean onEmailKey(View view, int keyCode, KeyEvent event)
    {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        // The Enter key is consumed on key-up only, which is when the email is checked; key-down
        // and other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            validateEmail();
            return true;
        }
        return false;
    }

    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Done on the password field hides the keyboard and checks only the password.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(getActivity(), binding.passwordLayout);
            validatePassword();
            return true;
        }
        return false;
    }

    private boolean onPasswordKey(View view, int keyCode, KeyEvent event)
    {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        // Same Enter handling as the email field, checking the password on key-up.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            validatePassword();
            return true;
        }
        return false;
    }

    private void onNextButtonClick(View v)
    {
        onNextClicked();
    }

    /**
     * Marker interface for the hosting activity's listener
     */
    interface ActivityListener
    {
    }

    /**
     * Callback invoked when valid inputs are submitted
     */
    public interface OnSubmitListener
    {
        void onSubmit();
    }

    /**
     * Define callback for hosting activity
     * @param listener
     */
    void setActivityListener(ActivityListener listener)
    {
        // Stored for the hosting activity, which passes its own listener when creating the page.
        activityListener = listener;
    }

    /**
     * Define callback for page changes
     * @param listener
     */
    public void setSubmitListener(OnSubmitListener listener)
    {
        // The activity passes goToNextPage, so a valid submit moves the pager forward or finishes
        // on the last page.
        submitListener = listener;
    }

    // region >>> Fragment lifecycle <<<
    @Override
    public void onAttach(@NonNull Context context)
    {
        // Both attach overrides build the empty-field validator, so it exists before onCreateView
        // calls setupValidators.
        super.onAttach(context);

        // Initialize validators
        emptyFieldValidator = new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(RegistrationViewModel.class);
        }

        /* Restore data where the user left off */
        String e = viewModel.getEmail().getValue();
        if (e != null) {
            if (!e.isEmpty()) {
                email = e;
            }
        }

        String p = viewModel.getPassword().getValue();
        if (p != null) {
            if (!p.isEmpty()) {
                password = p;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        binding = FragmentRegistrationLoginBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // Set fragment title
        String title = getResources().getString(R.string.registration_p_email_title);
        // Publishes this page's title through the shared view model.
        viewModel.getTitle().setValue(title);

        // setupValidators, called next, turns the hint visible again.
        binding.hintView.setVisibility(View.GONE);
        binding.contentView.setVisibility(View.VISIBLE);

        // Set input validator
        setupValidators();

        // Set button listeners
        if (binding.toolbar.helpButton != null) {
            binding.toolbar.helpButton.setVisibility(View.VISIBLE);
            binding.toolbar.helpButton.setOnClickListener(this::openHelp);
            binding.toolbar.helpButton.setContentDescription(getString(R.string.accessibility_help_registration));
        }
        if (binding.footerHelp != null) {
            binding.footerHelp.setOnClickListener(this::openHelpFromFooter);
        }
        // Listeners are attached only when the layout holds an edit text; otherwise emailField
        // stays null.
        if (binding.emailLayout.getEditText() != null) {
            emailField = binding.emailLayout.getEditText();
            emailField.setOnEditorActionListener(this::onEmailEditorAction);
            binding.emailLayout.setOnKeyListener(this::onEmailKey);
        }
        if (binding.passwordLayout != null) {
            if (binding.passwordLayout.getEditText() != null) {
                passwordField = binding.passwordLayout.getEditText();
                passwordField.setOnEditorActionListener(this::onPasswordEditorAction);
                binding.passwordLayout.setOnKeyListener(this::onPasswordKey);
            }
        }

        binding.nextButton.setText(R.string.registration_btn_next);
        // Next runs full validation and, on success, saves the inputs and submits.
        binding.nextButton.setOnClickListener(this::onNextButtonClick);

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the keyboard when the page pauses, for example when the pager moves away.
        KeyboardUtils.hideKeyboard(getActivity(), binding.passwordLayout);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Focus and keyboard are chosen on every resume, after onStart has filled the remembered
        // values.
        focusEmptyField();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        /* Fill in the remembered fields */
        if (!email.isEmpty()) {
            fillEmailField(email);
        }
        if (!password.isEmpty()) {
            fillPasswordField(password);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The older Activity-based attach also builds the validator.
        super.onAttach(activity);
        // Initialize validators
        emptyFieldValidator = new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty));
    }
    // endregion <<< Fragment lifecycle >>>

}
