/*
 * Shows a previously bought ticket, passed in the launching intent as a serialized Purchase, with
 * its name, HTML description, price, VAT, validity rows and merchant logo, and lets the user buy
 * it again, send feedback or open the receipt. onCreate reads the intent, turns the product into
 * JSON for the price and ticket-detail helpers, and wires the buttons; onResume then loads the
 * logo from the URL built in onCreate. A repurchase runs onPurchaseClick, then startPurchase, then
 * the preparePurchase callback onPurchaseResponse, which hands a good response to openPurchase and
 * a failed one to handleError. The progressDialog field is shared by showProgress and
 * dismissProgress around that request.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.binding.RepurchaseBinding;
import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;
import app.user.NetworkStatus;

import errors.ErrorCatalog;

import purchase.PurchaseObject;

import feedback.FeedbackConfig;
import config.SyncController;

import session.SessionManager;

import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import results.ApiResponse;
import results.Purchase;
import results.RulesSource;
import results.TicketProduct;

import settings.FeatureFlags;

import util.DrawableUtils;
import util.ErrorDialogs;
import util.LocaleWrapper;
import util.LogoDownloader;
import util.StatusBarUtils;
import util.TicketDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class RePurchaseActivity extends AppCompatActivity
{

    /**
     * Assigned in onCreate before any view is touched; every UI method below reaches its views
     * through it.
     */
    private RepurchaseBinding binding;

    /**
     * Filled from the "TRANSACTION_ID" extra and forwarded to the feedback screen as "id";
     * getStringExtra leaves it null when the extra is absent.
     */
    private String transactionId = "";
    /**
     * Non-null only while a purchase request is pending, so that showProgress never stacks a
     * second loading dialog.
     */
    private DialogFragment progressDialog = null;

    /**
     * Stays null when the "PRODUCT" extra is missing or cannot be read; the UI setup and click
     * handlers check for null before using it.
     */
    private Purchase product = null;
    /**
     * JSON form of product, read by FeedbackConfig and TicketDetails; it stays null whenever
     * product is null.
     */
    private JSONObject productJson = null;

    private LogoDownloader logoDownloader = null; //MerchantLogoDownloader

    /**
     * Remains empty unless onCreate finds a merchant, and an empty value makes loadLogo show the
     * placeholder icon.
     */
    private String logoUrl = ""; //logo url to download

    /**
     * Returns false when AppSession reports no connection, after showing the bad-connection
     * dialog, and callers abort on false; a failure to show the dialog is only logged, and the
     * result is still false.
     */
    private boolean checkConnection()
    {
        if (!AppSession.getInstance().isConnected())
        {
            try
            {
                ConfirmDialog.showWithResIds(
                        this.getSupportFragmentManager(),
                        R.string.dlg_bad_connection_title,
                        R.string.dlg_bad_connection_message)
                        .setOnDismissListener(RePurchaseActivity::onConnectionDialogDismiss);
            } catch (Exception e)
            {
                Log.e("RePurchaseActivity", e.getMessage());
            }

            return false;
        }
        return true;
    }

    private static void onConnectionDialogDismiss(DialogInterface dialog)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inflate the layout of this activity
        binding = RepurchaseBinding.inflate(this.getLayoutInflater());
        this.setContentView(binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        // Intent reading is wrapped so that a missing or unreadable extra leaves product null
        // instead of ending onCreate; every later step tolerates a null product.
        try
        {
            // Retrieve the TRANSACTION_ID value from intent
            this.transactionId = this.getIntent().getStringExtra("TRANSACTION_ID");
            this.loadProductFromIntent();
            if (product != null) this.productJson = product.toJson();
        } catch (Exception e)
        {
            Log.e("RePurchaseActivity", "Exception when getting Activity params", e);
        }
        //Initialise The built in layout
        binding.productDescription.logoImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tickets_tab_icon));

        if (product != null)
        {
            // The product name is rendered as legacy-mode HTML, so markup in the name shows as
            // styled text rather than raw tags.
            binding.productDescription.titleText.setText(HtmlCompat.fromHtml(product.getName(), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

            this.setDescriptionHtml(product.getInfoHtml());
        }
        binding.repurchaseButton.setOnClickListener(this::onPurchaseClick);
        binding.feedbackButton.setOnClickListener(this::onFeedbackClick);

        // The receipt button appears only when the merchant has receipts enabled and the product
        // carries a receipt id or a receipt URL. Both branches bind the same handler, and
        // onReceiptClick itself prefers the URL when both are set.
        if (product != null && product.getMerchant() != null && product.getMerchant().isReceiptEnabled())
        {
            if (product.getReceiptId() != null && !product.getReceiptId().isEmpty())
            {
                binding.openReceiptButton.setVisibility(View.VISIBLE);
                binding.openReceiptButton.setEnabled(true);
                binding.openReceiptButton.setOnClickListener(this::onReceiptClick);
            } else if (product.getReceiptUrl() != null && !product.getReceiptUrl().isEmpty())
            {
                binding.openReceiptButton.setVisibility(View.VISIBLE);
                binding.openReceiptButton.setEnabled(true);
                binding.openReceiptButton.setOnClickListener(this::onReceiptClick);
            } else
            {
                binding.openReceiptButton.setVisibility(View.GONE);
                binding.openReceiptButton.setEnabled(false);
            }
        } else
        {
            binding.openReceiptButton.setVisibility(View.GONE);
            binding.openReceiptButton.setEnabled(false);
        }

        // Without a product id there is nothing to pass to preparePurchase, so the button is
        // disabled; onPurchaseClick repeats the check.
        if (product == null || product.getProductId() == null || product.getProductId().isEmpty())
        {
            binding.repurchaseButton.setEnabled(false);
        }
        DrawableUtils.tint(binding.repurchaseButton.getCompoundDrawables()
                , ContextCompat.getColor(this, R.color.app_button_icon_color));
        DrawableUtils.tint(binding.feedbackButton.getCompoundDrawables()
                , ContextCompat.getColor(this, R.color.app_button_icon_color));
        DrawableUtils.tint(binding.openReceiptButton.getCompoundDrawables()
                , ContextCompat.getColor(this, R.color.app_button_icon_color));

        // tintIcons assigns the icon images before loadTicketDetails decides which icon rows are
        // visible.
        this.tintIcons();
        this.loadTicketDetails();
        this.initLogoDownloader(this);
        this.showPriceAndVat();
        // The URL is only built here; the logo is fetched in onResume, which runs after onCreate.
        if (product != null && product.getMerchant() != null)
            this.logoUrl = LogoDownloader.buildLogoUrl(product.getMerchant().getMerchantId(), product.getMerchant().getLogoId());

        // OK is the default result, and onBackPressed replaces it with CANCELED, so the caller can
        // tell a back press apart from other exits.
        this.setResult(AppCompatActivity.RESULT_OK);
    }

    /**
     * Creates the shared downloader only once; if getInstance throws, the field stays null.
     */
    private void initLogoDownloader(Context context)
    {
        if (this.logoDownloader == null)
        {
            Log.w("RePurchaseActivity", "MerchantLogoDownloader is not created, creating...");
            try
            {
                this.logoDownloader = util.LogoDownloader.getInstance(context);
            } catch (Exception e)
            {
            }
        }
    }

    @Override
    protected void attachBaseContext(Context baseContext)
    {
        // Wrapping the base context through LocaleWrapper makes every later resource lookup, such
        // as getString, use the locale the wrapper applies.
        super.attachBaseContext(util.LocaleWrapper.wrap(baseContext));
    }

    @Override
    public void onBackPressed()
    {
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every return to the foreground, so the logo is requested again each time the
        // screen resumes.
        this.loadLogo(this.logoDownloader, this.logoListener);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.e("RePurchaseActivity", "onStart");
        // Asks SyncController to refresh each time the activity becomes visible.
        SyncController.getInstance().refresh();

    }

    @Override
    public void onDestroy()
    {
        Log.i("RePurchaseActivity", "onDestroy");
        super.onDestroy();
    }

    /**
     * Passed to the downloader as its completion callback; the referenced method has an empty
     * body.
     */
    final LogoDownloader.Callback logoListener = RePurchaseActivity::onLogoDownloaded;

    /**
     * A bitmap returned directly by loadImage is shown only if its width and height are both above
     * zero; a null or zero-sized result, or an empty logoUrl, shows the launcher icon instead.
     */
    public void loadLogo(LogoDownloader logoDownloader, LogoDownloader.Callback logoListener)
    {
        if (!this.logoUrl.isEmpty())
        {
            Bitmap bmp = logoDownloader.loadImage(logoUrl,
                    binding.productDescription.logoImage, 0L, logoListener);
            if (bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0)
                binding.productDescription.logoImage.setImageBitmap(bmp);
            else
                this.showLogoPlaceholder();
        } else
        {
            this.showLogoPlaceholder();

        }
    }

    private static void onLogoDownloaded()
    {
    }

    private void showLogoPlaceholder()
    {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_launcher);
        binding.productDescription.logoImage.setImageDrawable(drawable);
    }

    /**
     * Builds the detail texts from both the JSON and the Purchase; a null TicketDetails or any
     * exception leaves the detail views as the layout defined them.
     */
    private void loadTicketDetails()
    {

        try
        {
            TicketDetails ticketDetails = TicketDetails.create(this, productJson, product);

            if (ticketDetails != null)
            {
                String amountText = ticketDetails.getAmount();
                String validFromText = ticketDetails.getValidFrom();
                String validToText = ticketDetails.getValidTo();
                String validTimeText = ticketDetails.getValidTime();

                this.showTicketFields(amountText, validFromText, validToText, validTimeText);
            }
        } catch (Exception e)
        {
        }

    }

    /**
     * On API 33 and above the type-checked getSerializableExtra overload is used, and older
     * versions use the cast form; either way a missing extra yields null.
     */
    private void loadProductFromIntent()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            this.product = getIntent().getSerializableExtra("PRODUCT", Purchase.class);
        else
            this.product = (Purchase) getIntent().getSerializableExtra("PRODUCT");
    }

    /**
     * Skipped entirely when productJson is null. An empty price string becomes 0.0, while a
     * non-numeric one makes parseDouble throw NumberFormatException. For example, price "12.50"
     * with currency "EUR" is passed on as formatPrice(this, 12.5, "EUR").
     */
    private void showPriceAndVat()
    {
        if (this.productJson != null)
        {
            String vat = FeedbackConfig.getVat(productJson);
            String currencyCode = FeedbackConfig.getCurrency(productJson);

            String priceStr = FeedbackConfig.getPrice(productJson);

            double priceDouble = 0.0d;
            if (!priceStr.isEmpty()) priceDouble = Double.parseDouble(priceStr);

            String newPrice = DrawableUtils.formatPrice(this, priceDouble, currencyCode);
            new StringBuilder().append("new price: ").append(newPrice);
            binding.productDescription.priceText.setText(newPrice);

            // VAT text is cleared when the VAT is empty or the HIDE_VAT_ELEMENTS flag is on;
            // otherwise "{vat}" in the vat_string resource is replaced, so a VAT of "24" is placed
            // where that token stands.
            if (!vat.isEmpty())
            {
                if (FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS"))
                    binding.productDescription.vatText.setText("");
                else
                {
                    String vatText = this.getString(R.string.vat_string).replace("{vat}", vat);
                    binding.productDescription.vatText.setText(vatText);
                }
            } else
            {
                binding.productDescription.vatText.setText("");
            }
        }
    }

    /**
     * Sets the four detail icons and then tints each with SRC_IN, which keeps each icon's shape
     * but paints it in app_icons_tint_color; the images must be set first, because the filter goes
     * on the drawable currently shown.
     */
    private void tintIcons()
    {
        int color = ContextCompat.getColor(this, R.color.app_icons_tint_color);

        binding.productDescription.validFromIcon.setImageResource(R.drawable.validfrom);
        binding.productDescription.validToIcon.setImageResource(R.drawable.validto);
        binding.productDescription.validityIcon.setImageResource(R.drawable.validity);
        binding.productDescription.amountIcon.setImageResource(R.drawable.amount);

        binding.productDescription.validFromIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        binding.productDescription.validToIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        binding.productDescription.validityIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        binding.productDescription.amountIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * The check splits by API level so that the deprecated single-argument fromHtml, and its
     * warning suppression, stays inside setDescriptionHtmlLegacy.
     */
    private void setDescriptionHtml(String htmlDescription)
    {
        if (Build.VERSION.SDK_INT >= 24)
            binding.productDescription.descriptionText.setText(Html.fromHtml(htmlDescription, Html.FROM_HTML_MODE_LEGACY),
                    TextView.BufferType.SPANNABLE);
        else
            this.setDescriptionHtmlLegacy(htmlDescription);
    }

    @SuppressWarnings("deprecation")
    private void setDescriptionHtmlLegacy(String htmlDescription)
    {
        binding.productDescription.descriptionText.setText(Html.fromHtml(htmlDescription), TextView.BufferType.SPANNABLE);
    }

    /**
     * Checks run in this order: first the connection (which may show a dialog), then a null
     * product, then an empty product id. Only when all pass does a request start.
     */
    synchronized public void onPurchaseClick(View view)
    {
        if (!this.checkConnection())
            return;
        if (this.product == null)
            return;

        if (this.product.getProductId() != null && !this.product.getProductId().isEmpty())
            this.startPurchase(this.product);
    }

    /**
     * The loading dialog is shown before the asynchronous request, and the callback closes it. The
     * request sends a one-element list holding the product id, and the callback keeps the original
     * product so that its order id can be copied.
     */
    synchronized private void startPurchase(final Purchase product)
    {
        this.showProgress();
        ArrayList<String> newProductIdList = new ArrayList<String>();
        newProductIdList.add(product.getProductId());

        AppSession.getInstance().getPurchaseService().preparePurchase(newProductIdList, null, null, (purchaseResponse, purchaseApiResponse) -> this.onPurchaseResponse(product, purchaseResponse, purchaseApiResponse));
    }

    /**
     * The progress dialog is dismissed first on both paths. Status 1 is treated as success, and
     * the original order id is copied onto the new response before openPurchase; any other status
     * goes to handleError. The return value is always false.
     */
    private boolean onPurchaseResponse(Purchase product, PurchaseObject purchaseResponse, ApiResponse purchaseApiResponse)
    {
        this.dismissProgress();
        if (purchaseApiResponse.getStatus() == 1)
        {
            purchaseResponse.setOrderId(product.getOrderId());
            this.openPurchase(purchaseResponse);
        } else
        {
            handleError(purchaseApiResponse);
        }
        return false;
    }

    /**
     * If LoadingDialogs.show throws, the field stays null, and dismissProgress then does nothing.
     */
    public void showProgress()
    {
        if (this.progressDialog == null)
        {
            try
            {
                this.progressDialog = LoadingDialogs.show(this.getSupportFragmentManager());
            } catch (Exception e)
            {
                Log.e("RePurchaseActivity", "Exception with progressDialog", e);
            }
        }
    }

    public void dismissProgress()
    {
        if (this.progressDialog != null) this.progressDialog.dismiss();
        // The field is cleared even when it was already null, so that the next showProgress can
        // create a fresh dialog.
        this.progressDialog = null;
    }

    /**
     * By default this opens CustomerFeedbackActivity with the transaction id. When the rules
     * supply external feedback with both "url" and "description", the multi-feedback mode replaces
     * the intent with CustomerMultiFeedbackActivity carrying both values, while the
     * single-feedback mode only adds "ext_url" to the default intent. Exceptions are swallowed, so
     * a failure opens nothing.
     */
    public void onFeedbackClick(View view)
    {
        if (!this.checkConnection()) return;
        try
        {
            Intent intent = new Intent(this, CustomerFeedbackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("id", transactionId);

            RulesSource rulesSource = SessionManager.getRules();
            String userUuid = AppSession.getInstance().getUserUuid();
            boolean feedbackSingleCall = FeedbackConfig.isSingleFeedback(rulesSource);
            HashMap<String, String> externalLinks = FeedbackConfig.getExternalFeedback(rulesSource, userUuid);
            if (externalLinks != null && externalLinks.containsKey("url") && externalLinks.containsKey("description"))
            {
                if (!feedbackSingleCall)
                {
                    intent = new Intent(this, CustomerMultiFeedbackActivity.class);
                    intent.putExtra("ext_url", externalLinks.get("url"));
                    intent.putExtra("ext_description", externalLinks.get("description"));
                } else
                {
                    intent.putExtra("ext_url", externalLinks.get("url"));
                }
            }
            this.startActivity(intent);
        } catch (Exception e)
        {
        }
    }

    /**
     * A receipt URL takes precedence and opens through ACTION_VIEW. Otherwise the receipt id is
     * shown in the web view as a file id with a "receipt:" prefix; an id "R42", for example,
     * becomes "receipt:R42".
     */
    public void onReceiptClick(View view)
    {
        if (this.product == null) return;

        if (this.product.getReceiptUrl() != null && !this.product.getReceiptUrl().isEmpty())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.product.getReceiptUrl()));
            this.startActivity(intent);
            return;
        }

        String fileId = "receipt:" + this.product.getReceiptId();
        String FRAGMENT_TAG = "ExtHtmlReceipt";
        Intent intent = new Intent(this, ConsumerGetFileWebViewActivity.class);
        intent.putExtra("WEB_FRAG_TAG_ID", FRAGMENT_TAG);
        intent.putExtra("FILE_ID", fileId);
        intent.putExtra("SHOW_PRINT_BUTTON", true);
        // setFlags replaces any flags the intent already had with SINGLE_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    /**
     * Branches on the response code. 5 shows the generic error dialog. 1 re-runs checkConnection,
     * which shows the bad-connection dialog only if AppSession still reports being offline. 27
     * shows the server's message only when it is non-empty. Every other code shows the generic
     * dialog and, if ErrorDialogs resolves a non-empty message, also a not-buyable dialog.
     */
    public void handleError(ApiResponse purchaseApiResponse)
    {

        ErrorCatalog.ErrorDetails errorDetails = purchaseApiResponse.getError();
        int statusCode = purchaseApiResponse.getCode();
        switch (statusCode)
        {
            case 5:
                ErrorDialogs.showError(this.getSupportFragmentManager(), this, purchaseApiResponse);
                break;
            case 1: // NO_CONNECTION
                Log.e("RePurchaseActivity", "No connection " + statusCode);
                this.checkConnection();
                break;

            case 27: // Rejected with message
                Log.e("RePurchaseActivity", "rejected with message");
                if (errorDetails.getMessage() != null && !"".equals(errorDetails.getMessage()))
                {
                    final String errorExplanation = errorDetails.getMessage();
                    try
                    {
                        ConfirmDialog.showWithText(this.getSupportFragmentManager(),
                                        this.getString(R.string.not_buyable_now),
                                        errorExplanation)
                                .setOnDismissListener(RePurchaseActivity::onRejectedDialogDismiss);
                    } catch (Exception e)
                    {
                        Log.e("RePurchaseActivity", e.getMessage());
                    }
                }
                break;
            default: // other error
                Log.e("RePurchaseActivity", "Error code " + statusCode);

                try
                {

                    ErrorDialogs.showError(this.getSupportFragmentManager(), this, purchaseApiResponse);
                    String errorExplanation = ErrorDialogs.getErrorMessage(errorDetails, this);
                    if (errorExplanation != null && !errorExplanation.isEmpty())
                    {
                        ConfirmDialog.showWithText(
                                        this.getSupportFragmentManager(),
                                        this.getString(R.string.not_buyable_now),
                                        errorExplanation)
                                .setOnDismissListener(RePurchaseActivity::onNotBuyableDialogDismiss);
                    }

                } catch (Exception e)
                {
                    Log.e("RePurchaseActivity", e.getMessage());
                }
                break;
        }
    }

    private static void onRejectedDialogDismiss(DialogInterface dialog)
    {

    }

    private static void onNotBuyableDialogDismiss(DialogInterface dialog)
    {

    }


    /**
     * A null response or an empty product list broadcasts RELOAD_WEBSHOP locally and shows a
     * not-buyable dialog. Otherwise this activity finishes before starting the next screen, so
     * backing out of that screen does not return here.
     */
    public void openPurchase(PurchaseObject purchaseResponse)
    {
        if (purchaseResponse == null || purchaseResponse.getProducts().isEmpty())
        {
            Intent intentTab1 = new Intent("RELOAD_WEBSHOP");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intentTab1);
            ConfirmDialog.showWithResIds(this.getSupportFragmentManager(),
                            R.string.not_buyable_now, 0)
                    .setOnDismissListener(RePurchaseActivity::onNoTicketsDialogDismiss);
        } else
        {
            // This check uses NetworkStatus, whereas checkConnection uses AppSession.
            if (NetworkStatus.getInstance().isConnected())
            {
                // The target is chosen by successive overrides, so the last match wins. The
                // default is PurchaseActivity, a null payment method switches to
                // SelectPaymentPrePurchaseActivity, and a product type containing "VINKA" switches
                // to TravelOrderWizardActivity even when no payment method is set.
                Intent intent = new Intent();
                intent.setClass(this, PurchaseActivity.class);
                if (purchaseResponse.getPaymentMethod() == null)
                {
                    intent.setClass(this, SelectPaymentPrePurchaseActivity.class);
                }
                //VINKA ticket
                if (purchaseResponse.getProduct().getProductType().contains("VINKA"))
                    intent.setClass(this, TravelOrderWizardActivity.class);

                intent.putExtra("PURCHASEOBJECT", purchaseResponse);
                intent.putExtra("MessageText", purchaseResponse.getProduct().getMessageText());
                intent.putExtra("SELECTED_PRODUCTS", purchaseResponse.getProduct());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.finish();
                this.startActivity(intent);
            } else
            {
                // The offline path passes only the purchase object, except for VINKA products,
                // which go to the travel-order wizard together with the selected product.
                Intent intent = new Intent();
                intent.setClass(this, PurchaseActivity.class);
                intent.putExtra("PURCHASEOBJECT", purchaseResponse);

                TicketProduct ticketProduct = purchaseResponse.getProduct();
                if (ticketProduct != null && ticketProduct.getProductType().contains("VINKA"))
                {
                    intent.setClass(this, TravelOrderWizardActivity.class);
                    intent.putExtra("SELECTED_PRODUCTS", purchaseResponse.getProduct());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.finish();
                this.startActivity(intent);
            }
        }
    }

    private static void onNoTicketsDialogDismiss(DialogInterface dialog)
    {
    }

    /**
     * The valid-to and validity rows are shown or hidden together, based only on valid_time, so
     * valid-to text appears even when it is empty as long as a validity time exists. The
     * valid-from and amount rows are only ever made visible here, never hidden. A null argument
     * throws on isEmpty, and the exception is caught and logged. For example, ("3.00", "", "", "")
     * shows the amount row and hides the validity rows.
     */
    public void showTicketFields(String ticketCost, String ticket_valid_from, String ticket_valid_to, String valid_time)
    {
        //show only the fields that are not empty, with their icons
        //top banner
        binding.productDescription.detailsLayout.setVisibility(View.VISIBLE);
        try
        {
            //Valid to and validity time text
            if (!valid_time.isEmpty())
            {
                binding.productDescription.validToText.setText(ticket_valid_to);
                binding.productDescription.validityText.setText(valid_time);

                binding.productDescription.validToText.setVisibility(View.VISIBLE);
                binding.productDescription.validityText.setVisibility(View.VISIBLE);

                binding.productDescription.validToIcon.setVisibility(View.VISIBLE); //Icon
                binding.productDescription.validityIcon.setVisibility(View.VISIBLE);
            } else
            {
                binding.productDescription.validToText.setVisibility(View.GONE);
                binding.productDescription.validityText.setVisibility(View.GONE);

                binding.productDescription.validToIcon.setVisibility(View.GONE); //Icon
                binding.productDescription.validityIcon.setVisibility(View.GONE);
            }

            //Valid from text and icon
            if (!ticket_valid_from.isEmpty())
            {
                binding.productDescription.validFromText.setText(ticket_valid_from);
                binding.productDescription.validFromText.setVisibility(View.VISIBLE);

                binding.productDescription.validFromIcon.setVisibility(View.VISIBLE);
            }
            //Amount text and icon
            if (!ticketCost.isEmpty())
            {
                binding.productDescription.amountText.setText(ticketCost);
                binding.productDescription.amountText.setVisibility(View.VISIBLE);

                binding.productDescription.amountIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e)
        {
            Log.e("RePurchaseActivity", "Exception in showHistory", e);
        }
    }
}
