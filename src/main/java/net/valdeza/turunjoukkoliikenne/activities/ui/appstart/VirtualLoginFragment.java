/*
 * A start-flow page with no content beyond the loading layout. When it becomes active, it marks
 * the login type as "virtuLogin" on the activity's shared view model. It then starts the virtual
 * login, or sets activity state 8 when the terms were not accepted.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;
import net.payiq.kilpilahti.R;

/**
 * Sign-in without an account. Its terms must be accepted first ("terms_accepted"); then the
 * device's virtual login signs in like an email login.
 */
public class VirtualLoginFragment extends BaseFragment {

    public static VirtualLoginFragment newInstance() {
        return newInstance(new Bundle());
    }

    public static VirtualLoginFragment newInstance(Bundle extras) {
        VirtualLoginFragment fragment = new VirtualLoginFragment();
        // Copying the extras keeps the caller's bundle free of the added "name"; a "name" key in
        // the extras is overwritten.
        Bundle args = new Bundle(extras);
        args.putString("name", "virtuLogin");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loading_layout, container, false);
    }

    @Override
    public void onActivate(boolean active) {
        // Only an active page that is attached and has a view acts, since the view model comes
        // from the activity.
        if (!active || getActivity() == null || getView() == null) {
            return;
        }
        AppStartViewModel vm = new ViewModelProvider(getActivity()).get(AppStartViewModel.class);
        vm.setLoginType("virtuLogin");
        if (getArguments() != null && getArguments().getBoolean("terms_accepted", false)) {
            vm.startVirtualLogin();
        } else {
            vm.getActivityState().setValue(8);
        }
    }
}
