/*
 * Shows the alerts in a list that reloads through the ContentLoader, both when the view is made
 * and on each swipe. The loader given to setListener does the loading, and the result comes back
 * in onServicesLoaded. That method stops the spinner, hands the JSON to the adapter, reapplies the
 * selections and swaps the list for the empty view when needed. The adapter is made by whichever
 * of onServicesLoaded and onCreateView runs first and is kept afterwards, and selections may be
 * set before or after it exists.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import loader.ContentLoader;

import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import app.binding.ServiceInfoBinding2;

/**
 * The news tab: the alerts of the selected (news) categories, reloaded on swipe.
 */
public class ServiceInfoNewsFragment extends ServiceInfoFragmentBase {

    private ServiceInfoBinding2 binding;
    private ServiceInfoAdapter adapter = null;
    /**
     * Kept so that an adapter made later still gets them; null means none have been set.
     */
    private ArrayList selections;
    private ContentLoader loader;

    private static void onAlertClick(JSONObject alert, View view) {
        // No action on an alert
    }

    @Override
    void setSelections(ArrayList selections) {
        this.selections = selections;
        if (adapter != null && selections != null) {
            adapter.setSelections(selections);
        }
    }

    @Override
    void setListener(ContentLoader listener) {
        loader = listener;
    }

    @Override
    void onServicesLoaded(JSONObject response) {
        if (binding != null) {
            binding.swipeRefresh.setRefreshing(false);
        }
        // A null response only stops the spinner; the adapter keeps its earlier data.
        if (response != null) {
            if (adapter == null) {
                adapter = new ServiceInfoAdapter(ServiceInfoNewsFragment::onAlertClick);
            }
            adapter.setData(response);
            if (selections != null) {
                adapter.setSelections(selections);
            }
            updateEmptyState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ServiceInfoBinding2.inflate(inflater, container, false);
        if (adapter == null) {
            adapter = new ServiceInfoAdapter(ServiceInfoNewsFragment::onAlertClick);
        }
        if (selections != null) {
            adapter.setSelections(selections);
        }
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.recyclerView.setAdapter(adapter);
        binding.manageButton.setVisibility(View.GONE);
        binding.emptyText.setText(R.string.no_messages_available_at_the_moment);
        binding.swipeRefresh.setOnRefreshListener(this::onRefresh);
        // The spinner runs until onServicesLoaded; with no loader set nothing loads and it keeps
        // spinning.
        binding.swipeRefresh.setRefreshing(true);
        onRefresh();
        binding.emptyView.setVisibility(View.GONE);
        return binding.getRoot();
    }

    private void onRefresh() {
        if (loader != null) {
            loader.load();
        }
    }

    /** A list of at most one row (the end row) shows the empty text instead. */
    private void updateEmptyState() {
        if (binding != null && adapter != null) {
            boolean empty = adapter.getItemCount() <= 1;
            binding.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            // Hiding swipeRefresh hides the list inside it, so exactly one of the two is shown.
            binding.swipeRefresh.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
