/*
 * Shows the activation-code screen of the phone change flow and passes the code to the
 * activity-scoped PhoneChangeViewModel through setActivationCode. The number being verified is
 * displayed, and the code is either typed by the user or delivered by the SMS Retriever API.
 * Because the view model is shared with the hosting activity, status and error values it posts
 * update this screen's error line. The SMS broadcast receiver is registered when the view is
 * created and unregistered in onPause.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.content.Context;
import android.os.Build;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import api.AppSession;

import app.binding.PhoneActivationBinding;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;

import errors.ErrorCatalog;

import net.valdeza.turunjoukkoliikenne.utils.SmsReceiver;

import util.OnBackKeyListener;

public class EnterCodeFragment extends Fragment {
    private PhoneChangeViewModel viewModel;
    private PhoneActivationBinding binding;

    private EditText codeEditText;
    private SmsReceiver smsReceiver;

    private String getPhoneNumber() {
        return viewModel.getPhoneNumber();
    }

    /**
     * Only INIT_REQ_PHONE and INIT_FAILED show the error line, and INIT_ACTIVATION_NEEDED and
     * INIT_ACTIVATION_SUCCEEDED hide it. Any other status, such as INIT_LOADING, leaves the
     * visibility as it was.
     */
    private void updateErrorVisibility() {
        Integer status = viewModel.getStatusLiveData().getValue();
        if (status == null) {
            return;
        }

        switch (status) {
            case PhoneChangeViewModel.INIT_REQ_PHONE:
                binding.phoneErrorMessage.setVisibility(View.VISIBLE);
                break;
            case PhoneChangeViewModel.INIT_ACTIVATION_NEEDED:
                binding.phoneErrorMessage.setVisibility(View.GONE);
                break;
            case PhoneChangeViewModel.INIT_ACTIVATION_SUCCEEDED:
                binding.phoneErrorMessage.setVisibility(View.GONE);
                break;
            case PhoneChangeViewModel.INIT_FAILED:
                binding.phoneErrorMessage.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The passed value is ignored; updateErrorVisibility rereads the current status from the view
     * model.
     */
    private void onStatusChanged(Integer newStatus) {
        updateErrorVisibility();
    }

    /**
     * An empty field sends nothing. A non-empty code goes to the view model, which posts
     * INIT_LOADING and sends the code to the server.
     */
    private void onSubmitClicked(View view) {
        // check the value of the edit text
        if (binding.activationCodeLayout.getEditText() != null) {
            String activationCode = binding.activationCodeLayout.getEditText().getText().toString();
            if (!activationCode.isEmpty()) {
                viewModel.setActivationCode(activationCode);
            }
        }
    }

    public EnterCodeFragment() {
    }

    public static EnterCodeFragment newInstance() {
        // Create instance
        EnterCodeFragment frag = new EnterCodeFragment();
        // Set arguments
        Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }

    /**
     * Text is replaced only when the raw message is non-empty, and it is the display message that
     * is shown. An error with an empty message leaves the previous text in place.
     */
    private void showError(ErrorCatalog.ErrorDetails error) {
        if (error != null) {
            String message = error.getMessage();
            if (!message.isEmpty()) {
                String displayMessage = error.getDisplayMessage();
                binding.phoneErrorMessage.setText(displayMessage);
            }
        }
    }

    private void setPhoneNumberText(String number) {
        if (number != null && !number.isEmpty()) {
            binding.phoneNumberDisplay.setText(number);
        }
    }

    /**
     * Registers the receiver for SMS_RETRIEVED_ACTION, limited to senders holding
     * SmsRetriever.SEND_PERMISSION, and then starts the retriever client. From Android 13
     * (TIRAMISU) a receiver for broadcasts from another app must be registered with the
     * RECEIVER_EXPORTED flag.
     */
    private void startSmsRetriever2() {
        try {
            smsReceiver = new SmsReceiver();
            smsReceiver.setListener(new SmsReceiver.Listener() {
                @Override
                public void onSmsMessage(String smsMessage) {

                }

                // A code read from the SMS fills the field and is submitted at once, without the
                // user pressing next.
                @Override
                public void onCodeReceived(String activationCode) {
                    if (binding.codeEditText != null) {
                        binding.codeEditText.setText(activationCode);
                    }

                    // Set activation code to view model
                    if (viewModel != null)
                        viewModel.setActivationCode(activationCode);
                }

                @Override
                public void onTimeout() {

                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            if (getActivity() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getActivity().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
                } else {
                    getActivity().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
                }
                Task<Void> task = SmsRetriever.getClient(getActivity()).startSmsRetriever();
                task.addOnSuccessListener(EnterCodeFragment::onSmsRetrieved);
                task.addOnFailureListener(EnterCodeFragment::onSmsRetrieveFailed);
            }
        } catch (Exception ex) {
        }
    }

    private static void onSmsRetrieved(Void v) {
    }

    private static void onSmsRetrieveFailed(Exception e) {
    }

    @Override
    public void onAttach(Context context) {
        if (getActivity() == null) {
            return;
        }

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        // The model is scoped to the activity, so this is the same instance that
        // PhoneChangeActivity and PhoneNumberFragment use.
        viewModel = new ViewModelProvider(getActivity()).get(PhoneChangeViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = PhoneActivationBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        // Observe the view model
        viewModel.getStatusLiveData().observe(getViewLifecycleOwner(), this::onStatusChanged);
        viewModel.getErrorLiveData().observe(getViewLifecycleOwner(), this::showError);

        // Start SMS Retriever
        startSmsRetriever2();

        // Get the phone number, then set it on display
        String phone = getPhoneNumber();
        // When the view model holds no number (it starts as ""), the account's stored number is
        // shown instead.
        if (phone.isEmpty()) {
            phone = AppSession.getInstance().getAccount().getPhoneNumber();
        }
        setPhoneNumberText(phone);

        // Clear error message
        binding.phoneErrorMessage.setText("");
        // This clears any earlier error. The observers attached above deliver only after the view
        // starts, so a current error or status is reapplied after this reset.
        binding.phoneErrorMessage.setVisibility(View.GONE);

        // Get the code input field
        if (binding.activationCodeLayout.getEditText() != null) {
            codeEditText = binding.activationCodeLayout.getEditText();
        }

        // Pressing back in the code field submits a non-empty code the same way as the next
        // button.
        codeEditText.setOnKeyListener(new OnBackKeyListener() {
            @Override
            public void onBackKey(View editText) {

                if (binding.activationCodeLayout.getEditText() != null) {
                    String activationCode = binding.activationCodeLayout.getEditText().getText().toString();
                    if (!activationCode.isEmpty()) {
                        viewModel.setActivationCode(activationCode);
                    }
                }
            }
        });

        codeEditText.requestFocus();

        binding.nextButton.setOnClickListener(
                (v) -> onSubmitClicked(v)
        );

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The receiver is unregistered and the reference dropped, so a later onPause does not
        // unregister it a second time.
        if (smsReceiver != null) {
            try {
                if (getActivity() == null) {
                    return;
                }
                getActivity().unregisterReceiver(smsReceiver);
                smsReceiver = null;
            } catch (Exception exception) {
            }
        }
    }
}
