package app.booking;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import api.AppSession;

import app.binding.DisputeBinding;

import app.user.LanguageCallback;
import app.user.NetworkStatus;

import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;

import java.util.ArrayList;
import java.util.HashMap;

import feedback.FeedbackConfig;

import session.SessionManager;

import net.payiq.kilpilahti.R;

import results.ApiResponse;
import results.RulesSource;

import util.ErrorDialogs;
import util.KeyboardUtils;

import validation.EmailValidator;
import validation.EmptyFieldValidator;
import validation.FormValidator;

/**
 * Fragment for a dispute form with free text, an optional category spinner and an email field that
 * only connected, logged-out users see. Submitting sends one dispute request, and after the user
 * acknowledges success the host activity is closed.
 */
public class DisputeFragment extends Fragment {

    /**
     * Set only when the view was created while the device was connected and the user was not
     * logged in. Whether it is null decides which validation path onSubmitClicked takes.
     */
    private FormValidator emailValidator;
    private DialogFragment progressDialog;
    private DisputeBinding binding;
    private EmptyFieldValidator disputeValidator;
    /**
     * Taken from the "id" argument written by newInstance, and stays empty when the fragment has
     * no arguments.
     */
    private String disputeId = "";
    /**
     * Raw list of HashMap entries, each read for "description" (the spinner label) and "category"
     * (the value sent). Spinner positions index straight into this list.
     */
    private ArrayList categories;
    /**
     * Stays empty whenever no category spinner is filled, so the dispute is then sent with an
     * empty category.
     */
    private String selectedCategory = "";

    /**
     * Blocks a second submit while a request is pending, and is cleared only in onSubmitResult.
     */
    private boolean submitting = false;

    public static DisputeFragment newInstance(String id) {
        DisputeFragment f = new DisputeFragment();
        Bundle args = new Bundle();
        // The key "id" must match the one onCreateView reads back.
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    private void showProgressDialog() {
        // The null check keeps at most one loading dialog at a time. With no activity attached,
        // nothing is shown and the field stays null.
        if (progressDialog == null) {
            if(getActivity() == null) return;
            progressDialog = LoadingDialogs.show(getActivity().getSupportFragmentManager());
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared even when already null, so the next showProgressDialog can create a fresh
        // dialog.
        progressDialog = null;
    }

    /**
     * Fires the check asynchronously without waiting. onSubmitClicked submits the dispute in the
     * same click whatever the check later returns.
     */
    private void requestEmailCheck(String email) {
        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);

        // force skip cache
        AppSession.getInstance().getUserApi().checkEmail(this::onEmailChecked, map, "force_skip_cache");
    }

    private synchronized void handleError(ApiResponse r) {
        if (r != null) {
            new StringBuilder().append("handleError : +  ").append(r.getMessage());
        } else
            Log.e("SettingsFF", "NO ERROR!");
    }

    /**
     * Marks the session email as checked only on status 1 and only while an email validator
     * exists; any other status goes to handleError. Always returns true.
     */
    private boolean onEmailChecked(ApiResponse r) {
        if (r.getStatus() == 1) {
            if (emailValidator != null) {
                AppSession.getInstance().setEmailChecked(true);
            }
        } else {
            handleError(r);
        }

        return true;
    }

    /**
     * Together with synchronized, the submitting flag makes a click during an in-flight request
     * return early. The button is disabled here and re-enabled in onSubmitResult.
     */
    private synchronized void submitDispute(String input) {
        LanguageCallback callback = this::onSubmitResult;

        if (submitting) {
            return;
        }
        binding.submitButton.setEnabled(false);

        submitting = true;
        showProgressDialog();

        AppSession.getInstance().sendDispute(callback, disputeId, input, this.selectedCategory, "force_skip_cache");
    }

    private void onAcceptDialogClosed(DialogInterface dialog, int which) {
        // The clicked button is ignored, so any close of the success dialog finishes the host
        // activity.
        getActivity().finish();
    }

    private boolean onSubmitResult(ApiResponse result) {
        // Progress dialog, button and flag are reset before the activity check. A result that
        // arrives after detach still unlocks the form but shows nothing and returns false.
        dismissProgressDialog();
        binding.submitButton.setEnabled(true);
        submitting = false;

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        if (result.isSuccess()) {
            ConfirmDialog.showWithResIdsAndListener(getActivity().getSupportFragmentManager(), 0, R.string.dispute_dlg_accept_message, this::onAcceptDialogClosed);
        } else {
            // The generic failure message appears only when ErrorDialogs.showError returns true.
            if (ErrorDialogs.showError(getActivity().getSupportFragmentManager(), activity, result)) {
                ConfirmDialog.showWithResIds(getActivity().getSupportFragmentManager(), 0, R.string.dispute_dlg_failed_message);
            }
        }
        return true;
    }

    private void onSubmitClicked(View v) {
        boolean isValidatedEmail = false;
        // Empty dispute text returns before any validator runs, so no error message is shown for
        // it.
        if(binding.disputeInput.getText().toString().isEmpty()){
            return;
        }
        // isValidatedEmail becomes true only when the email passes both validators and the edit
        // text exists; the email check request starts at that point.
        if (emailValidator != null && emailValidator.validate(binding.emailInput) && binding.emailInput.getEditText() != null) {
            requestEmailCheck(binding.emailInput.getEditText().getText().toString());
            isValidatedEmail = true;
        }

        // Offline or logged-in users have no email validator and only need valid dispute text.
        // Otherwise both the text and the email must pass, and a failed email is validated again
        // so its error is displayed.
        if (emailValidator == null) {
            if (disputeValidator.validate(binding.disputeInput)) {
                submitDispute(binding.disputeInput.getText().toString());
            }
        } else {
            if (disputeValidator.validate(binding.disputeInput) && isValidatedEmail) {
                submitDispute(binding.disputeInput.getText().toString());
            } else if (!isValidatedEmail) {
                emailValidator.validate(binding.emailInput);
            }
        }
    }

    private void onCancelClicked(View v) {
        // Any exception from finishing is swallowed, so cancel cannot crash the fragment.
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } catch (Exception ignore) {
        }
    }

    private void showKeyboard() {

        // Runs 500 ms after onResume requests focus, through postDelayed.
        KeyboardUtils.showKeyboard(getActivity(), binding.disputeInput);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned root view
        // itself.
        binding = DisputeBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        Bundle args = getArguments();
        if (args != null) {
            this.disputeId = args.getString("id", "");
        }

        // init dispute validator
        disputeValidator = new EmptyFieldValidator(getString(R.string.dispute_validation));

        // The same condition, negated, later hides the email field, so the validator exists
        // exactly when the field is visible at creation time.
        if(NetworkStatus.getInstance().isConnected() && !AppSession.getInstance().isLoggedIn()) {
            emailValidator = new FormValidator();
            emailValidator.addValidator(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
            emailValidator.addValidator(new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty)));
        } else {
            emailValidator = null;
        }

        // When rules is null, the spinner is neither filled nor hidden and selectedCategory stays
        // empty.
        RulesSource rules = SessionManager.getRules();
        if (rules != null) {
            this.categories = FeedbackConfig.getCategories(rules, AppSession.getInstance().getLanguage());

            // The spinner is used only for two or more categories. With exactly one, it is hidden
            // and the category sent is empty.
            if (categories != null && categories.size() > 1) {
                // Get categories
                ArrayList<String> categoryNames = new ArrayList<>();

                for (Object category : categories) {
                    HashMap categoryHash = (HashMap) category;

                    String name = (String) categoryHash.get("description");
                    categoryNames.add(name);
                }

                // Prevent from null activity
                Activity activity  = getActivity();
                // Returning here also skips the spinner listener, the email-field hiding and the
                // button listeners below.
                if(activity == null)
                    return root;

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity, R.layout.spinner_layout_item, categoryNames);
                // Preselects the first entry to match the spinner's initial position 0 before any
                // selection event arrives.
                this.selectedCategory = (String) ((HashMap) categories.get(0)).get("category");
                binding.categorySpinner.setAdapter(spinnerArrayAdapter);
            } else {
                // Hide the category selection it if we lack it / have only one category
                binding.categoryLabel.setVisibility(View.GONE);
                binding.categorySpinner.setVisibility(View.GONE);
            }
            // Attached even when the spinner is hidden. Positions map directly into categories
            // because categoryNames was built in the same order.
            binding.categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {

                    HashMap category = (HashMap) categories.get(position);
                    selectedCategory = (String) category.get("category");
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }

        // hide email field if user is logged in
        if(!NetworkStatus.getInstance().isConnected() || AppSession.getInstance().isLoggedIn()) {
            binding.emailInput.setVisibility(View.GONE);
        }

        // assign callbacks
        binding.submitButton.setOnClickListener(v -> onSubmitClicked(v));
        binding.cancelButton.setOnClickListener(v -> onCancelClicked(v));

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

        // binding is assigned in onCreateView, which runs before any pause.
        if (binding.disputeInput != null) {
            KeyboardUtils.hideKeyboard(getActivity(), binding.disputeInput);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (binding.disputeInput != null) {
            binding.disputeInput.requestFocus();
            // The delay gives the focus request time to take effect before the keyboard is opened.
            binding.disputeInput.postDelayed(() -> showKeyboard(), 500);
        }
    }
}
