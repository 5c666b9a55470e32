/*
 * Asks for the current PIN through a hidden text field shown as four dots, with an optional
 * biometric check, and reports the outcome by writing pinVerified on the activity-scoped
 * ChangePinViewModel. Typing updates the dots through the TextWatcher, and the fourth character
 * triggers verifyPin. A biometric result arrives through onBiometricResult and may also call
 * verifyPin. inputEnabled starts true in onCreateView and is turned off by setupBiometric when
 * biometrics cannot be used, and by switching to plain PIN entry. That flag decides whether the
 * biometric retry button is offered and how verifyPin treats biometric input.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import api.AppSession;

import app.binding.EnterPinBinding;

import net.payiq.kilpilahti.R;

import util.BiometricHelper;
import util.KeyboardUtils;

public class EnterOldPinFragment extends Fragment {
    /**
     * Exactly four ids, matching the four dots updatePinDots draws and the length at which a PIN
     * is verified.
     */
    private static final int[] pinDotIds = {R.id.pinDot1, R.id.pinDot2, R.id.pinDot3, R.id.pinDot4};
    private BiometricHelper biometricHelper;
    private EnterPinBinding binding;
    private boolean inputEnabled = false;
    private final int initialStage = 0;
    private View[] pinDots;
    private ChangePinViewModel viewModel;

    private void onBiometricResult(int result, String message) {
        // Biometric callbacks can arrive after the fragment is detached or being removed;
        // returning here keeps them away from its views.
        if (!isFragmentActive()) {
            return;
        }
        // -3 falls back to the PIN pad, -2 only shows the message, 1 passes the message to
        // verifyPin as source "finger", 7 and 9 show the message and switch to PIN entry, and any
        // other code is ignored.
        switch (result) {
            case -3:
                this.binding.pinArea.setVisibility(0);
                this.binding.keypadLayout.setVisibility(0);
                clearPin();
                return;
            case -2:
                this.binding.errorText.setText(message);
                this.binding.errorText.setVisibility(0);
                return;
            case 1:
                verifyPin(message, "finger");
                return;
            case 7:
            case 9:
                this.binding.errorText.setText(message);
                this.binding.errorText.setVisibility(0);
                showPinEntry();
                return;
            default:
                return;
        }
    }

    private void onCancelClick(View view) {
        // Turning inputEnabled off also changes verifyPin: a non-matching "finger" message then
        // shows the invalid-PIN text with attempt 4 instead of being ignored.
        this.binding.biometricLayout.setVisibility(8);
        this.binding.pinArea.setVisibility(0);
        this.binding.keypadLayout.setVisibility(0);
        this.binding.footerLayout.setVisibility(0);
        this.inputEnabled = false;
        clearPin();
    }

    private void onBiometricRetryClick(BiometricHelper.BiometricListener biometricListener, View view) {
        this.biometricHelper.authenticate(biometricListener);
    }

    private static void onHelpClick(View view) {
    }

    private void onPinAreaClick(View view) {
        // While inputEnabled is true a tap does nothing; in plain PIN mode it clears the entry and
        // reopens the keyboard.
        if (this.inputEnabled) {
            return;
        }
        clearPin();
    }

    private void onPinDotClick(View view, View view2) {
        // Every dot opens the keyboard against the fragment's root view, not against the tapped
        // dot.
        KeyboardUtils.showKeyboard(getActivity(), view);
    }

    private void onPinFieldClick(View view) {
        clearPin();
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
        EnterPinBinding inflate = EnterPinBinding.inflate(layoutInflater, viewGroup, false);
        this.binding = inflate;
        View root = inflate.getRoot();
        this.biometricHelper = new BiometricHelper(getContext(), getActivity());
        // Settings are loaded before setupBiometric reads the remember flags below.
        AppSession.getInstance().loadSettings();
        final View root2 = root;
        this.binding.pinArea.setOnClickListener(view -> onPinAreaClick(view));
        this.binding.pinInput.setOnClickListener(view -> onPinFieldClick(view));
        this.binding.pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updatePinDots(editable.toString());
                // Four or more characters start verification; a wrong PIN empties the field, which
                // runs this watcher again with length 0.
                if (editable.length() >= 4) {
                    verifyPin(editable.toString(), "pin");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        this.pinDots = new View[pinDotIds.length];
        for (int i = 0; i < this.pinDots.length; i++) {
            this.pinDots[i] = root.findViewById(pinDotIds[i]);
            this.pinDots[i].setOnClickListener(view -> onPinDotClick(root2, view));
        }
        // Set before setupBiometric, which may turn it off again.
        this.inputEnabled = true;
        this.binding.cancelButton.setVisibility(0);
        setupBiometric();
        // Retry starts with a no-op listener; refreshBiometricButton in onResume swaps in the real
        // one when a biometric is enrolled.
        this.binding.biometricRetryButton.setOnClickListener(view -> onHelpClick(view));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onStart's setupBiometric, so the button reflects the final
        // inputEnabled; clearPin also reopens the keyboard.
        refreshBiometricButton();
        clearPin();
    }

    @Override
    public void onStart() {
        super.onStart();
        setupBiometric();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void refreshBiometricButton() {
        if (!this.inputEnabled) {
            return;
        }
        this.biometricHelper.isAvailable(getActivity());
        // Routes results of the retry button's authenticate call back into onBiometricResult.
        final BiometricHelper.BiometricListener biometricListener = (result, message) -> onBiometricResult(result, message);
        if (this.biometricHelper.isEnrolled(getActivity())) {
            this.binding.biometricRetryButton.setVisibility(View.VISIBLE);
            this.binding.biometricRetryButton.setOnClickListener(view -> onBiometricRetryClick(biometricListener, view));
            return;
        }
        this.binding.biometricRetryButton.setVisibility(View.GONE);
    }

    private void showKeyboard() {
        // Runs from a delayed post, so the fragment may have no activity by then.
        if (this.binding.pinInput == null || getActivity() == null) {
            return;
        }
        KeyboardUtils.showKeyboard(getActivity(), this.binding.pinInput);
    }

    public static EnterOldPinFragment newInstance() {
        EnterOldPinFragment enterOldPinFragment = new EnterOldPinFragment();
        // Empty arguments; ChangePinActivity replaces them with its own extras.
        enterOldPinFragment.setArguments(new Bundle());
        return enterOldPinFragment;
    }

    private void setupBiometric() {
        // inputEnabled goes false when biometrics are unavailable, or when remember is on but its
        // state is not 1; with remember off, the state is set to 1 and input stays as it was.
        if (!this.biometricHelper.isAvailable(getActivity())) {
            this.inputEnabled = false;
        } else if (AppSession.getInstance().isRememberEnabled()) {
            if (AppSession.getInstance().getRememberState() != 1) {
                this.inputEnabled = false;
            }
        } else {
            AppSession.getInstance().setRememberState(1);
        }
        // 8 is View.GONE and 0 is View.VISIBLE: the biometric panel is always hidden here, and the
        // PIN area, keypad and error text are shown.
        this.binding.biometricLayout.setVisibility(8);
        this.binding.pinArea.setVisibility(0);
        this.binding.keypadLayout.setVisibility(0);
        this.binding.errorText.setVisibility(0);
        // With input disabled the retry button is hidden, and refreshBiometricButton does not
        // bring it back because it returns early.
        if (!this.inputEnabled) {
            clearPin();
            this.binding.biometricRetryButton.setVisibility(View.GONE);
        }
        this.binding.cancelButton.setOnClickListener(view -> onCancelClick(view));
    }

    /**
     * Dots before the text length are drawn active and the rest disabled, and only the newest
     * entered dot fades in. Example: "12" makes dots 0 and 1 active, animates dot 1 over 100 ms
     * and leaves dots 2 and 3 disabled; text longer than four characters still touches only four
     * dots.
     */
    private void updatePinDots(String str) {
        int i = 0;
        while (i < 4) {
            if (i >= str.length()) {
                if (i == str.length() - 1) {
                    ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.pinDots[i], "alpha", 0.0f, 1.0f);
                    ofFloat.setDuration(500L);
                    ofFloat.start();
                }
                this.pinDots[i].setBackgroundResource(R.drawable.dot_disable);
            } else {
                if (i == str.length() - 1) {
                    ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.pinDots[i], "alpha", 0.0f, 1.0f);
                    ofFloat2.setDuration(100L);
                    ofFloat2.start();
                }
                this.pinDots[i].setBackgroundResource(R.drawable.dot_active);
            }
            i++;
        }
    }

    private synchronized void onPinRejected() {
        this.viewModel.getPinVerified().setValue(Boolean.FALSE);
    }

    private synchronized void onPinAccepted() {
        // Attempts are reset before TRUE is published, and TRUE makes the activity show the
        // new-PIN fragment.
        AppSession.getInstance().getAccount().resetPinAttempts();
        this.viewModel.getPinVerified().setValue(Boolean.TRUE);
    }

    /**
     * input is either the typed PIN or a biometric message. "biometric_check_success" is accepted
     * without calling checkPin. Any source other than "pin" uses a fail count of 4 without a
     * check. checkPin returning 0 means a match, and any other count fills {attempt} in the
     * message. A locked-out session reports FALSE, which makes the activity show the logout
     * dialog.
     */
    private synchronized void verifyPin(String input, String source) {
        int pinFailCount;
        try {
            boolean equals = input.equals("biometric_check_success");
            // With source "finger" and inputEnabled true, any message except the success text
            // skips this block, so nothing is shown or changed.
            if (equals || !this.inputEnabled || !source.equals("finger")) {
                if (source.equals("pin")) {
                    pinFailCount = AppSession.getInstance().checkPin(input);
                } else {
                    pinFailCount = 4;
                }
                if (equals || pinFailCount == 0) {
                    onPinAccepted();
                    return;
                }
                new StringBuilder().append("Pin is not ok. Pin fail count is ").append(pinFailCount);
                // The lock is checked after a failed attempt; while the account is not locked, the
                // user gets the retry message instead.
                if (AppSession.getInstance().getAccount().isPinLocked()) {
                    onPinRejected();
                    return;
                }
                String replace = getString(R.string.dlg_pin_invalid_message).replace("{attempt}", String.valueOf(pinFailCount));
                this.binding.errorText.setVisibility(View.VISIBLE);
                this.binding.errorText.setText(replace);
                // Clearing the field re-runs the TextWatcher with empty text, which does not start
                // another verification.
                this.binding.pinInput.setText("");
                updatePinDots("");
            }
        } catch (Exception e) {
            Log.e("EnterPinAFragment", "*** Exception in HandlePinFinished ***", e);
        }
    }

    public boolean isFragmentActive() {
        // True only while added, attached and not being removed.
        return (!isAdded() || isDetached() || isRemoving()) ? false : true;
    }

    public void clearPin() {
        this.binding.pinInput.setText("");
        updatePinDots("");
        // The keyboard opens 300 ms later on the main looper, after the field has been reset.
        new Handler(Looper.getMainLooper()).postDelayed(this::showKeyboard, 300L);
    }

    public void showPinEntry() {
        this.binding.biometricLayout.setVisibility(View.GONE);
        this.binding.pinArea.setVisibility(0);
        this.binding.keypadLayout.setVisibility(0);
        this.binding.footerLayout.setVisibility(0);
        // Plain PIN mode; see onCancelClick for how this changes biometric handling in verifyPin.
        this.inputEnabled = false;
        clearPin();
    }
}
