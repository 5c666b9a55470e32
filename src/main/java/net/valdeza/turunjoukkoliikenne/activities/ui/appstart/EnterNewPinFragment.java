/*
 * Collects a new four-digit PIN across four single-digit fields and passes it to the app session.
 * Each field has a PinTextWatcher that keeps one digit, moves focus forward or back and, once
 * every field holds text, saves the joined PIN and enables the submit button. A PinKeyListener
 * moves focus back when backspace is pressed in an empty field. Submitting checks that the session
 * settings report a PIN, turns PIN use on and posts activity state 16 to the shared
 * AppStartViewModel. Activation does nothing until onCreateView has set viewCreated.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.payiq.kilpilahti.R;

import binding.FragmentEnterNewPinBinding;

import app.dialog.ConfirmDialog;

import util.KeyboardUtils;
import util.BiometricHelper;

import api.AppSession;

import app.user.NetworkStatus;

public class EnterNewPinFragment extends BaseFragment {

    // container for digit fields
    private EditText[] pinFields;

    private FragmentEnterNewPinBinding binding;

    /**
     * Its availability check decides whether the remember switch is shown at all.
     */
    private BiometricHelper keyboardHelper;

    private AppStartViewModel viewModel;

    /**
     * Acts only on key-down of backspace. It returns false so the field still handles the key
     * itself and deletes its own digit when it has one.
     */
    public class PinKeyListener implements View.OnKeyListener {

        private final int index; // index of the field

        PinKeyListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // This listener is used when a user presses the backspace button.
            // If the text field is empty, the focus will shift to the previous field.

            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    EditText[] textFields = pinFields;

                    boolean currentFieldEmpty = textFields[index].getText().toString().isEmpty();
                    // Example: backspace in empty field 2 moves focus to field 1. In field 0
                    // nothing moves, because there is no earlier field.
                    if (currentFieldEmpty && index != 0) {
                        // current text field, where the backspace is pressed, is empty, move the focus to the field behind
                        textFields[index - 1].requestFocus();
                    }
                }
            }
            return false;
        }
    }

    /**
     * One watcher per field; index is the field's position in pinFields and decides which
     * neighbours focus can move to.
     */
    public class PinTextWatcher implements TextWatcher {
        private int index = 0; // index of this text watcher
        private String previousText = ""; // text entered in this field by the last change
        private boolean isFirstField = false; // first digit field
        private boolean isLastField = false; // last digit field

        /**
         * The constructor reads pinFields.length, so the array must be assigned before any watcher
         * is built. Index 0 only ever becomes the first field, and index 3 the last.
         */
        PinTextWatcher(int index) {
            this.index = index;
            if (index == 0) {
                isFirstField = true;
            }
            else if (index == pinFields.length - 1) { // last element of the field array
                isLastField = true;
            }
        }

        /**
         * True only when no field is blank after trimming.
         */
        private boolean isPinComplete() {
            EditText[] textFields = pinFields;

            for (EditText field : textFields) {
                if (field.getText().toString().trim().isEmpty()) {
                    return false;
                }
            }

            return true;
        }

        // user types in the field, move the focus to the next one
        private void focusNextField() {
            if (!isLastField) {
                EditText nextField = pinFields[index + 1];
                nextField.requestFocus();
            }
        }

        private void focusPreviousField() {
            if (!isFirstField) {
                EditText prevField = pinFields[index - 1];
                prevField.requestFocus();
            }
        }

        /**
         * Rewrites the field with only the text inserted by this edit, which onTextChanged
         * captured, so typing over a filled field replaces its digit. Example: the field holds
         * "3", the user types 7, the inserted text is "7" and the field becomes "7".
         */
        @Override
        public void afterTextChanged(Editable s) {
            String pin;
            String newText = previousText; // corresponds to values from onTextChanged()

            // Keeps only the first inserted character, before the PIN is read; pasting "57" leaves
            // "5".
            if (newText.length() > 1) {
                newText = String.valueOf(newText.charAt(0));
            }

            // The watcher is removed around setText so that rewriting the field does not trigger
            // this method again.
            pinFields[index].removeTextChangedListener(this);
            pinFields[index].setText(newText);
            pinFields[index].setSelection(newText.length());
            pinFields[index].addTextChangedListener(this);

            // The PIN goes to the session each time all four fields are filled, before submit is
            // pressed. A later edit that completes the PIN again overwrites the saved one.
            if (isPinComplete()) {
                pin = pinFields[0].getText().toString() +
                        pinFields[1].getText().toString() +
                        pinFields[2].getText().toString() +
                        pinFields[3].getText().toString();
                // all fields in use, pin valid
                pinValid = true;
                AppSession.getInstance().savePin(pin);
                Log.e("EnterNewPinFragment", "Pin created!");
                binding.submitButton.setVisibility(View.VISIBLE);
                binding.submitButton.setEnabled(true);
            }
            else {
                pinValid = false;
                Log.e("EnterNewPinFragment", "Pin false!");
                binding.submitButton.setEnabled(false);
            }

            // A deletion inserts nothing, so backspace leaves this field empty and focus jumps
            // back; a single digit moves focus ahead.
            if (newText.length() == 1) { // new number entered, go to the next one
                focusNextField();
            }
            else if (newText.isEmpty()) {  // the text field is empty, go to the previous one
                focusPreviousField();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps just the inserted range, trimmed. A deletion has count 0 and yields an empty
            // string.
            previousText = s.subSequence(start, start + count).toString().trim();
        }
    }

    /**
     * Set by the text watchers; onSubmitPin does nothing while it is false.
     */
    private boolean pinValid = false;
    /**
     * Built in onAttach. If it stays empty, no instruction dialog is shown.
     */
    private String pinDescription = "";
    /**
     * Set at the end of onCreateView, after every binding and listener exists.
     */
    private boolean viewCreated = false;
    // flag, whether the text field contents are visible on the screen or not
    private int passwordVisibilityMode = 1;

    /**
     * The null checks matter because this also runs delayed from refreshLayout, when the fragment
     * may have lost its view or activity.
     */
    private void hideKeyboard() {
        if (getView() != null && getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity(), getView());
        }
    }


    // pin entered, change the pin, if the necessary fields are filled in
    private void onSubmitPin(View v) {
        // Acts only on a complete PIN, and enables PIN use only if the settings report a stored
        // PIN.
        if (pinValid) {
            boolean pinCreated = AppSession.getInstance().getSettings().hasPin();
            if (pinCreated) {
                AppSession.getInstance().setPinEnabled(true);
                KeyboardUtils.hideKeyboard(getActivity(), getView());
                viewModel.getActivityState().postValue(16);
            }
            else {
                Log.e("EnterNewPinFragment", "Login user missing. getting pin failed.");
            }
        }
    }

    private void openHelp() {
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        // The two flags are distinct bits, so adding them gives the same value as OR-ing them.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("HELP_TOPIC", "pin");
        this.startActivity(intent);
    }

    private void hideKeyboardFromFocus() {
        // findFocus returns the focused view inside pinContainer, which is whichever digit field
        // currently has focus.
        View focus = binding.pinContainer.findFocus();
        KeyboardUtils.hideKeyboard(getActivity(), focus);
    }

    private void refreshLayout() {
        View view = getView();
        if (view != null) {
            view.requestLayout();
        }
        // Clearing this static flag lets the instruction dialog show again on a later activation.
        dialogShown = false;
        // Hides the keyboard 300 ms later on the main thread, after the layout pass requested
        // above.
        new Handler(Looper.getMainLooper()).postDelayed(this::hideKeyboard, 300);
    }

    private void setupRememberSwitch() {
        // init runs before isAvailable is asked.
        keyboardHelper.init(this.getActivity());
        if (keyboardHelper.isAvailable(this.getActivity())) {
            boolean checked;
            // While the remember option is not enabled, the switch defaults to on and state 1 is
            // stored. Otherwise the switch reflects the stored state, where 1 means on.
            if (AppSession.getInstance().isRememberEnabled()) {
                checked = (AppSession.getInstance().getRememberState() == 1);
            }
            else {
                checked = true;
                AppSession.getInstance().setRememberState(1);
            }
            binding.rememberSwitch.setChecked(checked);
        }
        else {
            binding.rememberSwitch.setVisibility(View.GONE);
        }

        // The listener is attached after setChecked, so setting the initial state does not write
        // back through onRememberToggled.
        binding.rememberSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onRememberToggled(buttonView, isChecked));
    }

    private static void onRememberToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppSession.getInstance().setRememberState(1);
        }
        else {
            AppSession.getInstance().setRememberState(0);
        }
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        refreshLayout();
    }

    // Enter new PIN fragment
    public static EnterNewPinFragment newInstance() {
        EnterNewPinFragment fragment = new EnterNewPinFragment();
        Bundle args = new Bundle();
        args.putString("name", "newPin");
        fragment.setArguments(args);
        return fragment;
    }

    private void onHideKeyboardClicked(View v) {
        hideKeyboardFromFocus();
    }

    private boolean onPinEditorAction(View v, TextView v2, int actionId, KeyEvent event) {
        // Read as (event present and key is Enter) or action is Done, so either one submits.
        // Returning false lets the editor continue its default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            onSubmitPin(v);
        }
        return false;
    }

    private void onHelpClicked(View v) {
        openHelp();
    }

    private void onToggleVisibility(View v) {
        // From mode 1, plain number input reveals the digits and shows the slashed-eye icon. From
        // mode 0, the password variation masks them again.
        if (passwordVisibilityMode == 1) {  // toggle the text field content visibility on the screen
            // set the status of PIN visibility
            binding.visibilityToggle.setImageResource(R.drawable.ic_eye_slash_solid);
            binding.pinField1.setInputType(InputType.TYPE_CLASS_NUMBER);
            binding.pinField2.setInputType(InputType.TYPE_CLASS_NUMBER);
            binding.pinField3.setInputType(InputType.TYPE_CLASS_NUMBER);
            binding.pinField4.setInputType(InputType.TYPE_CLASS_NUMBER);
            passwordVisibilityMode = 0;
        }
        else {
            binding.visibilityToggle.setImageResource(R.drawable.ic_eye_solid);
            binding.pinField1.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
            binding.pinField2.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
            binding.pinField3.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
            binding.pinField4.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
            passwordVisibilityMode = 1;
        }

        binding.pinField1.setSelected(true);
        binding.pinField2.setSelected(true);
        binding.pinField3.setSelected(true);
        binding.pinField4.setSelected(true);
    }

    /**
     * Static, so every instance of this fragment shares it: while it is set, no activation shows
     * another instruction dialog until refreshLayout clears it.
     */
    private static boolean dialogShown = false;

    @Override
    public void onActivationChanged(boolean activate) {

        new StringBuilder().append("activate ").append(activate);

        if (activate) {
            if (viewCreated) {
                // The dialog needs a built view, non-empty text and no dialog already flagged.
                if (pinDescription != null && !pinDescription.isEmpty() && !dialogShown) {
                    dialogShown = true;
                    // show instructions
                    ConfirmDialog.showWithText(getParentFragmentManager(), null, pinDescription)
                            .setOnDismissListener(dialog -> onDialogDismissed(dialog));
                }
                // Submit starts disabled; the watchers enable it once all four fields are filled.
                binding.submitButton.setEnabled(false);
                binding.submitButton.setOnClickListener(this::onSubmitPin);

                // set the initial state for the remember switch
                setupRememberSwitch();

                refreshLayout();
            }
        }
        else {
            // On deactivation the listeners are removed, so taps on the inactive page do nothing.
            KeyboardUtils.hideKeyboard(getActivity(), getView());
            binding.submitButton.setOnClickListener(null);
            binding.rememberSwitch.setOnCheckedChangeListener(null);
        }
    }

    @Override
    public void onSessionResume() {
        viewModel.getActivityState().postValue(18);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
            try {
                // Any exception here is swallowed, which leaves pinDescription empty, so no
                // instruction dialog appears.
                String desc = getString(R.string.registration_p_pin_desc);
                String email = getString(R.string.email_for_receipt_app_settings);

                boolean hasNetworkConnectivity = NetworkStatus.getInstance().isConnected();
                // The receipt email text is appended only while the network reports a connection.
                if (hasNetworkConnectivity) {
                    pinDescription = desc + " " + email;
                }
                else {
                    pinDescription = desc;
                }
            }
            catch (Exception e) {
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentEnterNewPinBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        keyboardHelper = new BiometricHelper(getContext(), getActivity());

        binding.hideKeyboardButton.setOnClickListener(this::onHideKeyboardClicked);

        // Only the fourth field handles the keyboard action, so Done or Enter submits from the
        // last digit.
        binding.pinField4.setOnEditorActionListener((v, actionId, event) -> onPinEditorAction(root, v, actionId, event));

        binding.helpButton.setOnClickListener(v -> onHelpClicked(v));

        binding.visibilityToggle.setOnClickListener(v -> onToggleVisibility(v));

        // Must be filled before the watchers below are built, since their constructor reads
        // pinFields.length.
        pinFields = new EditText[] {
                binding.pinField1,
                binding.pinField2,
                binding.pinField3,
                binding.pinField4
        };

        // set the watchers and listeners for the fields
        binding.pinField1.addTextChangedListener(new PinTextWatcher(0));
        binding.pinField2.addTextChangedListener(new PinTextWatcher(1));
        binding.pinField3.addTextChangedListener(new PinTextWatcher(2));
        binding.pinField4.addTextChangedListener(new PinTextWatcher(3));
        binding.pinField1.setOnKeyListener(new PinKeyListener(0));
        binding.pinField2.setOnKeyListener(new PinKeyListener(1));
        binding.pinField3.setOnKeyListener(new PinKeyListener(2));
        binding.pinField4.setOnKeyListener(new PinKeyListener(3));

        // Set last, so onActivationChanged only touches the binding once everything above is
        // wired.
        viewCreated = true;
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
