/*
 * Shows service announcements in tabs whose set and order come from the SERVICE_INFO_TABS feature
 * flag. onCreate wires a ViewPager2 to a TabsAdapter backed by the fragments list and observes
 * ServiceInfoViewModel results. It then either binds cached data at once or shows a loading state
 * with a ten-second timeout. When JSON arrives, onDataReceived builds the tabs if none exist yet
 * and pushes the object into each fragment. If the timeout fires with no cached data, a no-access
 * message and a retry button appear; every tab fragment shares one ContentLoader that forces a
 * refetch through the view model.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.binding.ServiceInfoBinding;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import content.ServiceInfoViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import loader.ContentLoader;

import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import settings.FeatureFlags;

import storage.AppStorage;

public class ServiceInfoActivity extends AppCompatActivity {

    ServiceInfoBinding binding;
    /**
     * Read by the adapter as its item count; populateTabs sets it after filling the list and
     * before notifying the adapter.
     */
    private int fragmentCount = 0;
    private ViewPager2 viewPager;
    private TabsAdapter adapter = null;
    /**
     * Fragment instances built by this activity; TabsAdapter hands them out by position instead of
     * creating new ones.
     */
    private final List fragments = new ArrayList();
    private ServiceInfoViewModel viewModel = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null from scheduleTimeout until onTimeout runs, and also after onDataReceived cancels
     * the post; onTimeout resets it to null.
     */
    private Runnable timeoutRunnable;
    /**
     * Assigned in the constructor to a reference to onRefresh and given to every tab fragment.
     */
    private final ContentLoader loader;
    private Button okButton;
    private TextView statusText;

    /**
     * Rebuilds the fragment list from the flag's tab ids: 0 gives the own-selections tab, 1
     * traffic, 2 news, and any other id adds nothing. Example: a flag list [1, 2] yields two tabs,
     * traffic then news, and fragmentCount 2.
     */
    private void populateTabs() {
        this.fragments.clear();
        ArrayList tabs = (ArrayList)FeatureFlags.getInstance().getList("SERVICE_INFO_TABS");
        Iterator<Integer> it = tabs.iterator();

        while(it.hasNext()) {
            Integer tabId = it.next();
            switch(tabId) {
                case 0 -> this.fragments.add(this.createOwnFragment());
                case 1 -> this.fragments.add(this.createTrafficFragment());
                case 2 -> this.fragments.add(this.createNewsFragment());
            }
        }

        this.fragmentCount = this.fragments.size();
        // Signals a change over the new range so the pager asks the adapter again for its count
        // and fragments.
        this.adapter.notifyItemRangeChanged(0, this.fragmentCount);
    }

    /**
     * News tab, filtered on the two categories set below.
     */
    private ServiceInfoFragmentBase createNewsFragment() {
        ServiceInfoFragmentBase fragment = new ServiceInfoNewsFragment();
        fragment.setListener(this.loader);
        ArrayList selections = new ArrayList();
        selections.add("CATEGORY_NEWS");
        selections.add("CATEGORY_OTHER");
        fragment.setSelections(selections);
        return fragment;
    }

    /**
     * Traffic tab, filtered on the five categories below, with both the singular and plural
     * cancellation keys.
     */
    private ServiceInfoFragmentBase createTrafficFragment() {
        ServiceInfoFragmentBase fragment = new ServiceInfoFragment();
        fragment.setListener(this.loader);
        ArrayList selections = new ArrayList();
        selections.add("CATEGORY_EMERGENCY");
        selections.add("CATEGORY_GLOBAL");
        selections.add("CATEGORY_CANCELLATION");
        selections.add("CATEGORY_CANCELLATIONS");
        selections.add("CATEGORY_ANNOUNCEMENT");
        fragment.setSelections(selections);
        return fragment;
    }

    private ServiceInfoFragmentBase createOwnFragment() {
        ServiceInfoFragmentBase fragment = new ServiceInfoOwnFragment();
        fragment.setListener(this.loader);
        fragment.setSelections(this.savedSelections());
        return fragment;
    }

    /**
     * Returns a new list holding the stored srvInfoSelections entries, or an empty list when
     * nothing is stored.
     */
    private ArrayList savedSelections() {
        ArrayList selections = new ArrayList();
        List saved = new ArrayList();
        Object local = AppStorage.getInstance().get("srvInfoSelections");
        if (local != null) {
            saved = AppStorage.toList(local);
            selections = new ArrayList(saved.size());
        }

        selections.addAll(saved);
        return selections;
    }

    /**
     * Keeps at most one timeout pending: a new one is posted only when no runnable is held.
     */
    private void scheduleTimeout() {
        if (this.timeoutRunnable == null) {
            this.timeoutRunnable = this.createTimeoutRunnable();
            this.handler.postDelayed(this.timeoutRunnable, 10000L);
        }
    }

    private void onRefresh() {
        this.viewModel.fetch(true);
    }

    /**
     * Acts only in the state onTimeout leaves, when the status shows the no-access text: it
     * refetches, hides the button and arms a new timeout.
     */
    private void onRetryClick(View v) {
        String str = this.getString(R.string.no_access_to_the_service);
        String currentStatusText = this.statusText.getText().toString();
        if (currentStatusText.equals(str)) {
            this.viewModel.fetch(true);
            this.okButton.setVisibility(View.GONE);
            this.scheduleTimeout();
        }
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(this.tabTitle(position));
    }

    /**
     * Called by the results observer with raw JSON text. Null or an empty object leaves the screen
     * as it is, but the pending timeout is still cancelled. A parse error is logged and skips the
     * cancel step, so the timeout stays armed.
     */
    private void onDataReceived(String json) {
        try {
            if (json != null) {
                JSONObject serviceArray = new JSONObject(json);
                if (serviceArray.length() > 0) {
                    this.binding.noService.setVisibility(View.GONE);
                    this.binding.serviceInfoOkButton.setVisibility(View.GONE);
                    this.binding.progressSpinner.progressLayout.setVisibility(View.VISIBLE);
                    this.binding.serviceInfoNoNetwork.setText(R.string.app_loading);
                    this.bindFragments(serviceArray);
                }
            }

            if (this.handler != null && this.timeoutRunnable != null) {
                this.handler.removeCallbacks(this.timeoutRunnable);
            }
        } catch (Exception ex) {
            Log.e("ServiceInfoActivity", "", ex);
        }

    }

    /**
     * Runs on the main looper ten seconds after scheduleTimeout. With cached data it only clears
     * the handle; without it, it shows the no-access text and turns the OK button into a retry
     * button.
     */
    private void onTimeout() {
        if (this.viewModel.getCachedData() == null) {
            this.binding.serviceInfoNoNetwork.setText(R.string.no_access_to_the_service);
            this.binding.noService.setVisibility(View.VISIBLE);
            this.binding.progressSpinner.progressLayout.setVisibility(View.GONE);
            this.binding.serviceInfoOkButton.setVisibility(View.VISIBLE);
            this.binding.serviceInfoOkButton.setText(R.string.startup_no_network_retry_button_text);
        }
        this.timeoutRunnable = null;
    }

    private Runnable createTimeoutRunnable() {
        return this::onTimeout;
    }

    /**
     * Builds the tabs on the first data, then hands the JSON to each fragment and applies its
     * selections. createFragment returns the stored instance, so this updates the same fragments
     * the pager shows. The first fragment that throws is logged and ends the loop, so later tabs
     * keep their old data.
     */
    private void bindFragments(JSONObject serviceArray) {
        if (serviceArray != null && serviceArray.length() > 0 && this.fragments != null && this.adapter != null) {
            if (this.fragments.isEmpty()) {
                this.binding.noService.setVisibility(View.GONE);
                this.populateTabs();
            }

            for(int i = 0; i < this.fragments.size(); ++i) {
                try {
                    String msg = "set data for fragment inx " + i;
                    ServiceInfoFragmentBase fragment = (ServiceInfoFragmentBase)this.adapter.createFragment(i);
                    fragment.onServicesLoaded(serviceArray);
                    fragment.applySelections();
                } catch (Exception ex) {
                    Log.e("ServiceInfoActivity", "", ex);
                    break;
                }
            }
        }

    }

    /**
     * Maps a pager position to its title through the same flag list populateTabs uses, so titles
     * line up with tabs; an unknown id gives a null title.
     */
    public CharSequence tabTitle(int tabId) {
        ArrayList tabs = (ArrayList)FeatureFlags.getInstance().getList("SERVICE_INFO_TABS");
        switch((Integer)tabs.get(tabId)) {
            case 0 -> {
                return this.getString(R.string.alerts_own);
            }
            case 1 -> {
                return this.getString(R.string.alerts_traffic_announcements);
            }
            case 2 -> {
                return this.getString(R.string.alerts_news);
            }
            default -> {
                return null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ServiceInfoBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.getRoot());
        this.statusText = this.binding.serviceInfoNoNetwork;
        this.okButton = this.binding.serviceInfoOkButton;
        this.okButton.setOnClickListener(this::onRetryClick);
        this.binding.progressSpinner.progressLayout.setVisibility(View.VISIBLE);
        this.viewPager = this.binding.container;
        // The pager gets its adapter before TabLayoutMediator.attach, which needs the adapter to
        // create the tabs.
        this.adapter = new TabsAdapter(this);
        // Keeps up to three pages on each side alive, enough for all three tab kinds.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setAdapter(this.adapter);
        this.fragments.clear();
        new TabLayoutMediator(this.binding.pageTabs, this.viewPager, this::configureTab).attach();
        this.viewModel = new ViewModelProvider(this).get(ServiceInfoViewModel.class);
        // Registered before init so any result init produces reaches onDataReceived once the
        // activity is started.
        this.viewModel.getResults().observe(this, (x) -> this.onDataReceived((String)x));
        this.viewModel.init(this.getApplicationContext());
        // With cached data the tabs are built and filled now and no timeout is set; otherwise the
        // loading state waits for the observer or the timeout.
        if (this.viewModel.getCachedData() != null) {
            this.populateTabs();
            this.bindFragments(this.viewModel.getCachedData());
        } else {
            this.binding.serviceInfoNoNetwork.setText(R.string.app_loading);
            this.binding.serviceInfoOkButton.setVisibility(View.GONE);
            this.binding.progressSpinner.progressLayout.setVisibility(View.VISIBLE);
            this.binding.noService.setVisibility(View.VISIBLE);
            this.scheduleTimeout();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sets loader here because the field is final and refers to this instance's onRefresh.
     */
    public ServiceInfoActivity() {
        this.loader = this::onRefresh;
    }

    /**
     * Serves the activity's prebuilt fragments; because getItemCount reads fragmentCount, it
     * reports zero until populateTabs runs.
     */
    public class TabsAdapter extends FragmentStateAdapter {
        public TabsAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            return (Fragment)ServiceInfoActivity.this.fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return ServiceInfoActivity.this.fragmentCount;
        }
    }
}
