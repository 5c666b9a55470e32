/*
 * Fills a RecyclerView with travel-card top-up products that the caller adds one at a time with
 * addItem. Each row shows the product's name, its formatted price and its VAT, with every other
 * control of the row hidden. A tap sends the listener the product together with its index in the
 * full product list that was passed to the constructor.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.binding.ListItemTravelcardFlexProductBinding;
import feedback.FeedbackConfig;
import net.payiq.kilpilahti.R;
import results.TicketProduct;
import util.DrawableUtils;

/**
 * The products a travel card can be topped up with, one row each with its name, price and VAT;
 * a tap hands the product, and its position in the given product list, to the listener.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {
    public interface ProductSelectListener {
        void onProductSelected(int index, TicketProduct product);
    }

    /**
     * The complete product list, used only to turn a tapped product back into its index; the rows
     * come from items.
     */
    private final List products;
    private final ProductSelectListener listener;
    /**
     * items and names are parallel lists, so index i of one always belongs with index i of the
     * other; addItem is the only method that adds to them and it appends to both together.
     */
    private final ArrayList<TicketProduct> items = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();

    public ProductAdapter(List products, ProductSelectListener listener) {
        this.products = products;
        this.listener = listener;
    }

    /** Shows the product under the name given. */
    public void addItem(TicketProduct product, String name) {
        // This only appends. Nothing here notifies the RecyclerView, so a row added after the list
        // is on screen shows up the next time the adapter is notified.
        items.add(product);
        names.add(name);
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        final ListItemTravelcardFlexProductBinding binding;

        ProductHolder(ListItemTravelcardFlexProductBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductHolder(ListItemTravelcardFlexProductBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
        TicketProduct product = items.get(position);
        JSONObject json = product.getJson();
        ListItemTravelcardFlexProductBinding row = holder.binding;
        // The row shows the name given to addItem, not a name read from the product's JSON.
        row.travelcardProductName.setText(names.get(position));
        row.travelcardProductPrice.setText(DrawableUtils.formatPrice(row.getRoot().getContext(),
                FeedbackConfig.getPrice(json), FeedbackConfig.getCurrency(json)));
        String vat = FeedbackConfig.getVat(json);
        // The "{vat}" placeholder in the string resource is replaced with the VAT value, and an
        // empty VAT hides the line entirely.
        row.travelcardProductVat.setText(row.getRoot().getContext().getString(R.string.vat_string).replace("{vat}", vat));
        row.travelcardProductVat.setVisibility(vat.isEmpty() ? View.GONE : View.VISIBLE);
        // Holders are recycled, so every bind resets these views to hidden; otherwise a state left
        // over from an earlier use of the row could show.
        row.loadingIcon.setVisibility(View.GONE);
        row.travelcardProductLoading.setVisibility(View.GONE);
        row.quickPeriodContainer.setVisibility(View.GONE);
        row.travelcardPeriodErrorText.setVisibility(View.GONE);
        row.buyText.setText(R.string.purchase_buy);
        // indexOf uses equals on the full list. For example, with products [A, B, C] and only C
        // added, tapping row 0 reports index 2, and a product missing from that list reports -1.
        row.getRoot().setOnClickListener(v -> listener.onProductSelected(products.indexOf(product), product));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
