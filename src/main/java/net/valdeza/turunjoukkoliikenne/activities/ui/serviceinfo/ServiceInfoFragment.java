/*
 * Shows service alerts loaded as JSON in a swipe-to-refresh list, narrowed by a bus, bike or boat
 * switch. The host passes a ContentLoader through setListener and saved selections through
 * setSelections. onCreateView builds the adapter, turns the refresh spinner on and asks the loader
 * to load. The result comes back through onServicesLoaded, which stops the spinner, feeds the
 * adapter and switches between list and empty view. A swipe repeats the load. The three switches
 * act as one choice: the chosen one is locked and highlighted and its service code heads the
 * adapter's categories, or a dialog reports that the type has no alerts.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import loader.ContentLoader;

import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import app.binding.ServiceInfoFragmentBinding;

 public class ServiceInfoFragment extends ServiceInfoFragmentBase{

    /**
     * Kept until an adapter exists, because setSelections can arrive before onCreateView or before
     * the first load; each path that creates or refreshes the adapter pushes it in again.
     */
    private ArrayList selections = null;
    private ServiceInfoFragmentBinding binding;
    private ServiceInfoAdapter adapter = null;
    private ContentLoader listener;
    /**
     * Exactly one of these three flags is true after onCreateView or after a handled toggle; bus
     * starts as the chosen type to match the locked bus switch.
     */
    private Boolean busSelected = true;
    private Boolean bikeSelected = false;
    private Boolean boatSelected = false;


    /**
     * Category codes used under every service type. Each use copies this list before inserting the
     * service code at index 0, so the shared static list keeps its four entries.
     */
    private static final ArrayList<String> defaultCategories = new ArrayList<>(
            Arrays.asList(
            "CATEGORY_EMERGENCY",
            "CATEGORY_CANCELLATION",
            "CATEGORY_ANNOUNCEMENT",
            "CATEGORY_GLOBAL"));

    /**
     * An adapter reporting one item or fewer counts as empty: a getItemCount() of 1 shows the
     * empty view and hides the refresh layout, while 2 shows the list. A null adapter falls into
     * the else branch, so the list is shown rather than the empty view.
     */
    private void updateEmptyState() {
        if (null != binding) {
            if (null != adapter && adapter.getItemCount() <= 1) {
                if (null != binding.swipeRefresh) {
                    binding.emptyView.getRoot().setVisibility(View.VISIBLE);
                    binding.swipeRefresh.setVisibility(View.GONE);
                }
            }
            else {
                if (null != binding.swipeRefresh) {
                    binding.swipeRefresh.setVisibility(View.VISIBLE);
                }
                if (null != binding.emptyView) {
                    binding.emptyView.getRoot().setVisibility(View.GONE);
                }
            }
        }
    }

    private static void onServiceClick(JSONObject service, View btn) {

    }

    /**
     * Called by the swipe gesture; without a loader set, nothing is requested.
     */
    private void refreshServices() {
        if (null != listener) {
            listener.load();
        }
    }

    private static void onAlertClick(JSONObject serviceAlert, View btn) {

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Re-applies the stored selections and refreshes the adapter; before an adapter exists this
     * does nothing.
     */
    @Override
    public void applySelections() {
        if (null != adapter) {
            if (null != adapter && null != selections)
                adapter.setSelections(selections);
            adapter.refresh();
        }
    }

    /**
     * The spinner is stopped even for a null response, but a null response leaves the adapter and
     * empty state untouched. If no view was created yet, an adapter is made here so the data is
     * kept; onCreateView later replaces it with a fresh one and requests a new load.
     */
    @Override
    public void onServicesLoaded(JSONObject response) {
        if (null != binding && null != binding.swipeRefresh) {
            binding.swipeRefresh.setRefreshing(false);
        }
        if (null != response) {
            if (null == adapter) {
                adapter = new ServiceInfoAdapter((view, btn) -> onAlertClick(view, btn));
            }
            adapter.setData(response);
            if (null != adapter && null != selections)
                adapter.setSelections(selections);
            updateEmptyState();
        }
    }

    /**
     * A null list is stored but not forwarded, so the adapter keeps the selections it had before.
     */
    @Override
    public void setSelections(ArrayList selections) {
        this.selections = selections;
        if (null != adapter && null != selections) {
            adapter.setSelections(selections);
        }
    }

    @Override
    public void setListener(ContentLoader listener) {
        this.listener = listener;
    }

    private static void dismissDialog(Dialog dialog, View b) {
        dialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Builds the list anew on every view creation, replacing any adapter from an earlier load,
     * then starts a load with the spinner showing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ServiceInfoFragmentBinding.inflate(inflater, container, false);
        ConstraintLayout menuDialogLayout = binding.getRoot();

        adapter = new ServiceInfoAdapter((view, btn) -> onServiceClick(view, btn));
        if (null != selections)
            adapter.setSelections(selections);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        binding.swipeRefresh.setOnRefreshListener(() -> refreshServices());
        // Categories are set only when selections exist; the list becomes SERVICE_BUS followed by
        // the four defaults, five entries in all, matching the bus switch chosen below.
        if (null != adapter && null != selections) {
            adapter.setSelections(selections);
            ArrayList<String> at = new ArrayList<>(defaultCategories);
            at.add(0,"SERVICE_BUS");
            adapter.setCategories(at);
        }
        // The spinner goes on before the load call, so a result delivered during load() can still
        // turn it off in onServicesLoaded.
        binding.swipeRefresh.setRefreshing(true);
        if (null != listener) {
            listener.load();
        }
        // The empty view starts hidden; updateEmptyState decides once data arrives.
        binding.emptyView.getRoot().setVisibility(View.GONE);
        binding.emptyView.noSubjectsText.setText(getString(R.string.no_messages_available_at_the_moment));

        binding.serviceSwitches.servicesBusSwitch.setOnClickListener(b -> onServiceTypeToggled(b));
        binding.serviceSwitches.servicesBikeSwitch.setOnClickListener(b -> onServiceTypeToggled(b));
        binding.serviceSwitches.servicesBoatSwitch.setOnClickListener(b -> onServiceTypeToggled(b));

        // Must follow setOnClickListener, which makes a view clickable again. Locking the bus
        // switch marks it as the current choice, while bike and boat stay clickable.
        binding.serviceSwitches.servicesBusSwitch.setClickable(false);
        busSelected = true;

        if (null != getActivity()) {
            binding.serviceSwitches.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_checked));
            binding.serviceSwitches.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_unchecked));
            binding.serviceSwitches.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boat_unchecked));
        }
        return menuDialogLayout;
    }

    /**
     * A press on the switch already chosen changes nothing but the scroll position. Otherwise the
     * pressed switch is locked with its checked drawable, the other two are unlocked and reset,
     * and the flags follow. If the adapter has alerts for that service, the categories become its
     * code plus the four defaults and the adapter is attached. If it has none, or there is no
     * adapter, the list is detached and a dialog names the missing type.
     */
    private void onServiceTypeToggled(View btn) {
        // Without an activity the drawables cannot be loaded, so the press is ignored.
        if (null == getActivity() || null == binding.serviceSwitches.servicesBusSwitch || null == binding.serviceSwitches.servicesBikeSwitch || null == binding.serviceSwitches.servicesBoatSwitch) {
            return;
        }
        if (btn.getId() == R.id.services_boat_switch) {
            if (!boatSelected) {
                binding.serviceSwitches.servicesBikeSwitch.setClickable(true);
                binding.serviceSwitches.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_unchecked));
                bikeSelected = false;
                binding.serviceSwitches.servicesBusSwitch.setClickable(true);
                binding.serviceSwitches.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_unchecked));
                busSelected = false;
                binding.serviceSwitches.servicesBoatSwitch.setClickable(false);
                binding.serviceSwitches.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boad_checked));
                boatSelected = true;
                if (null != adapter && true == adapter.hasService("SERVICE_BOAT")) {
                    ArrayList<String> at = new ArrayList<>(defaultCategories);
                    at.add(0,"SERVICE_BOAT");
                    adapter.setCategories(at);
                    // Setting the adapter again re-binds a list that an earlier type with no
                    // alerts had detached.
                    binding.recyclerView.setAdapter(adapter);
                }
                else {
                    binding.recyclerView.setAdapter(null);
                    Dialog alert = createAlertDialog(R.string.no_boat_alerts);
                    alert.show();
                }
            }
        }
        else if (btn.getId() == R.id.services_bike_switch) {
            if (!bikeSelected) {
                binding.serviceSwitches.servicesBoatSwitch.setClickable(true);
                binding.serviceSwitches.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boat_unchecked));
                boatSelected = false;
                binding.serviceSwitches.servicesBusSwitch.setClickable(true);
                binding.serviceSwitches.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_unchecked));
                busSelected = false;
                binding.serviceSwitches.servicesBikeSwitch.setClickable(false);
                binding.serviceSwitches.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_checked));
                bikeSelected = true;
                if (null != adapter && true == adapter.hasService("SERVICE_BIKE")) {
                    ArrayList<String> at = new ArrayList<>(defaultCategories);
                    at.add(0,"SERVICE_BIKE");
                    adapter.setCategories(at);
                    binding.recyclerView.setAdapter(adapter);
                }
                else {
                    binding.recyclerView.setAdapter(null);
                    Dialog alert = createAlertDialog(R.string.no_bike_alerts);
                    alert.show();
                }
            }
        }
        else if (btn.getId() == R.id.services_bus_switch) {
            if (!busSelected) {
                binding.serviceSwitches.servicesBikeSwitch.setClickable(true);
                binding.serviceSwitches.servicesBikeSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bike_unchecked));
                bikeSelected = false;
                binding.serviceSwitches.servicesBoatSwitch.setClickable(true);
                binding.serviceSwitches.servicesBoatSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.boat_unchecked));
                boatSelected = false;
                binding.serviceSwitches.servicesBusSwitch.setClickable(false);
                binding.serviceSwitches.servicesBusSwitch.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bus_checked));
                busSelected = true;
                if (null != adapter && true == adapter.hasService("SERVICE_BUS")) {
                    ArrayList<String> at = new ArrayList<>(defaultCategories);
                    at.add(0,"SERVICE_BUS");
                    adapter.setCategories(at);
                    binding.recyclerView.setAdapter(adapter);
                }
                else {
                    binding.recyclerView.setAdapter(null);
                    Dialog alert = createAlertDialog(R.string.no_bus_alerts);
                    alert.show();
                }
            }
        }

        // Runs for every press, including one on the switch already chosen, so the list starts at
        // its top.
        binding.recyclerView.scrollToPosition(0);
    }

    /**
     * Builds a title-only dialog with an OK button for the given string resource.
     */
    private Dialog createAlertDialog(int msgId) {
        Dialog alertDialog = null;

        // Any exception from creating or setting up the dialog is swallowed. If the constructor
        // throws, null is returned; if only the window setup fails, the built dialog is still
        // returned.
        try {
            alertDialog = new Dialog(requireContext(), R.style.AppCompatDialogStyle);
            Objects.requireNonNull(alertDialog.getWindow())
                    .setBackgroundDrawableResource(android.R.color.transparent);

            // Android only accepts window features before content is set, so this call comes
            // before setContentView below.
            alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        } catch (Exception e)
        {

        }

        if (alertDialog != null) {
            alertDialog.setContentView(R.layout.ok_dialog);

            String msg = getResources().getString(msgId);
            TextView title = (TextView) alertDialog.findViewById(R.id.text_title);
            title.setText(msg);

            TextView alertMessage = (TextView) alertDialog.findViewById(R.id.text_message);
            // The message field is hidden, so the dialog shows only the title text.
            if (View.VISIBLE == alertMessage.getVisibility()) {
                alertMessage.setVisibility(View.GONE);
            }

            Button button = (Button) alertDialog.findViewById(R.id.buttonOk);
            // A final copy is needed because alertDialog is reassigned and so cannot be captured
            // by the lambda.
            final Dialog dialog = alertDialog;
            button.setOnClickListener(b -> dismissDialog(dialog, b));
        }

        return alertDialog;
    }
}
