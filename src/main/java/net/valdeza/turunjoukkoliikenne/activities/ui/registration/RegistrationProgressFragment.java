/*
 * Shows the in-progress screen of registration and reports back when the session finishes it. Once
 * the view exists, startRegistration resets the spinner and message and posts a RegistrationTask
 * to the main looper. The task adds a ConsumerListener to the shared AppSession. That listener's
 * onComplete posts OnRegisteredListener.onRegistered, and its onError swaps the spinner for a
 * no-network message and a retry button. The retry button calls startRegistration again. The
 * task's running and done flags are shared by these paths and stop a second start from posting
 * while one attempt is pending.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import api.AppSession;

import app.binding.FragmentConsumerLoginBinding;

import callbacks.ConsumerListener;

import net.payiq.kilpilahti.R;

import results.ApiResponse;

public class RegistrationProgressFragment extends RegistrationPageFragment {
    private FragmentConsumerLoginBinding binding;
    /**
     * One task instance is reused for every attempt, so its flags carry over between retries.
     */
    private final RegistrationTask task = new RegistrationTask();
    /**
     * Scoped to the host activity through its ViewModelProvider, so other registration pages see
     * the same data; onCreateView assumes it was set in onCreate.
     */
    private RegistrationViewModel viewModel;
    private OnRegisteredListener listener;

    /**
     * Reached on the main thread from onError; hides the spinner and offers retry in its place.
     */
    private void showNoNetworkError() {
        setMessage(getResources().getString(R.string.startup_no_network_no_user_msg));
        binding.progressLayout.progressSpinner.progressBar.setVisibility(View.GONE);
        binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Retry can post again because onError clears task.running before this button becomes visible.
     */
    private void onRetryClick(View view) {
        startRegistration();
    }

    private void setMessage(String message) {
        binding.progressLayout.progressErrorTextview.messageText.setText(message);
        binding.progressLayout.progressErrorTextview.messageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = this.getActivity();

        if (activity != null) {
            this.viewModel = new ViewModelProvider(activity).get(RegistrationViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment manager adds the returned root.
        this.binding = FragmentConsumerLoginBinding.inflate(inflater, container, false);
        RelativeLayout root = this.binding.getRoot();
        String registerText = this.getResources().getString(R.string.login_btn_registration);
        // Publishes the registration label through the shared view model for whoever observes
        // getButtonText.
        this.viewModel.getButtonText().setValue(registerText);
        // Replaced with the login message by startRegistration, which onViewCreated calls right
        // after.
        binding.progressLayout.progressErrorTextview.messageText.setText(R.string.app_loading_registering);
        binding.noNetworkRetryButton.setOnClickListener(this::onRetryClick);
        return root;
    }

    @Override
    public void onPause() {
        Log.e("RegFragRegistering", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("RegFragRegistering", "onResume");
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("RegFragRegistering", "onViewCreated");
        // Starting here rather than in onCreate ensures binding is set, since startRegistration
        // writes to its views.
        this.startRegistration();
    }

    void startRegistration() {
        // Posts only when no attempt is pending: a fresh task (running false), a finished one, or
        // one whose callback cleared running. While running is true and done is false, repeat
        // calls do nothing.
        if (this.task.done || !this.task.running) {
            Handler handler = new Handler(Looper.getMainLooper());
            this.task.running = true;
            this.task.done = false;
            binding.progressLayout.progressErrorTextview.messageText.setText(R.string.app_loading_login);
            binding.noNetworkRetryButton.setVisibility(View.GONE);
            binding.progressLayout.progressErrorTextview.messageText.setVisibility(View.VISIBLE);
            binding.progressLayout.progressSpinner.progressBar.setVisibility(View.VISIBLE);
            // The task runs on a later main-loop turn, after the reset UI state above is applied.
            handler.post(this.task);
        }

    }

    /**
     * The host sets this to learn of success; if it is null at completion nothing is notified.
     */
    void setListener(OnRegisteredListener listener) {
        this.listener = listener;
    }

    public interface OnRegisteredListener {
        void onRegistered();
    }

    /**
     * Each run adds a new ConsumerListener to AppSession and then waits for its callbacks rather
     * than calling a registration method itself.
     */
    private class RegistrationTask implements Runnable {
        boolean running = false;
        boolean done = false;

        @Override
        public void run() {
            AppSession.getInstance().addListener(new ConsumerListener() {
                private void notifyListener() {
                    if (listener != null) {
                        listener.onRegistered();
                    }
                }

                private static void showNoNetworkOnUi(RegistrationProgressFragment f) {
                    f.showNoNetworkError();
                }

                @Override
                public void onComplete() {
                    // Both callbacks set done and clear running first, so a later
                    // startRegistration is allowed to post again.
                    task.done = true;
                    task.running = false;

                    // Skips the UI step when the fragment has no activity, since the handler needs
                    // the activity's main looper.
                    if (RegistrationProgressFragment.this.getActivity() != null) {
                        new Handler(RegistrationProgressFragment.this.getActivity().getMainLooper()).post(this::notifyListener);
                    }

                }

                @Override
                public boolean onError(ApiResponse response) {
                    // Any error response leads to the same no-network screen, whatever the
                    // response holds.
                    task.done = true;
                    task.running = false;

                    if (RegistrationProgressFragment.this.getActivity() != null) {
                        new Handler(RegistrationProgressFragment.this.getActivity().getMainLooper()).post(() ->
                                showNoNetworkOnUi(RegistrationProgressFragment.this)
                        );
                    }

                    return true;
                }
            });
        }
    }
}
