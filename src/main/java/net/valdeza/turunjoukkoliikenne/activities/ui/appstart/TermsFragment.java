/*
 * Shows the terms of use in a child web fragment and writes the user's choice to the shared view
 * model's terms state before routing on. In registration, accepting launches RegistrationActivity
 * and declining sets activity state 7. For "consuLogin", accepting starts the login and declining
 * sets state 17. For "virtuLogin", the flow goes to state 20 when the terms state is 1, and to 7
 * otherwise. The accept checkbox is enabled only after the web page reports it loaded. Each time
 * the screen becomes visible a fresh TermsOfUseFragment is loaded for the current language, and it
 * is removed again on hiding.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import api.AppSession;
import base.BaseFragment;
import app.binding.TermsBinding;
import app.booking.WebFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import net.payiq.kilpilahti.R;
import util.LanguageHelper;

public class TermsFragment extends BaseFragment {

    private TermsBinding binding;
    /**
     * Set by the web listener; until true, the checkbox stays disabled and ticking it cannot
     * enable OK.
     */
    private boolean licenseLoaded = false;
    /**
     * Read from the "set_user_login" argument on each visibility and passed on to the terms web
     * fragment.
     */
    private boolean loginRequested = false;

    private boolean viewCreated = false;
    private AppStartViewModel vm;
    /**
     * Replaced by a new instance every time the fragment becomes visible; kept so it can be
     * removed on hiding.
     */
    private WebFragment termsWebFragment = null;

    // A launcher for registration
    private final ActivityResultLauncher<Intent> registrationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onRegistrationResult
    );


    /**
     * Logged-in users get terms state 0 and everyone else 1, even on decline. Example: a
     * logged-out "virtuLogin" user pressing cancel gets state 1, so handleTermsResult sees
     * termsAccepted true and moves to state 20.
     */
    private void onCancelClick(View v) {
        if (AppSession.getInstance().getAccount().isLoggedIn()) {
            vm.getTermsState().setValue(0);
        } else {
            vm.getTermsState().setValue(1);
        }
        handleTermsResult(false);
    }

    /**
     * Always records terms state 1 before routing as accepted.
     */
    private void onOkClick(View v) {
        vm.getTermsState().setValue(1);
        handleTermsResult(true);
    }

    /**
     * The login type is read only outside registration; a null type or any type other than the two
     * checked leaves the activity state unchanged.
     */
    private void handleTermsResult(boolean accepted) {
        new StringBuilder().append("handleTermsFragmentResult: ").append(accepted);
        if (vm.isRegistration()) {
            new StringBuilder().append("handleTermsFragmentResult: Registration terms ").append(accepted);
            if (accepted) {
                launchRegistration();
            } else {
                vm.getActivityState().setValue(7);
            }
        } else {
            String type = vm.getLoginType();
            if (type != null) {
                if (type.equals("consuLogin")) {
                    if (accepted) {
                        vm.startLogin();
                    } else {
                        vm.getActivityState().setValue(17);
                    }
                } else if (type.equals("virtuLogin")) {
                    boolean termsAccepted;
                    try {
                        // A null terms state fails on unboxing and is treated as not accepted,
                        // which leads to state 7.
                        termsAccepted = vm.getTermsState().getValue() == 1;
                    } catch (Exception e) {
                        new StringBuilder().append("").append(e);
                        termsAccepted = false;
                    }
                    if (termsAccepted) {
                        vm.getActivityState().setValue(20);
                        return;
                    }
                    vm.getActivityState().setValue(7);
                }
            }
        }
    }


    /**
     * The result code and data are not inspected; returning from registration always sets state 7.
     */
    private void onRegistrationResult(ActivityResult result) {
        vm.getActivityState().setValue(7);
    }

    /**
     * Ticks before the license has loaded leave the OK button as it is.
     */
    private void onAcceptCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (licenseLoaded) {
            binding.okButton.setEnabled(isChecked);
        }
    }

    /**
     * Opens HelpActivity on the "registration" topic with SINGLE_TOP and CLEAR_TASK flags.
     */
    private void onHelpClicked(View v) {
        // Open help activity
        Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        helpIntent.putExtra("HELP_TOPIC", "registration");
        startActivity(helpIntent);
    }


    /**
     * The "name" argument identifies this step as "terms".
     */
    public static TermsFragment newInstance() {
        TermsFragment fragment = new TermsFragment();

        // Supply arguments
        Bundle args = new Bundle();
        args.putString("name", "terms");
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Launches the RegistrationActivity, asking it for the phone number.
     * The result is handled in onRegistrationResult.
     */
    private synchronized void launchRegistration() {
        // Without a context no intent can be built, so an accept while detached does nothing.
        if (getContext() == null) {
            return;
        }

        // Launch the registration activity
        Intent regIntent = new Intent(getContext(), RegistrationActivity.class);
        regIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        regIntent.putExtra("askPhone", true);

        registrationLauncher.launch(regIntent);
    }

    /**
     * Load success shows and enables the checkbox and sets licenseLoaded; failure disables it and
     * clears the flag. Neither callback changes the OK button directly.
     */
    private WebFragment.WebViewListener createWebViewListener() {
        return new WebFragment.WebViewListener() {
            @Override
            public void onLoaded(int code, String message) {
                binding.acceptCheckBox.setVisibility(View.VISIBLE);
                // Set flag to track license loaded
                licenseLoaded = true;
                // Enable terms checkbox state
                binding.acceptCheckBox.setEnabled(true);
            }

            @Override
            public void onLoadFailed(int code) {
                licenseLoaded = false;
                // Disable terms checkbox state
                binding.acceptCheckBox.setEnabled(false);
            }
        };
    }

    /**
     * When visible with a view, registration-free sessions get a disabled OK button with the
     * checkbox and text hidden. Otherwise the checkbox is unchecked and enabled only if the
     * license has loaded, and OK stays disabled until it is ticked. A new terms fragment is then
     * loaded with command "license" and the current language code.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            if (getArguments() != null) {
                loginRequested = getArguments().getBoolean("set_user_login", false);
            }
            if (viewCreated) {
                if (!AppSession.getInstance().isRegistrationRequired()) {
                    // Disable the terms ok button...
                    binding.okButton.setEnabled(false);
                    binding.acceptCheckBox.setVisibility(View.GONE);
                    binding.acceptTermsText.setVisibility(View.GONE);
                } else {
                    binding.okButton.setText(getString(R.string.registration_btn_next));
                    binding.acceptTermsText.setVisibility(View.VISIBLE);
                    binding.cancelButton.setVisibility(View.VISIBLE);
                    binding.acceptCheckBox.setChecked(false);
                    binding.acceptCheckBox.setEnabled(licenseLoaded);
                    binding.acceptCheckBox.setVisibility(View.VISIBLE);
                    binding.okButton.setEnabled(false);
                }
            }

            // Fetch the latest version of terms
            termsWebFragment = new TermsOfUseFragment();
            Bundle args = new Bundle();
            args.putString("command", "license");
            args.putString("command_params", LanguageHelper.getLanguageCode());
            args.putBoolean("set_user_login", loginRequested);
            termsWebFragment.setArguments(args);
            // Attach web view listener to monitor license loading state
            termsWebFragment.setWebViewListener(createWebViewListener());
            // Show the terms web fragment
            getChildFragmentManager().beginTransaction().replace(R.id.container, termsWebFragment, "TermsOfUseFragment").commit();
        } else if (termsWebFragment != null) {
            // Remove the terms webview fragment when there is no need
            getChildFragmentManager().beginTransaction().remove(termsWebFragment).commit();
        }
    }
    /**
     * Back behaves exactly like the cancel button.
     */
    @Override
    public void onBackPressed() {
        onCancelClick(binding.cancelButton);
    }

    /**
     * Obtains the activity-scoped view model shared with the other app-start fragments.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Get reference to shared ViewModel
        if (getActivity() != null) {
            vm = new ViewModelProvider(getActivity()).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Starts with the checkbox disabled and licenseLoaded false, since each new view must wait for
     * its own terms page to load. With the "ru" language, the checkbox uses the loan_cb_agree
     * text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = TermsBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        binding.okButton.setOnClickListener(this::onOkClick);
        binding.cancelButton.setOnClickListener(this::onCancelClick);
        binding.acceptTermsText.setText(getString(R.string.accept_terms_of_use));

        binding.acceptCheckBox.setEnabled(false);
        binding.acceptCheckBox.setOnCheckedChangeListener(this::onAcceptCheckedChanged);

        // Find help button from header
        LinearLayout mHelpButton = (LinearLayout) view.findViewById(R.id.help_button);
        if (mHelpButton != null) {
            mHelpButton.setVisibility(View.VISIBLE);
            mHelpButton.setOnClickListener(this::onHelpClicked);
        }

        // Russian uses a different agreement text on the checkbox
        if (AppSession.getInstance().getLanguage().equals("ru")) {
            binding.acceptCheckBox.setText(R.string.loan_cb_agree);
        }

        licenseLoaded = false;

        // Mark view created
        viewCreated = true;

        return view;
    }

    /**
     * Clears viewCreated so later visibility changes skip the button and checkbox setup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Web fragment that shows the terms page and sends some links to an outside viewer instead of
     * loading them in place.
     */
    public static class TermsOfUseFragment extends WebFragment {

        /**
         * Opens hsl.fi links in an external viewer.
         * @param url the URL being loaded
         * @return True if the URL loading request was handled
         */
        @Override
        public boolean shouldOverrideUrl(String url) {
            // Matches "hsl.fi" anywhere in the URL text, including path or query; a match starts
            // an ACTION_VIEW intent, and false leaves the load to WebFragment.
            if (url != null && url.contains("hsl.fi")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false;
        }

    }

}
