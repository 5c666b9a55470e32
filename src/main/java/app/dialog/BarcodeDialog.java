/*
 * Shows a full-screen dialog fragment with a ticket's barcode and HTML info text, and keeps it
 * current as product data changes. show() builds the instance with the ticket and JSON and adds it
 * through a fragment transaction. onCreateDialog then inflates the binding, builds the window,
 * creates a TicketPrinter, gets the activity-scoped TicketViewModel and observes its products
 * response. Each response runs refreshTicket, which swaps in the product with the same token and
 * then either rebinds the view or dismisses once the ticket is no longer valid. Only the ticket
 * survives recreation, through the saved-state bundle.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.binding.BarcodeDialogBinding;

import dates.DateFormatting;

import net.valdeza.turunjoukkoliikenne.activities.ui.TicketViewModel;
import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import results.ApiResponse;
import results.ProductCollection;
import results.Purchase;

import util.AnalyticsTracker;
import util.TicketPrinter;

import barcode.BarcodeRenderer;

public class BarcodeDialog extends DialogFragment {

    //  UI specific
    private FragmentActivity activity;
    private BarcodeDialogBinding binding;
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;

    private TicketPrinter printer = null;
    /**
     * Set in onCreateDialog; refreshTicket reads the products response from it.
     */
    private TicketViewModel viewModel = null;
    /**
     * Filled on the first waltti render only, so later refreshed tickets keep showing the first
     * prefix:suffix text.
     */
    private String title = null; // cached text shown for "waltti" tickets

    //  other attributes
    private Purchase ticket;
    /**
     * Only show() supplies it; an instance built through the public no-arg constructor, as on
     * recreation, holds null.
     */
    private final JSONObject ticketJson;


    /**
     * Private constructor meant for use by the
     * {@link #show(FragmentActivity, FragmentManager, Purchase, JSONObject, DialogInterface.OnClickListener)} method.
     */
    public BarcodeDialog() {
        // The fragment system re-creates the dialog through this constructor, and onCreate then
        // restores the ticket from the bundle.
        this(null, null);
    }

    private BarcodeDialog(final Purchase ticket, final JSONObject ticketJson) {
        this.ticket = ticket;
        this.ticketJson = ticketJson;
    }

    private Dialog createDialog() {
        // activity must already be set, which onCreateDialog ensures before calling this.
        final Dialog dialog = new Dialog(activity, R.style.FullScreenDialogStyle);
        dialog.setContentView(binding.getRoot());
        dialog.setCanceledOnTouchOutside(false);
        try {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.TOP);
            }
        } catch(Exception e) {
            Log.e("BarcodeDialog", "getQRDialog", e);
        }
        return dialog;
    }

    //  OK CALLBACK/Handler methods

    private void updateProducts(final ApiResponse response) {
        try {
            // The response argument is not used, because refreshTicket reads the LiveData's
            // current value. Exceptions are logged so the observer callback does not throw.
            refreshTicket();
        } catch(Exception e) {
            Log.e("BarcodeDialog", "Exception in updating Products", e);
        }
    }

    private void onCloseClicked(final View btn1) { dismiss(); }

    private void refreshTicket(){
        final ApiResponse response = this.viewModel.getProductsResponse().getValue();
        ProductCollection products = null;
        if(this.ticket==null){
            // Execution continues after this call, and bindTicketView returns early for a null
            // ticket.
            dismiss();
        }
        if(response!=null){
            try {
                // If getPart throws, products stays null and the shown ticket is kept unchanged.
                products = response.getPart(ProductCollection.class);
            }catch(Exception ex){
                Log.e("BarcodeDialog", " "+ex);
            }
            if(response.isSuccess()) {
                String token = "";
                if(this.ticket!=null) {
                    token = this.ticket.getToken();
                }
                if (products != null) {
                    // replace the shown ticket with its refreshed copy
                    for (Purchase prod : products.getProducts()) {
                        // The first product whose token equals the shown ticket's token replaces
                        // it.
                        if (prod.getToken().equals(token)) {
                            this.ticket = prod;
                            break;
                        }
                    }
                }
            }
            if(this.ticket!=null) {
                // A ticket that is not valid at the current date closes the dialog instead of
                // leaving a barcode on screen.
                if (!this.ticket.isValidAt(DateFormatting.getInstance().getCurrentDate())) {
                    // Ticket no longer valid
                    dismiss();
                } else {
                    bindTicketView();
                }
            }else{
                bindTicketView();
            }
        }
    }

    //  PUBLIC static methods

    /**
     * Shows the barcode dialog for the given ticket.
     * Returns the dialog instance to the caller to possibly
     * continue looking after it in the frontend.
     * @param theActivity the parent {@link FragmentActivity}
     * @param man         the parent scope's {@link FragmentManager} instance
     * @param ticket      the ticket to show
     * @param ticketJson  the ticket data used for rendering the barcode
     * @param theClickListener the OK/Close button click listener or null if none
     */
    public static BarcodeDialog show(
            final FragmentActivity theActivity,
            final FragmentManager man,
            final Purchase ticket,
            final JSONObject ticketJson,
            final DialogInterface.OnClickListener theClickListener
    ) {
        final BarcodeDialog dialog = new BarcodeDialog(ticket, ticketJson);
        dialog.activity = theActivity;
        dialog.clickListener = theClickListener;

        try {
            // commitAllowingStateLoss lets this run even after the activity saved its state. If
            // the commit throws, the failure is logged and the unattached instance is still
            // returned.
            man.beginTransaction().add(dialog, "BarcodeDialog").commitAllowingStateLoss();
        } catch (final Exception e) {
            Log.e("BarcodeDialog", "Exception", e);
        }
        return dialog;
    }

    private void bindTicketView(){
        if(this.ticket == null){
            return;
        }
        this.binding.ticketInfoText.setText(HtmlCompat.fromHtml(this.ticket.getInfoHtml(), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        // This runs on the first build and again on every refresh, so the barcode and info text
        // follow the latest ticket.
        this.renderBarcode(ticketJson, this.ticket, 99);
    }

    //  INNER METHODS

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        // A dialog rebuilt by the system gets back the ticket it was shown for.
        if (state != null) {
            // This requires Purchase to be Serializable, matching onSaveInstanceState.
            ticket = (Purchase) state.getSerializable("ticket");
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ticket", ticket);
    }

    //  Hook into the Android Fragment system and create an instance of our Dialog

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        binding = BarcodeDialogBinding.inflate(getLayoutInflater());
        // activity is null after recreation or after onDismiss cleared it.
        if (activity == null) activity = requireActivity();
        final Dialog dialog = createDialog();

        printer = new TicketPrinter(getActivity());
        // Scoping the view model to the activity shares the products response with the activity's
        // other users of TicketViewModel.
        viewModel = new ViewModelProvider(activity).get(TicketViewModel.class);
        viewModel.setLoading(false);
        // The fragment is the lifecycle owner, so updates stop once it is destroyed.
        viewModel.getProductsResponse().observe(BarcodeDialog.this, response ->
                updateProducts(response)
        );

        AnalyticsTracker.getInstance().trackScreen(getActivity());
        binding.closeButton.setOnClickListener(this::onCloseClicked);
        // This binds the ticket passed to show() right away, without waiting for a products
        // response.
        bindTicketView();
        return dialog;
    }

    //  Perform cleanup operations after the dialog has been dismissed from the screen

    @Override
    public void onDismiss(final DialogInterface dialog) {
        try {
            super.onDismiss(dialog);
            // onCreateDialog fetches the activity again if the dialog is rebuilt.
            this.activity = null;
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
                dismissListener = null;
            }
            if (clickListener != null) {
                // Every dismissal, including the close button, reports BUTTON_NEGATIVE. The
                // listener is nulled so it fires once.
                clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                clickListener = null;
                dismiss();
            }
        }catch (Exception e) {
            Log.e("BarcodeDialog", "Exception in dismiss",e);
        }
    }

    public void renderBarcode(final JSONObject json, final Purchase purchase, final int instances) {
        // This needs both activity and binding to be set, so it must run only after
        // onCreateDialog.
        final BarcodeRenderer renderer = new BarcodeRenderer(activity, binding.barcodeImage, binding.barcodeLayout, null);
        printer.printTicket(renderer, json, purchase, instances);
        // For waltti tickets, a prefix:suffix line replaces the HTML info text.
        if (purchase.getTicketSystem()!= null && purchase.getTicketSystem().equals("waltti")) {
            if(this.title==null){
                // For example, prefix "AB" and suffix "12" give "AB:12".
                this.title = purchase.getCodePrefix()+":"+purchase.getCodeSuffix();
            }
            binding.walttiText.setVisibility(android.view.View.VISIBLE);
            binding.walttiText.setText(this.title);
            binding.ticketInfoText.setVisibility(android.view.View.GONE);
        }
    }
}
