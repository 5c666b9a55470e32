/*
 * Provides the number-entry screen of the phone change flow. Typed input is checked and formatted
 * with PhoneNumberFormatter, and the formatted number goes to a listener set by the hosting
 * activity, either on the enter key or on the next button. The fragment observes the
 * activity-scoped PhoneChangeViewModel: failed requests appear as dialogs and error messages as
 * the input field's error. Each time the fragment resumes, the field is refilled with the
 * formatter's initial number.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.binding.PhoneChangeFragmentBinding;

import com.squareup.picasso.NetworkPolicy;

import net.payiq.kilpilahti.R;

import app.dialog.ConfirmDialog;

import errors.ErrorCatalog;
import results.ApiResponse;

import util.BackgroundImageLoader;
import util.ErrorDialogs;
import util.KeyboardUtils;
import util.PhoneNumberFormatter;

public class PhoneNumberFragment extends Fragment {
    /**
     * The activity implements this by forwarding the number to the view model.
     */
    public interface PhoneNumberListener {
        void onPhoneNumberEntered(String phoneNumber);
    }

    private PhoneChangeViewModel viewModel;
    private PhoneChangeFragmentBinding binding;
    private PhoneNumberFormatter phoneNumberFormatter;
    /**
     * Last valid, formatted input; notifyListener passes it on.
     */
    private String phoneNumber = "";
    private PhoneNumberListener listener;

    private EditText phoneEditText;

    public PhoneNumberFragment() {
    }

    /**
     * Shows the error of a failed request
     */
    private void handleStatus() {
        // Only INIT_FAILED with a last response that carries an error shows anything. Error code
        // 31 gets a plain confirm dialog that refocuses the field when closed; any other code gets
        // the shared error dialog.
        Integer status = viewModel.getStatusLiveData().getValue();
        if (status == null) {
            return;
        }
        switch (status) {
            case PhoneChangeViewModel.INIT_FAILED: {
                ApiResponse lastResponse = viewModel.getLastResponse();
                if (lastResponse != null) {
                    ErrorCatalog.ErrorDetails error = lastResponse.getError();
                    if (error != null) {
                        if (error.getCode() == 31)
                        {
                            String errorMessage = ErrorDialogs.getErrorMessage(error, getActivity());
                            ConfirmDialog.showWithTextAndListener(getParentFragmentManager(), null, errorMessage, (dialog, which) -> {
                                onErrorDialogClosed(dialog, which);
                            });
                        } else {
                            ErrorDialogs.showError(getParentFragmentManager(), getActivity(), lastResponse);
                        }
                    }
                }
            }
            default:
                break;
        }
    }

    private void onErrorDialogClosed(DialogInterface dialog, int which) {
        // Get focus
        View view = binding.phoneValidatorInputLayout.getEditText();
        if (view != null)
            view.requestFocus();
    }

    /**
     * Changes UI based on status
     *
     * @param newStatus new status from model
     */
    private void onStatusChanged(Integer newStatus) {
        handleStatus();
    }

    /**
     * Called when user presses some key on phone number input field
     */
    private boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-up event on the "enter" button
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
            // Check if the text is valid number
            if (binding.phoneValidatorInputLayout != null) {
                if (phoneNumberFormatter.isValid(binding.phoneValidatorInputLayout)) {
                    // Store user input
                    if (binding.phoneValidatorInputLayout.getEditText() != null) {
                        phoneNumber = phoneNumberFormatter.format(binding.phoneValidatorInputLayout.getEditText().getText().toString());

                        notifyListener();
                        return true; // we are done with this event
                    }
                }
            }
        }
        return false;
    }

    private void onNextClicked(View view) {
        // This applies the same validity check as the enter key, reading the text from
        // phoneEditText.
        if (phoneEditText != null && phoneNumberFormatter.isValid(binding.phoneValidatorInputLayout)) {
            phoneNumber = phoneNumberFormatter.format(phoneEditText.getText().toString());
            notifyListener();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            // Scoped to the activity, so this is the instance PhoneChangeActivity and
            // EnterCodeFragment share.
            viewModel = new ViewModelProvider(getActivity()).get(PhoneChangeViewModel.class);
        }

        // Created here because onCreateView, onKey and onResume all need it.
        phoneNumberFormatter = new PhoneNumberFormatter();
    }

    public static PhoneNumberFragment newInstance() {
        return new PhoneNumberFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = PhoneChangeFragmentBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        phoneEditText = binding.phoneValidatorInputLayout.getEditText();

        // Load the background image
        BackgroundImageLoader.load(getContext(), binding.phoneChangeBackgroundImage,
                "background_main", NetworkPolicy.OFFLINE);

        // Observe the view model
        viewModel.getStatusLiveData().observe(getViewLifecycleOwner(), this::onStatusChanged);
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), this::showError);

        // Listen for keys on the phone number field
        binding.phoneValidatorInputLayout.setOnKeyListener(this::onKey);
        binding.btnNext.setOnClickListener(v -> onNextClicked(v));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get the phone number, and apply it to GUI
        String phoneNumber = phoneNumberFormatter.getInitialPhone();

        // Every resume resets the field to the formatter's initial number, replacing typed text,
        // then puts the cursor at the end and shows the keyboard.
        binding.btnNext.setText(R.string.registration_btn_next);
        phoneEditText.setText(phoneNumber);
        phoneEditText.setSelection(phoneEditText.getText().length());
        phoneEditText.requestFocus();

        KeyboardUtils.showKeyboard(getActivity(), phoneEditText);
    }

    /**
     * Set listener
     */
    public void setListener(PhoneNumberListener listener) {
        this.listener = listener;
    }

    /**
     * Notify listener
     */
    private void notifyListener() {
        // Without a listener the number is not passed anywhere.
        if (listener != null) {
            listener.onPhoneNumberEntered(phoneNumber);
        }
    }

    private void showError(ErrorCatalog.ErrorDetails error) {
        if (error != null) {
            String message = error.getMessage();
            // The display message becomes the layout's error only when the raw message is
            // non-empty; otherwise the current error stays.
            if (!message.isEmpty()) {
                String displayMessage = error.getDisplayMessage();
                binding.phoneValidatorInputLayout.setError(displayMessage);
            }
        }
    }
}
