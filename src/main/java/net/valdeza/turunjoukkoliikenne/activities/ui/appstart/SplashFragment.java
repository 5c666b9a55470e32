/*
 * Drives the first app-start screen from the shared AppStartViewModel's integer state. State 1
 * shows the loading animation with the no-network layout. State 2 shows the content and moves the
 * activity state to 4. On becoming visible after view creation, the screen clears any exit
 * request, then jumps straight to state 4 if AppSession already holds a session, or shows content
 * and resets the view model otherwise. Retry does the same reset, and back during state 1 only
 * raises the exit request flag.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import api.AppSession;
import base.BaseFragment;
import app.binding.NoNetworkBinding;
import app.binding.SplashBinding;
import util.LoadingAnimator;

public class SplashFragment extends BaseFragment {

    private SplashBinding binding;
    private AppStartViewModel vm;

    private NoNetworkBinding noNetworkBinding;
    /**
     * Created in onCreateView; showContent and showLoadingState both use it, so they must not run
     * before the view exists.
     */
    private LoadingAnimator loadingAnimator = null;

    /**
     * Guards onVisibilityChanged against running before the binding and animator exist.
     */
    private boolean vCreated = false;

    /**
     * Retry shows the content again and resets the view model, whose state then shows the
     * no-network layout again or moves on (as on becoming visible).
     */
    private void onContinueClicked(View v) {
        showContent();
        vm.reset();
    }

    /**
     * Updates are ignored while another fragment is current, because all app-start fragments
     * observe the same view model. Null and states other than 1 and 2 leave the layout unchanged.
     */
    private void onVmStateChanged(Integer vmState) {
        new StringBuilder().append("vmState changed to ").append(vmState);

        if (!vm.getCurrentFragmentTag().equals(getTag())) {
            return;
        }

        if (vmState != null) {
            switch (vmState) {
                case 1:
                    showLoadingState();
                    break;
                // Clears any exit request raised by back during loading before handing over to
                // activity state 4.
                case 2:
                    vm.getExitRequested().setValue(false);
                    showContent();
                    vm.getActivityState().setValue(4);
                    break;
            }
        }
    }

    /**
     * The "name" argument identifies this step as "splash".
     */
    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();

        // Supply arguments
        Bundle args = new Bundle();
        args.putString("name", "splash");
        fragment.setArguments(args);

        return fragment;
    }

    private void showContent() {
        binding.logoLayout.setVisibility(View.VISIBLE);
        binding.contentLayout.setVisibility(View.VISIBLE);
        binding.noNetworkLayout.getRoot().setVisibility(View.GONE);
        binding.footerLayout.setVisibility(View.VISIBLE);
        loadingAnimator.hide();
    }

    /**
     * Hides content and footer and shows the no-network layout with its retry button next to the
     * loading animation; the logo stays visible.
     */
    private void showLoadingState() {
        binding.logoLayout.setVisibility(View.VISIBLE);
        loadingAnimator.show();
        binding.footerLayout.setVisibility(View.GONE);
        binding.contentLayout.setVisibility(View.GONE);
        binding.noNetworkLayout.getRoot().setVisibility(View.VISIBLE);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

        // A session already in AppSession skips the splash content entirely by going to state 4.
        if (isVisible && vCreated) {
            // Check if we already have session we should continue with
            vm.getExitRequested().setValue(false);
            AppSession session = AppSession.getInstance();
            if (session.hasSession()) {
                vm.getActivityState().setValue(4);
            } else {
                showContent();
                vm.reset();
            }
        }

    }

    /**
     * Only state 1 reacts, by requesting exit. A null state fails on unboxing, and the catch turns
     * that into no action.
     */
    @Override
    public void onBackPressed() {
        try {
            int vmState = vm.getState().getValue();
            if (vmState == 1) {
                vm.getExitRequested().setValue(true);
            }
        } catch (Exception e) {
            new StringBuilder().append("").append(e);
        }
    }

    /**
     * Obtains the same activity-scoped view model the other app-start fragments share.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * vm must already be set by onAttach. The state observer uses the view lifecycle so it stops
     * with the view, and vCreated is set last so visibility handling waits for a complete view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = SplashBinding.inflate(inflater, container, false);
        noNetworkBinding = binding.noNetworkLayout;
        View view = binding.getRoot();
        loadingAnimator = new LoadingAnimator(getContext(), binding.loadingView);

        // Define handler for the no network layout
        noNetworkBinding.retryButton.setOnClickListener(this::onContinueClicked);

        // Observe AppStartViewModel's state of initialization
        vm.getState().observe(getViewLifecycleOwner(), this::onVmStateChanged);

        // Mark view created
        vCreated = true;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
