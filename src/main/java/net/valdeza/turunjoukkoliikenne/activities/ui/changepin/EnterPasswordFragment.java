/*
 * Lets the user confirm identity with the account password, or with Google sign-in, before the new
 * PIN is chosen. A valid password is stored in the shared ChangePinViewModel and sent by
 * beginPinChange, and a Google account goes to loginWithGoogle. Both requests report back through
 * the ViewModel's stage and errorMessage, which this fragment observes to show failures. Which
 * inputs are visible depends on the account's auth options, the SHOW_GOOGLE_LOGIN feature flag and
 * whether the flow started from a purchase.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import api.AppSession;

import app.binding.EnterPasswordBinding;
import app.dialog.ConfirmDialog;

import login.LoginRequest;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.kilpilahti.R;

import settings.FeatureFlags;

import util.KeyboardUtils;

import validation.PasswordValidator;

public class EnterPasswordFragment extends Fragment {
    private EnterPasswordBinding binding;
    private EditText passwordField;
    private PasswordValidator validator;
    private ChangePinViewModel viewModel;

    private void onGoogleSignInResult(GoogleSignInAccount googleSignInAccount) {
        // A null account gets the login-failed dialog and no request is made. Otherwise the email
        // and ID token go to loginWithGoogle, whose success moves the flow to stage 4 and the
        // new-PIN fragment.
        if (googleSignInAccount != null) {
            this.viewModel.loginWithGoogle(LoginRequest.create(googleSignInAccount.getEmail(), googleSignInAccount.getIdToken(), 2));
            return;
        }
        ConfirmDialog.showWithResIds(requireActivity().getSupportFragmentManager(), R.string.dlg_login_failed_title, R.string.dlg_login_failed_message);
    }

    private boolean onPasswordKey(View view, int i, KeyEvent keyEvent) {
        // 66 is KeyEvent.KEYCODE_ENTER and 1 is ACTION_UP, so each Enter release submits once;
        // true is returned for every key, marking each event handled.
        if (i == 66 && keyEvent.getAction() == 1) {
            submitPassword();
        }
        return true;
    }

    private void onSubmitClick(View view) {
        submitPassword();
    }

    private void showPasswordError(String str) {
        // Null is ignored; an empty string clears and hides the message, and any other text shows
        // it.
        if (str == null) {
            return;
        }
        this.binding.errorMessage.setText(str);
        if (!str.isEmpty()) {
            this.binding.errorMessage.setVisibility(0);
        } else {
            this.binding.errorMessage.setVisibility(8);
        }
    }

    public static EnterPasswordFragment newInstance() {
        EnterPasswordFragment enterPasswordFragment = new EnterPasswordFragment();
        enterPasswordFragment.setArguments(new Bundle());
        return enterPasswordFragment;
    }

    private void submitPassword() {
        ValidatorTextInputLayout textInputLayout = this.binding.passwordInput;
        // Nothing is sent unless the validator accepts the field; the password is stored before
        // beginPinChange so its queued task can read it.
        if (textInputLayout != null && isPasswordValid(textInputLayout)) {
            String obj = this.passwordField.getText().toString();
            this.viewModel.getPassword().setValue(obj);
            this.viewModel.beginPinChange();
        }
    }

    public boolean isPasswordValid(TextInputLayout textInputLayout) {
        return this.validator.validate(textInputLayout);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created in onAttach so it exists before any submit from the views built later.
        this.validator = new PasswordValidator(getResources());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getActivity() != null) {
            this.viewModel = (ChangePinViewModel) new ViewModelProvider(getActivity()).get(ChangePinViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        EnterPasswordBinding inflate = EnterPasswordBinding.inflateWithGroup(layoutInflater, viewGroup, false);
        this.binding = inflate;
        CardView rootView = inflate.getRoot();
        // Observed with the view lifecycle, so a recreated view gets its own observer and a
        // destroyed one stops receiving errors.
        this.viewModel.getErrorMessage().observe(getViewLifecycleOwner(), message -> showPasswordError(message));
        // The info message appears only when the activity was opened with FromAcceptPurchase true.
        if (this.viewModel.getFromAcceptPurchase().getValue() == Boolean.TRUE) {
            this.binding.infoMessage.setVisibility(0);
        } else {
            this.binding.infoMessage.setVisibility(8);
        }
        TextInputLayout textInputLayout = this.binding.passwordInput;
        if (textInputLayout != null) {
            EditText editText = textInputLayout.getEditText();
            this.passwordField = editText;
            // Enter on the input submits in the same way as the Next button.
            this.binding.passwordInput.setOnKeyListener((view, i, keyEvent) -> onPasswordKey(view, i, keyEvent));
        }
        this.binding.nextButton.setOnClickListener(view -> onSubmitClick(view));
        boolean hasPassword = AppSession.getInstance().getAccount().getAuthOptions().hasPassword();
        boolean hasGoogle = AppSession.getInstance().getAccount().getAuthOptions().hasGoogle();
        // Example: an account with only a password hides the "or" label and, further down, the
        // Google button and title; with both options, all three headings show; with no password,
        // the password heading and input are hidden.
        if (!hasPassword || !hasGoogle) {
            this.binding.orLabel.setVisibility(8);
        } else {
            this.binding.orLabel.setVisibility(0);
            this.binding.passwordHeading.setVisibility(0);
            this.binding.googleLoginTitle.setVisibility(0);
        }
        if (!hasPassword) {
            this.binding.passwordHeading.setVisibility(8);
            this.binding.enterPasswordLayout.setVisibility(8);
        }
        // The Google button needs both the feature flag and a Google-capable account, and it is
        // given the activity's result registry.
        if (FeatureFlags.getInstance().isEnabled("SHOW_GOOGLE_LOGIN") && hasGoogle) {
            this.binding.googleSignInView.setOnGoogleSignInCompleteListener(googleSignInAccount -> onGoogleSignInResult(googleSignInAccount));
            this.binding.googleSignInView.setResultRegistry(requireActivity().getActivityResultRegistry());
            this.binding.googleSignInView.setVisibility(0);
        } else {
            this.binding.googleSignInView.setVisibility(8);
            this.binding.googleLoginTitle.setVisibility(8);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 1 is Configuration.KEYBOARD_NOKEYS: without a hardware keyboard, the cursor moves to the
        // end, the field takes focus and the soft keyboard opens.
        if (getResources().getConfiguration().keyboard == 1) {
            EditText editText = this.passwordField;
            editText.setSelection(editText.getText().length());
            this.passwordField.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), this.passwordField);
        }
    }
}
