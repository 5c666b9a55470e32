/*
 * Lists either shop products or the consumer's tickets in one RecyclerView, and the two buttons
 * switch between them in place. onCreateView reads the mode, gets the TicketViewModel shared with
 * the activity, registers a local broadcast receiver and starts a load. In purchases mode reload
 * fetches the consumer without the cache and ends in onPurchases; in shop mode it loads products
 * and ends in onProducts. Both paths end in show, which refills the items list that RowAdapter
 * binds. The row buttons open dialogs or other activities for the chosen ticket or product.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.RePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelOrderWizardActivity;
import util.ErrorDialogs;

import api.AppSession;
import app.binding.ProductsListBinding;
import app.dialog.BarcodeDialog;
import app.dialog.PatternDialog;
import callbacks.ConsumerListener;
import dates.DateFormatting;
import feedback.FeedbackConfig;
import net.payiq.kilpilahti.R;
import purchase.PurchaseObject;
import results.ApiResponse;
import results.ProductCollection;
import results.Purchase;
import results.TicketProduct;
import results.TicketProductList;
import storage.AppStorage;

/**
 * The shop's products (mode "shop") or the consumer's tickets (mode "purchases") on the products
 * list. A ticket is shown with its barcode, stamped at a validator, bought again or disputed.
 * RELOAD_WEBSHOP and a completed purchase reload the list.
 */
public class WebShopFragment extends Fragment {
    /**
     * The receiver listens for this action, together with "RELOAD_WEBSHOP", through
     * LocalBroadcastManager.
     */
    public static final String ACTION_ON_PURCHASE_COMPLETED = "WebShopFragment.ACTION_ON_PURCHASE_COMPLETED";
    public static final String MODE_SHOP = "shop";
    public static final String MODE_PURCHASES = "purchases";

    private ProductsListBinding binding;
    private TicketViewModel viewModel;
    private String mode = MODE_SHOP;
    /**
     * Holds Purchase and TicketProduct objects, and RowAdapter tells them apart by their type.
     */
    private final List items = new ArrayList();
    private final RowAdapter adapter = new RowAdapter();

    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so reload can touch the views
            // directly.
            reload();
        }
    };

    public static WebShopFragment newInstance(String mode) {
        WebShopFragment fragment = new WebShopFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProductsListBinding.inflate(inflater, container, false);
        if (getArguments() != null) {
            // The mode falls back to the shop when the argument is missing.
            mode = getArguments().getString("mode", MODE_SHOP);
        }
        // The model is scoped to the activity, so the ticket dialogs and this list share one
        // products response.
        viewModel = new ViewModelProvider(requireActivity()).get(TicketViewModel.class);
        binding.productDisplayList.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.productDisplayList.setAdapter(adapter);
        binding.shopButton.setOnClickListener(v -> showMode(MODE_SHOP));
        binding.showProductsButton.setOnClickListener(v -> showMode(MODE_PURCHASES));
        binding.historyButton.setVisibility(View.GONE);
        binding.swipeRefresh.setOnRefreshListener(this::reload);
        IntentFilter filter = new IntentFilter("RELOAD_WEBSHOP");
        filter.addAction(ACTION_ON_PURCHASE_COMPLETED);
        // The receiver stays registered for the life of the view, and onDestroyView unregisters
        // it, once for each registration.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(reloadReceiver, filter);
        reload();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(reloadReceiver);
        // Clearing the binding makes late callbacks, such as network answers, stop at the null
        // checks in reload and show.
        binding = null;
        super.onDestroyView();
    }

    private void showMode(String newMode) {
        mode = newMode;
        reload();
    }

    /** Fetches the list of the current mode anew. */
    public void reload() {
        // reload can be called by a broadcast or by ShoppingActivity's reload button when no view
        // exists.
        if (binding == null) {
            return;
        }
        binding.waitForProductsView.setVisibility(View.VISIBLE);
        if (MODE_PURCHASES.equals(mode)) {
            // The loading flag is used only in purchases mode, and onPurchases clears it.
            viewModel.setLoading(true);
            AppSession.getInstance().fetchWithCallback(this::onPurchases, AppSession.FORCE_SKIP_CACHE);
        } else {
            AppSession.getInstance().loadProducts(new ConsumerListener() {
                @Override
                public boolean onResponse(ApiResponse response) {
                    return onProducts(response);
                }

                @Override
                public void onComplete() {
                    // onComplete reads the stored "productlist" response, which may be null, and
                    // onProducts turns null into an empty list. If onResponse and onComplete both
                    // run, show replaces the items each time rather than appending.
                    onProducts((ApiResponse) AppStorage.getInstance().get("productlist"));
                }
            });
        }
    }

    private boolean onPurchases(ApiResponse response) {
        viewModel.setLoading(false);
        // Only successful responses reach the model; after a failure observers keep the previous
        // response while the list shows empty.
        if (response.isSuccess()) {
            viewModel.setProductsResponse(response);
        }
        ProductCollection collection = response.isSuccess() ? response.getPart(ProductCollection.class) : null;
        show(collection != null ? collection.getPurchases() : new ArrayList(), R.string.tickets_empty);
        return true;
    }

    private boolean onProducts(ApiResponse response) {
        TicketProductList products = response != null && response.isSuccess() ? response.getPart(TicketProductList.class) : null;
        show(products != null ? products : new ArrayList(), R.string.shop_no_products);
        return true;
    }

    private void show(List list, int emptyText) {
        if (binding == null) {
            return;
        }
        binding.swipeRefresh.setRefreshing(false);
        binding.waitForProductsView.setVisibility(View.GONE);
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
        // The empty text and the empty view both follow the list's emptiness, so a non-empty load
        // clears an earlier empty message.
        binding.offlineViewErrorText.setText(list.isEmpty() ? getString(emptyText) : "");
        binding.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showBarcode(Purchase ticket) {
        BarcodeDialog.show(requireActivity(), getParentFragmentManager(), ticket, null, null);
    }

    private void stamp(Purchase ticket) {
        PatternDialog dialog = new PatternDialog();
        dialog.setTicket(ticket);
        dialog.show(getParentFragmentManager(), "PatternDialog");
    }

    private void dispute(Purchase ticket) {
        Intent intent = new Intent(requireContext(), ShoppingActivity.class);
        // The new ShoppingActivity is given DISPUTE_ID, so it shows the dispute form for this
        // ticket's token instead of the shop.
        intent.putExtra("DISPUTE_ID", ticket.getToken());
        startActivity(intent);
    }

    private void buyAgain(Purchase ticket) {
        Intent intent = new Intent(requireContext(), RePurchaseActivity.class);
        intent.putExtra("PRODUCT", ticket);
        // The same token serves here as the transaction id.
        intent.putExtra("TRANSACTION_ID", ticket.getToken());
        startActivity(intent);
    }

    private void buy(TicketProduct product) {
        ArrayList<String> productIds = new ArrayList<>();
        productIds.add(product.getProductId());
        AppSession.getInstance().getPurchaseService().preparePurchase(productIds, null, null, (purchase, response) -> {
            // The answer can arrive after the fragment was detached; nothing is shown then.
            if (!isAdded()) {
                return false;
            }
            // A null purchase means preparing the purchase failed, and the response is used to
            // build the error dialog.
            if (purchase == null) {
                ErrorDialogs.showError(getParentFragmentManager(), requireContext(), response);
                return false;
            }
            // The on-demand ride (VINKA) is ordered through the ride-order wizard first.
            Intent intent = new Intent(requireContext(), product.getProductType().contains("VINKA")
                    ? TravelOrderWizardActivity.class : PurchaseActivity.class);
            intent.putExtra("PURCHASEOBJECT", purchase);
            startActivity(intent);
            return true;
        });
    }

    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ticket, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            Object item = items.get(position);
            boolean ticket = item instanceof Purchase;
            // Holders are reused across both row types, so every bind sets the three ticket
            // buttons to visible or gone.
            holder.stamp.setVisibility(ticket ? View.VISIBLE : View.GONE);
            holder.buyAgain.setVisibility(ticket ? View.VISIBLE : View.GONE);
            holder.dispute.setVisibility(ticket ? View.VISIBLE : View.GONE);
            if (ticket) {
                Purchase purchase = (Purchase) item;
                holder.name.setText(purchase.getName());
                // A validTo of 0 or less shows no time.
                holder.details.setText(purchase.getValidTo() > 0
                        ? DateFormatting.getInstance().formatTime(purchase.getValidTo()) : "");
                holder.show.setText(R.string.ticket_show);
                holder.show.setOnClickListener(v -> showBarcode(purchase));
                holder.stamp.setOnClickListener(v -> stamp(purchase));
                holder.buyAgain.setOnClickListener(v -> buyAgain(purchase));
                holder.dispute.setOnClickListener(v -> dispute(purchase));
            } else {
                TicketProduct product = (TicketProduct) item;
                holder.name.setText(FeedbackConfig.getName(product.getJson()));
                String price = FeedbackConfig.getPrice(product.getJson());
                // An empty price leaves the details blank; otherwise the price and the currency
                // are joined by one space.
                holder.details.setText(price.isEmpty() ? "" : price + " " + FeedbackConfig.getCurrency(product.getJson()));
                holder.show.setText(R.string.shop_buy);
                // The show button's listener is replaced on every bind, so a recycled ticket row
                // does not keep its barcode action.
                holder.show.setOnClickListener(v -> buy(product));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;
        final Button show;
        final Button stamp;
        final Button buyAgain;
        final Button dispute;

        RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.itemName);
            details = view.findViewById(R.id.itemDetails);
            show = view.findViewById(R.id.showButton);
            stamp = view.findViewById(R.id.stampButton);
            buyAgain = view.findViewById(R.id.buyAgainButton);
            dispute = view.findViewById(R.id.disputeButton);
        }
    }
}
