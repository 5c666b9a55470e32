/*
 * Shows one ticket product from the purchase object passed in the intent, lets the user pick
 * variant options and a payment account, and then runs the purchase flow. onCreate reads the
 * extras and loads the prices into the shared fields, then runs selectDefaultAccount,
 * updatePaymentMethod, updateProductView, buildOptions and syncOptions in that order; a successful
 * server refresh repeats the same sequence. Option picks go through onOptionSelected into
 * syncOptions, which narrows the variants down to a single product. A buy tap opens
 * AcceptPurchaseActivity, and an OK result there starts ProcessingPaymentActivity. The payment
 * result arrives both as a local broadcast and as a launcher result, and both go to
 * onPurchaseResult. A main-thread handler re-prepares the purchase when its refresh time passes,
 * and the refresh is cancelled while the screen is stopped or a purchase is being confirmed.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.AppSession;

import app.binding.PurchaseActivityBinding;
import app.booking.OptionPickerDialog;
import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;
import app.user.NetworkStatus;

import display.DisplayItemLayout;

import purchase.PurchaseObject;

import session.SessionIds;

import util.AnalyticsTracker;
import dates.DateFormatting;
import feedback.FeedbackConfig;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment.ProcessingPaymentActivity;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayImageLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayLineLayout;
import net.valdeza.turunjoukkoliikenne.fragments.displayitems.DisplayTextLayout;
import net.valdeza.turunjoukkoliikenne.views.OptionView;
import net.payiq.kilpilahti.R;

import org.json.JSONArray;
import org.json.JSONObject;

import results.ApiResponse;
import results.PaymentMethod;
import results.TicketProduct;

import settings.FeatureFlags;

import util.ErrorDialogs;
import util.DrawableUtils;
import util.LocaleWrapper;
import util.LogoDownloader;
import connectivity.ConnectivityChecker;
import util.StatusBarUtils;
import util.TextHelper;

public class PurchaseActivity extends AppCompatActivity  {
    static final String TAG = "PurchaseActivity";
    /**
     * Intent extra key for the PIN reason text. It is read from this activity's own intent and
     * also sent to the payment selection screen, which returns it with its result.
     */
    private static final String MESSAGE_TEXT = "MessageText";

    private PurchaseActivityBinding binding;

    /**
     * Payment account currently chosen. Null keeps the buy button disabled, as the last check in
     * updatePaymentMethod shows. It is set from the extras, by selectDefaultAccount or by the
     * payment selection result, and it is cleared when its type has no price or after a partial
     * payment.
     */
    private PaymentMethod selectedAccount = null;

    /**
     * Callback handed to loadLogo wherever no follow-up is needed once a logo is loaded.
     */
    final LogoDownloader.Callback noOpCallback = () -> noOp();

    /**
     * Purchase description read from the intent; each successful refresh replaces it, and
     * syncOptions changes its selected product.
     */
    private PurchaseObject purchase;
    /**
     * One view per variant option. buildOptions clears and refills it, and syncOptions updates the
     * views in place by matching option keys.
     */
    private final ArrayList<OptionView> optionViews  = new ArrayList<>();
    /**
     * Chosen value per option key, kept across buildOptions rebuilds. createOptionView only seeds
     * keys that are missing, so a choice made before a refresh survives it.
     */
    private final HashMap<String,JSONObject> selectedOptions = new HashMap<>();
    /**
     * Runs the scheduled refresh on the main thread, so the refresh callback can touch views
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    JSONObject mProduct = null;

    /**
     * Highest price allowed for an OPERATOR account during a partial payment; updatePaymentMethod
     * drops the account above it.
     */
    private static final Integer operatorLimit = 50;

	/**
	 * Runnable last posted by scheduleRefresh. It is kept so cancelScheduledRefresh can remove it,
	 * and it is null when nothing is pending.
	 */
	private Runnable pendingRefresh;

    /**
     * Variant being bought. It is null when the selected options do not narrow the variants to
     * exactly one product, which blocks buying.
     */
    private TicketProduct selectedProduct = null;
    /**
     * True only after updatePaymentMethod found an account, a product and a buyable flag all in
     * place; onPurchaseClick does nothing while it is false.
     */
    private boolean paymentReady = false;
    //don't allow taps twice
    private boolean purchasePending = false;
    /**
     * Set by startPayment and cleared at the end of onPurchaseResult. While it is false,
     * onPurchaseResult ignores results, so only the first of the broadcast and the launcher result
     * is applied.
     */
    private boolean paymentStarted = false;

    private DialogFragment progressDlg = null;

    /**
     * JSON of the selected product. Null makes updateProductView return early and leaves the price
     * views hidden.
     */
    private JSONObject productInfo = null;
    /**
     * When true, selectDefaultAccount may take the user's preferred account for the product. It is
     * cleared once an account was passed in or chosen by the user.
     */
    private boolean autoSelectAccount = true;

    private LogoDownloader logoDownloader = null;
    /**
     * PIN reason text passed on to payment selection. When the intent gives none, it is built from
     * the product price by buildPinReasonText.
     */
    private String messageText = null;
    /**
     * Holds the merchant logo URL built by LogoDownloader.buildLogoUrl; loadLogo acts only when it
     * is non-empty.
     */
    private String priceText = "";
    private String externalShopLogo = null;
    /**
     * The shop id and the identification id are sent with every preparePurchase refresh, and the
     * identification id is also sent to payment processing.
     */
    private String externalShopId = null;
    private String identificationId = null;
    /**
     * Time of the last successful refresh, taken from DateFormatting.now(); scheduleRefresh uses
     * it to choose between the short and the long retry delay.
     */
    private long lastRefreshTime = 0;
    /**
     * Copied from the product's "buyable" flag by updateProductView. It stays true until a product
     * is read, and false disables buying even when an account fits.
     */
    private boolean buyable = true;
    /**
     * Price per account type, holding Number values: the pending prices during a partial payment,
     * otherwise the selected product's prices. It must be non-null whenever selectedProduct is,
     * because selectDefaultAccount and updatePaymentMethod read it without a check.
     */
    private HashMap prices;

    /**
     * The launchers are registered as field initialisers because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> selectPaymentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult()
            , result -> onSelectPaymentResult(result));

    private final ActivityResultLauncher<Intent> processingPaymentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult()
            , result -> onPurchaseActivityResult(result));

    private final ActivityResultLauncher<Intent> acceptPurchaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult()
            , result -> onAcceptResult(result));

    //view animation
    private boolean scrolled = false;


    /**
     * Receives the purchase-completed local broadcast. It is registered in onCreate, and onDestroy
     * unregisters it and nulls it.
     */
    private BroadcastReceiver purchaseReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            if (intent.getAction() != null && intent.getAction().equals("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED")) {
                onPurchaseResult(intent);
            }
        }
    };


    /**
     * Picks an account in three stages. First, when auto-select is on, it takes the preferred
     * account for the product if that account has a non-zero price it can pay and is enabled.
     * Next, it keeps the current selection if that still fits. Otherwise it takes the first wallet
     * account that fits. For example, a preferred account priced 12.5 whose canPay(12.5) is false
     * sets fromWallets to false. If the current selection then also fails, the wallet search is
     * skipped and selectedAccount ends up null.
     */
    private void selectDefaultAccount() {
        boolean fromWallets = true;
        if (autoSelectAccount && selectedProduct != null) {
            PaymentMethod preferred = AppSession.getInstance().getAccount().getPreferredAccount(selectedProduct.getProductId());
            if (preferred != null) {
                Number price = (Number) prices.get(preferred.getType());
                if (price != null) {
                    double p = price.doubleValue();
                    // A zero price never selects the preferred account, so a free product falls
                    // through to the later stages.
                    if (p != 0 && preferred.canPay(p) && !preferred.isDisabled()) {
                        selectedAccount = preferred;
                        return;
                    }
                    // a priced preferred account that does not fit disables the wallet search
                    fromWallets = false;
                }
            }
        }

        boolean selectedFits = false;
        // A selection fits if it can pay or allows credit, is enabled and is not IQ_BONUS. A
        // non-fitting one is dropped, but a selection whose type has no priced entry is left
        // unchanged.
        if (selectedAccount != null && selectedProduct != null && prices.containsKey(selectedAccount.getType())) {
            Number price = (Number) prices.get(selectedAccount.getType());
            if (price != null) {
                if ((selectedAccount.canPay(price.doubleValue())
                        || selectedAccount.allowsCredit())
                        && !selectedAccount.isDisabled() && !"IQ_BONUS".equals(selectedAccount.getType())) {
                    selectedFits = true;
                } else {
                    //non-fit, remove
                    selectedAccount = null;
                }
            }
        }

        // The wallet search returns whether or not it finds a match. The free-product fallback
        // below is therefore reached only when the current selection fitted, the preferred account
        // blocked the search, or no product is selected.
        if (!selectedFits && fromWallets && selectedProduct != null) {
            ArrayList<PaymentMethod> accounts = AppSession.getInstance().getAccount().getAccountsCopy();
            if (accounts != null) {
                for (PaymentMethod accountIter : accounts) {
                    // && binds tighter than ||, so excluded accounts are skipped only in a partial
                    // payment, while unpriced and IQ_BONUS accounts are always skipped. The first
                    // fitting account in getAccountsCopy order wins.
                    if (purchase.isPartialPayment() && purchase.isExcluded(accountIter)
                            || !prices.containsKey(accountIter.getType())
                            || "IQ_BONUS".equals(accountIter.getType())) {
                        continue; //skip
                    }
                    Number price = (Number) prices.get(accountIter.getType());
                    if (price != null && (accountIter.canPay(price.doubleValue())
                            || accountIter.allowsCredit())
                            && !accountIter.isDisabled()) {
                        selectedAccount = accountIter;
                        return;
                    }
                }
            }
            return;
        }
        // A zero-price product gets a synthetic FREE_PRODUCT account carrying the product id. The
        // price entry of 0 is added so that updatePaymentMethod finds a price for that type and
        // does not clear the account.
        if (selectedProduct != null && selectedProduct.getPrice() == 0d) {
            PaymentMethod p = new PaymentMethod();
            p.setId(selectedProduct.getProductId());
            p.setType("FREE_PRODUCT");
            p.setRemovable(false);
            selectedAccount = p;
            prices.put("FREE_PRODUCT", 0d);
        }
    }

    /**
     * When offline, it shows a dialog whose dismissal closes this screen, and it returns false so
     * the caller stops.
     */
    private boolean checkConnection(){
        if (!AppSession.getInstance().isConnected()){
            ConfirmDialog.showWithResIds(getSupportFragmentManager(),
                    R.string.dlg_bad_connection_title,
                    R.string.dlg_bad_connection_message)
                    .setOnDismissListener(this::onConnectionDialogDismissed);
            return false;
        }
        return true;
    }

    /**
     * Empties the text and removes the view from layout; a null view is ignored.
     */
    private void hideText(TextView priceTxt) {
        if (priceTxt  != null) {
            priceTxt.setText("");
            priceTxt.setVisibility(View.GONE);
        }
    }

    /**
     * API 33 and later use the typed getSerializable overload and older versions cast the result;
     * it returns null when no extras are given.
     */
    private PaymentMethod getSelectedAccount(Bundle extras) {
        PaymentMethod selectedUser = null;
        if (extras != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                selectedUser = extras.getSerializable("SELECTED_ACCOUNT", PaymentMethod.class);
            } else {
                selectedUser = (PaymentMethod) extras.getSerializable("SELECTED_ACCOUNT");

            }
        }
        return selectedUser;
    }

    /**
     * If getInstance throws, the exception is swallowed and logoDownloader stays null, and callers
     * pass it on as it is.
     */
    private void ensureLogoDownloader(Context context) {
            if (logoDownloader == null) {
                Log.w(TAG, "MerchantLogoDownloader is not created, creating...");
                try {
                    logoDownloader = LogoDownloader.getInstance(context);
                } catch (Exception e) {
                    //do nothing
                }
            }
    }

    /**
     * Replaces the "[price]" placeholder of the resource string with the formatted price for the
     * account type. The type is taken from the selected account, else from findNonBonusProduct,
     * else it is empty. With no selected product or product JSON, it returns an empty string.
     */
    private String buildPinReasonText() {
        String reason = "";
        if (selectedProduct != null) {
            JSONObject productInfo = selectedProduct.getJson();
            if (productInfo != null) {
                String messageFormat = getString(R.string.pin_reason_purchase);
                PaymentMethod acc = selectedAccount !=null? selectedAccount:AppSession.getInstance().getAccount().findNonBonusProduct();
                String type = acc !=null?acc.getType():"";
                String currency = FeedbackConfig.getCurrency(productInfo);
                String price = DrawableUtils.formatPrice(this, FeedbackConfig.getPrice(productInfo, type), currency);
                reason = messageFormat.replace("[price]", price);
            }
        }
        return reason;
    }

    /**
     * API 33 and later use the typed getSerializableExtra; a missing extra leaves purchase null,
     * which skips most of the setup in onCreate.
     */
    private void readPurchaseObject() {
        if (Build.VERSION.SDK_INT >= 33) {
             purchase = getIntent().getSerializableExtra("PURCHASEOBJECT", PurchaseObject.class);
        } else {
            purchase = (PurchaseObject)getIntent().getSerializableExtra("PURCHASEOBJECT");
        }
    }

    private ApiResponse getPurchaseResponse(Intent data) {
        if (Build.VERSION.SDK_INT >= 33) {
            return  data.getSerializableExtra("PURCHASE_RESPONSE", ApiResponse.class);
        } else {
            return  (ApiResponse)data.getSerializableExtra("PURCHASE_RESPONSE");
        }
    }

    /**
     * An account passed in the extras other than IQ_BONUS turns auto-select off. With no account
     * passed, offline, and exactly one payment type configured (or two where one is IQ_BONUS), it
     * builds a placeholder account of the first listed type with id "ADD". Any exception falls
     * back to findNonBonusProduct.
     */
    private void loadExtras() {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                selectedAccount = getSelectedAccount(extras);
                if (selectedAccount != null) {
                    //passed, don't auto select
                    if (!selectedAccount.getType().equals("IQ_BONUS")) {
                        autoSelectAccount = false;
                    }

                } else {
                    //only one payment method (besides bonus): preselect it
                    List<String> paymentMethods = AppSession.getInstance().getPaymentSettings().getPaymentTypes();
                    if ((paymentMethods.size() == 1) ||
                            (paymentMethods.size() == 2 && paymentMethods.contains("IQ_BONUS"))) {

                        if (!NetworkStatus.getInstance().isConnected()) {
                            PaymentMethod preselected = new PaymentMethod();
                            preselected.setType(paymentMethods.get(0));
                            preselected.setId("ADD");
                            selectedAccount = preselected;
                            autoSelectAccount = false;
                        }
                    }
                }

            }
        } catch (Exception ex) {
            Log.e(TAG, "exception when loading extras", ex);
            selectedAccount = AppSession.getInstance().getAccount().findNonBonusProduct();
        }

    }

    /**
     * Dismissing the no-connection dialog closes the screen.
     */
    private void onConnectionDialogDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * Each option view carries its option definition and current value, and the picker opens with
     * both.
     */
    private void onOptionClick(View optionView) {

        OptionView option = (OptionView)optionView;

        showOptionsDialog(option.option,option.value);

    }

    private static void noOp() {

    }

    /**
     * On OK it takes the returned account and turns auto-select off. Note that messageText is
     * re-read from this activity's starting intent, not from the result. On cancel, a default is
     * chosen only if nothing is selected. The payment row is refreshed in every case.
     */
    private void onSelectPaymentResult(ActivityResult result) {
        if (result.getData() != null && result.getResultCode() == RESULT_OK) {
            PaymentMethod selectedUser = getSelectedAccount(result.getData().getExtras());
            autoSelectAccount = false;
            messageText = getIntent().getStringExtra(MESSAGE_TEXT);
            selectedAccount = selectedUser;
        } else {
            if (selectedAccount == null) selectDefaultAccount();
        }
        updatePaymentMethod();
    }

    private void onPurchaseActivityResult(ActivityResult result) {
        onPurchaseResult(result.getData());
    }

    /**
     * It clears the pending flag whatever the result, so a cancelled confirmation allows another
     * tap. Only RESULT_OK goes on to payment.
     */
    private void onAcceptResult(ActivityResult result) {
        purchasePending = false;
        if (result.getResultCode() == RESULT_OK) {
            startPayment();
        }
    }

    /**
     * Status 0 or 16 is logged as a failed cancel, and the callback always returns false.
     */
    private static boolean onCancelPartialResult(ApiResponse response) {
        int error = response.getStatus();
        if (error == 0 || error == 16) {
            Log.e(TAG, "Failed to cancel partial payment");
        }
        return false;
    }

    /**
     * SINGLE_TOP avoids stacking another help screen when one is already on top; the topic extra
     * selects the purchase help.
     */
    private void openHelp(View view) {
        Intent k = new Intent(this, HelpActivity.class);
        k.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        k.putExtra("HELP_TOPIC", "purchase");
        startActivity(k);
    }

    private void onChangePaymentClick(View view) {
        openSelectPayment();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleWrapper.wrap(context));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        cancelScheduledRefresh();
        if (purchase !=null && purchase.isPartialPayment()) {
            AppSession.getInstance().cancelPartialPayment( response -> onCancelPartialResult(response),purchase.getPartialTransactionId());
        }
        super.onBackPressed();
    }

    /**
     * Rebuilds the option views from the main product's variant options. If the initial product id
     * names a variant, its values preselect the options on an all-or-nothing basis. For example,
     * options size and zone with variant {id:"A", size:"L", zone:"AB"} preselect both, but if "AB"
     * is not among the zone values the whole map is cleared and createOptionView uses first values
     * or earlier choices instead.
     */
    public void buildOptions() {
        TicketProduct ticketProduct = purchase.getMainProduct();
        if (ticketProduct == null) return;
        JSONArray variantOptions = FeedbackConfig.getVariantOptions(ticketProduct.getJson());
        JSONArray variants = FeedbackConfig.getVariants(ticketProduct.getJson());
        binding.variants.variantOptionsLayout.removeAllViews();
        optionViews.clear();
        if (variantOptions == null) return;
        if (variants == null) return;
        JSONObject optionValues = null;
        String initialProductId = purchase.getInitialProductId();
        if (initialProductId != null && !initialProductId.isEmpty()) {
            // The loop does not break, so the last variant with a matching id wins.
            for (int i = 0; i < variants.length(); i++) {
                JSONObject variant = variants.optJSONObject(i);
                if (variant != null) {
                    if (initialProductId.equals(variant.optString("id"))) {
                        optionValues = variant;
                    }
                }
            }
        }
        HashMap<String,JSONObject> map = new HashMap<>();
        if (optionValues != null ) {
            for (int i=0;i<variantOptions.length();i++) {
                JSONObject option = variantOptions.optJSONObject(i);
                if (option != null) {
                    String key = option.optString("key");
                    JSONArray optionsArray = option.optJSONArray("values");
                    if (optionsArray != null) {
                        String value = optionValues.optString(key);
                        if (!value.isEmpty()) {
                            boolean found = false;
                            for (int k = 0; k < optionsArray.length(); k++ ) {
                                JSONObject choice = optionsArray.optJSONObject(k);
                                String choiceValue = choice.optString("value");
                                if (!choiceValue.isEmpty() && choiceValue.equals(value)) {
                                    found = true;
                                    map.put(key, choice);
                                    break;
                                }
                            }
                            if (found) continue;
                        }

                    }
                    // Reached when an option has no values array, the variant has no value for it,
                    // or no choice matches; one miss discards every preselection made so far.
                    map.clear();
                    break;
                }

            }
        }

        // Views are added in variantOptions order, and optionViews follows the same order.
        for (int i=0;i<variantOptions.length();i++) {
            JSONObject option = variantOptions.optJSONObject(i);
            if (option != null) {
                OptionView view = createOptionView(option, map);
                binding.variants.variantOptionsLayout.addView(view);
                optionViews.add(view);
            }
        }
    }

    //inflates an option view; its value comes from the given values, the earlier selection or the first value
    OptionView createOptionView(JSONObject option, HashMap<String,JSONObject> optionsValues) {
        LayoutInflater inflater = LayoutInflater.from(this);
        OptionView view = null;
        if (inflater != null) {
            view = (OptionView) inflater.inflate(R.layout.view_variant_option, binding.variants.variantOptionsLayout,false);
        }
        if (view == null) return null;
        view.option = option;
        String optionCode = option.optString("key");
        // An existing selection for the key wins over both sources. When preselections exist but
        // lack this key, the view gets no value, and an option with an empty values list gets none
        // either.
        if (!selectedOptions.containsKey(optionCode)) {
            JSONArray options = option.optJSONArray("values");
            if (options != null && options.length() > 0) {
                JSONObject selectedValue = null;
                if (!optionsValues.isEmpty()) {
                    selectedValue = optionsValues.get(optionCode);
                } else {
                    //or simply select the first value
                    selectedValue = options.optJSONObject(0);
                }
                if (selectedValue != null) {
                    view.value = selectedValue;
                    selectedOptions.put(optionCode, selectedValue);
                }
            }
        } else {
            view.value = selectedOptions.get(optionCode);
        }

        view.refresh();

        view.setOnClickListener(this::onOptionClick);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        binding = PurchaseActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        // Parsing failures are only logged, so the screen still builds with whatever fields were
        // read before the exception.
        try {
            lastRefreshTime = DateFormatting.getInstance().now();

            messageText = getIntent().getStringExtra(MESSAGE_TEXT);
            loadExtras();


            readPurchaseObject();
            if (purchase != null) {
                selectedProduct = purchase.getSelectedProduct();
                if (purchase.getMainProduct() != null) {
                    mProduct = purchase.getMainProduct().getJson();
                }
            }

            if (selectedProduct != null) {
                productInfo = selectedProduct.getJson();
            }

            externalShopLogo = getIntent().getStringExtra("ExternalShopLogo");
            externalShopId = getIntent().getStringExtra("ExternalShopId");
            identificationId = getIntent().getStringExtra("IdentificationId");

        } catch (Exception ex) {
            Log.e(TAG, "Exception parsing params", ex);
        }


        binding.buyButton.setOnClickListener( this::onPurchaseClick );

        if (binding.toolbar.helpButton != null) {
            binding.toolbar.helpButton.setVisibility(View.VISIBLE);
            binding.toolbar.helpButton.setOnClickListener(this::openHelp);
        }

        if (FeatureFlags.getInstance().isEnabled("SHOW_PARTNER_LOGO")) {
            binding.partnerLogo.setVisibility(View.VISIBLE);
        }
        else{
            binding.partnerLogo.setVisibility(View.GONE);
        }

        binding.header.icon.setVisibility(View.GONE);
        binding.header.title.setGravity(Gravity.CENTER);

        TextViewCompat.setAutoSizeTextTypeWithDefaults(binding.header.title, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        binding.content.details.descriptionText.setLinksClickable(true);
        binding.content.details.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());


        //tint the icons
        if (binding.content.details.reservationIcon != null) {
            binding.content.details.reservationIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color), PorterDuff.Mode.SRC_IN));
        }
        if (binding.content.details.validityIcon != null) {
            binding.content.details.validityIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color), PorterDuff.Mode.SRC_IN));
        }
        if (binding.content.details.termsIcon != null) {
            binding.content.details.termsIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color), PorterDuff.Mode.SRC_IN));
        }

        binding.content.details.reservationRow.setVisibility(View.GONE);
        binding.content.details.validityRow.setVisibility(View.GONE);
        binding.content.details.termsRow.setVisibility(View.GONE);

        // Prices are set only when a product is selected, which meets the non-null rule that
        // selectDefaultAccount and updatePaymentMethod rely on.
        if (selectedProduct != null) {
            if (purchase.isPartialPayment()) {
                prices = purchase.getPendingPrices();
            } else {
                prices = selectedProduct.getPrices();
            }
        }

       // A message passed by the caller takes precedence over the price-based reason text.
       if(messageText == null)
       {
           messageText = buildPinReasonText();
       }

        binding.payment.changeButton.setOnClickListener(view-> onChangePaymentClick(view));
        ensureLogoDownloader(this);
        // The order matters: the account must be chosen before updatePaymentMethod reads it, and
        // the option views must exist before syncOptions writes the selected values into them.
        if (productInfo != null && purchase != null) {
            priceText = LogoDownloader.buildLogoUrl(FeedbackConfig.getMerchantId(productInfo), FeedbackConfig.getMerchantLogo(productInfo));
            selectDefaultAccount();
            updatePaymentMethod();
            updateProductView();
            buildOptions();
            syncOptions();
        }

        // Listens for the web shop completion broadcast, which is delivered to onPurchaseResult
        // alongside the launcher result.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(purchaseReceiver,
                        new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));

    }

    @Override
    public void onDestroy(){
        // Nulling the receiver after unregistering prevents a second unregister call.
        if (purchaseReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
            purchaseReceiver = null;
        }

        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * The guards run in order: connection, account, readiness, running payment, then rules
     * specific to the account type. An OPERATOR account needs a live network, and a
     * COMMUTERBENEFIT account with a zero or negative balance shows an inline error instead. After
     * those checks, purchasePending blocks a second tap until onAcceptResult clears it.
     */
    public synchronized void onPurchaseClick(View view){
        if(checkConnection()== false){
            return;
        }
        if (selectedAccount == null) return;
        if (!paymentReady) return; //not ready
        if (paymentStarted) return;// already processing
        if ("OPERATOR".equals(selectedAccount.getType())
                && !ConnectivityChecker.isConnected(this)

        ) {
            ConfirmDialog.showWithResIds(getSupportFragmentManager(),
                            R.string.loan_dlg_error_title,
                           R.string.dlg_operator_bad_network_message);
            return;
        }
        else  if ("COMMUTERBENEFIT".equals(selectedAccount.getType()))
        {
            if (!(selectedAccount.getBalance() > 0)) {
                binding.errorText.setText(R.string.details_dlg_buy_no_money_message);
                binding.errorText.setVisibility(View.VISIBLE);
                return;
            }
            else
            {
                purchase.getSelectedProduct().getPrice();
            }
        }
        if (purchasePending) return;//already waiting the confirmation dialog to be closed
        purchasePending = true;
        // Stops the refresh so the purchase object is not replaced while the confirmation screen
        // is open; onStart schedules it again.
        cancelScheduledRefresh();


        // Each confirmation attempt starts a new session, and its id is stored on the selected
        // product that is sent along in the purchase object.
        SessionIds.newSession();
        String session = SessionIds.getSessionId();
        selectedProduct.setSessionId(session);

        Intent intent = new Intent();
        intent.setClass(this, AcceptPurchaseActivity.class);
        intent.putExtra("selected_account", selectedAccount);
        intent.putExtra("PURCHASEOBJECT",purchase);
        if (externalShopLogo !=null) {
            intent.putExtra("ExternalShopLogo",externalShopLogo);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        acceptPurchaseLauncher.launch(intent);
    }

    /**
     * Animates scrollY to the scroll view's bottom coordinate over 1000 ms. The scrolled flag
     * limits this to the first onStart of this instance.
     */
    private void scrollToBottom() {
        View scrollView = binding.scrollView;
        ObjectAnimator anim = ObjectAnimator.ofInt(scrollView, "scrollY",
                scrollView.getBottom());
        anim.setDuration(1000);// duration 1 sec
        anim.start();
        scrolled = true;
    }

    @Override
    protected void onStop() {
        cancelScheduledRefresh();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePaymentMethod();

    }

    /**
     * Records the picked value under the option's key and narrows the variants again.
     */
    private void onOptionSelected(JSONObject option, JSONObject value) {
        String optionKey = option.optString("key");
        selectedOptions.put(optionKey, value);
        syncOptions();
    }

    @Override
    protected void onStart() {
        super.onStart();

        AnalyticsTracker.getInstance().trackScreen(this);
        updatePaymentMethod();

        scheduleRefresh();

        if (!scrolled) {
            binding.scrollView.postDelayed(this::scrollToBottom, 200);
        }
    }

    /**
     * On success it adopts the new purchase, records the refresh time, rebuilds the screen in the
     * same order as onCreate and schedules the next refresh. On failure it only shows the error,
     * so no further refresh is scheduled until the next onStart. It always returns true.
     */
    private boolean onPurchaseRefreshed(PurchaseObject so, ApiResponse response) {
        if (response.isSuccess()) {
            purchase = so;
            lastRefreshTime = DateFormatting.getInstance().now();
            selectDefaultAccount();
            updatePaymentMethod();
            updateProductView();
            buildOptions();
            syncOptions();
            scheduleRefresh();// schedule next refresh
            this.dismissProgress();
        } else {
            this.dismissProgress();
            ErrorDialogs.showError(getSupportFragmentManager(), this, response);
        }
        return true;
    }

    /**
     * Shows the progress dialog; onPurchaseRefreshed dismisses it on both outcomes.
     */
    private void refreshProducts(ArrayList<String> products) {
        showProgress();
        AppSession.getInstance().getPurchaseService().preparePurchase(products
                   , externalShopId
                   , identificationId
                   , (so, response) -> onPurchaseRefreshed(so,response)
            );
    }



    /**
     * The delay is the purchase's refresh time minus now. When that is already due, it waits
     * 30000, or 2000 if the last refresh is more than 30000 old. For example, a last refresh 45000
     * ago gives 2000 and one 10000 ago gives 30000, and a lastRefreshTime of 0 counts as 100000
     * and gives 2000.
     */
    private synchronized void scheduleRefresh() {
        cancelScheduledRefresh();
        if (purchase != null) {
            long refreshTime = purchase.getRefreshTime();
            long now = DateFormatting.getInstance().now();
            long delay = refreshTime - now;
            if (delay <= 0) {
                //already due: refresh in 30 seconds, or in 2 seconds if the last refresh
                //is more than 30 seconds old
                long elapsed = lastRefreshTime > 0 ? now - lastRefreshTime : 100000;
                 delay = 30000;
                if (elapsed > 30000) {
                    delay = 2000;
                }
            }
            // Only one SKU is refreshed: that of the first product, replaced by the main product's
            // SKU when there is one.
            TicketProduct selectedProduct = purchase.getMainProduct();
            ArrayList<TicketProduct> products = purchase.getProducts();
            String defaultSku = "";
            if (purchase != null && products != null && !products.isEmpty()) {
                defaultSku = products.get(0).getSku();
            }
            if (selectedProduct != null && purchase != null && purchase.getMainProduct() != null) {
                defaultSku = purchase.getMainProduct().getSku();
            }
            ArrayList<String> list = new ArrayList<>();
            list.add(defaultSku);
            pendingRefresh = () -> refreshProducts(list);
            handler.postDelayed(pendingRefresh, delay);
        }
    }

    private void cancelScheduledRefresh() {
        if (pendingRefresh != null) {
            handler.removeCallbacks(pendingRefresh);
            pendingRefresh = null;
        }
    }

    /**
     * Pushes each selected value into its option view and intersects the variants key by key. For
     * example, variants [{id:"A", size:"S"}, {id:"B", size:"L"}] with size "L" leave only "B", and
     * the product whose SKU is "B" becomes selected. With no selections, or with zero or several
     * variants left, the product is cleared and buying is blocked.
     */
    private void syncOptions() {
        TicketProduct ticketProduct = purchase.getMainProduct();
        if (ticketProduct == null) return;
        JSONObject product = ticketProduct.getJson();
        JSONArray variantOptions = FeedbackConfig.getVariantOptions(product);
        JSONArray variants = FeedbackConfig.getVariants(product);
        if (variantOptions == null) return;
        if (variants == null) return;
        JSONArray filteredVariants = null;
        for (String optionKey: selectedOptions.keySet()) {
            JSONObject optionValue = selectedOptions.get(optionKey);
            if (optionValue == null) continue;
            String findKey = optionValue.optString("value");
            for (OptionView view: optionViews) {
                if (optionKey.equals(view.option.optString("key"))) {
                    view.value = optionValue;
                    view.refresh();
                    break;
                }
            }
            if (filteredVariants == null) {
                filteredVariants = filterOptions(optionKey, findKey, variants);
            } else {
                filteredVariants = filterOptions(optionKey, findKey, filteredVariants);
            }
        }

        if (filteredVariants != null && filteredVariants.length() == 1) {
            JSONObject filteredVariant = filteredVariants.optJSONObject(0);
            String filteredId = filteredVariant.optString("id");
            // Variant ids are matched against product SKUs; if none matches, the previous
            // selection stays unchanged.
            for (TicketProduct p: purchase.getProducts()) {
                if (p.getSku().equals(filteredId)) {
                    purchase.setSelectedProduct(p);
                    productInfo = p.getJson();
                    selectedProduct = p;
                    selectDefaultAccount();
                    updatePaymentMethod();
                    updateProductView();
                    break;
                }
            }

        } else {
            purchase.setSelectedProduct(null);
            productInfo = null;
            selectedProduct = null;
            selectDefaultAccount();
            updatePaymentMethod();
            updateProductView();
        }

    }

    /**
     * The field is nulled even when no dialog exists, so showProgress can open a new one.
     */
    public void dismissProgress() {
        if (progressDlg != null) {
            progressDlg.dismiss();

        }
        progressDlg = null;
    }

    /**
     * Returns a new array holding the variants whose string value for the key equals the given
     * value. A variant lacking the key counts as "", so it matches only an empty value.
     */
    public JSONArray filterOptions(String optionKey, String value, JSONArray source) {
        JSONArray filteredArray = new JSONArray();
        for (int i = 0; i<source.length(); i++) {
            JSONObject variant = source.optJSONObject(i);
            if (variant != null) {
                String variantValue = variant.optString(optionKey, "");
                if (variantValue.equals(value)) {
                    filteredArray.put(variant);
                }
            }
        }
        return filteredArray;
    }

    /**
     * Gives the picker the variants that agree with every other selected option, leaving out the
     * option being changed. With a single option it returns all variants. With several options and
     * no other option selected, the loop never runs and it returns null.
     */
    public JSONArray getOptionFilter(String key) {
        TicketProduct ticketProduct = purchase.getMainProduct();
        if (ticketProduct == null) return new JSONArray();
        JSONObject productDisplay = ticketProduct.getJson();
        JSONArray filteredArray = FeedbackConfig.getVariants(productDisplay);
        JSONArray source = FeedbackConfig.getVariantOptions(productDisplay);
        if (source.length() > 1) {
            HashMap<String, JSONObject> map = new HashMap<>(selectedOptions);
            map.remove(key);
            JSONArray filterResult = null;
            for (String keyIter: map.keySet()) {
                JSONObject optionValue = map.get(keyIter);
                if (optionValue != null) {
                    String value = optionValue.optString("value");
                    if (filterResult == null) {
                        filterResult = filterOptions(keyIter, value, filteredArray);
                    } else {
                        filterResult = filterOptions(keyIter, value, filterResult);
                    }
                }
            }
            return filterResult;
        }
        return filteredArray;
    }

    /**
     * The picker receives the option, its current value and the variants still reachable, and its
     * choice comes back through onOptionSelected.
     */
    private void showOptionsDialog(JSONObject option, JSONObject currentValue) {
        OptionPickerDialog dialog = new OptionPickerDialog();
        dialog.setData(option, currentValue, getOptionFilter(option.optString("key")));
        dialog.setListener((keyIter, valIter) -> onOptionSelected(keyIter, valIter));
        dialog.show(getSupportFragmentManager(), "options");
    }

    private void showPurchaseFailed(String errorMessage) {

        // Passes the generic failure string together with the message from the payment screen to
        // the dialog.
        String  defaultError = getString(R.string.details_dlg_buy_failed_message);
        ConfirmDialog.showWithText(getSupportFragmentManager(),defaultError,errorMessage);

    }

    /**
     * Sets the text and makes the view visible; a null view is ignored.
     */
    private void setTextOrHide(TextView txtView, String str) {
        if (txtView != null) {
            txtView.setText(str);
            txtView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without an account it opens payment selection instead. Otherwise it disables the buy button,
     * marks the payment started and sends the account and product. A partial payment also gets the
     * transaction id and the pending amount for the chosen account.
     */
    private synchronized void startPayment() {
        if (paymentStarted) return;
        if (selectedAccount == null) {
            openSelectPayment();
            return;
        }
        binding.buyButton.setEnabled(false);

        paymentStarted = true;
        Intent intent = new Intent();
        intent.setClass(this, ProcessingPaymentActivity.class);
        intent.putExtra("SELECTED_ACCOUNT" , selectedAccount);
        intent.putExtra("SELECTED_PRODUCTS", selectedProduct);
        if (identificationId !=null) {
            intent.putExtra("IDENTIFICATION_ID", identificationId);
        }
        if (purchase.isPartialPayment()) {
            //add partial payment data
            intent.putExtra("PurchasePartialPaymentTransactionId",purchase.getPartialTransactionId());
            intent.putExtra("PurchaseAmountPending", DrawableUtils.formatAmount(purchase.getPendingAmount(selectedAccount)));
        }

        processingPaymentLauncher.launch(intent);
    }

    /**
     * messageText is filled even when no product is selected, but nothing is launched without a
     * product. The current account, product and purchase go to the selection screen, and its
     * result arrives in onSelectPaymentResult.
     */
    void openSelectPayment(){
            Intent intent = new Intent();
            if (messageText == null) {
                messageText = buildPinReasonText();
            }
            if (selectedProduct == null) return;
            binding.errorText.setVisibility(View.GONE);
             intent.setClass(this,SelectPaymentPrePurchaseActivity.class);
            intent.putExtra("ReturnToCaller",true);
            intent.putExtra(MESSAGE_TEXT, messageText);//returned with the result
            intent.putExtra("SELECTED_ACCOUNT", selectedAccount);
            intent.putExtra("SELECTED_PRODUCTS", selectedProduct);
            intent.putExtra("PURCHASEOBJECT",purchase);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        selectPaymentLauncher.launch(intent);
        }


    public void onPurchaseResult(Intent data) {
        // The result comes both by the broadcast and by the launcher: only the first is applied.
        if (!paymentStarted) return;

        // -123 is the value used when the result state extra is missing, and it matches none of
        // the handled codes.
        int resultCode = -123;
        if (data !=null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                resultCode = extras.getInt("PurchaseResultState", -123);
            }
        }

        // Success hands the result data back to the caller and closes the screen.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }

        // -666 is a failure. Response codes 5 and 30 go through ErrorDialogs, and other codes show
        // the generic failure dialog with the message. Without a response, nothing is shown.
        if (resultCode == -666) {
            ApiResponse response = getPurchaseResponse(data);
            String message =  data.getStringExtra("PURCHASE_MESSAGE");
            if (response != null) {
                if (response.getCode() != 5 && response.getCode() != 30) {
                    showPurchaseFailed(message);
                } else {
                    ErrorDialogs.showError(getSupportFragmentManager(),this,response);
                }
            }

        } else if (resultCode == -667 && purchase != null) {
            //partial payment made, update the pending amount
            applyPartialPayment(data);
            selectedAccount = null;
            updatePriceViews();
            updateProductView();
        }
       // Clearing the flag here allows another payment after a failure or a partial payment.
       paymentStarted = false;
    }

    /**
     * Copies the remaining amount, the per-type pending prices, the account type and the account
     * number from the result into the purchase object. updateProductView then reads the new
     * pending prices.
     */
    private void applyPartialPayment(Intent data) {
        String purchaseTransactionId = data.getStringExtra("PurchaseTransactionId");
        String purchaseAmount = data.getStringExtra("PurchaseAmountPending");
        String partialPaymentIdentifier = data.getStringExtra("PurchaseAccountType");
        String partialPaymentIdentifierValue = data.getStringExtra("PurchaseAccountNumber");
        HashMap values;
        if (Build.VERSION.SDK_INT >= 33) {
            values = DrawableUtils.toPriceMap(
                    data.getSerializableExtra("PurchaseAmountPendingPerType",Serializable.class)
            );
        } else {
            values = DrawableUtils.toPriceMap(
                    data.getSerializableExtra("PurchaseAmountPendingPerType")
            );
        }
        purchase.updatePartialPayment(purchaseTransactionId,purchaseAmount,values,partialPaymentIdentifier, partialPaymentIdentifierValue);

    }

    /**
     * Opens at most one progress dialog. If showing it throws, the exception is logged and
     * progressDlg stays null.
     */
    public void showProgress() {
        if (progressDlg == null) {
            try {
                progressDlg = LoadingDialogs.show(getSupportFragmentManager());
            } catch (Exception e) {
                Log.e(TAG, "Exception with progressDialog", e);
            }
        }
    }

    /**
     * First it validates the selection against the prices. An OPERATOR account in a partial
     * payment priced above 50 is dropped (60 drops, 50 stays), and so is any type without a price.
     * Next it shows the account or a tinted wallet placeholder, and when the product is not
     * buyable it shows the localized buyable_reason. A null account always leaves the button
     * disabled.
     */
    public void updatePaymentMethod() {
        // loadLogo acts only when priceText holds a logo URL.
        loadLogo(logoDownloader, noOpCallback);

        if ((selectedAccount != null) && (selectedProduct != null)) {
            setTextOrHide(binding.payment.title, DrawableUtils.getTypeName(this, selectedAccount.getType()));
            Number price = (Number) prices.get(selectedAccount.getType());

            if ("OPERATOR".equals(selectedAccount.getType()) && purchase.isPartialPayment()
                    && price != null && price.doubleValue() > operatorLimit.intValue()) {
                //operator payments are limited
                selectedAccount = null;
            }

            if (price == null) {
                selectedAccount = null; // not available for the selected product
            }
        }

        if ((selectedAccount != null) && (selectedProduct != null) && buyable) {
            int iconResourceId = TextHelper.getInstance().getIconResource(selectedAccount.getType());
            Drawable iconBackground=iconResourceId != 0 ? ContextCompat.getDrawable(this, iconResourceId) : null;
            binding.payment.icon.setImageDrawable(iconBackground);
            binding.payment.icon.clearColorFilter(); //clean tint color from image
             setTextOrHide(binding.payment.title, DrawableUtils.getTypeName(this, selectedAccount.getType()));
             String walletMessage  = DrawableUtils.getAccountInfo(this, selectedAccount);
            if (walletMessage.isEmpty()) {
                hideText(binding.payment.subtitle);
            }
            else {
                setTextOrHide(binding.payment.subtitle,walletMessage);
            }
            // Buying is allowed only on this path; every other path leaves paymentReady false.
            paymentReady = true;
            binding.buyButton.setEnabled(true);
            updatePriceViews();
        } else {
            Drawable iconBackground=ContextCompat.getDrawable(this, R.drawable.ic_wallet);
            binding.payment.icon.setImageDrawable(iconBackground);
            binding.payment.icon.setColorFilter(ContextCompat.getColor(this, R.color.app_icons_tint_color));
            hideText(binding.payment.title);
            hideText(binding.payment.subtitle);
            binding.buyButton.setEnabled(false);
            paymentReady = false;
            updatePriceViews();
            if (!buyable) {
                binding.buyButton.setEnabled(false);

                String reason = productInfo != null ? productInfo.optString("buyable_reason", "") : "";
                if (!reason.isEmpty()) {
                    String localizedMessage = TextHelper.getInstance().localize(reason, this);
                    setTextOrHide(binding.errorText, localizedMessage);
                }
            } else {
                binding.errorText.setVisibility(View.GONE);
                binding.buyButton.setEnabled(true);
            }
        }

        if (selectedAccount == null) {
            binding.buyButton.setEnabled(false);
        }

    }

    /**
     * Reads the buyable flag and its reason, recomputes the logo URL and the prices (pending
     * prices in a partial payment), then sets the title and the description or the partial payment
     * prompt. It ends by re-selecting the account so that the new prices apply. It needs
     * selectedProduct whenever productInfo is set.
     */
    private void updateProductView() {
        if (productInfo == null) return;
        buyable = productInfo.optBoolean("buyable", false);
        if (!buyable) {
            binding.buyButton.setEnabled(false);
            String reason = productInfo.optString("buyable_reason", "");
            if (!reason.isEmpty()) {
                String localizedMessage = TextHelper.getInstance().localize(reason, this);
                setTextOrHide(binding.errorText,localizedMessage);
            }
        } else {
            hideText(binding.errorText);
            binding.buyButton.setEnabled(true);
        }
        JSONObject mSelectedProduct = selectedProduct.getJson();
        priceText = LogoDownloader.buildLogoUrl(FeedbackConfig.getMerchantId(mSelectedProduct),FeedbackConfig.getMerchantLogo(mSelectedProduct));
        if (purchase.isPartialPayment()) {
            prices = purchase.getPendingPrices();
        } else {
            prices = selectedProduct.getPrices();
        }
        loadLogo(logoDownloader, noOpCallback);

        if (productInfo != null) {
            TextHelper.setHtmlText(productInfo.optString("name", ""), binding.header.title);

            if (purchase.isPartialPayment()) {
                //show text "partial payment"
                binding.content.details.descriptionText.setVisibility(View.VISIBLE);
                TextHelper.setHtmlText(getString(R.string.partial_payment_prompt), binding.content.details.descriptionText);

            } else {
                String description = FeedbackConfig.getDescription(productInfo);

                if (!description.isEmpty()) {
                    binding.content.details.descriptionText.setVisibility(View.VISIBLE);
                    // The description is rendered as HTML, so plain newlines are turned into <br/>
                    // to keep the line breaks.
                    TextHelper.setHtmlText(description.replace("\n", "<br/>"), binding.content.details.descriptionText);
                } else {
                    hideText(binding.content.details.descriptionText);
                }
            }

                    selectDefaultAccount();
                    updatePaymentMethod();

        }

    }

    /**
     * Builds rows from the product's "payment_display" array. Types "line", "text" and "image"
     * inflate their layouts, and other types and null entries are skipped. Each row is added at
     * full width before display() is called, and without the array the container is hidden.
     */
    private void showPaymentDisplay(JSONObject productInfo)
    {
        binding.content.details.displayContainer.removeAllViews();

        JSONArray display = productInfo.optJSONArray("payment_display");
        if (display != null) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding.content.details.displayContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < display.length(); i++) {
                JSONObject def = display.optJSONObject(i);

                if (def != null && inflater != null) {
                    String type = def.optString("type", "");
                    View view = null;
                    DisplayItemLayout displayLayout = null;
                    switch (type) {
                        case "line": {
                            view = inflater.inflate(R.layout.display_line, binding.content.details.displayContainer, false);
                            displayLayout = (DisplayLineLayout) view;
                            break;
                        }
                        case "text": {
                            view = inflater.inflate(R.layout.display_text, binding.content.details.displayContainer, false);
                            DisplayTextLayout textLayout = (DisplayTextLayout) view;
                            textLayout.bind(def, null, logoDownloader, null, i, null);
                            displayLayout = textLayout;
                            break;
                        }
                        case "image": {
                            view = inflater.inflate(R.layout.display_image, binding.content.details.displayContainer, false);
                            DisplayImageLayout imageLayout = (DisplayImageLayout) view;
                            imageLayout.bind(def, logoDownloader, null);
                            displayLayout = imageLayout;
                            break;
                        }
                        default:
                            break;
                    }
                    if (displayLayout != null) {
                        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        binding.content.details.displayContainer.addView(view);
                        displayLayout.display();
                    }
                }
            }
        } else {
            binding.content.details.displayContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every price field first, then shows what applies to the mode. A partial payment shows
     * the pending amount for the current account. A product with a price field shows the price for
     * the account type, VAT unless HIDE_VAT_ELEMENTS is enabled, the reservation row when its
     * period is positive and not hidden, and the payment display rows. Without a price field
     * everything is cleared.
     */
    private void updatePriceViews() {
        hideText(binding.price.priceText) ;
        hideText(binding.price.vatText) ;

        hideText(binding.content.details.reservationText);

        hideText(binding.content.details.infoText);
        hideText(binding.price.priceText) ;
        hideText(binding.price.vatText);

        if (productInfo != null) {
            String priceJsonPropName = FeedbackConfig.getPriceField(productInfo);
            String currency = FeedbackConfig.getCurrency(productInfo);
            String vatText = FeedbackConfig.getVat(productInfo);


            if (purchase.isPartialPayment()) {
                String priceString = DrawableUtils.formatPrice(this, purchase.getPendingAmount(selectedAccount), currency);
                setTextOrHide(binding.price.priceText, priceString);
                hideText(binding.price.vatText);
                binding.content.details.reservationRow.setVisibility(View.GONE);
                binding.content.details.validityRow.setVisibility(View.GONE);
                binding.content.details.termsRow.setVisibility(View.GONE);
                // With no account chosen, the payment row shows the prompt to choose a payment
                // type.
                if (selectedAccount == null) {
                    String selectPaymentTitle = getString(R.string.pay_type_choice_title);
                    setTextOrHide(binding.payment.title, selectPaymentTitle);
                }
            }
            else if (!priceJsonPropName.isEmpty()) {
                if (selectedAccount != null) {
                    String priceType = selectedAccount.getType();
                    String priceString = DrawableUtils.formatPrice(this, FeedbackConfig.getPrice(productInfo,priceType), currency);
                    setTextOrHide(binding.price.priceText,priceString);

                    if (!vatText.isEmpty()) {
                          if (FeatureFlags.getInstance().isEnabled("HIDE_VAT_ELEMENTS")) {
                              hideText(binding.price.vatText);
                          } else {
                              String message = getString(R.string.vat_string).replace("{vat}", vatText);
                              setTextOrHide(binding.price.vatText, message);
                          }
                    } else {
                        hideText(binding.price.vatText);
                    }
                } else {
                    String selectPaymentTitle = getString(R.string.pay_type_choice_title);
                    setTextOrHide(binding.payment.title,selectPaymentTitle);
                    hideText(binding.price.priceText);
                    hideText(binding.price.vatText);
                }

                if (!FeedbackConfig.isReservationHidden(productInfo))
                {
                    long period = FeedbackConfig.getReservationTime(productInfo);
                    if (period>0) {
                        String reservationStatus = DrawableUtils.formatReservation(this, period);
                        setTextOrHide(binding.content.details.reservationText,reservationStatus);
                        binding.content.details.reservationRow.setVisibility(View.VISIBLE);
                    }
                }
                showPaymentDisplay(productInfo);
            } else {
                binding.content.details.displayContainer.removeAllViews();
                hideText(binding.price.priceText) ;
                hideText(binding.price.vatText);
                binding.content.details.reservationRow.setVisibility(View.GONE);
                binding.content.details.validityRow.setVisibility(View.GONE);
                binding.content.details.termsRow.setVisibility(View.GONE);
            }
        }

    }

    private void updateLogo() {
    }

    /**
     * Runs updateLogo only when priceText holds a logo URL.
     */
    public void loadLogo(LogoDownloader logo, LogoDownloader.Callback callback) {
         if (!priceText.isEmpty()) {
            updateLogo();
        }
    }

}
