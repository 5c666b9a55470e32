/*
 * Lists the payment account types a user can add and starts the add flow for the tapped one.
 * onStart builds one row per type from the payment settings, or from the offline list when
 * offline, and skips IQ_BONUS. A row is disabled when its type is not in the ALLOWED_ACCOUNTS
 * extra, or when an existing account of that type has status "0" and is inactive. A tap fetches
 * the type's licence first. A returned consumer file goes through LoanActivity before
 * AddPaymentMethodActivity. An empty list or a failed response goes straight to adding. A
 * successful add finishes with RESULT_OK, or opens the main screen as a new task when terms were
 * required. addInProgress blocks repeated taps while a flow runs.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import callbacks.ResultCallback;

import connectivity.ConnectivityChecker;

import app.binding.AddConsumerAccountsBinding;

import dialogs.LoadingDialogs;

import java.util.ArrayList;
import java.util.HashMap;

import app.user.NetworkStatus;

import parsers.ConsumerFileParser;

import results.ApiResponse;
import results.ConsumerFile;
import results.PaymentMethod;
import results.ProductRules;

import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.payiq.kilpilahti.R;

import util.ChangePinHelper;
import util.ErrorDialogs;
import util.LocaleWrapper;
import util.StatusBarUtils;
import util.TextHelper;

/**
 * Activity for adding a new payment account.
 *
 * Displays the list of account types and lets the user select which to add.
 * If only a single account type is listed, the registration for that account type is started directly.
 */

public class AddConsumerAccountActivity extends AppCompatActivity {

    /**
     * Set by onAddClick and read later by the callbacks and result handlers.
     */
    private String selectedAccountType;
    private DialogFragment progressDialog;
    private AddConsumerAccountsBinding binding;
    /**
     * Maps each row view to its account type. It is cleared and refilled in onStart together with
     * the rows.
     */
    private final HashMap viewAccountMap = new HashMap();
    private boolean termsRequired = false;
    /**
     * Set by onAddClick. It is cleared on any registration result, a licence error, or a cancelled
     * loan step. It stays set while AddPaymentMethodActivity is open.
     */
    private boolean addInProgress = false;


    /**
     * The progress dialog is dismissed only after the add screen has been launched.
     */
    private void startAddFlow(String cardType) {
        openAddPaymentMethod(cardType);
        dismissProgress();
    }

    private final ActivityResultLauncher<Intent> addPaymentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onRegistrationResult(result)
    );

    /**
     * The flag is cleared first so rows respond again after a cancel. Only RESULT_OK ends this
     * screen.
     */
    private void onRegistrationResult(ActivityResult result) {
        addInProgress = false;

        if (result.getResultCode() == RESULT_OK) {
            if (termsRequired) {
                openMain();
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    final ResultCallback accountCallback = new ResultCallback() {
        @Override
        public boolean onSuccess(ApiResponse apiResponse) {

            dismissProgress();
            if(apiResponse.isSuccess()) {

                ConsumerFileParser parser = new ConsumerFileParser();
                // Only the first consumer file is used. An empty list skips the loan step.
                ArrayList<ConsumerFile> list = parser.parse(apiResponse.getJson());
                if (!list.isEmpty()) {
                    ConsumerFile account = list.get(0);
                    Intent loanIntent = new Intent(AddConsumerAccountActivity.this, LoanActivity.class);
                    loanIntent.putExtra("ConsumerFile", account);
                    // For type CARD this gives "_CARD_license".
                    loanIntent.putExtra("LicenseKey", String.format("_%1$s_license", selectedAccountType));
                    loanIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    loanLauncher.launch(loanIntent);
                } else {
                    startAddFlow(selectedAccountType);
                }

            }
            else {
                // Request failed -> let the user register anyway
                startAddFlow(selectedAccountType);
            }
            // onSuccess always reports true, whichever branch ran.
            return true;

        }

        @Override
        public boolean onError(ApiResponse response) {
            dismissProgress();
            addInProgress = false;
            return ErrorDialogs.showError(getSupportFragmentManager(), AddConsumerAccountActivity.this, response);
        }
    };

    private String[] allowedAccounts = null;
    private boolean firstStart = true;


    private final ActivityResultLauncher<Intent> retryLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> onCardRetryResult(result)
    );

    private void onCardRetryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            startAddFlow(selectedAccountType);
        } else {
            addInProgress = false;
        }
    }

    private final ActivityResultLauncher<Intent> loanLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> onLoanResult(result)
    );

    /**
     * OK continues to the add screen. Any other result only re-enables taps.
     */
    private void onLoanResult(ActivityResult result) {

        if (result.getResultCode() == RESULT_OK) {
            startAddFlow(selectedAccountType);
        } else {
            addInProgress = false;
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    private void openAddPaymentMethod(String cardType) {

        Intent addPaymentMethodIntent = new Intent(this, AddPaymentMethodActivity.class);
        addPaymentMethodIntent.putExtra("CARD_TYPE", cardType);
        addPaymentMethodIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        addPaymentLauncher.launch(addPaymentMethodIntent);

    }

    private void openMain() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
    }

    /**
     * A missing ALLOWED_ACCOUNTS extra allows every type. Otherwise the match is exact and
     * case-sensitive.
     */
    boolean isAllowed(String accountType) {
        if (allowedAccounts == null) {
            return true;
        } else {
            for (String allowedAccount : allowedAccounts) {
                if (accountType.equals(allowedAccount)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Safe to call repeatedly; with no dialog it only leaves the field null.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }

    /**
     * Returns the first account of the given type. It returns null when the account list is null
     * or has no such type.
     */
    PaymentMethod findAccount(String accountType) {
        ArrayList<PaymentMethod> accounts = AppSession.getInstance().getAccount().getAccountsCopy();
        if (accounts != null) {
            for (PaymentMethod paymentMethod : accounts) {
                String type = paymentMethod.getType();
                if (accountType.equals(type)) {
                    return paymentMethod;
                }
            }

        }
        return null;
    }

    /**
     * Returns null for IQ_BONUS so onStart adds no row for it. The row is inflated without
     * attaching, because onStart adds it itself.
     */
    View createAccountRow(String accountType){

        if(accountType.equals("IQ_BONUS")) {
            return null;
        }

        View newRow = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.account_add_tablerow, binding.addPaymentMethodLayout, false);


        if (newRow == null) {
            return null;
        }

        ImageView imageView = newRow.findViewById(R.id.add_account_imageView);

        TextView typeTextView = newRow.findViewById(R.id.add_account_titleView);
        TextView descriptionTextView = newRow.findViewById(R.id.add_account_descriptionView);

        if (imageView != null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(this, TextHelper.getInstance().getIconResource(accountType)));
        }

        typeTextView.setText(TextHelper.getInstance().getTitle(accountType, this));
        descriptionTextView.setText(TextHelper.getInstance().getDescription(accountType, this));

        return newRow;
    }

    /**
     * A disabled view does not deliver clicks, so disabled rows ignore taps; the background color
     * marks the state.
     */
    void setRowEnabled(View row, boolean enabledState) {
        row.setEnabled(enabledState);

        View content = row.findViewById(R.id.add_account_contentView);

        content.setEnabled(enabledState);
        if (enabledState) {
            content.setBackgroundColor(ContextCompat.getColor(this, R.color.app_elevation_foreground));
        } else {
            content.setBackgroundColor(ContextCompat.getColor(this, R.color.app_disabled_element));
        }
    }


    /**
     * Called when user presses 'add' button for payment method type
     */
    public void onAddClick(View v) {
        if (v == null) {
            return;
        }

        if (addInProgress) {
            return;
        }

        // Lookup is by view identity, so a view that is not a current row yields null and nothing
        // starts.
        selectedAccountType = (String) viewAccountMap.get(v);
        if (selectedAccountType == null) {
            return;
        }

        addInProgress = true;
        showProgress();

        // The licence of the type comes first; accountCallback goes on to the add flow.
        AppSession.getInstance().getAccountLicense(accountCallback, selectedAccountType);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AddConsumerAccountsBinding.inflate(getLayoutInflater());

        firstStart = true;

        // Null when the extra is absent, which isAllowed treats as allowing everything.
        allowedAccounts = getIntent().getStringArrayExtra("ALLOWED_ACCOUNTS");
        setContentView(binding.getRoot());

        //set status bar color
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            termsRequired = extras.getBoolean("termsForRegistration", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If there is no network connection, show error message and close
        if (!ConnectivityChecker.isConnected(this)) {
            // Without a connection the message is shown and the screen closes on every resume.
            ChangePinHelper.getInstance().show(this, this.getString(R.string.no_network_message), -1, 0);

            finish();
        }

    }

    /**
     * At most one progress dialog is shown; a second call while one is open does nothing.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rows are rebuilt on each start so returning here reflects account changes. Clearing the
        // map keeps old row views from resolving.
        binding.addPaymentMethodLayout.removeAllViews();
        viewAccountMap.clear();

        ProductRules rules = AppSession.getInstance().getPaymentSettings();
        String[] registerTypes = rules.getAccountTypes();

        if (NetworkStatus.getInstance().isOfflineMode()) {

            registerTypes = rules.getOfflineAccountTypes();

        }



        ArrayList<PaymentMethod> availableAccounts = new ArrayList<>();

        View lastAccountView = null;
        for (String accountType : registerTypes) {


            View row = createAccountRow(accountType);

            if(row==null){
                continue;
            }

            boolean allowed = isAllowed(accountType);

            PaymentMethod existingAccount = findAccount(accountType);

            if (existingAccount != null) {
                // An existing account with status "0" that is inactive disables its type, even
                // when the type is allowed.
                if (existingAccount.getStatus().equals("0") && !existingAccount.isActive()) {
                    allowed = false;
                }
            }
            viewAccountMap.put(row, accountType);
            row.setOnClickListener(this::onAddClick);





            // set row enabledstate
            setRowEnabled(row, allowed);
            binding.addPaymentMethodLayout.addView(row);

            // The entry may be null. The list serves only for its size, which therefore equals the
            // number of rows added.
            availableAccounts.add(existingAccount);
            lastAccountView = row;
        }

        // With exactly one row on first start, its add flow opens directly if the row is enabled;
        // firstStart then stays false, so returning here does not relaunch it.
        if (firstStart && availableAccounts.size() == 1 && lastAccountView.isEnabled()) {
            onAddClick(lastAccountView);
        }

        firstStart = false;
    }
}
