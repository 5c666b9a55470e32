/*
 * Lists the products that can top up a travel card and starts a purchase for the one chosen.
 * onCreate opens a loading dialog and calls loadProducts, whose onWarning callback keeps buyable
 * or identification-requiring products from categories flagged "travelcard_shortcut" and fills a
 * ProductAdapter. If nothing matches, a dialog appears whose OK button leaves the screen.
 * onProductSelected checks connectivity, wraps the product in a PurchaseObject and opens either
 * the identification screen or, through purchaseLauncher, the purchase screen; an OK result from
 * the purchase screen finishes this activity.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import adapters.ProductAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.AppSession;

import app.binding.TravelCardTopupBinding;
import dialogs.LoadingDialogs;

import callbacks.DefaultResultCallback;

import catalog.ProductNameResolver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.payiq.kilpilahti.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import purchase.PurchaseObject;

import results.ApiResponse;
import results.TicketProduct;

import util.ErrorDialogs;
import util.LocaleWrapper;

public class TravelcardTopUpActivity extends AppCompatActivity implements ProductAdapter.ProductSelectListener {
    private TravelCardTopupBinding binding;
    /**
     * Non-null only while a loading dialog is showing; hideLoadingDialog dismisses it and clears
     * the field.
     */
    private DialogFragment loadingDialog;

    private PurchaseObject purchaseData;
    /**
     * A raw List of TicketProduct, replaced by a new ArrayList on each product load;
     * addBuyableProducts needs it to be non-null.
     */
    private List products;

    /**
     * Created in onCreate before loadProducts runs, because the load callback resolves each
     * product's display name through it.
     */
    private ProductNameResolver productNames;

    private final ProductAdapter.ProductSelectListener listener = this;

    /**
     * Registered as a field initializer, so it is in place before the activity starts; only the
     * purchase screen is launched through it.
     */
    private final ActivityResultLauncher<Intent> purchaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            activityResult -> onPurchaseResult(activityResult)
    );

    /**
     * For example, a product whose category array is ["A","B"], scanned with id "A", matches at
     * j=0 and is added if "buyable" is true or "buyable_reason" is "require_identification". A
     * product that raises JSONException is logged and skipped, and the loop moves on to the next
     * one.
     */
    private void addBuyableProducts(String id, JSONArray productList)
    {
        for (int i = 0; i < productList.length(); i++)
        {
            try
            {
                JSONObject p = productList.getJSONObject(i);

                JSONArray categories = p.optJSONArray("category");
                if (categories != null)
                {
                    int count = categories.length();
                    if (count > 0)
                    {
                        for (int j = 0; j < count; j++) {
                            String category = categories.getString(j);
                            if (category.equals(id))
                            {
                                boolean buyable = p.optBoolean("buyable", false);
                                String buyableReason = p.optString("buyable_reason", "");
                                if ((buyable) || (buyableReason.equals("require_identification"))) {
                                    final TicketProduct descriptor = TicketProduct.from(p);
                                    // The contains check keeps a product out of the list when a
                                    // matching descriptor is already there.
                                    if (!this.products.contains(descriptor))
                                    {
                                        this.products.add(descriptor);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches the serialized flags array as text, so a flag whose text merely contains
     * "travelcard_shortcut" also matches. A missing category or flags array gives false.
     */
    private boolean hasTravelcardShortcut(JSONObject category) {
        boolean ret = false;

        if (category != null) {
            JSONArray flags = category.optJSONArray("flags");
            if (flags != null) {
                ret = (flags.toString().contains("travelcard_shortcut"));
            }
        }

        return ret;
    }

    /**
     * Reports true when the active network claims internet capability; the connection is not
     * checked for actually working.
     */
    private boolean isNetworkAvailable() {

        // Check network availability
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkCapabilities networkCapabilities;

        if (cm != null) {
            Network networkInfo = cm.getActiveNetwork();
            if (networkInfo != null) {
                networkCapabilities =cm.getNetworkCapabilities(networkInfo);
                if (networkCapabilities != null) {
                    isConnected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                }
            }
        }

        return isConnected;
    }


    /**
     * Any other result code leaves the user on the product list so another product can be chosen.
     */
    private void onPurchaseResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Finish activity as user has purchased ticket
            finish();
        }
    }


    /**
     * Used when no products are available: it closes the dialog and then leaves this screen
     * through the default back handling.
     */
    private void dismissAndGoBack(Dialog dialog, View v) {
        dialog.dismiss();
        super.onBackPressed();
    }

    private void showPurchaseUnavailableDialog() {
        Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        // The window changes are best-effort, and any failure is ignored so the dialog is still
        // shown. requestFeature has to happen before setContentView.
        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        } catch (Exception ignored) {
        }

        dialog.setContentView(R.layout.ok_dialog);

        ((TextView) dialog.findViewById(R.id.text_title)).setText(R.string.dlg_common_title_error);
        ((TextView) dialog.findViewById(R.id.text_message)).setText(R.string.no_purchase_available);

        Button button = dialog.findViewById(R.id.buttonOk);
        button.setText(R.string.ok);
        button.setOnClickListener(view -> dismissAndGoBack(dialog, view));

        dialog.show();
    }


    /**
     * Only closes the dialog; the user stays on the product list and can retry.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void showConnectionError() {
        Dialog dialog = new Dialog(this, R.style.AppCompatDialogStyle);
        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        } catch (Exception ignored) {
        }


        dialog.setContentView(R.layout.ok_dialog);

        ((TextView) dialog.findViewById(R.id.text_title)).setText(R.string.dlg_common_title_error);
        ((TextView) dialog.findViewById(R.id.text_message)).setText(R.string.dlg_bad_connection_message);

        Button button = dialog.findViewById(R.id.buttonOk);
        button.setText(R.string.ok);
        button.setOnClickListener(view -> dismissDialog(dialog, view));

        dialog.show();
    }

    public void hideLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
    }

    /**
     * The result is handled in onWarning, and "force_skip_cache" is passed to the fetch.
     */
    public void loadProducts() {

        AppSession.getInstance().fetchProducts(new DefaultResultCallback() {
            @Override
            public boolean onWarning(ApiResponse status) {

                // Extract categories and find all packets under them
                JSONObject obj = status.getJson();

                try {
                    final JSONArray categories = obj.getJSONArray("category");
                    final JSONArray allProducts = obj.getJSONArray("product");

                    // A fresh list on each load means a repeated load does not append to earlier
                    // results.
                    products = new ArrayList<>();

                    for (int i = 0; i < categories.length(); i++) {
                        final JSONObject category = categories.getJSONObject(i);

                        // Only categories flagged as travel card shortcuts
                        if (hasTravelcardShortcut(category)) {
                            String ID = category.optString("id", "");
                            if (!ID.isEmpty()) {
                                addBuyableProducts(ID, allProducts);
                            }
                        }
                    }

                    // When no product qualifies, the loading dialog is closed and the unavailable
                    // dialog is shown instead of an empty list.
                    if (products.isEmpty()) {
                        hideLoadingDialog();
                        showPurchaseUnavailableDialog();
                        return true;
                    }

                    final RecyclerView rv = binding.products;

                    // addItem is called only for products whose name resolves to a non-null value.
                    ProductAdapter adapter = new ProductAdapter(products, listener);

                    for (Iterator it = products.iterator(); it.hasNext(); ) {
                        TicketProduct td = (TicketProduct) it.next();

                        String productName = productNames.resolve(td.getProductId());
                        if (productName != null) {
                            adapter.addItem(td, productName);
                        }

                    }

                    rv.setAdapter(adapter);
                    rv.setLayoutManager(new LinearLayoutManager(TravelcardTopUpActivity.this));
                    hideLoadingDialog();
                    return true;

                } catch (JSONException e) {
                    Log.e("TravelcardTopUpActivity","onComplete: travel card product parsing failed!", e);
                    hideLoadingDialog();
                    return false;
                }
            }

            @Override
            public boolean onError(ApiResponse status) {
                hideLoadingDialog();
                showError(status);
                return false;
            }
        }, "force_skip_cache");
    }

    public void showError(ApiResponse status) {
        ErrorDialogs.showError(getSupportFragmentManager(), this, status);
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Without a network, only the connection error dialog appears. Products with
     * "require_identification" go to IdentificationActivity through startActivity, so that
     * screen's result never reaches onPurchaseResult. All others go to PurchaseActivity through
     * the launcher. purchaseData is overwritten on each selection.
     */
    @Override
    public void onProductSelected(int index, TicketProduct data) {
        if (isNetworkAvailable()) {
            JSONObject product = data.getJson();
            purchaseData = new PurchaseObject(product);
            purchaseData.setProduct(data);

            String buyableReason = product.optString("buyable_reason", "");

            if (buyableReason.equals("require_identification")){

                Intent idIntent = new Intent(this, IdentificationActivity.class);
                idIntent.putExtra("PURCHASEOBJECT", purchaseData);
                startActivity(idIntent);
            } else {
                Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
                purchaseIntent.putExtra("PURCHASEOBJECT", purchaseData);
                purchaseLauncher.launch(purchaseIntent);
            }

        } else {
            showConnectionError();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = TravelCardTopupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The resolver must exist before loadProducts is called, since the fetch callback uses it.
        productNames = new ProductNameResolver(null);

        showLoadingDialog();

        loadProducts();
    }

    /**
     * Closes a loading dialog left open by an unfinished load when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
    }

}
