/*
 * Shows the region list from RegionRepository and switches the session to a picked region.
 * onCreateView loads the configured region asset and builds the list only when the repository
 * holds more than one region. populateRegions puts the current region first and routes item clicks
 * to onRegionSelected. Picking another region clears stored data and sets the session credentials.
 * The screen then either waits behind a loading dialog for the session's region-switch callback,
 * which sets activity state -1, or sets activity state 3 at once.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import net.payiq.kilpilahti.R;

import adapters.RegionAdapter;
import api.AppSession;
import base.BaseFragment;
import app.binding.FragmentConsumerLoginBinding;
import app.binding.RegionSelectorBinding;
import dialogs.LoadingDialogs;
import storage.AppStorage;
import util.RegionRepository;

public class RegionSelectionFragment extends BaseFragment {

    private RegionSelectorBinding binding;
    private FragmentConsumerLoginBinding contentBinding;
    /**
     * Backing list for the adapter; populateRegions replaces it with the repository's regions, so
     * click indices match it.
     */
    private ArrayList regions = new ArrayList<Properties>();
    private AppStartViewModel viewModel = null;
    private DialogFragment loadingDialog;
    /**
     * Copied from the view model when the fragment becomes visible. It decides whether a switch
     * waits on the loading dialog and whether the warning text is shown.
     */
    private boolean dialogAllowed = false;

    /**
     * Clears the field too, so showLoadingDialog can create a fresh dialog next time.
     */
    private void dismissLoadingDialog(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Rebuilds the list from RegionRepository with the selected region first. The default region's
     * properties go to the adapter.
     */
    private void populateRegions() {
        String region = AppSession.getInstance().getRegion();
        Properties currentRegion = RegionRepository.getInstance().getRegionProperties(region);
        String defaultRegion = AppSession.getInstance().getDefaultRegion();
        Properties defaultProperties = RegionRepository.getInstance().getRegionProperties(defaultRegion);

        regions = new ArrayList<>();
        regions.addAll(RegionRepository.getInstance().getRegions());
        // Swaps rather than moves: with [A, B, C] and current C, the list becomes [C, B, A].
        // Properties.equals compares entries.
        for(int i = 0; i < regions.size(); i++){
            if(regions.get(i).equals(currentRegion)){
                Collections.swap(regions, i, 0);
                break;
            }
        }
        binding.regionList.setAdapter(new RegionAdapter(getContext(), regions, defaultProperties, currentRegion));
        // The listener captures currentRegion from this call, so later taps compare against the
        // region current when the list was built.
        binding.regionList.setOnItemClickListener(
                (adapterView, view, i, l) ->
                        onRegionSelected(currentRegion, adapterView, view, i, l));
    }

    /**
     * Ends a switch started with the loading dialog: dismisses it and sets activity state -1.
     */
    private boolean onRegionSaved() {
        dismissLoadingDialog();
        viewModel.getActivityState().setValue(-1);
        return false;
    }
    private void onRegionSelected(Properties currentRegion, AdapterView ad, View v, int i, long position) {
        Properties region = (Properties)regions.get(i);
        // Compared by reference with the Properties object captured when the list was built.
        if(region == currentRegion) {
            // the current region was picked again
            onBackRequested();
        }
        else {
            String regionValue = region.getProperty("region");
            RegionRepository.getInstance().setCurrentRegion(region);
            String apiUrl = region.getProperty("api_url");
            String shopId = region.getProperty("shop_id");
            String shopPassword = region.getProperty("shop_password");
            String fileName = region.getProperty("filename");
            // Stored data is cleared before the new credentials, region and file name are written
            // to the session.
            AppStorage.getInstance().clear();
            AppSession.getInstance().setApiCredentials(apiUrl, shopId, shopPassword);
            AppSession.getInstance().setRegion(regionValue);
            AppSession.getInstance().setFileName(fileName);
            // With the dialog allowed, the switch completes through the session callback;
            // otherwise state 3 is set without waiting.
            if(dialogAllowed) {
                showLoadingDialog();
                AppSession.getInstance().setRegionSwitchCallback(
                        ()->onRegionSaved());
            }
            else{
                viewModel.getActivityState().setValue(3);
            }
        }

    }

    public static RegionSelectionFragment newInstance() {

        RegionSelectionFragment fragment = new RegionSelectionFragment();

        Bundle bundle = new Bundle();
        bundle.putString("name", "region");
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Resets the view model's loading-dialog flag and re-reads dialogAllowed each time the
        // screen appears.
        if(visible) {
            if(viewModel != null) {
                viewModel.getLoadingDialogState().setValue(false);
                dialogAllowed = viewModel.isDialogAllowed();
            }
        }

    }

    private void showLoadingDialog() {
        // At most one dialog exists at a time; nothing is shown when detached.
        if (loadingDialog == null) {
            FragmentActivity activity = getActivity();
            if(activity != null) {
                loadingDialog = LoadingDialogs.show(activity.getSupportFragmentManager());
            }
        }
    }
    @Override
    public void onBackRequested() {
        // Signals through the view model's loading-dialog state, unless the region dialog is
        // shown.
        if(!viewModel.isRegionDialogShown()) {
            viewModel.getLoadingDialogState().setValue(true);
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = RegionSelectorBinding.inflate(inflater, container, false);
        contentBinding = binding.appStarting;
        LinearLayout rootView = binding.getRoot();

        binding.appStarting.getRoot().setVisibility(View.GONE);
        binding.regionSelectorView.setVisibility(View.VISIBLE);
        ((TextView) contentBinding.getRoot().findViewById(R.id.loadingText)).setText(R.string.app_loading);

        // Uses the dialogAllowed value from the latest visibility change, which is false before
        // any.
        if(!dialogAllowed){
            binding.regionChangeWarning.setVisibility(View.GONE);
        }
        // Failures while loading the region asset are logged, and the screen continues.
        try {
            String assetFile = AppSession.getInstance().getSettings().getRegionFilename();
            Context context = getContext();
            if(context != null) {
                AssetManager assetManager = context.getAssets();
                Properties region = RegionRepository.getInstance().loadRegion(assetManager, assetFile);
                if (region != null) {
                    regions.add(region);
                }
            }

        }catch (Exception ex){
            Log.e("RegionSelectionFragment", "onCreate ", ex);
        }
        // With one region or fewer, the list gets no adapter.
        if(RegionRepository.getInstance().getRegions().size() > 1) {
            populateRegions();
        }

        return rootView;
    }
}
