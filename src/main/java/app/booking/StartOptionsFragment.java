/*
 * Shows a start screen with register, log in and back buttons, and hides the logo unless the
 * SHOW_PAYIQ_LOGO_IN_SETTINGS flag is enabled. Each button click goes through a private handler to
 * a public method, which either starts another activity or passes back navigation to the host
 * activity.
 */
package app.booking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;

import settings.FeatureFlags;

import app.binding.RegisterMorePaymentMethodsFragmentBinding;

public class StartOptionsFragment extends Fragment {
    /**
     * Assigned in onCreateView and holds the inflated views that the button listeners are attached
     * to.
     */
    private RegisterMorePaymentMethodsFragmentBinding binding;

    private void onRegisterClick(View view) {
        openRegistration();
    }

    private void onLoginClick(View v) {
        openAppStart();
    }

    private void onBackClick(View v) {
        goBack();
    }

    /**
     * The fragment gets an empty arguments Bundle, so getArguments returns that Bundle rather than
     * null.
     */
    public static StartOptionsFragment newInstance() {
        StartOptionsFragment fragment = new StartOptionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = RegisterMorePaymentMethodsFragmentBinding.inflate(inflater, container, false);
        ScrollView view = binding.getRoot();

        // The flag is negated, so the logo is hidden when the flag is disabled.
        boolean isLogoHidden = !FeatureFlags.getInstance().isEnabled("SHOW_PAYIQ_LOGO_IN_SETTINGS");
        if (isLogoHidden) {
            // We should hide the logo while keeping the used screen estate
            binding.logo.setVisibility(View.INVISIBLE);
        }

        // Each listener calls a private handler, which calls the matching public navigation
        // method.
        binding.registerForMorePaymentMethods.registerButton.setOnClickListener(v -> onRegisterClick(v));
        binding.registerForMorePaymentMethods.loginButton.setOnClickListener(v -> onLoginClick(v));
        binding.registerForMorePaymentMethods.backButton.setOnClickListener(v -> onBackClick(v));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void goBack() {
        // Calls the host activity's back handling, so the fragment back stack or finishing the
        // activity applies as usual.
        requireActivity().onBackPressed();
    }

    public void openAppStart() {
        Intent i = new Intent(getActivity(), AppStartActivity.class);
        // Passes the fixed value 13 under the appStartActivityNextStage key.
        i.putExtra("appStartActivityNextStage", 13);
        startActivity(i);
    }

    public void openRegistration() {
        // Registration is started with no extras.
        Intent i = new Intent(getActivity(), RegistrationActivity.class);
        startActivity(i);
    }
}
