/*
 * Builds the last registration page and handles its send button. An empty phone number, or one
 * that passes the formatter's check, is stored formatted in the activity's shared
 * RegistrationViewModel. Only then does the host's register callback run.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import net.payiq.kilpilahti.R;
import util.PhoneNumberFormatter;

/**
 * Last registration page: the phone number for the activation SMS (optional) and the button
 * that registers the consumer with the email and password of the first page.
 */
public class RegistrationConsumerFragment extends RegistrationPageFragment {
    /**
     * Set by the host; while it is null, a click only stores the number.
     */
    private Runnable onRegisterRequested;
    private final PhoneNumberFormatter formatter = new PhoneNumberFormatter();

    void setOnRegisterRequested(Runnable listener) {
        onRegisterRequested = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_registration_consumer, container, false);
        TextInputLayout phoneLayout = root.findViewById(R.id.phoneNumberInput);
        Button register = root.findViewById(R.id.buttonSend);
        RegistrationViewModel viewModel = new ViewModelProvider(requireActivity()).get(RegistrationViewModel.class);
        register.setOnClickListener(v -> {
            String phone = phoneLayout.getEditText().getText().toString().trim();
            // An empty number skips the check and is stored as "". A non-empty number that fails
            // isValid ends the click with nothing stored.
            if (!phone.isEmpty() && !formatter.isValid(phoneLayout)) {
                return;
            }
            // Stored before the callback so the register step reads the current number.
            viewModel.getTelephone().setValue(phone.isEmpty() ? "" : formatter.format(phone));
            if (onRegisterRequested != null) {
                onRegisterRequested.run();
            }
        });
        return root;
    }
}
