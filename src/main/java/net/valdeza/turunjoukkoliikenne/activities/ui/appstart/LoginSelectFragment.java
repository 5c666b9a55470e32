/*
 * Shows the landing screen where the user picks a login method: email, tickets by card, virtual
 * login or, behind a feature flag, Google. Each button writes a code to the shared view model's
 * activity state (12, 13 or 14); a Google result is handed to the view model instead. onCreateView
 * sets visibility from feature flags and connectivity and reads the partner name from the saved
 * login hint. onActivate, gated by viewCreated, relabels and tints the virtual-login button when
 * it is allowed and a session is stored. It also shows the partner name when several configs exist
 * and resets and checks the session when AppSession has none.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import api.AppSession;
import base.BaseFragment;
import databinding.LoginSelectFragmentBinding;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.payiq.kilpilahti.R;
import results.ApiResponse;
import session.SessionHelper;
import settings.FeatureFlags;
import app.user.NetworkStatus;
import util.ConfigFiles;
import util.DrawableUtils;

import java.util.ArrayList;
import java.util.Properties;

/**
 * BaseFragment subclass.
 * Use the {@link LoginSelectFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class LoginSelectFragment extends BaseFragment {
    /**
     * Activity-scoped view model taken in onAttach and shared with LoginFragment; it is null if
     * onAttach found no activity.
     */
    private AppStartViewModel loginViewModel;

    private LoginSelectFragmentBinding binding;

    /**
     * True from the end of onCreateView until onDestroy; onActivate does nothing while it is
     * false.
     */
    private boolean viewCreated = false;

    /**
     * Read from the account on every call, so a change in permission takes effect at the next
     * activation.
     */
    private boolean isVirtualLoginEnabled() {
        return AppSession.getInstance().getAccount().isAllowed();
    }

    /**
     * Filled from the saved login hint in onCreateView. The text set earlier in onCreateView uses
     * the value held before that read, and onActivate later replaces it with the display name.
     */
    private String partnerName = "";

    /**
     * Callback for checkSession: it only acknowledges the response and returns true.
     */
    private static boolean dismissResult(ApiResponse res) {
        res.acknowledge();
        return true;
    }

    private void onHelpClick(View v) {
        Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        helpIntent.putExtra("HELP_TOPIC", "login");
        startActivity(helpIntent);
    }

    /**
     * The Google account is handed to the view model unchanged; this fragment does no sign-in work
     * itself.
     */
    private void onGoogleSignIn(GoogleSignInAccount result) {
        loginViewModel.signInWithGoogle(result);
    }

    public static LoginSelectFragment newInstance() {
        LoginSelectFragment fragment = new LoginSelectFragment();
        Bundle args = new Bundle();
        args.putString("name", "loginSelect");
        fragment.setArguments(args);
        return fragment;
    }

    private synchronized void onEmailLoginClick(View view) {
        loginViewModel.getActivityState().setValue(12);
    }

    private synchronized void onVirtualLoginClick(View view) {
        loginViewModel.getActivityState().setValue(14);
    }

    /**
     * The tickets button takes the card-login path and writes state 13.
     */
    private synchronized void onTicketsClick(View view) {
        onCardLoginClick();
    }

    /**
     * Converts the full display height from pixels to dp. Example: 2400 px at density 3.0 gives
     * 800 dp, which selects the full logo, while 2200 px gives about 733 dp and the compact one.
     */
    private void setLandingLogo(View v) {
        ImageView iv = v.findViewById(R.id.landingProductLogo);
        int height = getResources().getDisplayMetrics().heightPixels;
        // Heights of 790 dp or less get the compact logo.
        float density = getResources().getDisplayMetrics().density;
        float heightDp = height / density;
        if (heightDp > 790)
            iv.setImageResource(R.drawable.logo_full);
        else
            iv.setImageResource(R.drawable.logo_compact);
    }

    private synchronized void onCardLoginClick() {
        loginViewModel.getActivityState().setValue(13);
    }

    @Override
    public void onActivate(boolean active) {
        String id = "activate " + active;

        if (active && viewCreated) {
            if (isVirtualLoginEnabled() && NetworkStatus.getInstance().hasStoredSession()) {
                String label = getResources().getString(R.string.show_tickets);
                binding.virtualLoginButton.setText(label);

                // Parallel arrays with one entry each: green is applied in the enabled state.
                int[] colors = new int[]{
                        ContextCompat.getColor(requireActivity(), R.color.green)
                };
                int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}};
                ColorStateList stateList = new ColorStateList(states, colors);
                binding.virtualLoginButton.setBackgroundTintList(stateList);
            }

            // The partner row is shown only when several configs exist; an empty partner name
            // keeps the text set at creation.
            ArrayList<Properties> availableConfigs = ConfigFiles.getInstance().getAvailableConfigs();

            if(availableConfigs.size() > 1) {
                binding.partnerLayout.setVisibility(View.VISIBLE);

                if (!partnerName.isEmpty()) {
                    String lang = AppSession.getInstance().getLanguage();
                    String name = ConfigFiles.getInstance().getDisplayName(requireContext(), partnerName, lang);
                    binding.partnerNameText.setText(name);
                }
            }
            else
                binding.partnerLayout.setVisibility(View.GONE);

            // With no session, local session state is reset and a session check is started whose
            // result dismissResult only acknowledges.
            if(!AppSession.getInstance().hasSession()) {
                SessionHelper.resetSession(getContext());
                AppSession.getInstance().checkSession(LoginSelectFragment::dismissResult);
            }
        }
    }

    /**
     * Raises the virtual-login flag on every departure; LoginFragment's onActivate clears it
     * again.
     */
    @Override
    public void onDeactivate() {
        if (loginViewModel != null)
            loginViewModel.getVirtualLoginFlag().setValue(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewModelStoreOwner ownerProducer = activity;
            ViewModelProvider provider = new ViewModelProvider(ownerProducer);
            loginViewModel = provider.get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        binding = LoginSelectFragmentBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        setLandingLogo(root);

        // The SHOW_PARTNER_LOGO flag alone decides whether the partner logo is visible.
        if (FeatureFlags.getInstance().isEnabled("SHOW_PARTNER_LOGO"))
            binding.partnerLogo.setVisibility(View.VISIBLE);
        else
            binding.partnerLogo.setVisibility(View.GONE);

        binding.ticketsButton.setOnClickListener(this::onTicketsClick);

        binding.hiddenGroup.setVisibility(View.GONE);
        binding.partnerNameText.setText(partnerName);

        LinearLayout helpButton = root.findViewById(R.id.help_button);

        if (helpButton != null) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(this::onHelpClick);
        }

        FeatureFlags featureFlags = FeatureFlags.getInstance();
        boolean googleLogin = featureFlags.isEnabled("SHOW_GOOGLE_LOGIN");

        // The completion listener and the activity's result registry are set on the Google button
        // before load() is called.
        if (googleLogin) {
            binding.googleSignInButton.setOnGoogleSignInCompleteListener(this::onGoogleSignIn);
            binding.googleSignInButton.setResultRegistry(requireActivity().getActivityResultRegistry());
            binding.googleSignInButton.load();

            binding.googleSignInButton.setVisibility(View.VISIBLE);
        } else {
            binding.googleSignInButton.setVisibility(View.GONE);
        }

        binding.emailLoginButton.setOnClickListener(this::onEmailLoginClick);

        Context context = getContext();
        if (context != null)
            DrawableUtils.tint(binding.ticketsButton.getCompoundDrawablesRelative(), ContextCompat.getColor(context, R.color.app_button_icon_color));

        // Connectivity is checked only here, so the virtual-login button keeps its creation-time
        // visibility; its click listener is attached only when the button is shown.
        if (featureFlags.isEnabled("HIDE_VIRTUAL_LOGIN") || !NetworkStatus.getInstance().isConnected())
            binding.virtualLoginButton.setVisibility(View.GONE);
        else {
            binding.virtualLoginButton.setVisibility(View.VISIBLE);
            binding.virtualLoginButton.setOnClickListener(this::onVirtualLoginClick);
        }

        // A null or empty saved hint keeps the current partner name.
        String propertiesFile = AppSession.getInstance().getSavedLoginHint();
        if (propertiesFile != null && !propertiesFile.isEmpty())
            this.partnerName = propertiesFile;

        viewCreated = true;

        return root;
    }

    /**
     * viewCreated is reset in onDestroy rather than when the view is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
