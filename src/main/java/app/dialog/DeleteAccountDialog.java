/*
 * Shows a non-cancelable dialog that unlocks account deletion only after a four-digit PIN or a
 * biometric check passes. Each edit of the PIN field redraws the dot indicator, and at four
 * characters it calls checkPin. A passed check of either kind ends in onPinAccepted, which enables
 * btnOk, hides the dots and sets pinCleared. A locked PIN opens a confirm dialog whose dismissal
 * starts the change-PIN activity; its result either reopens a fresh copy of this dialog or
 * restarts at the app start screen. onStart decides pinAllowed before onResume sets up the
 * biometric button, so that order matters.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

import api.AppSession;
import app.binding.DeleteAccountDialogBinding;
import dialogs.LoadingDialogs;
import callbacks.ResultCallback;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.payiq.kilpilahti.R;
import results.ApiResponse;
import util.BiometricHelper;
import util.KeyboardUtils;

public class DeleteAccountDialog extends DialogFragment {
    private DeleteAccountDialogBinding binding;
    /**
     * Created in onCreateDialog, then re-initialised against the current activity in onStart and
     * onResume before each availability check.
     */
    private BiometricHelper pinHelper;
    /**
     * Starts true and is only ever set to false, by updateBiometricAvailability or
     * hideBiometricButton, so once biometrics are off they stay off for this instance.
     */
    private boolean pinAllowed = true;
    private Animation blinkAnimation;
    private View[] pinDots;
    private View[] dotCircles;
    /**
     * Parallel arrays: index i of pinDotIds pairs with index i of dotCircleIds. Both hold four
     * ids, which resetPinDots and the length-4 check in updatePinDots assume.
     */
    private static final int[] pinDotIds = new int[]{R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4};
    private static final int[] dotCircleIds = new int[]{R.id.dot1Circle, R.id.dot2Circle, R.id.dot3Circle, R.id.dot4Circle};

    /**
     * The last invalid-PIN message shown; beforeTextChanged compares the warning against it, so
     * that message survives the next keystroke while any other warning is wiped.
     */
    private String lastError;
    /**
     * Set by onPinAccepted; onResume reads it to keep the unlocked state instead of clearing the
     * entry again.
     */
    private boolean pinCleared;
    /**
     * Registered as a field initialiser because the Activity Result API requires registration
     * before the fragment is started; results are routed to onChangePinResult.
     */
    private final ActivityResultLauncher<Intent> pinLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                DeleteAccountDialog.this.onChangePinResult(result);
            });

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every other method dereferences binding, so none of them may run before onCreateDialog.
        binding = DeleteAccountDialogBinding.inflate(getLayoutInflater());

        Dialog dialog = new Dialog(requireContext(), R.style.AppCompatDialogStyle);
        dialog.setContentView(binding.getRoot());
        // Back press and outside touches are both blocked, so the dialog closes only through its
        // buttons or the code paths that call dismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false); // Prevent outside touch cancelation

        pinHelper = new BiometricHelper(getContext(), getActivity());

        binding.edtPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before the edit is applied: a warning equal to lastError is kept, any other
                // warning text is cleared.
                String error = binding.txtWarning.getText().toString();
                if (!error.equals(lastError)) {
                    binding.txtWarning.setText("");
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePinDots(s.toString());
                // When full 4 digits is entered, check the PIN
                if (s.length() >= 4) {
                    // Runs on every edit that leaves four or more characters; a failed check
                    // empties the field, which re-enters this watcher with an empty string.
                    checkPin(s.toString());
                }
            }
        });

        binding.btnCancel.setOnClickListener(v -> onCancelClick(v));
        binding.btnOk.setOnClickListener(v -> onDeleteClick(v));

        // Tapping the dot row only clears the entry and refocuses the field.
        binding.layoutDots.setOnClickListener(v -> onForgotPinClick(v));

        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink_dots);
        binding.txtWarning.setVisibility(View.GONE);

        pinDots = new View[pinDotIds.length];
        dotCircles = new View[dotCircleIds.length];
        // Obtain references to the dot views and their circles.
        for (int i = 0; i < pinDotIds.length; i++) {
            // findViewById works here because setContentView already ran on the dialog.
            pinDots[i] = dialog.findViewById(pinDotIds[i]);
            dotCircles[i] = dialog.findViewById(dotCircleIds[i]);
        }
        resetPinDots();

        // requireNonNull throws if the dialog has no window, which would stop the dialog from
        // being created.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        KeyboardUtils.hideKeyboard(requireActivity(), binding.edtPin);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must run before onResume, because setupBiometricButton returns early once this has set
        // pinAllowed to false.
        updateBiometricAvailability();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupBiometricButton();
        // Until a check passes, each resume wipes any partial entry and refocuses the field; after
        // that, the unlocked view is kept and the title is refreshed with the user's email.
        if(!pinCleared) {
            clearPin();
        } else {
            binding.btnUseBiometric.setVisibility(View.GONE);
            updateEmailText();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(getActivity(), binding.edtPin);
    }

    private void updatePinDots(@NonNull String currentText) {
        // Filled positions get the active background with no circle, and only the first empty
        // position gets a blinking circle. Example: "12" makes dots 0 and 1 active, blinks the
        // circle over dot 2 and leaves dot 3 plain. At exactly four characters, everything is
        // reset to the empty look before checkPin runs.
        for (int i = 0; i < pinDots.length; i++) {
            if (i < currentText.length()) {
                // Set active dot background and hide its circle.
                pinDots[i].setBackgroundResource(R.drawable.dot_active);
                dotCircles[i].clearAnimation();
                dotCircles[i].setVisibility(View.INVISIBLE);
            } else {
                // Set disabled dot background and hide its circle.
                pinDots[i].setBackgroundResource(R.drawable.dot_disable);
                dotCircles[i].setVisibility(View.INVISIBLE);
                dotCircles[i].clearAnimation();
                // The first non-filled dot should have its circle blinking.
                if (i == currentText.length()) {
                    dotCircles[i].setVisibility(View.VISIBLE);
                    dotCircles[i].startAnimation(blinkAnimation);
                }
            }
        }
        // If all dots are filled, reset them to disabled.
        if (currentText.length() == 4) {
            resetPinDots();
        }
    }

    private void resetPinDots() {
        // Fixed at four, which matches the lengths of both id arrays.
        for (int i = 0; i < 4; i++) {
            pinDots[i].setBackgroundResource(R.drawable.dot_disable);
            dotCircles[i].clearAnimation();
            dotCircles[i].setVisibility(View.INVISIBLE);
        }
        // Blink the circle over the first dot.
        dotCircles[0].startAnimation(blinkAnimation);
        dotCircles[0].setVisibility(View.VISIBLE);
    }

    private void checkPin(String pin) {
        try {
            // A return of 0 means the PIN matched. Any other value is treated as a failure and is
            // put into the {attempt} placeholder, so a return of 2 turns "{attempt}" into "2". Any
            // exception here is ignored, and the field is left as typed.
            int attempts = AppSession.getInstance().checkPin(pin);

            if (attempts == 0) {
                AppSession.getInstance().getAccount().resetPinAttempts();
                binding.txtWarning.setText("");
                binding.txtWarning.setVisibility(View.GONE);
                onPinVerified();
            } else {
                // The locked state takes priority over showing the attempt count.
                if (AppSession.getInstance().getAccount().isPinLocked()) {
                    showLogoutDialog();

                } else {
                    String invalidMessage = getString(R.string.dlg_pin_invalid_message);
                    String errorMessage = invalidMessage.replace("{attempt}", String.valueOf(attempts));
                    binding.txtWarning.setVisibility(View.VISIBLE);
                    binding.txtWarning.setText(errorMessage);
                    lastError = errorMessage;
                    // Clear the text so the user can type again.
                    binding.edtPin.setText("");
                    updatePinDots("");
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void showLogoutDialog() {
        try {
            // The notice is a ConfirmDialog with title id 0; any exception while showing it is
            // ignored.
            ConfirmDialog dialog =
                    ConfirmDialog.showWithResIds(
                            requireActivity().getSupportFragmentManager(),
                            0,
                            R.string.dlg_pin_logout_message);
            // When the notice is dismissed, onLogoutConfirmed starts the change-PIN flow.
            dialog.setOnDismissListener(this::onLogoutConfirmed);
        } catch (Exception ignored) {
        }
    }

    private void onLogoutConfirmed(DialogInterface dialogInterface) {
        launchChangePin();
    }

    private void launchChangePin() {
        Intent intent = new Intent(requireContext(), ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The extras are passed as they stand: EnableBackButton false and FromAcceptPurchase true.
        // The result returns through pinLauncher.
        intent.putExtra("EnableBackButton", false);
        intent.putExtra("FromAcceptPurchase", true);

        pinLauncher.launch(intent);
    }

    private void onPinVerified() {
        // Clears the account session before unlocking; the biometric path reaches onPinAccepted
        // without this step.
        AppSession.getInstance().getAccount().clearSession();
        KeyboardUtils.hideKeyboard(getActivity(), binding.edtPin);
        binding.txtWarning.setVisibility(View.GONE);
        onPinAccepted();
    }

    private void onChangePinResult(ActivityResult result) {
        // On RESULT_OK, this instance is dismissed and a new DeleteAccountDialog is shown, so
        // pinCleared, pinAllowed and the dots all start fresh; this needs an attached activity for
        // its fragment manager. RESULT_CANCELED restarts at app start, and any other code does
        // nothing.
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (getActivity() != null) {
                DeleteAccountDialog newFragment = new DeleteAccountDialog();
                dismiss();
                newFragment.show(getActivity().getSupportFragmentManager(),
                        null);
            }
        } else {
            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                navigateToAppStart();
            }
        }
    }

    private void deleteAccount() {
        // Shows the loading dialog through the child fragment manager, then registers the callback
        // that handles the deletion outcome on the session.
        DialogFragment loadingDialog = LoadingDialogs.show(getChildFragmentManager());
        AppSession.getInstance().setDeleteCallback(new ResultCallback() {
            @Override
            public boolean onSuccess(ApiResponse response) {
                loadingDialog.dismiss();
                // If a PIN was created, the success message waits until Google sign-out completes;
                // otherwise it is shown at once. In both cases, closing the message leads to
                // navigateToAppStart.
                if(AppSession.getInstance().getSettings().isPinCreated()) {
                    signOutGoogle();
                } else {
                    Context ctx = getContext();
                    if(ctx != null) {
                        MessageDialog dialog = new MessageDialog(ctx,
                                getResources().getString(R.string.account_delete_ok));
                        dialog.setOnDismissAction(() -> {
                            navigateToAppStart();
                        });
                        dialog.show();
                    }
                }
                return false;
            }

            @Override
            public boolean onError(ApiResponse response) {
                loadingDialog.dismiss();
                // The server's error message goes both into the warning line and, through the
                // template, into a MessageDialog. This dialog is dismissed only if a context is
                // still available.
                binding.txtWarning.setVisibility(View.VISIBLE);
                binding.txtWarning.setText(response.getError().getMessage());
                String template = getResources().getString(R.string.account_delete_error);
                // If the template has no {reason} placeholder, it is shown unchanged.
                if(template.indexOf("{reason}") != -1) {
                    template = getResources().getString(R.string.account_delete_error)
                            .replace("{reason}", response.getError().getMessage());
                }
                Context ctx = getContext();
                if(ctx != null) {
                    MessageDialog dialog = new MessageDialog(ctx, template);
                    dialog.show();
                    dismiss();
                }

                return false;
            }
        });
    }

    private void navigateToAppStart() {
        Intent intent = new Intent(requireContext(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        // NEW_TASK together with CLEAR_TASK empties the existing task, so the app start activity
        // becomes its only activity; the stage extra 7 is passed as it stands.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        dismiss();
    }

    private void updateEmailText() {
        // If the string has no {user_email} placeholder, the title keeps its current text, for
        // example the PIN-or-biometry prompt.
        if(getString(R.string.account_delete_message).indexOf("{user_email}") != -1) {
            String message = getString(R.string.account_delete_message)
                    .replace("{user_email}", AppSession.getInstance().getUsername());
            binding.txtTitle.setText(message);
        }
    }

    private void signOutGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com").build();
        // Without an attached activity there is no sign-out, so no success message and no
        // navigation follow.
        if (getActivity() != null) {
            GoogleSignIn.getClient(getActivity(), gso).signOut().addOnCompleteListener(
                    task -> {
                        onSignOutComplete(task);
                    });
        }
    }

    private void onSignOutComplete(Task<Void> task) {
        // The sign-out task's result is not inspected, so the message is shown whether sign-out
        // succeeded or failed.
        Context ctx = getContext();
        if(ctx != null) {
            MessageDialog dialog = new MessageDialog(ctx, getResources().getString(R.string.account_delete_ok));
            dialog.setOnDismissAction(() -> {
                navigateToAppStart();
            });
            dialog.show();
        }
    }

    private void hideBiometricButton() {
        binding.btnUseBiometric.setVisibility(View.GONE);
        // Clearing pinAllowed makes later setupBiometricButton calls return early, so the button
        // stays hidden.
        pinAllowed = false;
    }

    private void setupBiometricButton() {
        if(!pinAllowed) return;

        pinHelper.init(getActivity());
        BiometricHelper.BiometricListener listener
                = (errorCode, message) -> {
            onBiometricResult(errorCode, message);
        };
        if (pinHelper.isAvailable(getContext())) {
            binding.btnUseBiometric.setVisibility(View.VISIBLE);

            binding.btnUseBiometric.setOnClickListener(v -> {
                onBiometricButtonClick(listener, v);
            });
        } else {
            binding.btnUseBiometric.setVisibility(View.GONE);
        }
    }

    private void onBiometricButtonClick(BiometricHelper.BiometricListener listener, View v) {
        // Availability is checked again at click time, because it may have changed since setup.
        if (pinHelper.isAvailable(getActivity())) {
            KeyboardUtils.hideKeyboard(getActivity(), binding.edtPin);
            pinHelper.authenticate(listener);
        }
    }

    private void updateBiometricAvailability() {

        pinHelper.init(getActivity());
        // pinAllowed stays true only if biometrics are available and either remember is disabled,
        // in which case the remember state is set to 1, or remember is enabled with a state of 1.
        if (!pinHelper.isAvailable(getContext())) {
            pinAllowed = false;
        } else if (AppSession.getInstance().isRememberEnabled()) {
            if (AppSession.getInstance()
                    .getRememberState() != 1) {
                pinAllowed = false;
            }
        } else {
            AppSession.getInstance()
                    .setRememberState(1);
        }

        if(pinAllowed) {
            binding.txtTitle.setText(getString(R.string.android_account_delete_use_pin_or_biometry));
            binding.btnUseBiometric.setVisibility(View.VISIBLE);
        } else {
            hideBiometricButton();
        }
    }

    // Handles the result code reported by the biometric helper.
    private void onBiometricResult(int biometricErrorCode, String message) {
        // Code 1 unlocks like a correct PIN but skips onPinVerified, so the account session is not
        // cleared on this path. Codes 7 and 9 show the message and turn biometrics off for this
        // dialog. Code -3 clears the entry and refocuses the field. Code -2 shows the message but
        // keeps the button. Other codes are ignored.
        switch (biometricErrorCode) {
            case 1:
                binding.txtWarning.setVisibility(View.GONE);

                onPinAccepted();
                break;

            case 7:
            case 9:
                binding.txtWarning.setText(message);
                binding.txtWarning.setVisibility(View.VISIBLE);
                hideBiometricButton();
                break;

            case -3:
                clearPin();
                break;

            case -2:
                binding.txtWarning.setText(message);
                binding.txtWarning.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void onPinAccepted() {
        // Enabling btnOk here is what lets onDeleteClick reach deleteAccount; pinCleared keeps
        // this state across later resumes.
        binding.btnOk.setEnabled(true);
        binding.btnUseBiometric.setVisibility(View.GONE);
        binding.layoutDots.setVisibility(View.GONE);
        pinCleared = true;
        updateEmailText();
    }

    private void clearPin() {
        binding.edtPin.setText("");
        updatePinDots("");
        // Force focus shortly after
        new Handler(Looper.getMainLooper()).postDelayed(this::focusPinField, 50);
    }

    private void focusPinField() {
        try {
            View pinField = binding.edtPin;
            if (pinField != null) {
                // Any exception from a view that is no longer usable is caught and logged rather
                // than thrown.
                pinField.requestFocus();

                // Open the keyboard after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(this::postHideKeyboard, 300);
            }
        } catch (Exception ex) {
            Log.e("DeleteAccount", "Exception when focusing pin, maybe activity has been closed", ex);
        }
    }

    private void postHideKeyboard() {
        try {
            View pinField = binding.edtPin;
            if (pinField != null) {
                // Posting to the view's own queue runs hideKeyboard after the view has handled
                // pending work; hideKeyboard calls KeyboardUtils.showKeyboard.
                pinField.post(this::hideKeyboard);
            }
        } catch (Exception ex) {
            Log.e("DeleteAccount", "Exception when focusing pin, maybe activity has been closed", ex);
        }
    }

    private void hideKeyboard() {
        KeyboardUtils.showKeyboard(getActivity(), binding.edtPin);
    }

    private void onForgotPinClick(View view) {
        clearPin();
    }

    private void onDeleteClick(View view) {
        deleteAccount();
    }

    private void onCancelClick(View view) {
        // Cancel only dismisses this dialog; no session state changes.
        dismiss();
    }
}
