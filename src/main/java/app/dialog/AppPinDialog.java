/*
 * Runs a PIN lock dialog that checks a four-digit PIN typed on a keypad, or a biometric result,
 * against the session, and in setup mode switches after success to a screen for choosing the app
 * lock timeout. Typed text feeds updateDots and then handleAuthResult, which either shows the
 * attempt count, starts the logout and change-PIN path once the account is locked, or calls
 * onAuthenticated. The lifecycle order matters: onCreateDialog builds the views and dot arrays,
 * onStart runs refreshState and sets the title, and onResume syncs the lock settings, wires the
 * biometric button and refocuses the PIN field.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import api.AppSession;
import app.binding.AppPinDialogBinding;
import app.user.NetworkStatus;
import util.AppSettings;
import util.BiometricHelper;
import util.KeyboardUtils;

import java.util.Objects;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.payiq.kilpilahti.R;

public class AppPinDialog extends DialogFragment {

    /**
     * Views that show each entered digit; index i lines up with the same index in DOT_CIRCLE_IDS,
     * and both loops assume exactly four entries.
     */
    private static final int[] PIN_DOT_IDS = {
            R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4
    };
    /**
     * Blinking circles that mark the next digit position, one per PIN dot.
     */
    private static final int[] DOT_CIRCLE_IDS = {
            R.id.dot1Circle, R.id.dot2Circle, R.id.dot3Circle, R.id.dot4Circle
    };
    private AppPinDialogBinding binding;
    private FragmentActivity activity;
    /**
     * True for the setup flow, which after unlocking shows the timeout picker instead of
     * dismissing; kept across re-creation through the saved state.
     */
    private boolean isSetup;
    /**
     * Biometric helper; init and isAvailable are called on it before any prompt is shown.
     */
    private BiometricHelper keypad;
    /**
     * Text of the last PIN error, so the text watcher does not clear that message when typing
     * starts again.
     */
    private String lastError;
    /**
     * Set once a setup-mode unlock succeeds, so onResume redraws the timeout screen instead of the
     * keypad.
     */
    private boolean unlocked = false;
    private Dialog dialog;
    /**
     * Controls whether biometric sign-in is offered; set true when the dialog is built, then
     * cleared by refreshState or a biometric lockout.
     */
    private boolean pinActive = false;
    /**
     * Lock timeout in minutes from the picker, 0 to 240, where 0 is shown as the always-lock
     * label.
     */
    private int timeoutMinutes = 0;
    private View[] pinDots;
    private View[] dotCircles;
    private Animation blinkAnimation;
    /**
     * Count shown in the invalid-PIN message for a biometric failure; refreshState sets it to zero
     * and onBiometricError shows other errors only while it is above zero.
     */
    private int attempts = 0;
    private String timeoutMessage;
    private String timeoutFromStartMessage;

    /**
     * Registered as a field initializer because the result launcher has to be registered before
     * the fragment is created; results go to onChangePinResult.
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onChangePinResult
    );

    /**
     * Hides the biometric row and turns off the biometric option, used when the biometric sensor
     * reports a lockout.
     */
    private void hidePinError() {
        binding.biometricRow.setVisibility(View.GONE);
        pinActive = false;
    }

    /**
     * Opens the change-PIN screen with its back button disabled; SINGLE_TOP reuses an instance
     * already at the top, and the result comes back through launcher.
     */
    private void launchChangePin() {
        Intent intent = new Intent(activity, ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EnableBackButton", false);
        intent.putExtra("FromAcceptPurchase", true);
        launcher.launch(intent);
    }


    /**
     * Handles both PIN and biometric results: only the marker string counts as a biometric
     * success, a PIN is checked with checkPin, and state starts at 4 so any non-PIN, non-biometric
     * source falls into the failure branch. For example, checkPin returning 2 on an unlocked
     * account shows the invalid message with 2 in place of {attempt} and clears the input. Any
     * exception is logged and the dialog stays as it is.
     */
    private synchronized void handleAuthResult(String pin, String source) {
        int state = 4;
        boolean isBio;
        new StringBuilder().append("handleFinished ").append(source);
        try {
            isBio = pin.equals("biometric_check_success");
            // A biometric result other than the success marker, while biometrics are offered, only
            // shows the current attempt count and resets the entry.
            if (!isBio && this.pinActive) {
                if (source.equals("finger")) {
                    String message = getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(this.attempts));
                    binding.errorText.setText(message);
                    binding.errorText.setVisibility(View.VISIBLE);
                    binding.pinInput.setText("");
                    updateDots("");
                    return;
                }
            }
            boolean isPin = source.equals("pin");
            if (isPin)
                state = AppSession.getInstance().checkPin(pin);
            if (!isBio && state != 0) {
                if (state != 4)
                    new StringBuilder().append("Pin is not ok. Pin fail count is ").append(state);
                // Once the account reports the PIN locked, no more tries are offered; the logout
                // prompt takes over.
                if (AppSession.getInstance().getAccount().isPinLocked()) {
                    onTooManyAttempts();
                } else {
                    String message = getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(state));
                    binding.errorText.setVisibility(View.VISIBLE);
                    binding.errorText.setText(message);
                    lastError = message;
                    binding.pinInput.setText("");
                    updateDots("");
                }
            } else {

                // Only a biometric success resets the stored attempt count here; a correct PIN
                // leaves the count to checkPin.
                if (isBio) {
                    AppSession.getInstance().getAccount().resetPinAttempts();
                    binding.errorText.setText("");
                    binding.errorText.setVisibility(View.GONE);
                }
                onAuthenticated();
            }
        } catch (Exception ex) {
            Log.e("AppPinDialog", "*** Exception in HandleFinished ***", ex);
        }
    }

    /**
     * Synchronized like the other auth handlers so the prompt is started from one result at a
     * time.
     */
    private synchronized void onTooManyAttempts() {
        showLogoutPrompt();
    }

    /**
     * Shows an untitled confirmation; dismissing it continues to the change-PIN screen through
     * onLogoutConfirmed. A failure to show it is only logged.
     */
    private void showLogoutPrompt() {
        try {
            ConfirmDialog.showWithResIds(activity.getSupportFragmentManager(), 0, R.string.dlg_pin_logout_message)
                    .setOnDismissListener(AppPinDialog.this::onLogoutConfirmed);
        } catch (Exception ex) {
            Log.e("AppPinDialog", "Exception " + ex.getMessage());
        }
    }

    /**
     * Marks the account unlocked, then either dismisses the dialog or, in setup mode, swaps the
     * keypad for the timeout controls in a full-screen window.
     */
    private synchronized void onAuthenticated() {

        AppSession.getInstance().getAccount().markUnlocked();
        // With the connection back after an offline start, the session is checked as the start
        // does; its success marks the session signed in online, so the PIN is not asked again.
        if (NetworkStatus.getInstance().isConnected() && !NetworkStatus.getInstance().isOnline())
            AppSession.getInstance().checkSession(response -> true);
        KeyboardUtils.hideKeyboard(getActivity(), binding.pinInput);
        if (isSetup) {
            unlocked = true;
            binding.setupSection.setVisibility(View.VISIBLE);
            if (binding.titleText != null) {
                binding.pinInput.setVisibility(View.GONE);
                binding.titleText.setText(timeoutMessage);
                binding.biometricRow.setVisibility(View.GONE);
                binding.keypadLayout.setVisibility(View.GONE);
                binding.doneButton.setVisibility(View.VISIBLE);
                // Focus is requested on the picker and then on the cancel button, so the cancel
                // button ends up holding focus.
                binding.timeoutPicker.requestFocus();
                binding.cancelButton.requestFocus();
                binding.errorText.setVisibility(View.GONE);
                try {
                    if (dialog.getWindow() != null)
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                } catch (Exception imagine) {
                }
            }
        } else
            dialog.dismiss();
    }

    private void onLogoutConfirmed(DialogInterface dialog) {
        launchChangePin();
    }

    /**
     * After a successful PIN change a fresh setup-mode dialog is created, the current one is
     * dismissed, and the new one is shown only if this dialog was in setup mode; cancelling the
     * change restarts the app at the start screen instead.
     */
    private void onChangePinResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (activity != null && dialog != null) {
                FragmentManager manager = activity.getSupportFragmentManager();
                AppPinDialog d = new AppPinDialog(getActivity(), true);
                dialog.dismiss();
                dialog = null;
                if (isSetup) d.showDialog(manager, d);
            }
        }
        if (result.getResultCode() == Activity.RESULT_CANCELED)
            openMainActivity();

    }

    /**
     * Used by the framework when re-creating the fragment; isSetup is then restored in onCreate
     * and activity is filled in onCreateDialog.
     */
    public AppPinDialog() {
        this(null, false);
    }

    public AppPinDialog(FragmentActivity activity, boolean isSetup) {
        this.activity = activity;
        this.isSetup = isSetup;
    }

    /**
     * Consumes the back key (key code 4) in unlock mode so it cannot get past the lock; every
     * other key, and back in setup mode, is left unhandled.
     */
    private boolean onPinKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        new StringBuilder().append("onKey ").append(" ").append(keyCode).append(" ").append(event);
        return !isSetup && keyCode == 4;
    }

    /**
     * Both the confirm and cancel buttons end up here or in onDoneClick, and both simply dismiss
     * the dialog.
     */
    private void onCancelClick(View view) {
        if (dialog != null) dialog.dismiss();
    }

    private void onDoneClick(View view) {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * The forgot-PIN button only clears the entry and refocuses the field.
     */
    private void onForgotClick(android.view.View it) {
        resetPinEntry();
    }


    private void onPinFieldClick(android.view.View it) {
        resetPinEntry();
    }


    /**
     * Saves each picker change right away and rewrites the label, e.g. 15 turns the [timeout]
     * placeholder into 15 while 0 shows the always-lock text; nothing happens until the template
     * string is loaded in onCreateDialog.
     */
    private void onTimeoutSelected(android.widget.NumberPicker picker, int oldVal, int newVal) {
        new StringBuilder().append("selected value: ").append(newVal);
        timeoutMinutes = newVal;
        if (timeoutFromStartMessage != null) {
            if (newVal == 0) {
                binding.timeoutLabel.setText(R.string.use_app_lock_always);
            } else {
                binding.timeoutLabel.setText(timeoutFromStartMessage.replace("[timeout]", Integer.toString(newVal)));
            }
            binding.timeoutLabel.announceForAccessibility(binding.timeoutLabel.getText());
            AppSettings.getInstance().setAppLockTimeout(getContext(), timeoutMinutes);
            binding.confirmButton.setEnabled(true);
        }
    }

    /**
     * Any toggle resets the timeout to 0, so the label always shows the always-lock text;
     * switching on saves 0 and shows the picker, switching off disables the app lock and hides it.
     */
    private void onLockToggled(android.widget.CompoundButton btn, boolean checked) {
        timeoutMinutes = 0;
        binding.timeoutPicker.setValue(0);
        if (timeoutMinutes == 0) {
            binding.timeoutLabel.setText(R.string.use_app_lock_always);
        } else {
            binding.timeoutLabel.setText(
                    timeoutFromStartMessage.replace("[timeout]", Integer.toString(timeoutMinutes)));
        }
        if (checked) {
            binding.timeoutPicker.setEnabled(true);
            binding.timeoutLabel.setVisibility(View.VISIBLE);
            binding.confirmButton.setEnabled(true);
            AppSettings.getInstance().setAppLockTimeout(getContext(), timeoutMinutes);
            binding.timeoutPicker.setVisibility(View.VISIBLE);
        } else {
            binding.timeoutPicker.setEnabled(false);
            binding.timeoutLabel.setVisibility(View.INVISIBLE);
            binding.confirmButton.setEnabled(true);
            AppSettings.getInstance().disableAppLock(getContext());
            binding.timeoutPicker.setVisibility(View.GONE);
        }

    }

    /**
     * Maps codes from the biometric helper: -1 is ignored, -2 shows the message and then goes on
     * to the attempts check, -3 falls back to the keypad, 1 forwards the message as a biometric
     * result, and 7 or 9 show the message and stop offering biometrics. Other codes show their
     * message only once attempts is above zero.
     */
    private void onBiometricError(int code, String message) {
        switch (code) {
            case -1:
                return;
            case -2:
                binding.errorText.setText(message);
                binding.errorText.setVisibility(android.view.View.VISIBLE);
                break;
            case -3:
                binding.forgotPinButton.setVisibility(android.view.View.VISIBLE);
                binding.keypadLayout.setVisibility(android.view.View.VISIBLE);
                resetPinEntry();
                return;
            case 1:
                handleAuthResult(message, "finger");
                return;
            case 7:
            case 9:
                binding.errorText.setText(message);
                binding.errorText.setVisibility(android.view.View.VISIBLE);
                hidePinError();
                return;
            default:
                break;
        }
        if (attempts > 0) {
            binding.errorText.setVisibility(android.view.View.VISIBLE);
            binding.errorText.setText(message);
        }
    }

    /**
     * Hides the keyboard and drops focus from the PIN field so the biometric prompt is not
     * covered, then starts authentication with the given listener.
     */
    private void onFingerprintClick(BiometricHelper.BiometricListener listener,
                                    android.view.View it) {
        KeyboardUtils.hideKeyboard(getActivity(), binding.pinInput);
        binding.pinInput.clearFocus();
        keypad.authenticate(listener);
    }

    /**
     * Focuses the field now and opens the keyboard 300 ms later on the main thread; exceptions are
     * caught because the activity may already be gone.
     */
    private void focusPinField() {
        try {
            if (binding.pinInput != null) {
                binding.pinInput.requestFocus();
                new Handler(Looper.getMainLooper()).postDelayed(this::postShowKeyboard, 300);
            }
        } catch (Exception ex) {
            Log.e("AppPinDialog", "Exception when focusing pin, maybe activity has been closed", ex);
        }
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(getActivity(), binding.pinInput);
    }


    /**
     * Posting to the field's own queue runs showKeyboard after the field is laid out and attached.
     */
    private void postShowKeyboard() {
        try {
            if (binding.pinInput != null) {
                binding.pinInput.post(this::showKeyboard);
            }
        } catch (Exception ex) {
            Log.e("AppPinDialog", "Exception when focusing pin, maybe activity has been closed", ex);
        }
    }


    /**
     * Marks all four dots empty and puts the blinking cursor on the first position; it needs
     * blinkAnimation to be loaded first.
     */
    private void resetDots() {
        for (int i = 0; i < 4; i++) {
            pinDots[i].setBackgroundResource(R.drawable.dot_disable);
            dotCircles[i].clearAnimation();
            dotCircles[i].setVisibility(View.INVISIBLE);
        }
        dotCircles[0].startAnimation(blinkAnimation);
        dotCircles[0].setVisibility(View.VISIBLE);
    }

    /**
     * From API 30 the status bar is hidden through the insets controller with a transparent
     * background; older versions use applyLegacyWindow, whose exceptions are swallowed.
     */
    private void applyFullscreen(Dialog d) {
        if (Build.VERSION.SDK_INT >= 30) {
            if (getActivity() != null) {
                WindowInsetsController insetsController =
                        Objects.requireNonNull(d.getWindow()).getInsetsController();
                //noinspection ConstantConditions
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                if (insetsController != null)
                    insetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            applyLegacyWindow(d);
        }
    }

    private void applyLegacyWindow(Dialog d) {
        try {
            if (d.getWindow() != null) {
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } catch (Exception imagine) {
        }
    }

    /**
     * Offers biometrics only when the sensor is available and, if remembering is enabled, the
     * remember state is 1; with remembering off the state is set to 1. It also resets attempts and
     * shows the keypad and forgot button, so it runs on every onStart.
     */
    private void refreshState() {
        keypad.init(activity);
        if (!keypad.isAvailable(getContext())) {
            pinActive = false;
        } else {
            if (AppSession.getInstance().isRememberEnabled()) {
                if (AppSession.getInstance().getRememberState() != 1)
                    pinActive = false;
            } else {
                AppSession.getInstance().setRememberState(1);
            }
        }
        attempts = 0;
        if (pinActive)
            binding.biometricRow.setVisibility(View.VISIBLE);
        else binding.biometricRow.setVisibility(View.GONE);

        binding.keypadLayout.setVisibility(View.VISIBLE);
        binding.forgotPinButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the fingerprint button only while biometrics are offered and available; each click
     * starts a new prompt whose results go to onBiometricError.
     */
    private void updateBiometricButton() {
        if (!pinActive) {
            return;
        }
        keypad.init(activity);
        BiometricHelper.BiometricListener listener = this::onBiometricError;
        if (keypad.isAvailable(getContext())) {
            binding.fingerprintButton.setVisibility(android.view.View.VISIBLE);
            binding.fingerprintButton.setOnClickListener(it -> this.onFingerprintClick(listener, it));
        } else {
            binding.fingerprintButton.setVisibility(android.view.View.GONE);
        }

    }

    /**
     * Clears the input and dots, then focuses the field after 50 ms, which in turn opens the
     * keyboard 300 ms after that.
     */
    private void resetPinEntry() {
        binding.pinInput.setText("");
        updateDots("");
        binding.forgotPinButton.setVisibility(android.view.View.VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(this::focusPinField, 50);
    }


    /**
     * Starts the start screen at stage 7 in a new task and clears the old task, so the back stack
     * is replaced; the dialog is dismissed afterwards.
     */
    private void openMainActivity() {
        Intent intent = new Intent(activity, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Fills one dot per digit and puts the blinking cursor on the next empty slot. For "12", dots
     * 0 and 1 are filled, circle 2 blinks and dot 3 is empty; at four digits everything resets
     * because the PIN is checked right after.
     */
    private void updateDots(String current) {
        for (int i = 0; i < 4; i++) {
            if (i >= current.length()) {
                pinDots[i].setBackgroundResource(R.drawable.dot_disable);
                dotCircles[i].setVisibility(View.INVISIBLE);
                dotCircles[i].clearAnimation();
                if (i == current.length()) {
                    dotCircles[i].setVisibility(View.VISIBLE);
                    dotCircles[i].startAnimation(blinkAnimation);
                }
            } else {
                pinDots[i].setBackgroundResource(R.drawable.dot_active);
                dotCircles[i].clearAnimation();
                dotCircles[i].setVisibility(View.INVISIBLE);
            }
        }
        if (current.length() == 4) {
            resetDots();
        }
    }


    /**
     * Adds the given dialog under a fixed tag, allowing state loss so it can still be shown after
     * the activity has saved its state; failures are only logged.
     */
    public void showDialog(FragmentManager fragmentManager, DialogFragment dialog) {
        try {
            fragmentManager
                    .beginTransaction()
                    .add(dialog, "AppPinDialog")
                    .commitAllowingStateLoss();

        } catch (Exception ex) {
            Log.e("AppPinDialog", "Exception", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor sets isSetup to false, so the saved flag has to be read back
        // after re-creation.
        if (savedInstanceState != null)
            isSetup = savedInstanceState.getBoolean("isSetup", isSetup);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the host activity when the fragment was re-created through the no-argument
        // constructor.
        if (activity == null) activity = requireActivity();

        binding = AppPinDialogBinding.inflate(getLayoutInflater());
        dialog = new Dialog(activity, R.style.AppCompatDialogStyle);
        dialog.setOnKeyListener(this::onPinKey);
        dialog.setContentView(binding.getRoot());
        dialog.setCanceledOnTouchOutside(false);
        // Neither an outside touch nor back can cancel the dialog; it closes only through dismiss.
        dialog.setCancelable(false);
        applyFullscreen(dialog);

        keypad = new BiometricHelper(getContext(), getActivity());

        // Settings are loaded before the stored timeout is read below.
        AppSession.getInstance().loadSettings();

        timeoutMinutes = AppSettings.getInstance().getAppLockTimeout();
        timeoutMessage = requireContext().getResources().getString(R.string.app_lock_timeout_message);
        // Both strings are loaded before any listener can run, since onTimeoutSelected and
        // onResume read them.
        timeoutFromStartMessage =
                requireContext().getResources().getString(R.string.app_lock_timeout_from_start);
        binding.timeoutPicker.setMinValue(0);
        binding.timeoutPicker.setMaxValue(240);
        binding.setupSection.setVisibility(View.GONE);
        // The confirm button stays disabled until the timeout or the lock switch is changed.
        binding.confirmButton.setEnabled(false);
        binding.confirmButton.setOnClickListener(this::onCancelClick);
        binding.cancelButton.setOnClickListener(this::onDoneClick);
        binding.doneButton.setVisibility(View.GONE);
        binding.forgotPinButton.setOnClickListener(this::onForgotClick);
        binding.pinInput.setOnClickListener(this::onPinFieldClick);
        binding.pinInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears a non-PIN message such as a biometric error on the next keystroke, but
                // keeps the last PIN error visible while the user types again.
                if (!binding.errorText.getText().toString().equals(AppPinDialog.this.lastError))
                    binding.errorText.setText("");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDots(s.toString());
                // At four characters the PIN is checked; handleAuthResult clears the field on
                // failure, so the next digit starts a new entry.
                if (s.length() >= 4) {
                    // Verifying the entered PIN
                    handleAuthResult(s.toString(), "pin");
                }
            }
        });
        binding.errorText.setVisibility(android.view.View.GONE);
        // Dot views are looked up on the dialog after setContentView, so the ids must exist in
        // that layout.
        pinDots = new View[PIN_DOT_IDS.length];
        dotCircles = new View[DOT_CIRCLE_IDS.length];
        for (int i = 0; i < PIN_DOT_IDS.length; i++) {
            pinDots[i] = dialog.findViewById(PIN_DOT_IDS[i]);
            dotCircles[i] = dialog.findViewById(DOT_CIRCLE_IDS[i]);
        }
        // Biometrics start out offered; refreshState in onStart may turn this off.
        pinActive = true;
        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink_dots);
        resetDots();
        return dialog;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        activity = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Syncs the switch, picker and label with the stored lock setting every time the dialog
        // comes back to the front.
        if (!AppSettings.getInstance().isAppLockEnabled()) {
            binding.lockSwitch.setChecked(false);
            binding.timeoutPicker.setEnabled(false);
            binding.timeoutPicker.setValue(0);
            binding.timeoutLabel.setVisibility(android.view.View.INVISIBLE);
            binding.timeoutPicker.setVisibility(View.GONE);
        } else {
            timeoutMinutes = AppSettings.getInstance().getAppLockTimeout();
            binding.lockSwitch.setChecked(true);
            binding.timeoutPicker.setEnabled(true);
            binding.timeoutPicker.setValue(timeoutMinutes);
            binding.timeoutLabel.setVisibility(android.view.View.VISIBLE);
            binding.timeoutPicker.setVisibility(View.VISIBLE);
        }

        // Listeners are attached after the stored values are applied.
        binding.timeoutPicker.setOnValueChangedListener(null);
        binding.timeoutPicker.setOnValueChangedListener(this::onTimeoutSelected);
        if (timeoutMinutes == 0) {
            binding.timeoutLabel.setText(R.string.use_app_lock_always);
        } else {
            binding.timeoutLabel.setText(
                    timeoutFromStartMessage.replace("[timeout]", Integer.toString(timeoutMinutes)));
        }

        // Restores the timeout screen after a setup-mode unlock, with the keyboard kept hidden
        // since there is no PIN to type.
        if (unlocked) {
            binding.setupSection.setVisibility(View.VISIBLE);
            if (binding.titleText != null) {
                binding.pinInput.setVisibility(View.GONE);
                binding.titleText.setText(timeoutMessage);
                binding.keypadLayout.setVisibility(View.GONE);
                binding.biometricRow.setVisibility(View.GONE);
                binding.doneButton.setVisibility(View.VISIBLE);
                binding.errorText.setVisibility(View.GONE);
                try {
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                } catch (Exception imagine) {
                }
            }
        }

        // Same pattern as the picker: the toggle listener is attached after the stored state is
        // applied.
        binding.lockSwitch.setOnCheckedChangeListener(null);
        binding.lockSwitch.setOnCheckedChangeListener(this::onLockToggled);
        updateBiometricButton();
        resetPinEntry();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSetup", isSetup);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshState();
        if (binding.titleText != null) {
            if (isSetup) {
                binding.titleText.setText(R.string.use_app_pin_to_unlock_and_set_lock);
            } else {
                binding.titleText.setText(R.string.use_app_pin_to_unlock);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideKeyboard(getActivity(), binding.pinInput);
    }
}
