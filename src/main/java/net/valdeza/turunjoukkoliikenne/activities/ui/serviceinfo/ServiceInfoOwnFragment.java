/*
 * Shows the user's chosen service info subjects in a list over the loaded service info. The
 * selections are read from AppStorage under "srvInfoSelections" on every resume through
 * applySelections, or pushed in through setSelections. The service info comes to onServicesLoaded
 * after the ContentLoader loads, and onCreateView and each swipe start that load. The adapter is
 * made by whichever of onServicesLoaded and onCreateView runs first, and data and selections reach
 * it in either order. The manage button opens ServiceInfoManageSubjectsActivity, whose changes are
 * read back at the next resume.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import loader.ContentLoader;

import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import app.binding.ServiceInfoBinding2;

import storage.AppStorage;

import util.DrawableUtils;

/**
 * List of service info subjects. It shows the selections kept in AppStorage, reloads them through
 * the ContentLoader on swipe, and opens the manage screen from its button.
 */
public class ServiceInfoOwnFragment extends ServiceInfoFragmentBase {

    private static void onSelectionAction(JSONObject item, View view) {
        // No action on item selection
    }

    private static void onSelectionClick(JSONObject item, View view) {
        // Only manage button starts activity menu screen
    }
    
    /**
     * Runs only from the manage button, while the fragment is attached; requireActivity throws
     * IllegalStateException otherwise.
     */
    private void openManageSubjects() {
        Intent intent = new Intent(getActivity(), ServiceInfoManageSubjectsActivity.class);
        // With SINGLE_TOP, an instance already at the top of the stack is reused rather than a
        // second one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        requireActivity().startActivity(intent);
    }
    
    /**
     * Null until onCreateView runs, so every method that touches views checks it first.
     */
    private ServiceInfoBinding2 binding;

    /**
     * A field rather than part of the view, so it outlives a destroyed view and the next
     * onCreateView reuses it with its data.
     */
    private ServiceInfoAdapter adapter = null;
    /**
     * The last list given to setSelections; null until the first call.
     */
    private ArrayList selections;

    private ContentLoader loader;

    /**
     * Never returns null. When nothing is stored under "srvInfoSelections", the result is an empty
     * list.
     */
    private ArrayList loadSelections() {
        // Create data containers
        ArrayList selections = new ArrayList<>();
        // Starts empty so that the addAll below works when nothing is stored.
        List serviceSelections = new ArrayList<>();

        // Read data
        Object data = AppStorage.getInstance().get("srvInfoSelections");

        if (data != null) {
            serviceSelections = AppStorage.toList(data);

            // Resize containers
            selections = new ArrayList<>(serviceSelections.size());
        }

        // Add items to the selections
        selections.addAll(serviceSelections);

        // Example: three stored items give a list of capacity three holding those three, in the
        // order toList returned them.
        return selections;
    }

    @Override
    public void onServicesLoaded(JSONObject _serviceInfo) {
        // Services can arrive before onCreateView or after the view is gone, so the binding may be
        // null here.
        if (binding != null) {
            final SwipeRefreshLayout refresh = binding.swipeRefresh;

            if (refresh != null) {
                refresh.setRefreshing(false);
            }
        }

        if (_serviceInfo != null) {
            // If services arrive before the view exists, the adapter is made here and onCreateView
            // reuses it, so its callback stays onSelectionAction. Both callbacks do nothing.
            if (adapter == null) {
                adapter = new ServiceInfoAdapter(ServiceInfoOwnFragment::onSelectionAction);
            }

            if (adapter != null) {
                adapter.setData(_serviceInfo);

                // Selections are set again after the service info, so the adapter holds both
                // whatever order they came in.
                if (selections != null) {
                    adapter.setSelections(selections);
                }
            }
        }
    }

    @Override
    public void setSelections(ArrayList _selections) {
        selections = _selections;
        // A null list is stored but not passed on, so the adapter keeps the selections it had.
        if (adapter != null && selections != null) {
            adapter.setSelections(selections);
        }
    }

    /**
     * Does nothing until an adapter exists. Otherwise it rereads the selections from storage on
     * every call.
     */
    @Override
    public void applySelections() {
        if (adapter != null) {
            setSelections(loadSelections());
            // The selections are set before refresh so the refreshed rows already use them.
            adapter.refresh();
            // The empty state is only updated here, so it follows the item count at each resume
            // rather than after each load.
            updateEmptyState();
        }
    }

    @Override
    public void setListener(ContentLoader _loader) {
        loader = _loader;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ServiceInfoBinding2.inflate(inflater, container, false);
        ConstraintLayout root = binding.getRoot();

        // Made visible on each new view; the empty view is hidden below until updateEmptyState
        // decides.
        binding.swipeRefresh.setVisibility(View.VISIBLE);

        if (adapter == null) {
            adapter = new ServiceInfoAdapter(ServiceInfoOwnFragment::onSelectionClick);
        }

        if (selections != null) {
            adapter.setSelections(selections);
        }

        final RecyclerView recyclerView = binding.recyclerView;
        final ServiceInfoAdapter finalAdapter = adapter;

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(finalAdapter);

        // Hide empty state
        binding.emptyView.setVisibility(View.GONE);

        // Setup refresh listener which triggers new data loading
        final SwipeRefreshLayout swipeContainer = binding.swipeRefresh;
        swipeContainer.setOnRefreshListener(this::onRefresh);

        binding.manageButton.setOnClickListener(this::onManageClicked );

        // Without an attached activity there is no context to read the colour from, so the icon is
        // left untinted.
        if (getActivity() != null) {
            DrawableUtils.tint(
                binding.manageButton.getCompoundDrawablesRelative(),
                ContextCompat.getColor(getActivity(), R.color.app_button_icon_color)
            );
        }

        // The spinner starts before loading; onServicesLoaded turns it off.
        swipeContainer.setRefreshing(true);

        // Same as a swipe; with no loader set nothing loads and the spinner stays on.
        if (loader != null) {
            loader.load();
        }
        binding.emptyText.setText(R.string.no_interests);

        return root;
    }

    private void onManageClicked(View v) {
        openManageSubjects();
    }

    private void onRefresh() {
        if (loader != null) {
            loader.load();
        }
    }

    private void updateEmptyState() {
        if (binding != null) {
            // A list of at most one row is shown as the empty state. The list and the empty view
            // are always swapped together.
            if (adapter != null && adapter.getItemCount() <= 1) {
                if (binding.swipeRefresh != null) {
                    binding.swipeRefresh.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (binding.swipeRefresh != null) {
                    binding.swipeRefresh.setVisibility(View.VISIBLE);
                    binding.emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * onResume comes after onCreateView, which always leaves an adapter, so applySelections does
     * real work here.
     */
    @Override
    public void onResume() {
        // Service selections might have changed. Fetch data.
        super.onResume();

        // The manage screen may have changed the stored selections, so they are reread on every
        // resume.
        applySelections();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
    }
}
