/*
 * Lets the user choose how to pay for a selected ticket product. It lists the user's accounts and
 * the merchant's payment types as tappable rows, each tagged with its PaymentMethod and enabled by
 * price rules. Rows are rebuilt in onStart from session settings and priced from the purchase
 * object's custom price map or the product's prices. Tapping an existing account returns it to the
 * caller or starts PurchaseActivity. Tapping an "ADD" row fetches the type's licence, may show
 * LoanActivity, then opens AddPaymentMethodActivity and selects the new account on success.
 * addPaymentPending and purchaseInProgress keep each flow from starting twice.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import api.AppSession;

import app.binding.AddConsumerAccountsBinding;

import callbacks.ResultCallback;

import dialogs.LoadingDialogs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.kilpilahti.R;

import connectivity.ConnectivityChecker;

import org.json.JSONObject;

import parsers.ConsumerFileParser;

import purchase.PurchaseObject;

import results.ApiResponse;
import results.ConsumerFile;
import results.PaymentMethod;
import results.ProductRules;
import results.TicketProduct;

import app.user.NetworkStatus;

import util.ChangePinHelper;
import util.DrawableUtils;
import util.ErrorDialogs;
import util.LocaleWrapper;
import util.StatusBarUtils;
import util.TextHelper;

public class SelectPaymentPrePurchaseActivity extends AppCompatActivity {
    /**
     * Price ceiling for operator billing under a custom price. The test is strictly greater than,
     * so 50.0 keeps the OPERATOR row enabled and 50.01 disables it.
     */
    private static final Integer operatorPriceLimit = 50;

    private TicketProduct selectedProducts;
    /**
     * Price per payment type key, set in onCreate from the custom price map or the product prices.
     * It stays this empty map when the product has no prices, and is null when a custom price map
     * is null.
     */
    private HashMap prices = new HashMap<>();
    private AddConsumerAccountsBinding binding;
    /**
     * Payment types a virtual user may add. It is set in onStart before buildProductList, which
     * reads it through the reordering and the "NO ADD" marking.
     */
    List supportedMethods;
    /**
     * Accounts read in onStart; moveIqBonusFirst reorders this list in place.
     */
    ArrayList userAccounts;
    /**
     * Payment settings whose payment types decide which rows are built.
     */
    ProductRules merchant;
    /**
     * True from the licence request in onAddClick until the add flow ends with an error, a non-OK
     * loan or alternative result, or the add-payment result. While it is true, further taps on ADD
     * rows are ignored.
     */
    private boolean addPaymentPending = false;
    /**
     * From the ReturnToCaller extra. When true, a chosen account is handed back as this activity's
     * result instead of starting PurchaseActivity.
     */
    private boolean returnToCaller = false;
    /**
     * Keys of prices. Null means no restriction, so isAllowedKey accepts every type.
     */
    private String[] priceKeys = null;
    /**
     * Type of the ADD row last tapped. The licence callback, the loan result and the add-payment
     * result all read it.
     */
    private String selectedMethodId;
    private String messageText = null;
    private PurchaseObject purchaseObject;
    private DialogFragment progressDialog;
    /**
     * Set when PurchaseActivity is launched and cleared by its result, so a second tap cannot
     * start another purchase.
     */
    private boolean purchaseInProgress = false;

    /**
     * Launchers are registered as field initializers, before the activity is created, which the
     * Activity Result API requires.
     */
    private final ActivityResultLauncher purchaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPurchaseResult(result));

    private final ActivityResultLauncher altResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onAltResult(result));

    private final ActivityResultLauncher loanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onLoanResult(result));

    private final ActivityResultLauncher addPaymentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onAddPaymentResult(result));

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the locale from LocaleWrapper to every resource this
        // activity loads.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Ends the add flow. The pending flag is cleared on any result code, so the user can start
     * another add after a cancel.
     */
    private void onAddPaymentResult(ActivityResult result) {
        addPaymentPending = false;
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Select the newly added payment method.
            this.onAccountSelected(this.findAccountById(this.selectedMethodId));
        }
    }

    /**
     * Receives the answer to the licence request from onAddClick. A successful response with at
     * least one parsed consumer file leads to LoanActivity with the first file. An empty parse or
     * an unsuccessful response goes straight to the add screen.
     */
    final ResultCallback serviceCallback = new ResultCallback() {

        @Override
        public boolean onSuccess(ApiResponse response) {
            dismissProgressDialog();
            if (response.isSuccess()) {
                ConsumerFileParser parser = new ConsumerFileParser();
                List<ConsumerFile> parseResult = parser.parse(response.getJson());
                if (!parseResult.isEmpty()) {
                    ConsumerFile loan = parseResult.get(0);
                    Intent selector = new Intent(SelectPaymentPrePurchaseActivity.this, LoanActivity.class);
                    selector.putExtra("ConsumerFile", loan);
                    // Key is built from the type, e.g. CREDITCARD gives "_CREDITCARD_license".
                    selector.putExtra("LicenseKey", String.format("_%1$s_license", selectedMethodId));
                    selector.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    loanLauncher.launch(selector);
                    return true;
                } else {
                    startAddPayment(selectedMethodId);
                }
            } else {
                startAddPayment(selectedMethodId);
            }
            return true;
        }

        @Override
        public boolean onError(ApiResponse response) {
            dismissProgressDialog();
            addPaymentPending = false;
            return ErrorDialogs.showError(getSupportFragmentManager(), SelectPaymentPrePurchaseActivity.this,
                    response);
        }
    };

    /**
     * The dialog is dismissed after the add screen is requested, so it stays up across the
     * hand-off.
     */
    private void startAddPayment(String method) {
        launchAddPaymentMethod(method);
        dismissProgressDialog();
    }

    /**
     * Only an OK result continues to the add screen. Any other result ends the add flow and frees
     * the ADD rows.
     */
    private void onAltResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            startAddPayment(this.selectedMethodId);
        } else {
            addPaymentPending = false;
        }
    }

    /**
     * Same rule as onAltResult: OK continues to the add screen, anything else clears the pending
     * flag.
     */
    private void onLoanResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            startAddPayment(this.selectedMethodId);
        } else {
            addPaymentPending = false;
        }
    }

    /**
     * Reads the custom price map when the purchase object has one, otherwise prices. A missing key
     * or a null prices map gives 0.0, so such a type is checked and displayed at price 0.0.
     */
    private double getPrice(String key) {
        Number price = null;
        if (purchaseObject.hasCustomPrice()) {
            price = (Number) purchaseObject.getPriceMap().get(key);
        }
        else if (prices != null) {
            price = (Number) prices.get(key);
        }
        if (price != null) {
            return price.doubleValue();
        }
        else {
            return 0.0;
        }
    }


    /**
     * Compares by equals, casting each element to String.
     */
    private boolean containsString(List list, String item) {
        for (String text:(List<String>)list) {
            if (text.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each supported item is inserted at index 0, which reverses their order, and the separator
     * goes at index numSupported. Worked case: source [A, B, C] with A and C supported gives [C,
     * A, placeHolderForTxt, B]. With an empty supported list the source comes back unchanged and
     * without a separator.
     */
    private List moveSupportedFirst(List source) {
        List supportedList = getSupportedMethods();
        if (!supportedList.isEmpty()) {
            ArrayList<String> reordered = new ArrayList<>();
            int numSupported = 0;
            for (Object object:source) {
                String text = (String)object;
                if (containsString(supportedList, text)) {
                    ++numSupported;
                    reordered.add(0,text);
                }
                else {
                    reordered.add(text);
                }
            }
            reordered.add(numSupported, "placeHolderForTxt");;
            return reordered;
        }
        return source;
    }

    /**
     * A null supported list is logged and every method then counts as unsupported, so a virtual
     * user gets "NO ADD" rows.
     */
    private boolean isUnsupportedForVirtualUser(String method) {
        List supportedList = getSupportedMethods();
        if (supportedList != null) {
            return !supportedList.contains(method);
        }
        else {
            Log.e("SelectPaymentPrePurchaseActivity", "notSupportedForVirtualUsers: empty list of supported payment methods");
            return true;
        }
    }

    /**
     * Builds one row per entry of buildItemList, in that order, then prepends a free-product row
     * when the price is zero. Under a custom price, a row appears only if its item is not excluded
     * and its type is a key of the price map. A row is enabled when isAllowedKey accepts its type;
     * selectable accounts also need canPay for the price or allowsCredit.
     */
    private void buildProductList() {
        ProductRules merchant = getMerchant();
        ArrayList userAccounts = getUserAccounts();
        if (userAccounts != null) {
            moveIqBonusFirst(userAccounts);
            List<String> products = merchant.getPaymentTypes();
            // Copy, because buildItemList removes entries from the list it is given, and the
            // merchant's own list must stay intact.
            List<String> order = new ArrayList<>(products);
            boolean isVirtualUser = NetworkStatus.getInstance().isVirtualUser();
            if (isVirtualUser) {
                // Virtual users get supported types first, then the separator entry, then the
                // rest.
                order = moveSupportedFirst(order);
            }
            List<PaymentMethod> itemList = buildItemList(order);
            for (PaymentMethod item:itemList) {
                if (purchaseObject.hasCustomPrice()) {
                    // Show only those accounts that are included in selected product.
                    if (purchaseObject.isExcluded(item)) {
                        continue;
                    }
                    if (!purchaseObject.getPriceMap().containsKey(item.getType())) {
                        continue;
                    }
                }
                View accountRow = createRowView(item);
                if (accountRow != null) {
                    String key = item.getType();
                    boolean enabled = this.isAllowedKey(key);
                    double price = this.getPrice(key);
                    if (item.isSelectable() && enabled) {
                        // A selectable account is enabled only if it can pay this price.
                        enabled = item.canPay(price) || item.allowsCredit();
                    }
                    // Operator billing is disabled above the price limit.
                    if (purchaseObject.hasCustomPrice() && (price > operatorPriceLimit) && (key.equals("OPERATOR"))) {
                        enabled = false;
                    }
                    // Show IQ bonus only as an existing account that can pay this price.
                    if (key.equals("IQ_BONUS")) {
                        // The IQ bonus row is dropped, not just disabled, when it is an ADD
                        // placeholder, has zero balance, or can neither pay nor use credit.
                        if (item.getStatus().equals("ADD") || (item.getBalance() == 0) ||
                                !(item.canPay(price) || item.allowsCredit()))
                        {
                            continue;
                        }
                    }
                    accountRow.setTag(item);
                    // The tag carries the PaymentMethod that onAddClick reads back.
                    accountRow.setOnClickListener(this::onAddClick);
                    applyRowState(accountRow, enabled);
                    binding.addPaymentMethodLayout.addView(accountRow);
                }
            }

            // Amount is zero: offer the free product row.
            BigDecimal amount = BigDecimal.valueOf(selectedProducts.getPrice());
            // compareTo ignores scale, so both 0 and 0.0 count as free.
            if (amount.compareTo(BigDecimal.valueOf(0.0)) == 0) {
                addFreeProductRow(selectedProducts.getSku());
            }
        }
    }

    /**
     * Uses the SKU as the status text, is not selectable, is always enabled and is placed at the
     * top. Unless the SKU is "ADD" or "NO ADD", a tap goes straight to onAccountSelected.
     */
    private void addFreeProductRow(String label) {
        PaymentMethod method = new PaymentMethod();

        method.setStatus(label);

        method.setType("FREE_PRODUCT");
        method.setSelectable(false);
        View row = createRowView(method);
        if (row != null) {
            row.setTag(method);
            row.setOnClickListener(this::onAddClick);
            applyRowState(row, true);
            binding.addPaymentMethodLayout.addView(row, 0);
        }
    }

    /**
     * Existing non-disabled accounts whose type is in items come first, in account order. The
     * types still left in items follow as new entries with priority -1. An account with status "0"
     * removes its type from items, so no extra ADD row appears for it; an account with another
     * status leaves its type, which then also gets an ADD entry. Example: account CREDITCARD with
     * status "0" and items [CREDITCARD, OPERATOR] give [the CREDITCARD account, OPERATOR as ADD].
     */
    private ArrayList buildItemList(List items) {
        ArrayList<PaymentMethod> allItems = new ArrayList<>();
        ArrayList<PaymentMethod> userList = getUserAccounts();
        for (PaymentMethod method:userList) {
            String id = method.getType();
            if (items.contains(id)) {
                if (!method.isDisabled()) {
                    allItems.add(method);
                }
                if (method.getStatus().equals("0") && !method.isDisabled()) {
                    items.remove(method.getType());
                }
            }
        }
        for (Object object:items) {
            String id = (String)object;
            PaymentMethod method = new PaymentMethod();
            method.setType(id);
            method.setPriority(-1);
            // For virtual users, unsupported types are marked "NO ADD", which onAddClick routes to
            // registration.
            if (NetworkStatus.getInstance().isVirtualUser() && this.isUnsupportedForVirtualUser(id)) {
                method.setStatus("NO ADD");
            }
            else {
                method.setStatus("ADD");
            }
            allItems.add(method);
        }
        return allItems;
    }

    /**
     * OK passes success up and closes this screen. Any other result keeps it open for another
     * choice.
     */
    private void onPurchaseResult(ActivityResult result) {
        purchaseInProgress = false;
        if (result.getResultCode() == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * A null priceKeys allows every key. An empty array, from an empty prices map, allows none.
     */
    boolean isAllowedKey(String key) {
        if (this.priceKeys == null) {
            return true;
        }
        for (String str:this.priceKeys) {
            if (key.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both branches read the same four extras. API 33 and up uses the typed getSerializable;
     * earlier versions cast the result. A missing extra leaves its field null or false.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.messageText = extras.getString("MessageText");
                this.selectedProducts = extras.getSerializable("SELECTED_PRODUCTS", TicketProduct.class);
                this.purchaseObject = extras.getSerializable("PURCHASEOBJECT", PurchaseObject.class);
                this.returnToCaller = extras.getBoolean("ReturnToCaller", false);
            }
            else {
                this.messageText = extras.getString("MessageText");
                this.selectedProducts = (TicketProduct) extras.getSerializable("SELECTED_PRODUCTS");
                this.purchaseObject = (PurchaseObject) extras.getSerializable("PURCHASEOBJECT");
                this.returnToCaller = extras.getBoolean("ReturnToCaller", false);
            }
        }
    }

    /**
     * Null-safe. Clearing the field lets ensureProgressDialog show a new dialog next time.
     */
    public void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    /**
     * purchaseObject is dereferenced without a null check, so callers must pass PURCHASEOBJECT.
     * A missing SELECTED_PRODUCTS or a session that is not logged in ends the screen early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AddConsumerAccountsBinding.inflate(getLayoutInflater());
        readExtras();
        if (this.selectedProducts == null) {
            Log.e("SelectPaymentPrePurchaseActivity", "onCreate: No selected product!");
            finish();
            return;
        }
        // The custom price map takes precedence over product prices. If the product has no prices,
        // prices stays the initial empty map, priceKeys becomes empty, and isAllowedKey disables
        // every account row.
        if (this.purchaseObject.hasCustomPrice()) {
            this.prices = this.purchaseObject.getPriceMap();
        }
        else {
            if (this.selectedProducts.getPrices() != null) {
                this.prices = this.selectedProducts.getPrices();
            }
        }
        if (this.prices != null) {
            this.priceKeys = (String[]) this.prices.keySet().toArray(new String[0]);
        }
        // Content is set only for a logged-in session. Otherwise the app start flow opens with the
        // appStartActivityNextStage extra in a cleared task.
        if (AppSession.getInstance().isLoggedIn()) {
            setContentView(binding.getRoot());
        } else {
            Intent intent = new Intent(this, AppStartActivity.class);
            intent.putExtra("appStartActivityNextStage", 3);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        // Cancelled unless a purchase completes.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * The row must contain R.id.account_content, whose background color shows the enabled or
     * disabled state.
     */
    void applyRowState(View row, boolean enableRow) {
        row.setEnabled(enableRow);
        View content = row.findViewById(R.id.account_content);
        content.setEnabled(enableRow);
        if (enableRow) {
            content.setBackgroundColor(ContextCompat.getColor(this, R.color.app_elevation_foreground));
        }
        else {
            content.setBackgroundColor(ContextCompat.getColor(this, R.color.app_disabled_element));
        }
    }

    private ProductRules getMerchant() {
        return merchant;
    }

    private ArrayList getUserAccounts() {
        return userAccounts;
    }

    private void setMerchant(ProductRules rules) {
        merchant = rules;
    }

    private void setUserAccounts(ArrayList accounts) {
        userAccounts = accounts;
    }

    /**
     * Inflates with attachToRoot false, so buildProductList decides where the row goes. Returns
     * null when no inflater or layout is available. The separator type gets its own layout with no
     * fields filled in.
     */
    private View createRowView(PaymentMethod account) {
        View accountRow = null;
        PaymentMethod method = account;
        String id = method.getType();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Filler row that separates supported items from the non-supported ones
        if (id.equals("placeHolderForTxt")) {
            if (inflater != null) {
                accountRow = inflater.inflate(R.layout.tablerow_placeholder_for_account_text,
                        binding.addPaymentMethodLayout,false);
            }
            if (accountRow == null) {
                return null;
            }
            accountRow.requestLayout();
            return accountRow;
        }

        if (inflater != null) {
            accountRow = inflater.inflate(R.layout.account_select_and_add_tablerow,
                    binding.addPaymentMethodLayout,false);
        }
        if (accountRow == null) {
            return null;
        }
        ImageView imageView = (ImageView) accountRow.findViewById(R.id.account_image);
        TextView titleTextView = (TextView) accountRow.findViewById(R.id.account_title_text);
        TextView priceTextView = (TextView) accountRow.findViewById(R.id.account_price_text);
        TextView details = (TextView) accountRow.findViewById(R.id.account_details);
        details.setVisibility(View.GONE);

        String statusDescription;
        TextView localizedDescription = (TextView) accountRow.findViewById(R.id.account_local_description);
        if (imageView != null) {
            Drawable drawable = ContextCompat.getDrawable(this,
                    TextHelper.getInstance().getIconResource(id));
            imageView.setImageDrawable(drawable);
        }
        String title = TextHelper.getInstance().getTitle(id, this);
        // Only these three types get the "add" prefix, and only while their status is ADD.
        if ((method.getStatus().equals("ADD")) && (
                id.equals("GIFTCARD_FOLI") ||
                        id.equals("CREDITCARD") ||
                        id.equals("COMMUTERBENEFIT"))) {
            title = SelectPaymentPrePurchaseActivity.this.getString(R.string.add) + " " + title.toLowerCase();
        }
        titleTextView.setText(title);
        String status = method.getStatus();
        StringBuilder builder = new StringBuilder();
        String details2;
        // Gift card accounts show the status, then the account info, then the extra details; info
        // and details are joined without a separator. Other types show the account info only.
        if (id.equals("GIFTCARD_FOLI") && !status.equals("ADD")) {
            statusDescription = method.getStatus();
            // Display status first, if it is available.
            if (statusDescription != null && !statusDescription.isEmpty()) {
                builder.append(statusDescription);
                builder.append(System.getProperty("line.separator"));
            }
            // Display account details.
            details2 = DrawableUtils.getAccountInfo(this, method);
            if (!details2.isEmpty()) {
                builder.append(details2);
            }
            // Display extra details.
            details2 = method.getDetails();
            if (details2 != null && !details2.isEmpty()) {
                builder.append(details2);
            }
            details2 = builder.toString();
            if (!details2.isEmpty()) {
                details.setVisibility(View.VISIBLE);
                details.setText(details2);
            }
            else {
                details.setVisibility(View.GONE);
            }
        }
        else {
            // Display account details.
            details2 = DrawableUtils.getAccountInfo(this, method);
            if (!details2.isEmpty()) {
                details.setVisibility(View.VISIBLE);
                details.setText(details2);
            }
            else {
                details.setVisibility(View.GONE);
            }
        }
        // The price comes from getPrice, so a type without a price shows a formatted 0.0.
        priceTextView.setText(getString(R.string.price) + " : " + DrawableUtils.formatPrice(this, getPrice(id), ""));
        localizedDescription.setText(TextHelper.getInstance().getDescription(id, this));
        accountRow.requestLayout();
        return accountRow;
    }

    private List getSupportedMethods() {
        return supportedMethods;
    }

    private void setSupportedMethods(List methods) {
        supportedMethods = methods;
    }

    /**
     * Every non-matching element resets item to null, so item is non-null after the loop only when
     * the break hit an IQ_BONUS entry. A one-element list needs no move.
     */
    private void moveIqBonusFirst(ArrayList userAccounts) {
        PaymentMethod item = null;
        for (Object element:userAccounts) {
            item = (PaymentMethod) element;
            if (item.getType().equals("IQ_BONUS")) {
                break;
            }
            item = null;
        }
        if (item != null) {
            if (userAccounts.size() > 1) {
                userAccounts.remove(item);
                userAccounts.add(0, item);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a network, the message is shown and this screen closes.
        if (!ConnectivityChecker.isConnected(this)) {
            String message = this.getString(R.string.no_network_message);
            ChangePinHelper.getInstance().show(this, message, -1, 0);
            finish();
        }
    }

    /**
     * Runs on every start, such as after returning from the add screen, so rows are cleared first
     * to avoid duplicates. If the payment settings or accounts are missing, the list stays empty.
     * Supported methods must be set before buildProductList reads them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        binding.addPaymentMethodLayout.removeAllViews();
        ProductRules rules = AppSession.getInstance().getPaymentSettings();
        if (rules == null) {
            Log.e("SelectPaymentPrePurchaseActivity", "onStart: Merchant is NULL!");
            return;
        }
        setMerchant(rules);
        ArrayList accounts = AppSession.getInstance().getAccount().getAccountsCopy();
        if (accounts == null) {
            Log.e("SelectPaymentPrePurchaseActivity", "onStart: User accounts is NULL!");
            return;
        }
        setUserAccounts(accounts);
        setSupportedMethods(rules.getSupportedPaymentMethods());
        buildProductList();
    }

    /**
     * Reads the session accounts at call time, so an account added since onStart is found. Returns
     * the first account whose type equals methodId. Returns null when methodId is null, accounts
     * are missing or no type matches.
     */
    PaymentMethod findAccountById(String methodId) {
        AppSession session = AppSession.getInstance();
        ArrayList<PaymentMethod> accounts = session.getAccount().getAccountsCopy();
        if (accounts != null) {
            if (methodId != null) {
                for (PaymentMethod account:accounts) {
                    String id = account.getType();
                    if (methodId.equals(id)) {
                        return account;
                    }
                }
            }
        }
        return null;
    }

    private void launchAddPaymentMethod(String method) {
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        // The add screen learns the type through the CARD_TYPE extra.
        intent.putExtra("CARD_TYPE", method);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addPaymentLauncher.launch(intent);
    }

    /**
     * Ignores a null account, a purchase already running, and accounts still in ADD status. The
     * intent carries the message, the account, the purchase object and, when present, the product
     * JSON as a string.
     */
    void onAccountSelected(PaymentMethod account) {
        if (account == null) {
            Log.e("SelectPaymentPrePurchaseActivity", "Account is NULL!");
            return;
        }
        if (purchaseInProgress) {
            return;
        }
        PaymentMethod paymentMethod = account;
        if (paymentMethod.getStatus().equals("ADD")) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("MessageText", messageText);
        intent.putExtra("SELECTED_ACCOUNT", account);
        intent.putExtra("PURCHASEOBJECT", purchaseObject);
        JSONObject json = selectedProducts.getJson();
        if (json != null) {
            intent.putExtra("PRODUCTS", json.toString());
        }
        if (this.returnToCaller) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else {
            intent.setClass(this, PurchaseActivity.class);
            // Set before launch and cleared in onPurchaseResult.
            purchaseInProgress = true;
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            purchaseLauncher.launch(intent);
        }
    }

    /**
     * Routes a tap by the tagged item's status. Virtual users on "NO ADD" rows go to registration,
     * non-ADD items are selected, and ADD items start the licence request unless an add is already
     * pending.
     */
    public void onAddClick(View view) {
        PaymentMethod item = (PaymentMethod) view.getTag();

        // Virtual users must register before they can add this payment method.
        if (NetworkStatus.getInstance().isVirtualUser() && item.getStatus().equals("NO ADD")) {
            Intent intent = new Intent(this, RegisterForMorePaymentMethodsActivity.class);
            startActivity(intent);
            return;
        }
        if (!item.getStatus().equals("ADD")) {
            this.onAccountSelected(item);
        } else if (!addPaymentPending) {
            this.ensureProgressDialog();
            String method = item.getType();
            this.selectedMethodId = method;
            // A null type stops here, before the pending flag is set or the licence is requested.
            if (method == null) {
                return;
            }
            addPaymentPending = true;
            // The licence of the type comes first; serviceCallback goes on to the add flow.
            AppSession.getInstance().getAccountLicense(serviceCallback, method);
        }
    }

    /**
     * Shows at most one loading dialog. The field is reset in dismissProgressDialog.
     */
    public void ensureProgressDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = LoadingDialogs.show(getSupportFragmentManager());
        }
    }

}
