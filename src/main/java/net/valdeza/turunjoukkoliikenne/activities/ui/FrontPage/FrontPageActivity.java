/*
 * Runs a launcher-style front page: a RecyclerView of service tiles, each named by a fixed tag
 * string. The tiles' order and membership are saved as JSON in SharedPreferences and checked
 * against feature-flagged defaults every time the activity is created. onCreate loads or builds
 * the item list and hands it to ServiceInfoAdapter. It then wires the grid/list, sort-direction,
 * edit and reorder buttons, restores their saved states from AppSession settings, schedules a PIN
 * dialog and starts an in-app update check. Turning edit or reorder mode on turns the other off,
 * and leaving reorder mode renumbers and saves the tiles. A tap-driven progress counter and Play
 * Core flexible updates run alongside, and a snackbar appears once an update has downloaded.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage;

import api.AppSession;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.user.NetworkStatus;

import app.binding.FrontPageBinding;

import app.dialog.AppPinDialog;

import com.google.android.play.core.install.InstallStateUpdatedListener;

import purchases.PurchaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.valdeza.turunjoukkoliikenne.activities.MapNearbyActivity;
import net.valdeza.turunjoukkoliikenne.activities.RouteViewActivity;
import net.valdeza.turunjoukkoliikenne.activities.UserSettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.ShoppingActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.TicketViewModel;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ChangersActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ManageChangersActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.ServiceInfoActivity;
import net.payiq.kilpilahti.R;

import settings.FeatureFlags;

import util.ConnectionMonitor;

/**
 * Holds the list state, the four toggle modes and the update/PIN plumbing as fields. onCreate
 * fills all of them, and every other method assumes onCreate has already run.
 */
public class FrontPageActivity extends AppCompatActivity {
    /**
     * Saved through setEditMode into the favourite-toggle setting. onCreate reads it straight from
     * settings, so restoring it does not write the value back.
     */
    private boolean editMode;

    /**
     * Never saved, so every new activity instance starts outside reorder mode.
     */
    private boolean reorderMode = false;

    /**
     * Passed unchanged to GridLayoutManager.setReverseLayout, so true lays the items out from the
     * end. It is saved as the reverse-direction setting.
     */
    private boolean sortAscending;

    private FrontPageBinding binding;

    /**
     * Created through ViewModelProvider, so it lives on across configuration changes. Its
     * service-info LiveData is observed only when SHOW_SERVICE_INFO is enabled.
     */
    private TicketViewModel viewModel = null;
    private RecyclerView recyclerView;
    /**
     * Built in onCreate from the items list and the order comparator. It supplies the filtered,
     * grid and drag behaviour the toggles switch between.
     */
    private ServiceInfoAdapter adapter;


    // Multi-column grid
    GridLayoutManager gridLayoutManager;

    /**
     * Holds the sort-direction toggle view.
     */
    LinearLayout bottomButton;

    /**
     * Every position spans one column, so the span count alone (1 or 3) decides whether tiles show
     * as a list or a grid. This lambda reads adapter, so it only works once onCreate has assigned
     * the adapter.
     */
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() { @Override public int getSpanSize(int position) {
        adapter.getItemViewType(position);
        return 1;
    }};

    /**
     * Receives drag gestures from the ItemTouchHelper. Dragging is switched on and off together
     * with reorder mode.
     */
    private LauncherTouchCallback touchCallback;



    /**
     * The full tile list in display order. It is handed to the adapter, renumbered and saved when
     * reorder mode ends, and shown again when edit mode ends.
     */
    private ArrayList items;

    /**
     * Shows the percentage next to progressBar. Both views come from the included progress layout.
     */
    private TextView progressText;

    private ProgressBar progressBar;


    Comparator nameComparator;
    /**
     * Orders tiles by their numeric order. It is handed to the adapter, and on API 24+ it is built
     * with Comparator.comparingInt.
     */
    Comparator orderComparator;



    /**
     * In-App Updates
     */

    AppUpdateManager appUpdateManager;
    /**
     * Registered in onCreate and unregistered in onDestroy. Between those calls, a download that
     * finishes while this page is open brings up the install snackbar.
     */
    InstallStateUpdatedListener installStateListener = result -> onInstallStateUpdate((com.google.android.play.core.install.InstallState) result);


    /**
     * Tied to the main looper, so the delayed PIN task runs on the UI thread as fragment
     * transactions require.
     */
    private Handler handler;

    /**
     * Built once in onCreate. It is reposted by schedulePinDialog, which first removes any pending
     * copy.
     */
    private Runnable pinDialogTask;


    /**
     * Counter from 0 to 100 in steps of 10. It is pushed into progressBar only when it differs
     * from the bar's current value.
     */
    int progress = 0;


    /**
     * Flips reorder mode and shows or hides the selection markers. Entering reorder mode also
     * leaves edit mode. Leaving it renumbers the tiles by their current position and saves them.
     */
    private void toggleReorderMode() {
        setReorderMode(!isReorderMode());
        boolean active = isReorderMode();
        adapter.setSelectionVisible(active);
        // Only runs when entering reorder mode. toggleEditMode then sees edit mode already on as
        // its previous state, so it does not call back into this method.
        if (isEditMode()) {
            if (active) {
                toggleEditMode();
            }
        }
        if (active) {
            adapter.setReorderEnabled(true);
        } else {
            // Renumbering makes the saved order match what the user sees. For example, tiles
            // showing ACCOUNT, SHOP, PURCHASES get orders 0, 1 and 2, so the next load sorts them
            // the same way.
            List orders = new ArrayList(items.size());
            for (int i = 0; i < items.size(); i++) {
                LauncherItem item = (LauncherItem) items.get(i);
                item.setOrder(i);
                orders.add(item);
            }
            adapter.setItemOrder(orders);
            adapter.setReorderEnabled(false);
            // Writes the renumbered list so that loadLauncherItems restores this arrangement next
            // time.
            saveLauncherItems(items);
        }
        updateEditButtonTint(isReorderMode());
        // The drag callback is switched after the adapter, so drags only begin once the adapter is
        // in the matching mode.
        touchCallback.setReorderEnabled(active);
    }

    /**
     * Installs an update that has already downloaded. The view parameter exists only to match the
     * snackbar action callback and is not used.
     */
    private void completeAppUpdate(View view) {
        appUpdateManager.completeUpdate();
    }


    /**
     * Integer.compare gives the sign without subtracting, so extreme order values cannot overflow.
     */
    private static int compareByOrder(LauncherItem item1, LauncherItem item2) {
        return Integer.compare(item1.getOrder(), item2.getOrder());
    }

    /**
     * Each tile tap is routed to launchItem, which picks a screen from the tile's tag.
     */
    private void setupAdapterClicks() {
        adapter.setOnItemClickListener(clicked -> launchItem(clicked));
    }

    /**
     * Reads the tag/order JSON saved under launcher_items, turns it into items, and merges it with
     * the current defaults. If Gson yields no list, an empty list is returned and onCreate uses
     * the defaults instead.
     */
    private ArrayList loadLauncherItems() {
        SharedPreferences prefs = getSharedPreferences("editedList", MODE_PRIVATE);
        String editedList = prefs.getString("launcher_items", "");
        ArrayList entries = (ArrayList) new Gson().fromJson(
                editedList,
                new TypeToken<ArrayList<LauncherEntry>>() { }.getType()
        );

        if (entries != null) {
            // Unknown tags are dropped in toLauncherItems before the merge adds or removes entries
            // by feature flag.
            ArrayList merged = this.toLauncherItems(entries);
            mergeLauncherItems(merged);
            return merged;
        }

        return new ArrayList<LauncherItem>();
    }

    /**
     * Only a Boolean.TRUE setting opens the changers screen. A false or null setting opens the
     * management screen.
     */
    private void openChangers() {
        if (Boolean.TRUE.equals(AppSession.getInstance().getSettings().getChangersEnabled())) {
            Intent intent = new Intent(FrontPageActivity.this, ChangersActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(FrontPageActivity.this, ManageChangersActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    private void openHelp() {
        Intent intent = new Intent(FrontPageActivity.this, HelpActivity.class);
        // The help screen is always opened on the fixed "login" topic.
        intent.putExtra("HELP_TOPIC", "login");
        startActivity(intent);
    }

    private void openMapNearby() {
        Intent intent = new Intent(FrontPageActivity.this, MapNearbyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Opens the same ShoppingActivity as openWebshop. Only the OPEN_PURCHASES extra tells the two
     * apart.
     */
    private void openPurchases() {
        Intent intent = new Intent(FrontPageActivity.this, ShoppingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("OPEN_PURCHASES", true);
        startActivity(intent);
    }

    private void openRouteView() {
        Intent intent = new Intent(FrontPageActivity.this, RouteViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Turns off adapter dragging before leaving for the service-info screen. The two other calls
     * to setDragEnabled come from the view model's toggle and from this method.
     */
    private void openServiceInfo() {
        Intent intent = new Intent(FrontPageActivity.this, ServiceInfoActivity.class);
        clearProgressCompleted();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openUserSettings() {
        Intent intent = new Intent(FrontPageActivity.this, UserSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openWebshop() {
        Intent intent = new Intent(FrontPageActivity.this, ShoppingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("OPEN_WEBSHOP", true);
        startActivity(intent);
    }

    /**
     * Starts a flexible update flow with request code 139. If the intent cannot be sent, the error
     * is only printed and the page carries on.
     */
    private void startAppUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE, this, 139);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the full items under edited_list and the tag/order form under launcher_items.
     * loadLauncherItems reads only launcher_items. apply() saves asynchronously, so the call
     * returns before the write reaches disk.
     */
    private void saveLauncherItems(List items) {
        SharedPreferences.Editor editor = getSharedPreferences("editedList", MODE_PRIVATE).edit();
        Gson gson = new Gson();
        editor.putString("edited_list", gson.toJson(items));
        editor.putString("launcher_items", gson.toJson(this.toPersistable(items)));
        editor.apply();
    }

    /**
     * Removes any PIN dialog already shown and, with a null token, every pending callback on
     * handler. It then waits 500 ms, so repeated calls produce a single dialog.
     */
    private void schedulePinDialog() {
        dismissPinDialogs();
        // Also drops any other runnable posted to this handler. Only pinDialogTask is posted to it
        // in this class.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(pinDialogTask, 500);
    }

    /**
     * On API 30+ the content is drawn edge to edge. The header is padded by the status-bar height
     * and the tile list by the navigation-bar height. Older versions use the legacy fullscreen
     * flags instead.
     */
    private void setupWindowInsets() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            Window window = getWindow();
            window.setDecorFitsSystemWindows(false);
            window.setStatusBarColor(Color.TRANSPARENT);
            ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.frontPageHeaderLayout), (v, win$Insets) -> { return FrontPageActivity.applyTopInset(v, win$Insets); });
            ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(R.id.servicesSelectionList), (v, win$Insets) -> { return FrontPageActivity.applyBottomInset(v, win$Insets); });
        } else {
            setupLegacyUi();
        }
    }

    /**
     * The fragment manager is captured when the task is created, and the runnable reuses it every
     * time it is posted.
     */
    private Runnable createPinDialogTask() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Runnable task = () ->  {
            FrontPageActivity.showPinDialog(FrontPageActivity.this, fragmentManager);
        };
        return task;
    }

    /**
     * The layout flags let content extend under the status bar without resizing when the system
     * bars change.
     */
    private void setupLegacyUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Make status bar transparent
        getWindow().setStatusBarColor(0x00000000);
    }

    /**
     * Turns tag/order entries into items through buildItemBundle. Tags not in its switch are
     * skipped, so a saved tag the current build does not know simply disappears.
     */
    private ArrayList toLauncherItems(ArrayList entries) {
        ArrayList result = new ArrayList<LauncherItem>();
        Iterator i$ = entries.iterator();
        while (i$.hasNext()) {
            LauncherEntry entry = (LauncherEntry) i$.next();
            Bundle bundle = buildItemBundle(entry.itemTag, entry.order);
            if (bundle.getBoolean("KNOWN_LAUNCHER_ITEM_TAG", false)) {
                result.add(new LauncherItem(bundle));
            }
        }
        return result;
    }

    /**
     * The snackbar stays until its action is tapped, and the action installs the downloaded
     * update.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(binding.getRoot(), R.string.inapp_update_message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.inapp_update_action, (view -> { completeAppUpdate(view); }));
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.primaryColor));
        snackbar.show();
    }


    /**
     * DEFAULT ITEMS
     */
    private ArrayList defaultLauncherItems() {
        ArrayList entries = new ArrayList<LauncherEntry>();
        entries.add(new LauncherEntry("TYPE_SHOP", 0));
        entries.add(new LauncherEntry("TYPE_PURCHASES", 1));

        if (FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS")) {
            entries.add(new LauncherEntry("TYPE_CHANGERS", 2));
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_MAP_VIEW")) {
            entries.add(new LauncherEntry("TYPE_MAP_ROUTE_SEARCH",3));
            entries.add(new LauncherEntry("TYPE_MAP_NEARBY", 4));
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO")) {
            entries.add(new LauncherEntry("TYPE_SERVICE_INFO", 5));
        }

        entries.add(new LauncherEntry("TYPE_ACCOUNT", 6));

        return toLauncherItems(entries);
    }



    /**
     * Returns false unless service_pref holds true under "favorite" followed by the tag, for
     * example "favoriteTYPE_SHOP".
     */
    private boolean isFavorite(String tag) {
        boolean favorite = false;
        SharedPreferences prefs = getSharedPreferences("service_pref", MODE_PRIVATE);
        favorite = prefs.getBoolean("favorite" + tag, false);
        return favorite;
    }

    /**
     * Keeps only tag and current order, the same two fields toLauncherItems needs to rebuild each
     * item.
     */
    private ArrayList toPersistable(List items) {
        ArrayList result = new ArrayList<LauncherEntry>();
        Iterator i$ = items.iterator();
        while (i$.hasNext()) {
            LauncherItem item = (LauncherItem) i$.next();
            result.add(new LauncherEntry(item.getTag(), item.getOrder()));
        }
        return result;
    }




    /**
     * Flips edit mode, and entering it leaves reorder mode first. In edit mode the adapter shows
     * its own filtered list. Leaving edit mode gives the adapter the full items list again and
     * refreshes it.
     */
    private void toggleEditMode() {
        boolean wasEditMode = isEditMode();
        setEditMode(!wasEditMode);
        if (isReorderMode()) {
            // Only on the switch into edit mode. When toggleReorderMode calls this method, edit
            // mode was on, so the modes cannot ping-pong.
            if (!wasEditMode) {
                toggleReorderMode();
            }
        }
        if (isEditMode()) {
            List filtered = adapter.filterVisibleItems(adapter.allItems);
            adapter.getUpdater().setItems(filtered).dispatchUpdates();
        } else {
            adapter.getUpdater().setItems(this.items).dispatchUpdates();
            adapter.refresh();
        }
        // The tint follows the new state: pink while editing, transparent otherwise.
        updateEditIconTint(isEditMode());
    }


    /**
     * Builds the attribute bundle a LauncherItem is constructed from. Tag, order and favourite are
     * always set. Known tags also get name, title, header, description and icon, and the
     * KNOWN_LAUNCHER_ITEM_TAG flag records whether the tag matched.
     */
    private Bundle buildItemBundle(String tag, int order) {
        Bundle bundle = new Bundle();
        bundle.putString("ATTR_TAG", tag);
        bundle.putInt("ATTR_ORDER", order);
        bundle.putBoolean("ATTR_FAVORITE", isFavorite(tag));
        boolean known;
        switch (tag) {
            case "TYPE_ACCOUNT" -> {
                bundle.putString("ATTR_TAG", tag);
                bundle.putString("ATTR_NAME", getString(R.string.account_tab));
                bundle.putString("ATTR_TITLE", getString(R.string.account_tab));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_account_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_account_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_circle_user_light);
                known = true;
            }
            case "TYPE_MAP_NEARBY" -> {
                bundle.putString("ATTR_NAME", getString(R.string.map));
                bundle.putString("ATTR_TITLE", getString(R.string.map));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_map_nearby_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_map_nearby_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_map_location_dot_light);
                known = true;
            }
            case "TYPE_SHOP" -> {
                bundle.putString("ATTR_NAME", getString(R.string.navigation_shop));
                bundle.putString("ATTR_TITLE", getString(R.string.navigation_shop));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_shop_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_shop_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_cart_shopping_light);
                known = true;
            }
            case "TYPE_CHANGERS" -> {
                bundle.putString("ATTR_NAME", getString(R.string.navigation_changers));
                bundle.putString("ATTR_TITLE", getString(R.string.frontpage_changers_header));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_changers_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_changers_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_leaf_light);
                known = true;
            }
            case "TYPE_MAP_ROUTE_SEARCH" -> {
                bundle.putString("ATTR_NAME", getString(R.string.map));
                bundle.putString("ATTR_TITLE", getString(R.string.frontpage_route_search_header));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_route_search_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_route_search_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_route_light);
                known = true;
            }
            case "TYPE_SERVICE_INFO" -> {
                bundle.putString("ATTR_NAME", getString(R.string.navigation_traffic));
                bundle.putString("ATTR_TITLE", getString(R.string.navigation_traffic));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_service_info_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_service_info_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_circle_info_light);
                known = true;
            }
            case "TYPE_PURCHASES" -> {
                bundle.putString("ATTR_NAME", getString(R.string.navigation_purchases));
                bundle.putString("ATTR_TITLE", getString(R.string.navigation_purchases));
                bundle.putString("ATTR_HEADER", getString(R.string.frontpage_purchases_header));
                bundle.putString("ATTR_DESCRIPTION", getString(R.string.frontpage_purchases_description));
                bundle.putInt("ATTR_ICON", R.drawable.ic_ticket_light);
                known = true;
            }
            // An unmatched tag gets only tag, order and favourite, and is marked unknown so
            // toLauncherItems leaves it out.
            default -> known = false;
        }
        bundle.putBoolean("KNOWN_LAUNCHER_ITEM_TAG", known);
        return bundle;
    }

    /**
     * Switches between list (type 0, one column) and grid (type 1, three columns). The icon shows
     * the layout the next tap will switch to.
     */
    private void toggleGridLayout() {
        List updated;

        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_diagram_cells_light);
        Drawable icon2 = ContextCompat.getDrawable(this, R.drawable.ic_grid_2_light);

        if (adapter.isGridLayout() == true) {
            updated = adapter.layoutItems(0);
            gridLayoutManager.setSpanCount(1);
            binding.servicesListGridToggleIcon.setImageDrawable(icon2);
        } else {
            updated = adapter.layoutItems(1);
            gridLayoutManager.setSpanCount(3);
            binding.servicesListGridToggleIcon.setImageDrawable(icon);
        }

        adapter.getUpdater().setItems(updated).dispatchUpdates();
        // Saves 1 for grid and 0 for list, taken from the adapter after the switch, so
        // restoreGridLayout can reapply it.
        AppSession.getInstance().getSettings().setFrontpageGridDisplayType(adapter.isGridLayout() ? 1 : 0);
    }



    /**
     * Used from onCreate. It starts the update flow only when an update is available.
     */
    private void checkUpdateState() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> onUpdateAvailable((AppUpdateInfo) result));
    }

    /**
     * Used from onResume. If an update finished downloading while the page was hidden, the install
     * snackbar appears.
     */
    private void checkInAppUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> onUpdateDownloaded((AppUpdateInfo) result));
    }

    /**
     * Flips the direction, saves it, reverses the layout manager and swaps the icon in that order.
     */
    private void toggleSortOrder() {
        setSortAscending(!isSortAscending());
        gridLayoutManager.setReverseLayout(sortAscending);
        updateSortIcon();
    }



    /**
     * The up icon goes with sortAscending true, which is also when the layout is reversed.
     */
    private void updateSortIcon() {
        Drawable icon;
        if (sortAscending) {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_9_1_light);
        } else {
            icon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_down_1_9_light);
        }
        binding.servicesListDirectionToggleIcon.setImageDrawable(icon);
    }

    /**
     * Only turns off adapter dragging. It is called just before the service-info screen opens.
     */
    private void clearProgressCompleted() {
        adapter.setDragEnabled(false);
    }

    /**
     * Below API 26 the reorder button keeps its default look in both modes.
     */
    private void updateEditButtonTint(boolean active) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int color = active ? ContextCompat.getColor(this, R.color.control_bar_button_solid_pressed_color) : ContextCompat.getColor(this, R.color.transparent);
            binding.servicesListEditSelectorIconContent.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Tapping the bar adds 10 per tap through incrementProgress. The counter starts at 0 on every
     * creation.
     */
    private void setupProgressBar() {
        // Find the ProgressBar and TextView inside the include layout
        progressBar = binding.carbonProgressBarLayout.progressBar;
        progressBar.setOnClickListener(view -> onProgressClick(view));
        progressText = binding.carbonProgressBarLayout.progressText;
        progressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.circular_progress_drawable));

        progress = 0;
        // Because the counter is 0, this call only changes the views if the bar itself holds
        // another value.
        updateProgressText();
    }

    private void updateEditIconTint(boolean active) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int color = active ? ContextCompat.getColor(this, R.color.quantum_pink) : ContextCompat.getColor(this, R.color.transparent);
            binding.servicesListFavoritesSelectorIconContent.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Grid toggle
     */

    private void restoreGridLayout() {
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_diagram_cells_light);
        Drawable icon2 = ContextCompat.getDrawable(this, R.drawable.ic_grid_2_light);

        // Reads the saved type (0 list, 1 grid) and hands it to the adapter. The span count and
        // icon then follow the adapter's own isGridLayout result.
        int type = AppSession.getInstance().getSettings().getFrontpageGridDisplayType();
        adapter.layoutItems(type);
        if (adapter.isGridLayout()) {
            gridLayoutManager.setSpanCount(3);
            binding.servicesListGridToggleIcon.setImageDrawable(icon);
        } else {
            gridLayoutManager.setSpanCount(1);
            binding.servicesListGridToggleIcon.setImageDrawable(icon2);
        }
    }

    /**
     * Only touches the views when the counter differs from the bar. On API 24+ the change is
     * animated. At 30, the {value} placeholder in the percentage string becomes "30".
     */
    private void updateProgressText() {
        int currentProgress = progressBar.getProgress();
        if (progress != currentProgress) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
            progressText.setText(getString(R.string.percentage_value).replace("{value}", String.valueOf(progress)));
        }
    }

    /**
     * Brings saved items in line with the current defaults. Tags missing from the defaults are
     * removed, defaults missing from the saved list are added with their default order, and the
     * result is sorted by order.
     */
    private void mergeLauncherItems(ArrayList current) {
        ArrayList defaults = defaultLauncherItems();
        Map order = new HashMap();
        for (int i = 0; i < defaults.size(); i++) {
            order.put(((LauncherItem) defaults.get(i)).getTag(), i);
        }
        Iterator iterator = current.iterator();
        while (iterator.hasNext()) {
            LauncherItem item = (LauncherItem) iterator.next();
            // Drops saved tiles whose feature flag is now off, for example CHANGERS after
            // SHOW_CHANGERS is disabled.
            if (!order.containsKey(item.getTag())) {
                iterator.remove();
            }
        }
        Iterator defIterator = defaults.iterator();
        while (defIterator.hasNext()) {
            LauncherItem defItem = (LauncherItem) defIterator.next();
            boolean found = false;
            Iterator curIterator = current.iterator();
            while (curIterator.hasNext()) {
                LauncherItem curItem = (LauncherItem) curIterator.next();
                if (defItem.getTag().equals(curItem.getTag())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                current.add(defItem);
            }
        }
        // Collections.sort is stable, so equal orders keep their list position. Saved ACCOUNT 0
        // and SHOP 1 plus added PURCHASES 1 sort to ACCOUNT, SHOP, PURCHASES.
        Collections.sort(current, (item1, item2) -> compareByOrder((LauncherItem) item1, (LauncherItem) item2));
    }

    /**
     * Any exception while showing the dialog is caught and logged, so a late-running task cannot
     * crash the activity.
     */
    private static void showPinDialog(FragmentActivity activity, FragmentManager fragmentManager) {
        try {
            AppPinDialog dialog = new AppPinDialog(activity, false);
            dialog.showDialog(fragmentManager, dialog);
        } catch (Exception e) {
            Log.e("FrontPageActivity", "Exception in starting app");
        }
    }

    /**
     * Acts only on a successful result. When the fetched progress is above the earlier saved
     * value, the completed flag is cleared. For example, 20 followed by 40 clears it and stores
     * 40. The new value is always stored and shown.
     */
    private void handleDialogResult(int previously, PurchaseResponse.Result result) {
        int currentProgress = result.progress;
        if (result.success) {
            if (previously < currentProgress) {
                AppSession.getInstance().getSettings().setProgressCompleted(false);
            }
            AppSession.getInstance().getSettings().setProgress(currentProgress);
            adapter.setProgressValue(true, currentProgress);
        }
    }

    /**
     * Reacts only when the install status is DOWNLOADED. Other statuses are ignored here.
     */
    private void onUpdateDownloaded(AppUpdateInfo info) {
        if (info.installStatus() == com.google.android.play.core.install.model.InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    /**
     * Starts the flow only when an update is available and update type 0 is allowed for it.
     */
    private void onUpdateAvailable(AppUpdateInfo info) {
        if ((info.updateAvailability() == com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE) && info.isUpdateTypeAllowed(0)) {
            startAppUpdateFlow(info);
        }
    }

    private void onProgressClick(View view) {
        incrementProgress();
    }

    /**
     * Maps each known tag to its screen. An unknown tag does nothing.
     */
    private void launchItem(LauncherItem item) {
        String tag = item.getTag();
        new StringBuilder().append("launchActivityHelper: ").append(tag);
        switch (tag) {
            case "TYPE_ACCOUNT" -> openUserSettings();
            case "TYPE_MAP_NEARBY" -> openMapNearby();
            case "TYPE_SHOP" -> openWebshop();
            case "TYPE_CHANGERS" -> openChangers();
            case "TYPE_MAP_ROUTE_SEARCH" -> openRouteView();
            case "TYPE_PURCHASES" -> openPurchases();
            case "TYPE_SERVICE_INFO" -> openServiceInfo();
            default -> {
            }
        }
    }




    /**
     * Called by the registered listener for every install-state change. Only DOWNLOADED produces
     * the snackbar.
     */
    private void onInstallStateUpdate(com.google.android.play.core.install.InstallState state) {
        if (state.installStatus() == com.google.android.play.core.install.model.InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    /**
     * The view model's toggle decides whether tiles can be dragged.
     */
    private void onServiceInfoToggled(Boolean toggled) {
        adapter.setDragEnabled(toggled);
    }

    private void onHeaderToggleClick(View view) {
        toggleHeaderVisibility();
    }

    /**
     * Passes the view model's count to the adapter's badge.
     */
    private void onBadgeCountChanged(Integer count) {
        adapter.setBadgeCount(count);
    }

    /**
     * Compares tag strings, not display names, so the result is the same in every language.
     */
    private static int compareByName(LauncherItem item1, LauncherItem item2) {
        return item1.getTag().compareTo(item2.getTag());
    }



    /**
     * Orders by the difference of the two order values. onCreate uses it below API 24 in place of
     * comparingInt.
     */
    private static int compareByPosition(LauncherItem item1, LauncherItem item2) {
        return item1.getOrder() - item2.getOrder();
    }

    private void onEditClick(View view) {
        toggleEditMode();
    }

    private void onReorderClick(View view) {
        toggleReorderMode();
    }

    private void onSortClick(View view) {
        toggleSortOrder();
    }

    private void onGridToggleClick(View view) {
        toggleGridLayout();
    }

    private void onHelpClick(View view) {
        openHelp();
    }

    /**
     * Pads the header by the status-bar height and consumes the insets, so views further down do
     * not apply them again.
     */
    private static WindowInsetsCompat applyTopInset(View view, WindowInsetsCompat win$Insets) {
        int top = win$Insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Pads the bottom of the tile list by the navigation-bar height, so the last tile is not
     * hidden behind the bar.
     */
    private static WindowInsetsCompat applyBottomInset(View view, WindowInsetsCompat win$Insets) {
        int bottom = win$Insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * 90 goes to 100, and further taps are ignored. Counts that are not multiples of 10 cannot
     * arise, since the counter starts at 0 and always grows by 10.
     */
    public void incrementProgress() {
        if (progress < 100) {
            progress += 10;
            updateProgressText();
        }
    }

    /**
     * Removes every dialog fragment tagged AppPinDialog. commitNowAllowingStateLoss runs at once,
     * even after state is saved, so an old dialog is gone before a new one is posted.
     */
    public synchronized void dismissPinDialogs() {
        FragmentManager fm = getSupportFragmentManager();
        List fragments = fm.getFragments();
        Iterator i$ = fragments.iterator();
        while (i$.hasNext()) {
            Fragment fragment = (Fragment) i$.next();
            if (fragment instanceof DialogFragment) {
                String tag = fragment.getTag();
                if (tag != null && tag.equals("AppPinDialog")) {
                    fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Only sets the flag. toggleReorderMode updates the adapter and the drag callback.
     */
    public void setReorderMode(boolean active) {
        reorderMode = active;
    }

    /**
     * Captures the saved progress before the fetch, so handleDialogResult compares against the
     * value from before this request. Called on every onStart.
     */
    public void checkPinRequirement() {
        int previously = AppSession.getInstance().getSettings().getProgress();
        new PurchaseResponse().fetch(result -> handleDialogResult(previously, result));
    }

    /**
     * Also writes the state to settings, which onCreate reads to restore edit mode.
     */
    public void setEditMode(boolean active) {
        editMode = active;
        AppSession.getInstance().getSettings().setFrontpageListFavoriteToggle(active);
    }

    /**
     * Schedules the PIN dialog only when NetworkStatus reports offline while ConnectionMonitor
     * reports connected. Otherwise nothing is posted.
     */
    public void maybeShowPinDialog() {
        if (!NetworkStatus.getInstance().isOnline() && ConnectionMonitor.getInstance().isConnected()) {
            schedulePinDialog();
        }
    }

    /**
     * Also writes the value as the reverse-direction setting, which onCreate applies to the
     * layout.
     */
    public void setSortAscending(boolean ascending) {
        sortAscending = ascending;
        AppSession.getInstance().getSettings().setReverseDirection(ascending);
    }

    /**
     * INVISIBLE keeps the progress area's space in the layout, so the header does not shift when
     * it is hidden.
     */
    public void toggleHeaderVisibility() {
        if (binding.carbonProgressBar.getVisibility() == View.VISIBLE) {
            binding.carbonProgressBar.setVisibility(View.INVISIBLE);
        } else {
            binding.carbonProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public boolean isReorderMode() {
        return reorderMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    /**
     * Order matters here. Items must exist before the adapter is built, the adapter before the
     * span lookup and restoreGridLayout use it, and the handler and task before maybeShowPinDialog
     * posts.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UI initialization
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Registered before any update check, so a download that completes early is still caught.
        appUpdateManager.registerListener(installStateListener);
        binding = FrontPageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(TicketViewModel.class);
        viewModel.initialize();
        if (FeatureFlags.getInstance().isEnabled("SHOW_SERVICE_INFO")) {
            viewModel.loadServiceInfo();
            viewModel.getServiceInfoToggled().observe(this, result -> onServiceInfoToggled((Boolean) result));
            viewModel.getBadgeCount().observe(this, result -> onBadgeCountChanged((Integer) result));
        }

        // An empty result means nothing usable was saved, so the feature-flagged defaults are
        // used.
        ArrayList saved = loadLauncherItems();
        if (!saved.isEmpty()) {
            items = saved;
        } else {
            items = defaultLauncherItems();
        }

        recyclerView = binding.servicesSelectionList;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Built here but not used anywhere else in this class.
            nameComparator = Comparator.comparing(LauncherItem::getTag);
        } else {
            nameComparator = (item1, item2) -> compareByName((LauncherItem) item1, (LauncherItem) item2);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            orderComparator = Comparator.comparingInt(LauncherItem::getOrder);
        } else {
            orderComparator = (item1, item2) -> compareByPosition((LauncherItem) item1, (LauncherItem) item2);
        }

        setupWindowInsets();

        adapter = new ServiceInfoAdapter(this, this, orderComparator, items);

        recyclerView.setAdapter(adapter);
        // Gives the adapter its starting items before the layout manager exists, then dispatches
        // the change.
        adapter.getUpdater().setInitialItems(items).dispatchUpdates();
        // Starts with one column, and restoreGridLayout sets the saved column count later.
        gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        touchCallback = new LauncherTouchCallback(adapter);
        // The adapter is passed both in the constructor and through the setter.
        touchCallback.setAdapter(adapter);

        // Initialize the ItemTouchHelper and attach it to the RecyclerView
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        // Restore the persisted edit mode
        View topButton = binding.servicesListFavoritesSelector;
        // Assigned directly rather than through setEditMode, so the setting is not rewritten with
        // its own value.
        editMode = AppSession.getInstance().getSettings().isFrontpageListFavoriteToggle();
        topButton.setOnClickListener(view -> onEditClick(view));
        if (editMode) {
            adapter.refresh();
            updateEditIconTint(isEditMode());
        }

        // Reorder selector button...
        binding.servicesListEditSelector.setOnClickListener(view-> onReorderClick(view));

        // direction control
        sortAscending = AppSession.getInstance().getSettings().isReverseDirection();
        bottomButton = binding.servicesListDirectionToggle;
        bottomButton.setOnClickListener(view -> onSortClick(view));
        // Applies the saved direction to the layout before the icon is updated to match.
        gridLayoutManager.setReverseLayout(sortAscending);
        updateSortIcon();

        // Grid layout toggle
        View rightButton = binding.servicesListGridToggle;
        rightButton.setOnClickListener(view -> onGridToggleClick(view));
        // Must run after the adapter and layout manager exist, since it changes both.
        restoreGridLayout();

        setupProgressBar();

        // Help button
        binding.frontPageHeaderHelpIcon.setOnClickListener(view -> onHelpClick(view));

        // Adapter click handler
        setupAdapterClicks();

        /**
         * PIN dialog delayed display
         */
        handler = new Handler(getMainLooper());
        // Created after the fragment manager is ready and before maybeShowPinDialog may post it.
        pinDialogTask = createPinDialogTask();
        maybeShowPinDialog();

        // Check for an available in-app update
        checkUpdateState();

        // Tapping the brand logo toggles the progress view
        View imageView = binding.brandLogo;
        // Tapping the logo shows or hides the progress area.
        imageView.setOnClickListener(view -> onHeaderToggleClick(view));


    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Without this, the Play Core listener would keep referring to a destroyed activity.
        appUpdateManager.unregisterListener(installStateListener);
        // Releases the view binding along with the destroyed views.
        binding = null;
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs on every return to the page, so a download that finished meanwhile still prompts
        // for install.
        checkInAppUpdate();
    }

    @Override protected void onStart() {
        super.onStart();
        // Refetches on every start and clears recycled tile views, so tiles are rebuilt with
        // current state rather than reused.
        checkPinRequirement();
        recyclerView.getRecycledViewPool().clear();
    }


    // inner classes

    private static class LauncherEntry {

        /**
         * Gson reads and writes these field names, so renaming them would lose the saved
         * launcher_items data.
         */
        String itemTag;
        int order;

        public LauncherEntry(String tag, int order) {
            this.itemTag = tag;
            this.order = order;
        }
    }
}
