/*
 * Runs the purchase screen: it starts a payment through PaymentViewModel, shows its progress and
 * returns the outcome to the caller. onCreate reads the payment account and the product from the
 * intent extras and builds the view model with a ContentLoader factory. It then observes five
 * LiveData streams: query result, payment result, state, purchase data and checking-sign. onStart
 * starts the payment, and each query result is routed either to an embedded WebPaymentFragment or
 * to an external app with a PaymentPageFragment cancel panel. completePurchase or
 * setPurchaseResult sets the activity result, plays the exit animation, sends a local broadcast
 * and finishes. The flags paymentStarted and resultDelivered, together with saved instance state,
 * keep the payment start and the result delivery from repeating across lifecycle callbacks.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import api.AppSession;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import binding.ActivityProcessingPaymentBinding;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.NetworkPolicy;

import feedback.FeedbackConfig;
import common.SessionTracker;

import app.dialog.ConfirmDialog;

import connectivity.ConnectivityChecker;

import errors.ErrorCatalog;

import id.ContentLoader;
import id.WebPaymentFragment;

import java.util.ArrayList;
import java.util.List;

import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import products.ProductItem;

import results.ApiResponse;
import results.PaymentMethod;
import results.TicketProduct;

import util.BackgroundImageLoader;
import util.LocaleWrapper;
import util.StatusBarUtils;

public class ProcessingPaymentActivity extends AppCompatActivity {
    private static final String TAG = "ProcessingPayment";
    private Animation moveAnimation;
    private Animation fadeAnimation;
    private ActivityProcessingPaymentBinding binding;
    private PaymentViewModel viewModel;
    /**
     * Filled by readIntentExtras before the view model is built; its type string picks the web or
     * external-app path and the waiting text.
     */
    private PaymentMethod account = null;
    /**
     * Raw list that initProducts fills with a single ProductItem; onStart only checks it for null
     * before starting the payment.
     */
    private List products = null;
    private String merchantName = null;
    private String productId = null;
    /**
     * Mirrors the view model's checking-sign LiveData so it can be written to and restored from
     * the saved instance state.
     */
    private boolean checkingSign = false;
    /**
     * Guards startPayment against a second run and decides what the back button does; updateStatus
     * sets it for any status of 0 or more, and completePurchase clears it.
     */
    private boolean paymentStarted = false;
    /**
     * Set in onStart and cleared in onDestroy; onQueryResult ignores query results while it is
     * false.
     */
    private boolean resumed = false;
    /**
     * Keeps the first non-empty query code; later codes never overwrite it.
     */
    private String queryCode = "";
    /**
     * Last response seen from the view model, passed along in the cancel result when the user
     * backs out.
     */
    private ApiResponse purchaseResponse = null;
    /**
     * Saved and restored with the instance state and read by onBackPressed; when false, a back
     * press before the start sets the -666 cancel result.
     */
    private boolean paymentStatusAccepted = false;
    /**
     * Saved state value, used only as a fallback when the view model has no state when
     * paymentStarted is derived in onCreate.
     */
    private int state = 0;
    /**
     * Makes completePurchase run its body once, although onCreate, onStart and the payment-result
     * observer can all call it.
     */
    private boolean resultDelivered = false;

    /** 
     * Clears inner WebView to display just the status text.
     */
    private void resetLayout() {
        binding.webContainer.removeAllViews();
        binding.webContainer.setVisibility(View.GONE);
        binding.statusLayout.setVisibility(View.VISIBLE);
    }

    /** 
     * Plays exit animations then broadcasts the result and closes the activity.
     */
    private void finishWithAnimation(final Intent resultData, final int delayMs) {
        // The true argument makes both animations share one interpolator, so the move and the fade
        // run together on the result mark.
        AnimationSet transitionAnimation = new AnimationSet(true);
        transitionAnimation.addAnimation(moveAnimation);
        transitionAnimation.addAnimation(fadeAnimation);

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            private void dispatchAndFinish(Intent resultData) {
                // The broadcast goes through the session's context, so receivers registered
                // anywhere in the app get the same intent that was passed to setResult.
                LocalBroadcastManager.getInstance(AppSession.getInstance().getContext()).sendBroadcast(resultData);
                finish();
            }
            
            @Override
            public void onAnimationEnd(Animation a) {
                // The extra delay keeps the mark and status text on screen after the animation:
                // 1000 ms after a success and 4000 ms after a failure from completePurchase.
                new Handler(Looper.getMainLooper()).postDelayed(() -> dispatchAndFinish(resultData), delayMs);
            }

            @Override
            public void onAnimationStart(Animation a) {
                // The spinner is hidden as soon as the exit starts, so only the check or cross
                // mark stays visible.
                if (binding.progressLayout.progressBar != null) 
                    binding.progressLayout.progressBar.setVisibility(View.GONE);
                
                binding.resultMark.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {}
        };

        // The listener must be attached before startAnimation, or the broadcast and finish never
        // happen.
        transitionAnimation.setAnimationListener(listener);
        binding.resultMark.startAnimation(transitionAnimation);
    }

    /** 
     * Resolves a localized status message for the given payment error details.
     */
    private String getErrorMessage(final ErrorCatalog.ErrorDetails error) {
        Log.e(TAG, "error:"+error.getMessage()+" error code: "+error.getCode());
                
        // Default text for any code not matched below, for example 99.
        String message = getString(R.string.details_dlg_buy_failed_message);
        
        switch (error.getCode()) {
            case 1:
                message = getString(R.string.startup_no_network_no_user_msg);
                break;
            // Codes -1 and 8194 share one branch: a non-empty server message is shown as is, and a
            // null or empty one falls back to the no-network string.
            case -1: // fall through
            case 8194:
                message = error.getMessage() != null && !error.getMessage().isEmpty() ? error.getMessage() :
                    getString(R.string.startup_no_network_no_user_msg);
                break;
            case 14:
                message = getString(R.string.details_dlg_buy_no_money_message);
                break;
            case 23:
                message = getString(R.string.error_in_payment_method);
                break;
            case 19:
                message = getString(R.string.details_dlg_buy_merchant_mismatch_message);
                break;
            case 20:
                message = getString(R.string.details_dlg_buy_account_no_reservation_message);
                break;
            case 27:
                // Code 27 shows the server message itself, with no localized fallback.
                message = error.getMessage();
                break;
            case 15:
                message = getString(R.string.details_dlg_invalid_product_message);
                // Besides the message, code 15 drops the session cache with the "force_skip_cache"
                // flag, so the product data is fetched again.
                AppSession.getInstance().invalidateCache(null, "force_skip_cache");
                break;
            case 30:
                message = getString(R.string.dlg_bad_connection_title);
                break;
        }

        return message;
    }
    
    /** 
     * Opens the payment URL in an external app or browser, or offers to install the missing payment app.
     */
    private void openPaymentApp(final String paymentUrl) {
        Uri uri = Uri.parse(paymentUrl);
     
        Intent paymentIntent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager manager = getPackageManager();
        // The first lookup counts only activities that accept the default category, which is what
        // a plain startActivity would resolve to.
        List resolvedActivities = queryActivities(manager, paymentIntent, PackageManager.MATCH_DEFAULT_ONLY);

        if (!resolvedActivities.isEmpty()) {
                startActivity(paymentIntent);
        } else {
            // Only http or https URLs get a browser fallback; any other scheme is treated as a
            // deep link to a payment app that is not installed.
            if (paymentUrl.startsWith("http")) {
                paymentIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With the browsable category added, MATCH_ALL also counts activities that are not
                // default handlers.
                List l = queryActivities(manager, paymentIntent, PackageManager.MATCH_ALL);
                if ( !l.isEmpty())
                    startActivity(paymentIntent);
                else {
                    // When no handler is listed at all, the app still tries a launch in a new
                    // task; if that throws, the screen resets and the payment is cancelled.
                    paymentIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(paymentIntent);
                    } catch (ActivityNotFoundException e) {
                        if (e.getMessage() != null) {
                            Log.e(TAG, e.getMessage());
                        }
                        resetLayout();
                        viewModel.cancelPayment(getString(R.string.cancel_purchase_message));
                    }
                }
            } else {
                String uriString;
                int messageResId;

                // Only the "PIVO" account type gets its own store search and message; every other
                // non-http case gets the other app's store search and install text.
                if ("PIVO".equals(account.getType())) {
                    uriString = "http://play.google.com/store/search?q=pivo&c=apps";
                    messageResId = R.string.pivo_not_installed_install_now;
                } else {
                    messageResId = R.string.danske_bank_mobilepay_not_installed_install_now;
                    uriString = "http://play.google.com/store/search?q=mobilepay&c=apps";
                }

                // Effectively final copy so the dialog lambda can capture it.
                String installUriString = uriString;

                ConfirmDialog.showWithResIdsAndListener(getSupportFragmentManager(),
                        R.string.pay_operator_add_dlg_accept_title,
                        messageResId, (dialog, which) -> {
                            onInstallDialogClick(installUriString, dialog, which);
                        });

                // Returns before the waiting panel is built; the dialog's click handler both opens
                // the store and cancels the payment.
                return;
            }
        }

        // Clears any earlier fragment views so only the waiting panel is shown in the container.
        binding.webContainer.removeAllViews();

        // The default text is replaced for "PIVO" and for any type starting with "FPS_"; since the
        // checks run in that order, a later match overwrites an earlier one.
        String message = getString(R.string.waiting_for_mobilepay_app);

        if ("PIVO".equals(account.getType())) {
            message = getString(R.string.waiting_for_pivo);
        }

        if (account.getType().startsWith("FPS_")) {
            message = getString(R.string.waiting_for_payment_FPS);
        }

        // The title comes through the constructor, so PaymentPageFragment skips the "title"
        // argument; if the system rebuilds the fragment through its no-argument constructor, only
        // a "title" extra in the arguments would set it.
        PaymentPageFragment pageFragment = new PaymentPageFragment(message);
        binding.statusLayout.setVisibility(View.GONE);
        // commit() runs the transaction later, so the arguments and the callback set below are
        // already in place when the fragment is created.
        getSupportFragmentManager().beginTransaction().add(R.id.webContainer, pageFragment).commit();
        
        pageFragment.setArguments(getIntent().getExtras());
        binding.webContainer.setVisibility(View.VISIBLE);
        binding.statusLayout.setVisibility(View.GONE);
         
        // Tapping the cancel panel resets the layout and cancels the payment in the view model.
        pageFragment.setCallback(() -> showCancelled()); 
    }
    
    /** 
     * Queries activities for an intent using the PackageManager API that fits the platform version.
     */
    public List queryActivities(final PackageManager manager, final Intent intent, final int flags) {
        // Android 13 (TIRAMISU) takes the flags wrapped in ResolveInfoFlags; older levels take the
        // int overload. The same int flags reach both.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? manager.queryIntentActivities(intent,
                        PackageManager.ResolveInfoFlags.of(flags))
                : manager.queryIntentActivities(intent, flags);
    }
    
    /** 
     * Parses the launch intent for MobilePay return URLs and hides the web view accordingly.
     */
    private void handleIntent(final Intent intent) {
        try {
            if(intent != null) {
                Log.e(TAG, "handleIntent");

                String appLinkAction = intent.getAction();
                
                String appLinkData = intent.getDataString();
                
                new StringBuilder().append("intent: ").append(intent).append(" action: ").append(appLinkAction);

                // Only an ACTION_VIEW return link whose data holds both "SessionToken" and
                // "PH_MOBILEPAY" switches the screen back to the status text; any other intent
                // leaves the views as they are.
                if (Intent.ACTION_VIEW.equals(appLinkAction)
                        && appLinkData != null
                        && appLinkData.contains("SessionToken")
                        && appLinkData.contains("PH_MOBILEPAY")) {
                    new StringBuilder().append("PH MobilePay response: ").append(appLinkData);

                    // The check lets a return link arrive before the layout is fully set up
                    // without throwing.
                    if (binding.webContainer != null && binding.statusLayout != null) {
                        binding.webContainer.setVisibility(View.GONE);
                        binding.statusLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        } catch (Exception e)
        {
            Log.e(TAG, "Exception handling intent!", e);
        }
    }
    
    /** 
     * Opens the store page if the user confirmed the dialog, then cancels the payment.
     */
    private void onInstallDialogClick(final String uriString, final DialogInterface dialog, final int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE, so the store opens only on confirm; either way
        // the payment is cancelled afterwards.
        if (which == -1) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uriString));
            startActivity(intent);
        }
        
        viewModel.cancelPayment(getString(R.string.cancel_purchase_message));
    }

    /** 
     * Resets the UI and cancels the payment after the user dismisses the payment page.
     */
    private void showCancelled() {
        resetLayout();
        viewModel.cancelPayment(getString(R.string.cancel_purchase_message));
    }

    /** 
     * Starts the payment flow from the query result while the payment is waiting and the activity is active.
     */
    private void onQueryResult(final JSONObject data) {
        try {
            // State 2 is read straight from the view model, and getValue() is unboxed here, so a
            // null state throws and is only logged.
            if (viewModel != null
                    && viewModel.getState().getValue() == 2
                    && data != null
                    && resumed) {
                // optString gives "" for a missing key, so a reply without "url" still reaches
                // startPaymentFlow with an empty link.
                String queryCode = data.optString("queryCode", "");
                String deeplink = data.optString("url", "");

                startPaymentFlow(queryCode, deeplink);
            }
        } catch (Exception e) {
            Log.e(TAG, "onChanged exception", e);
        }
    }

    /** 
     * Shows the payment URL in the built-in web payment fragment, or hands it to an external payment app.
     */
    private void startPaymentFlow(final String queryCode, final String paymentUrl) {
        // Only the first non-empty code is stored; for example, "A" followed by "B" leaves the
        // field at "A".
        String currentQueryCode = this.queryCode;
        if (currentQueryCode == null || currentQueryCode.isEmpty()) {
            this.queryCode = queryCode;
        }

        // Every account type except "PH_MOBILEPAY", "PIVO" and types starting with "FPS_" pays
        // inside the app; those three hand off to openPaymentApp.
        if (!"PH_MOBILEPAY".equals(account.getType())
                && !"PIVO".equals(account.getType())
                && !account.getType().startsWith("FPS_")) {
            // Removing earlier views first keeps a second query result from stacking web
            // fragments.
            binding.webContainer.removeAllViews();
            WebPaymentFragment webFragment = new WebPaymentFragment();
            binding.statusLayout.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().add(R.id.webContainer, webFragment).commit();
            // As with the page fragment, the arguments are set after the asynchronous commit but
            // before the fragment is created.
            webFragment.setArguments(getIntent().getExtras());
            binding.webContainer.setVisibility(View.VISIBLE);
            binding.statusLayout.setVisibility(View.GONE);
            webFragment.loadUrl(paymentUrl);
            return;
        }

        openPaymentApp(paymentUrl);
    }
    
    /** 
     * Logs the start of payment processing.
     */
    private static void logPaymentStarted(Boolean started) {
        new StringBuilder().append("payment started ").append(started);
    }
    
    /** 
     * Finalizes the payment flow and shows success or failure feedback.
     */
    private void completePurchase(final boolean success, final ApiResponse response, final String errorMessage) {
        // Cleared before the once-only check, so even a repeated call leaves paymentStarted false.
        paymentStarted = false;

        if (resultDelivered) {
            // The result is delivered only once
            return;
        } else {
            resultDelivered = true;
        }

        int delay;
        Intent intent = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");

        // Success puts the product id in the intent and uses RESULT_OK; failure puts in the
        // response and the message and uses -666, both as the activity result and as the
        // "PurchaseResultState" extra.
        if (success) {
            new StringBuilder().append("purchaseSucceeded ").append(success);
            // Status 3 resets the layout and shows the check mark before the exit animation plays.
            updateStatus(3, null);
            delay = 1000;
            intent.putExtra("WebShopFragment.PURCHASE_PRODUCT_ID", productId);
            intent.putExtra("WebShopFragment.PURCHASE_INTENT_ID", "WebShopFragment.PURCHASE_ID");
            intent.putExtra("PurchaseResultState", Activity.RESULT_OK);
            setResult(Activity.RESULT_OK, intent);
        } else {
            AppSession.getInstance().getAnalytics().logEvent("payment_error", errorMessage);
            new StringBuilder().append("purchaseFailed ").append(success);
            // Status 4 shows the red cross with the failure text plus the error message on a new
            // line.
            updateStatus(4, errorMessage);
            delay = 4000;
            intent.putExtra("PURCHASE_RESPONSE", response);
            intent.putExtra("PURCHASE_MESSAGE", errorMessage);
            intent.putExtra("PurchaseResultState", -666);
            setResult(-666, intent);
        }
        // The same intent is both the activity result and the local broadcast sent after the
        // delay.
        finishWithAnimation(intent, delay);
    }
    
    /** 
     * Applies the final payment result to completion steps.
     */
    private void onPaymentResult(final PaymentResult result) {
        try {
            purchaseResponse = result.response;
            boolean success = result.success;
            // The error text is looked up only on failure; a successful result passes an empty
            // message.
            String message = result.success ? "" : getErrorMessage(ErrorCatalog.fromResponse(result.response));
            completePurchase(success, purchaseResponse, message);
        } catch (Exception e) {
            Log.e(TAG, " ", e);
        }
    }
    
    /** 
     * Updates the status view when the payment state changes.
     */
    private void onStateChanged(final Integer state) {
        try {
            // State values arrive boxed; a null value throws when unboxed for updateStatus, and
            // the exception is only logged.
            updateStatus(state, null);
        } catch (Exception e) {
            Log.e(TAG, " ", e);
        }
    }
    
    /** 
     * Sets the result for a partially completed purchase and finishes with the exit animation.
     */
    private void setPurchaseResult(final JSONObject purchaseJson) {
        // A null purchase object is ignored, so the activity stays open.
        if (purchaseJson != null) {
            Intent intent = new Intent("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED");
            int paymentState = -667;
            intent.putExtra("PurchaseResultState", paymentState);
            // optString yields "" for missing fields, so each extra is always present.
            intent.putExtra("PurchaseTransactionId", purchaseJson.optString("id"));
            String amountPending = purchaseJson.optString("account_amount_pending");
            JSONObject pendingSurplus = purchaseJson.optJSONObject("account_amount_pending_surplus");
            intent.putExtra("PurchaseAmountPending", amountPending);
            intent.putExtra("PurchaseAmountPendingPerType", FeedbackConfig.getPendingAmountPerType(amountPending, pendingSurplus));
            intent.putExtra("PurchaseAccountType", purchaseJson.optString("account_type"));
            intent.putExtra("PurchaseAccountNumber", purchaseJson.optString("account_number"));
            // This path leaves resultDelivered alone, so a later completePurchase can still set
            // its own result and start its own exit.
            setResult(paymentState, intent);
            finishWithAnimation(intent, 1000);
        }
    }
    
    /** 
     * Tracks whether payment signing is currently being checked.
     */
    private void setCheckingSign(Boolean checking) {
        try {
            checkingSign = checking;
        } catch (Exception e) {
            Log.e(TAG, " ", e);
        }
    }
    
    /** 
     * Sets up the views and the view model and restores the saved state.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The binding must exist before handleIntent, which may toggle its containers.
        binding = ActivityProcessingPaymentBinding.inflate(getLayoutInflater());
                
        Log.e(TAG, "onCreate");
        
        handleIntent(getIntent());
        
        // After recreation the flags and the last state come from the bundle; a fresh start keeps
        // the field defaults and clears checkingSign.
        if (savedInstanceState != null) {
            paymentStarted = savedInstanceState.getBoolean("mPaymentStarted", false);
            paymentStatusAccepted = savedInstanceState.getBoolean("mPaymentStatusAccept", false);
            checkingSign = savedInstanceState.getBoolean("isCheckingSign", false);
            state = savedInstanceState.getInt("mState", 0);
        } else {
            checkingSign = false;
        }

        setContentView(binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        BackgroundImageLoader.load(this, binding.backgroundImage, "background_main", NetworkPolicy.OFFLINE);

        // readIntentExtras also sets the account field, which ContentLoader below needs, so it
        // must run before the view model is created.
        TicketProduct product = readIntentExtras();
        String iqop_id = getIntent().getStringExtra("IDENTIFICATION_ID");
        String receiptId = getIntent().getStringExtra("PurchasePartialPaymentTransactionId");
        String pendingWarning = getIntent().getStringExtra("PurchaseAmountPending");

        // initProducts sets merchantName and products, which onStart checks before starting the
        // payment.
        if (product != null) {
            initProducts(product);
        }

        // Animations for ending transitions
        moveAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.move);
        // Both animations are loaded before the pending-result block below, which may already call
        // completePurchase and finishWithAnimation.
        fadeAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade);

        // Setup viewmodel
        String baseUrl = this.getString(R.string.mobilepay_call_uri);
        // ContentLoader acts as the ViewModelProvider factory; on recreation the provider returns
        // the existing PaymentViewModel, so its LiveData still holds the earlier state and result.
        ContentLoader loader = new ContentLoader(account, product, baseUrl, iqop_id, receiptId, pendingWarning);
        viewModel = new ViewModelProvider(this, loader).get(PaymentViewModel.class);
        
        // Observers receive the current values once the activity is started, so the payment result
        // can reach both this observer and the explicit checks; resultDelivered keeps the delivery
        // to one.
        viewModel.getQueryResult().observe(this, result -> onQueryResult(result));
        viewModel.getPaymentResult().observe(this, result -> onPaymentResult(result));
        viewModel.getState().observe(this, state -> onStateChanged(state));
        viewModel.getPurchaseData().observe(this, purchaseJson -> setPurchaseResult(purchaseJson));
        viewModel.getCheckingSign().observe(this, checking -> setCheckingSign(checking));
        
        try {
            {
                // Resynchronize the UI with the current state
                if (viewModel.getState().getValue() != null)
                    updateStatus(viewModel.getState().getValue(), null);

                // The view model's state wins; the saved state is used only when the view model
                // has no state or reports less than 1.
                if (viewModel.getState().getValue() != null && viewModel.getState().getValue() >= 1) {// Payment started or further in progress
                    paymentStarted = true;
                } else
                    paymentStarted = state >= 1;
            }
            
            // Result is still not delivered, accept it right now
            {
                // A result produced while the activity was gone is applied at once;
                // completePurchase's guard keeps it from being applied twice.
                PaymentResult result = viewModel.getPaymentResult().getValue();
                if (result != null) {
                    purchaseResponse = result.response;
                    boolean success = result.success;
                    // Unlike the observer, this looks up the error text even for a success;
                    // completePurchase uses it only on failure.
                    String errorMsg = getErrorMessage(ErrorCatalog.fromResponse(result.response));
                    completePurchase(success, purchaseResponse, errorMsg);
                }
            }
        } catch (Exception e) {
                        Log.e(TAG, " " + e);
        }
    }
    
    /** 
     * Marks the activity as no longer active.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        
        // Blocks onQueryResult from starting a payment flow on a destroyed activity.
        resumed = false;
    }
    
    /** 
     * Handles repeated launch intents while the activity stays on top.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent");
        
        // Lets a return link delivered to the existing instance restore the status view, as
        // onCreate does for the first intent.
        handleIntent(intent);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }
    
    /** 
     * Reads the payment account and the selected product from the intent extras.
     */
    private TicketProduct readIntentExtras() {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // Android 13 and later use the type-checked getSerializableExtra; both branches return
            // null when an extra is missing.
            account = getIntent().getSerializableExtra("SELECTED_ACCOUNT", PaymentMethod.class);
            return getIntent().getSerializableExtra("SELECTED_PRODUCTS", TicketProduct.class);
        } else {
            account = (PaymentMethod) getIntent().getSerializableExtra("SELECTED_ACCOUNT");
            return (TicketProduct)getIntent().getSerializableExtra("SELECTED_PRODUCTS");
        }
    }

    /** 
     * Sets the failed activity result with the purchase response and message.
     */
    private void setCancelResult(ApiResponse response, String errorMessage) {
        // Unlike completePurchase, this result intent has no action and is not broadcast; it is
        // only the activity result.
        Intent intent = new Intent();
        
        intent.putExtra("PURCHASE_RESPONSE", response);
        intent.putExtra("PURCHASE_MESSAGE", errorMessage);

        setResult(-666, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    /** 
     * Updates status text and result mark for the given payment state.
     */
    private void updateStatus(int status, String errorMessage) {
        // The generic failure text is kept for status 0 and any unlisted value.
        String userMessage = getString(R.string.details_dlg_buy_failed_message);
        
        // Any status of 0 or more marks the payment as started, which also stops onStart from
        // calling startPayment.
        if (status >= 0)
            paymentStarted = true;
        
        switch (status) {
            default:
                break;
            case 1:
            case 2:
                userMessage = getString(R.string.processing_payment_text);
                binding.progressLayout.progressBar.setVisibility(View.VISIBLE);
                break;
            case 3:
                resetLayout();
                userMessage = getString(R.string.payment_successful_text);
                String okMark = getString(R.string.Check_mark);
                binding.resultMark.setText(okMark);
                break;
            case 4:
                resetLayout();
                userMessage = getString(R.string.details_dlg_buy_failed_message);
                String failMark = getString(R.string.X_mark);
                // Only the failure branch sets a text color; the success branch keeps the layout's
                // color.
                binding.resultMark.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.red));
                binding.resultMark.setText(failMark);
                break;
            case 5:
                resetLayout();
                userMessage = getString(R.string.dlg_bad_connection_title);
                break;
        }
        
        // Example: status 4 with "Card declined" shows the failure text, a line break, then "Card
        // declined".
        if (errorMessage != null && !errorMessage.isEmpty())
            userMessage += "\n" + errorMessage;
        
        binding.statusText.setText(userMessage);
    }

    /** 
     * Starts the payment once, failing early when an operator payment has no network.
     */
    private synchronized void startPayment() {
        // synchronized together with the flag check makes a second call a no-op while a payment is
        // running.
        if (paymentStarted)
            return; // Already running
        
        PaymentMethod account = this.account; // local read
        
        // Set before the connectivity check, so the offline failure path also counts as started.
        paymentStarted = true;
        
        // Only the "OPERATOR" account type is checked for connectivity before the request; every
        // other type goes straight to the view model.
        if ("OPERATOR".equals(account.getType()) &&
                !ConnectivityChecker.isConnected(this)) {
            // The processing status is shown briefly before completePurchase replaces it with the
            // failure view.
            updateStatus(1, null);

            String message = getString(R.string.dlg_operator_bad_network_message);
            completePurchase(false, null, message);
        } 
        else {
            // The returned LiveData is only observed for logging; progress and results arrive
            // through the observers set up in onCreate.
            viewModel.startPaymentRequest().observe(ProcessingPaymentActivity.this, result -> logPaymentStarted(result));
        }
    }
    
    /** 
     * Stops payment tracking when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        
        Log.e(TAG, "onStop");
        
        // Tell the ViewModel
        if (viewModel != null) {
            // Lets the view model know the screen is no longer visible while a payment may still
            // be running.
            viewModel.setActive(false);
        }
    }
    
    /** 
     * Saves the payment flags and the current payment state.
     */
    @Override
    protected void onSaveInstanceState(final Bundle out) {
        super.onSaveInstanceState(out);

        out.putBoolean("mPaymentStarted",paymentStarted);
        out.putBoolean("mPaymentStatusAccept",paymentStatusAccepted);
        out.putBoolean("isCheckingSign", checkingSign);
        
        try {
            // A null state would throw when unboxed; the exception is logged and "mState" is
            // simply not saved.
            if (viewModel != null)
                out.putInt("mState", viewModel.getState().getValue());
        } catch (Exception e) {
                        Log.e(TAG, " " + e);
        }
    }
    
    /** 
     * Starts the payment if needed and delivers a pending result.
     */
    @Override
    protected synchronized void onStart() {
        super.onStart();

        // Set before any payment logic so query results that arrive from now on are accepted.
        resumed = true;

        SessionTracker.getInstance().record();
                
        // Do we need to start payment?
        if (!paymentStarted) {
            // Starts only when initProducts and readIntentExtras supplied a product list, an
            // account and a merchant name.
            if (this.products != null && this.account != null && this.merchantName != null)
                startPayment();
        }
        
        // Tell the ViewModel
        if (viewModel != null) {
            viewModel.setActive(true);
        
        
            try {
                // In state 2 the view model is resumed and the method returns early, skipping the
                // pending-result delivery below.
                if (viewModel.getState().getValue() == 2) {
                    viewModel.resume();
                    return;
                }
            }catch (Exception e) {
                Log.e(TAG, " "+e);
            }

        // Result is still not delivered, accept it right now
        {
            // Delivers a result that finished while the activity was stopped; completePurchase's
            // guard drops a second delivery.
            PaymentResult result = viewModel.getPaymentResult().getValue();
            if (result != null) {
                try {
                    purchaseResponse = result.response;
                    boolean success = result.success;
                    String errorMsg = getErrorMessage(ErrorCatalog.fromResponse(result.response));
                    completePurchase(success, purchaseResponse, errorMsg);
                } catch (Exception e) {
                    Log.e(TAG, " ", e);
                }
            }
        }
        }
    }
    
    /** 
     * Forces base context locale override for consistent translations.
     */
    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }
    
    /** 
     * Leaves before the payment has started; afterwards only cancels a waiting payment shown in the web container.
     */
    @Override
    public void onBackPressed() {
        // Before the start, back finishes the activity, first setting the -666 cancel result
        // unless paymentStatusAccepted is set.
        if (!paymentStarted) {
            if (!paymentStatusAccepted) {
                resetLayout();

                setCancelResult(purchaseResponse, getString(R.string.details_dlg_buy_failed_message));
            }

            super.onBackPressed();
        } else
        {
            // After the start, back only cancels when the state is 2 and the web container is
            // showing; in every other case the press is ignored and the activity stays.
            if (viewModel != null && viewModel.getState().getValue() == 2 && binding.webContainer.getVisibility() == View.VISIBLE) {
                viewModel.cancelPayment(getString(R.string.cancel_purchase_message));
            }
        }
    }

    /** 
     * Stores the merchant, product id and product list of the selected product.
     */
    private void initProducts(final TicketProduct product) {
        if (product != null) {
            merchantName = product.getMerchantName();
            // The list always holds exactly one ProductItem, built from the product and its item
            // count.
            products = new ArrayList();
            productId = product.getProductId();
            // The count is the size of the product's item list, so getItems() must not return
            // null.
            int count = product.getItems().size();

            products.add(new ProductItem(product, count));
        }
    }
    
}
