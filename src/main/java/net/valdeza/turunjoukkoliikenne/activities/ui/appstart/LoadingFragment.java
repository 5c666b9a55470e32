/*
 * Shows the shared loading layout as a page of the start flow. newInstance labels it with the
 * "name" argument "loading", and onCreateView inflates without attaching, leaving the fragment
 * manager to add the view.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;
import net.payiq.kilpilahti.R;

/**
 * The start flow's waiting page, shown while a login is cancelled or the user signed out.
 */
public class LoadingFragment extends BaseFragment {

    public static LoadingFragment newInstance() {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString("name", "loading");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.loading_layout, container, false);
    }
}
