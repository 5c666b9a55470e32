/*
 * Drives the startup login screen from the shared AppStartViewModel's state LiveData. Activation
 * posts state 0, shows progress and starts login. The observer then handles state 2 by starting
 * login, and -1 by showing the view model's error text or posting 18. State 1 either continues
 * offline from the stored consumer or shows a no-network message with a retry button. The error OK
 * button posts state 13 through performLogin, and retry restarts login. States are ignored unless
 * the view model's current fragment tag is this fragment's tag.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.json.JSONObject;

import base.BaseFragment;
import login.LoginRequest;

import net.payiq.kilpilahti.R;

import app.binding.ErrorLayoutBinding;
import app.binding.FragmentConsumerLoginBinding;

import app.user.NetworkStatus;

import api.AppSession;

import session.SessionHelper;

import util.StatusBarUtils;

public class StartupLoginFragment extends BaseFragment {

    private FragmentConsumerLoginBinding binding;
    private ErrorLayoutBinding contentBinding;

    /**
     * Found by id in onCreateView; null until then.
     */
    private ProgressBar progressBar = null;
    private TextView loadingText = null;

    private AppStartViewModel viewModel;

    /**
     * True from onCreateView until onDestroy; helpers that may run early check it.
     */
    private boolean viewCreated = false;


    /**
     * Hides the spinner and the error view but shows the loading layout itself, so the message and
     * the retry button become visible.
     */
    private void showNoNetworkMessage() {
        Context context = getContext();
        if (context != null && viewCreated) {
            String text = context.getResources().getString(R.string.startup_no_network_no_user_msg);
            loadingText.setText(text);
            loadingText.setVisibility(View.VISIBLE);
            binding.errorView.getRoot().setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
            showLoadingIndicator();
        }
    }

    private void hideLoadingIndicator() {
        binding.loadingScreenLayout.setVisibility(View.GONE);
    }

    private void onLoginClicked(View v) {
        performLogin();
    }

    private void onRetryClicked(View v) {
        retryLogin();
    }

    /**
     * The view model is shared, so the tag check keeps this fragment from acting on states posted
     * while another fragment is current.
     */
    private void onViewModelStateChanged(Integer state) {
        new StringBuilder().append("VM state ").append(state);
        if (!viewModel.getCurrentFragmentTag().equals(getTag())) {
            return;
        }

        if (state != null) {
            switch (state) {
                case 1:
                    if (!NetworkStatus.getInstance().isConnected()) {
                        String sessionUser = AppSession.getInstance().getAccount().getLoginIdentity();
                        String lastUser = viewModel.getLastUsername();
                        // Offline use is allowed only for a known last user. A null lastUser
                        // blocks it, while an empty one or one equal to the session's login
                        // identity allows it.
                        boolean correctUser = (lastUser != null)
                                && (sessionUser.equals(lastUser) || lastUser.isEmpty());
                        if (correctUser) {
                            // After a restart the consumer comes from the copy in the files folder.
                            JSONObject consumer = AppSession.getInstance().getAccount().fetchConsumerJson();
                            // The stored consumer is applied only when its JSON has at least one
                            // key.
                            if (consumer.length() > 0) {
                                AppSession.getInstance().getAccount().applyConsumer(consumer);
                            }
                            String phoneNumber = AppSession.getInstance().getAccount().getPhoneNumber();
                            // With a phone number on the account, state 16 is posted if the view
                            // model says login is required, and the screen is otherwise left as
                            // is. Without a phone number, the status text is shown.
                            if (phoneNumber != null && !phoneNumber.isEmpty()) {
                                if (viewModel.isLoginRequired()) {
                                    viewModel.getActivityState().postValue(16);
                                }
                                return;
                            }
                            showStatusText(viewModel.getStatusText());
                            return;
                        }
                    }
                    // Reached when online, or when offline with a different or unknown user.
                    showNoNetworkMessage();
                    break;
                case -1:
                    LoginRequest loginRequest = viewModel.getLoginRequest().getValue();
                    // Read as (request exists with a nonzero status code) or offline. Example:
                    // connected with a request whose status is 0 posts 18; a nonzero status shows
                    // the error text if there is any.
                    if (loginRequest != null && loginRequest.getStatusCode() != 0 || !NetworkStatus.getInstance().isConnected()) {
                        // show status text only if this login request failed, or if not connected to network
                        String status = viewModel.getErrorText();
                        if (status != null && !status.isEmpty()) {
                            showStatusText(status);
                        }
                    }
                    else {
                        viewModel.getActivityState().postValue(18);
                    }
                    break;
                case 2:
                    showLoginProgress();
                    viewModel.startLogin();
                    break;
            }
        }
    }

    /**
     * Returns a fragment whose "name" argument is "consuLogin".
     */
    public static StartupLoginFragment newInstance() {
        StartupLoginFragment fragment = new StartupLoginFragment();
        Bundle args = new Bundle();
        args.putString("name", "consuLogin");
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Records the account nickname with SessionHelper, then posts activity state 13.
     */
    private synchronized void performLogin() {
        SessionHelper.setUser(getContext(), AppSession.getInstance().getAccount().getNickname());

        boolean newUser = viewModel.getPhoneChangeLiveData().getValue() == Boolean.TRUE;
        if (newUser && !NetworkStatus.getInstance().isConnected()) {
            viewModel.getActivityState().postValue(13);
        }
        else {
            viewModel.getActivityState().postValue(13);
        }
    }

    private void showLoadingIndicator() {
        binding.loadingScreenLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the loading layout and retry button for the error view with the given text; its OK
     * button calls performLogin.
     */
    private void showStatusText(String text) {
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        hideLoadingIndicator();
        binding.errorView.getRoot().setVisibility(View.VISIBLE);
        contentBinding.errorDesc.setText(text);
    }


    private void showLoginProgress() {
        binding.errorView.getRoot().setVisibility(View.GONE);
        binding.noNetworkRetryButton.setVisibility(View.GONE);
        loadingText.setText(R.string.app_loading_login);
        loadingText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        showLoadingIndicator();
    }

    /**
     * Does nothing before the view exists. viewModel is null if onAttach found no activity, hence
     * the check.
     */
    private void retryLogin() {
        if (viewCreated) {
            showLoginProgress();
            AppStartViewModel model = viewModel;
            if (model != null) {
                model.restartLogin();
            }
        }
    }

    @Override
    public void onActivationChanged(boolean active) {
        if (active && viewCreated) {
            // show progress bar and login text
            viewModel.getActivityState().postValue(0);
            showLoginProgress();
            viewModel.startLogin();
        }
    }

    @Override
    public void onSessionResume() {
        try {
            // If the state has no value, unboxing throws, the catch below absorbs it and no login
            // runs.
            int startupState = viewModel.getState().getValue();
            if (startupState == 1) {
                performLogin();
            }
        }
        catch (Exception e) {
            new StringBuilder().append("").append(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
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
        binding = FragmentConsumerLoginBinding.inflate(
                inflater,
                container,
                false);
        contentBinding = binding.errorView;
        View root = binding.getRoot();

        // update status bar color
        StatusBarUtils.setStatusBarColor(requireActivity(), R.color.statusBarColor);


        contentBinding.errorOkButton.setOnClickListener(this::onLoginClicked);
        binding.noNetworkRetryButton.setOnClickListener(v -> onRetryClicked(v));

        // These two views are looked up by id rather than through binding fields; the text is set
        // to the login message up front.
        loadingText = root.findViewById(R.id.loadingText);
        loadingText.setText(R.string.app_loading_login);
        progressBar = root.findViewById(R.id.progressBar);

        // Set before the observer is attached, so the first state delivered can already use the UI
        // helpers.
        viewCreated = true;

        // hide progress indicator
        hideLoadingIndicator();
        // Bound to the view lifecycle, so updates stop when the view is destroyed, and the next
        // onCreateView registers a fresh observer.
        viewModel.getState().observe(getViewLifecycleOwner(), value -> onViewModelStateChanged((Integer) value));
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so helpers that check it do nothing after the fragment is destroyed.
        viewCreated = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
