/*
 * Runs the registration step where the user enters an SMS activation code and can view or change
 * the phone number, sharing an activity-scoped AppStartViewModel with the other app-start
 * fragments. onAttach fetches the view model. onCreateView wires the clicks, registers an SMS
 * Retriever receiver that copies a received code into the code field and the view model, and
 * observes the registration result. On becoming visible, the fragment reads the pending list to
 * decide whether the code must be validated, and pre-fills the phone number. Submitting pushes
 * activity state 6, and the observed result decides which dialog follows; close paths push state
 * 17.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import api.AppSession;
import base.BaseFragment;
import app.binding.RegistrationBinding;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;
import errors.ErrorCatalog;
import json.JsonParser;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.utils.SmsReceiver;
import net.payiq.kilpilahti.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import results.ApiResponse;
import util.OnBackKeyListener;
import util.PhoneNumberFormatter;
import validation.EmptyFieldValidator;

public class ActivationCodeFragment extends BaseFragment {

    /**
     * Rejects an empty activation code field with the resource message set in onCreate; used only
     * when smsVerifyNeeded is true.
     */
    private EmptyFieldValidator validator;
    private RegistrationBinding binding;

    /**
     * Activity-scoped, so it is the same instance the other app-start fragments use; assigned in
     * onAttach and stays null if no activity was present then.
     */
    private AppStartViewModel vm;
    /**
     * Non-null only while a spinner from showLoading is up, which keeps showLoading from stacking
     * a second one.
     */
    private DialogFragment loadingDialog;
    /**
     * Starts empty so the pre-fill fallbacks run; once set, it is not overwritten by later
     * visibility changes, only by savePhoneNumber.
     */
    private String phoneNumber = "";
    /**
     * Set at the end of onCreateView; onVisibilityChanged touches the binding only after this is
     * true.
     */
    private boolean vCreated = false;
    /**
     * Non-null while the receiver may be registered; cleared after a successful unregister when
     * the fragment is hidden.
     */
    private SmsReceiver smsReceiver;
    /**
     * Holds the EditText of the activation code input, which the SMS listener fills and
     * onCreateView focuses.
     */
    private EditText phoneEditText;

    private PhoneNumberFormatter psf;
    /**
     * Defaults to false, so submitting skips validation until the pending list shown on visibility
     * contains "smsverify".
     */
    private boolean smsVerifyNeeded;

    JsonParser jp = new JsonParser();

    /**
     * A success or accepted response is read as a list of strings. If the list contains
     * "smsverify", the activation error dialog is shown; otherwise the success dialog appears, and
     * its OK button advances to state 6. Any other response is mapped through ErrorCatalog. Code
     * 27 shows the server message, and dismissing that dialog opens the close confirmation. Other
     * codes show the generic failure dialog, which leads the same way.
     */
    private void handleRegistrationResponse(ApiResponse result) {
        // Closes the spinner started in submitActivation before any dialog is shown, so the dialog
        // is not left behind it.
        dismissLoading();
        if (result.isSuccess() || result.isAccepted()) {
            // Collect the strings listed in the response
            ArrayList<String> mError = new ArrayList<>();
            // If parsing fails partway, mError keeps the strings read so far; an empty list falls
            // through to the success branch.
            try {
                JSONObject response = result.getJson();
                JSONArray jsonArray = jp.getArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String error = jsonArray.getString(i);
                    mError.add(error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Example: an array of ["smsverify"] shows the activation error dialog, while
            // ["email"] or an empty array shows the success dialog.
            if (mError.contains("smsverify")) {
                FragmentActivity activity =  getActivity();
                if (activity != null) {
                    ConfirmDialog.showWithResIds(activity.getSupportFragmentManager(), R.string.registration_dlg_activation_error_title, R.string.registration_dlg_activation_error_message);
                }

            } else {
                FragmentActivity activity =  getActivity();
                if (activity != null) {
                    // Confirm the successful verification
                    ConfirmDialog.showWithTextAndListener(activity.getSupportFragmentManager(), null, activity.getString(R.string.sms_verify_ok), this::onSmsVerifyOk);
                }
            }
        } else {
            // Handle error response
            ErrorCatalog.ErrorDetails error = ErrorCatalog.fromResponse(result);
            // Code 27 with a null or empty message shows no dialog at all and leaves the user on
            // this screen.
            if (error.getCode() == 27) {
                if (error.getMessage() != null && !"".equals(error.getMessage())) {
                    FragmentActivity activity =  getActivity();
                    if (activity != null) {
                        // Show error message if available
                        ConfirmDialog.showWithText(activity.getSupportFragmentManager(), getString(R.string.registration_dlg_failure_title), error.getMessage())
                            .setOnDismissListener(this::onFailureDialogRetry);
                    }
                }
            } else {
                dismissLoading();
                // Show generic registration failure message
                FragmentActivity activity =  getActivity();
                if (activity != null) {
                    ConfirmDialog.showWithResIds(activity.getSupportFragmentManager(), R.string.registration_dlg_failure_title, R.string.registration_dlg_failure_message)
                            .setOnDismissListener(this::onFailureDialogCancelled);
                }
            }
        }
    }

    /**
     * Can be called repeatedly; clearing the field lets the next showLoading create a fresh
     * spinner.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * OK on the success dialog moves the shared activity state to 6.
     */
    private void onSmsVerifyOk(DialogInterface dialog, int which) {
        vm.getActivityState().setValue(6);
    }

    /**
     * Both failure dialogs end in the same close confirmation when dismissed, whichever way they
     * are closed.
     */
    private void onFailureDialogRetry(DialogInterface dialog) {
        showCloseConfirmation();
    }

    private void onFailureDialogCancelled(DialogInterface dialog) {
        // Confirm close
        showCloseConfirmation();
    }

    private static void dismissDialog(Dialog d, View v) {
        d.dismiss();
    }

    /**
     * Exit button of the close confirmation; sets activity state 17 before closing the dialog.
     */
    private void confirmCloseAndExit(Dialog d, View v) {
        vm.getActivityState().setValue(17);
        d.dismiss();
    }

    private void toggleDetails(View v) {
        toggleDetailsPanel();
    }

    private void onPhoneNumberEditClicked(View v) {
        showPhoneNumberDialog();
    }

    private void onPhoneNumberFieldClicked(View v) {
        showPhoneNumberDialog();
    }

    private void onNextClicked(View v) {
        submitActivation();
    }

    /**
     * Starts HelpActivity on the "registration" topic; SINGLE_TOP reuses an instance already at
     * the top instead of stacking another.
     */
    private void openHelp(View v) {
        // Open help activity
        Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        helpIntent.putExtra("HELP_TOPIC", "registration");
        startActivity(helpIntent);
    }

    private static void onSmsRetrieverStarted(Void v) {

    }

    private static void onSmsStartFailed(Exception e) {

    }

    /**
     * The registration result LiveData is shared by all app-start fragments, so a result is
     * handled only while this fragment's tag is the current one; null values, such as a reset, are
     * ignored.
     */
    private void onRegistrationStateChanged(ApiResponse result) {
        // Check for result presence
        if (result == null) {
            return;
        }

        if (!vm.getCurrentFragmentTag().equals(getTag())) {
            return;
        }

        handleRegistrationResponse(result);
    }

    /**
     * When the formatter accepts the input, the formatted number goes to the view model, while the
     * raw text is kept locally and shown on the label. Invalid input changes nothing.
     */
    private void savePhoneNumber(TextInputLayout phoneNumberInput, Dialog dialog, View v) {
        if (psf.isValid(phoneNumberInput) &&
                phoneNumberInput.getEditText() != null) {
            String newPhone = phoneNumberInput.getEditText().getText().toString();
            vm.setPhoneNumber(psf.format(newPhone));
            new StringBuilder().append("Phone number changed to ").append(newPhone);
            phoneNumber = newPhone;
            binding.phoneNumberText.setText(phoneNumber);
        }
        // Runs whether or not the number was accepted, so an invalid entry closes the dialog
        // silently.
        dialog.dismiss();
    }

    private static void dismissDialogOnCancel(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The "name" argument identifies this step as "activationCode".
     */
    public static ActivationCodeFragment newInstance() {
        ActivationCodeFragment fragment = new ActivationCodeFragment();

        // Supply arguments
        Bundle args = new Bundle();
        args.putString("name", "activationCode");
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a custom dialog from message_dialog: Cancel only closes it, and the exit-labelled OK
     * button sets state 17. Any exception while building it is logged, and no dialog is shown.
     */
    private void showCloseConfirmation() {
        try {
            Dialog alertDialog = new Dialog(requireContext(), R.style.AppCompatDialogStyle);
            try {
                // requestFeature must run before setContentView, or Android throws; window tweaks
                // are best-effort and failures are ignored.
                if (alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
            } catch (Exception ignored) {}
            alertDialog.setContentView(R.layout.message_dialog);

            // Title and message
            TextView titleView = alertDialog.findViewById(R.id.text_title);
            TextView messageView = alertDialog.findViewById(R.id.text_message);
            titleView.setText(R.string.registration_dlg_activation_close_title);
            messageView.setText(R.string.registration_dlg_activation_close_message);

            // Buttons
            Button cancelButton = alertDialog.findViewById(R.id.buttonCancel);
            Button okButton = alertDialog.findViewById(R.id.buttonOk);
            cancelButton.setOnClickListener(view -> dismissDialog(alertDialog, view));
            okButton.setText(getResources().getString(R.string.dlg_exit_title));
            okButton.setOnClickListener(view -> confirmCloseAndExit(alertDialog, view));
            alertDialog.show();
        } catch (Exception e) {
            Log.e("ActivationCodeFragment", "Exception " + e.getMessage());
        }
    }

    /**
     * When verification is needed, an empty code field stops here with the validator's error.
     * Otherwise the trimmed code is stored, the spinner shown and state 6 pushed. Example: " 1234
     * " is stored as "1234". Without verification, state 6 is pushed with no code and no spinner.
     */
    private void submitActivation() {
        if (smsVerifyNeeded) {
            // SMS verification needed, validate activation code.
            if (validator.validate(binding.activationCodeInput)) {
                vm.setActivationCode(binding.activationCodeInput.getEditText().getText().toString().trim());
                showLoading();
                vm.getActivityState().setValue(6);
            }
        } else {
            vm.getActivityState().setValue(6);
        }
    }

    /**
     * Does nothing when detached. Otherwise it pre-fills the dialog with the local number, or the
     * view model's last registration number, and places the cursor at its end.
     */
    private void showPhoneNumberDialog() {
        Context ctx = getContext();
        if (ctx != null) {
            Dialog phoneNumberDialog = new Dialog(ctx, R.style.AppCompatDialogStyle);
            try {
                if (phoneNumberDialog.getWindow() != null) {
                    phoneNumberDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    phoneNumberDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
            } catch (Exception ignored) {}
            phoneNumberDialog.setContentView(R.layout.dialog_phone_number_change);

            // Phone number input
            TextInputLayout phoneInput = phoneNumberDialog.findViewById(R.id.phoneNumberInput);

            // Buttons
            Button saveButton = phoneNumberDialog.findViewById(R.id.buttonSend);
            saveButton.setOnClickListener(view -> savePhoneNumber(phoneInput, phoneNumberDialog, view));
            Button cancelButton = phoneNumberDialog.findViewById(R.id.buttonCancel);
            cancelButton.setOnClickListener(view -> dismissDialogOnCancel(phoneNumberDialog, view));

            // Also copies the view model's number into the local field, so the label and later
            // dialogs reuse it.
            if (phoneNumber.isEmpty()) {
                String lastPhoneNumber = vm.getRegistrationPhoneNumber().getValue();
                if (lastPhoneNumber != null && !lastPhoneNumber.isEmpty()) {
                    phoneNumber = lastPhoneNumber;
                }
            }
            EditText phoneEditText = phoneInput.getEditText();
            if (phoneEditText != null) {
                phoneEditText.setText(phoneNumber);
                phoneEditText.setSelection(phoneEditText.length());
                phoneEditText.requestFocus();
            }
            phoneNumberDialog.show();
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                loadingDialog = LoadingDialogs.show(activity.getSupportFragmentManager());
            }
        }
    }

    /**
     * Creates the receiver, registers it for SMS_RETRIEVED_ACTION and starts the SMS Retriever
     * client. SEND_PERMISSION limits delivery to senders holding the Play services permission.
     * Exceptions anywhere here are swallowed, so the screen still works with manual entry.
     */
    private void registerSmsReceiver() {
        try {
            smsReceiver = new SmsReceiver();
            smsReceiver.setListener(new SmsReceiver.Listener() {
                @Override
                public void onTimeout() {
                }

                @Override
                public void onCodeReceived(String code) {
                    // A received code lands in the activation code field and in the view model,
                    // but is not submitted automatically.
                    if (phoneEditText != null) {
                        phoneEditText.setText(code);
                    }
                    if (vm != null) {
                        vm.setActivationCode(code);
                    }
                }

                @Override
                public void onError(String error) {
                }
            });

            Context context = getContext();
            if (context != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
                // From Android 13 (TIRAMISU) the export flag is passed explicitly;
                // RECEIVER_EXPORTED lets the broadcast from Play services reach this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
                } else {
                    context.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
                }

                // Start listening for SMS
                Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();
                task.addOnSuccessListener(ActivationCodeFragment::onSmsRetrieverStarted);
                task.addOnFailureListener(ActivationCodeFragment::onSmsStartFailed);
            }

        } catch (Exception e){
            new StringBuilder().append("Exception ").append(e);
        }
    }

    /**
     * Any state other than GONE, including INVISIBLE, counts as shown and collapses to GONE.
     */
    private void toggleDetailsPanel() {
        if (binding.detailsLayout.getVisibility() == View.GONE) {
            binding.detailsLayout.setVisibility(View.VISIBLE);
        } else {
            binding.detailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When visible after view creation, it recomputes smsVerifyNeeded, keeping the old value if
     * the pending list is null, and fills an empty phone number from the view model and then from
     * the logged-in session account. When hidden, it unregisters the SMS receiver. The reference
     * is cleared only when a context was available, so a later hide can retry.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            if (vCreated) {
                ArrayList<String> requestedInfo = vm.getConsumerPendingList().getValue();
                if (requestedInfo != null) {
                    smsVerifyNeeded = requestedInfo.contains("smsverify");
                }
                // Set the last phone number used by user for pre-population
                if (phoneNumber.isEmpty()) {
                    String lastPhoneNumber = vm.getRegistrationPhoneNumber().getValue();
                    if (lastPhoneNumber != null && !lastPhoneNumber.isEmpty()) {
                        phoneNumber = lastPhoneNumber;
                    }
                    // If still empty, attempt to load from login session as a fallback
                    if (phoneNumber.isEmpty()) {
                        String sessionPhone = AppSession.getInstance().getAccount().getPhoneNumber();
                        if (sessionPhone != null && !sessionPhone.isEmpty()) {
                            phoneNumber = sessionPhone;
                        }
                    }
                }
                // Set the phone number to the input field
                binding.phoneNumberText.setText(phoneNumber);
            }
        } else {
            if (smsReceiver != null) {
                try {
                    // SMS receiver is not needed anymore
                    Context context = getContext();
                    if (context != null) {
                        context.unregisterReceiver(smsReceiver);
                        smsReceiver = null;
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Back never leaves directly; it asks for close confirmation.
     */
    @Override
    public void onBackPressed() {
        showCloseConfirmation();
    }

    /**
     * Scoping to the activity is what lets this fragment and the other app-start fragments see the
     * same states and results.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Get reference to shared ViewModel
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            vm = new ViewModelProvider(mActivity).get(AppStartViewModel.class);
        }

    }

    /**
     * Both helpers need resources or no view, so they are created before onCreateView uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        psf = new PhoneNumberFormatter();
        validator = new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty));
    }

    /**
     * Relies on vm from onAttach for the result observer, which is bound to the view lifecycle and
     * so drops with the view. The phone label and the change button open the same dialog. The
     * OnBackKeyListener on the code field submits just as the Next button does. vCreated is set
     * before observation starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = RegistrationBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        binding.detailsToggle.setOnClickListener(this::toggleDetails);

        // Listen for the activation code SMS
        registerSmsReceiver();

        binding.phoneNumberText.setOnClickListener(this::onPhoneNumberEditClicked);

        // Clicking on the phone number field should open the phone number change popup
        binding.changePhoneButton.setOnClickListener(this::onPhoneNumberFieldClicked);

        // Caches the code field's EditText for the SMS listener and the key listener below.
        if (binding.activationCodeInput.getEditText() != null) {
            phoneEditText = binding.activationCodeInput.getEditText();
        }
        phoneEditText.setOnKeyListener(new OnBackKeyListener() {

            @Override
            public void onBackKey(View v) {
                submitActivation();
            }
        });
        phoneEditText.requestFocus();

        // Submit the activation code
        binding.nextButton.setOnClickListener(this::onNextClicked);

        // Find help button from header
        LinearLayout mHelpButton = (LinearLayout) view.findViewById(R.id.help_button);
        // The header help button is optional in the layout and is shown and wired only when
        // present.
        if (mHelpButton != null) {
            mHelpButton.setVisibility(View.VISIBLE);
            mHelpButton.setOnClickListener(this::openHelp);
        }

        // Mark view created
        vCreated = true;

        // Observe cases where registration is done
        vm.getRegistrationResult().observe(
                getViewLifecycleOwner(), this::onRegistrationStateChanged);

        return view;
    }

}
