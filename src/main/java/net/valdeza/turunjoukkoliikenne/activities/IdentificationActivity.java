/*
 * Identifies the user in a WebView, waits for the identification to be accepted, then prepares the
 * purchase and opens PurchaseActivity. onCreate reads the PurchaseObject extra and asks for a new
 * identification. handleInitialResponse stores the id, loads the returned URL and starts
 * pollTimer. Each time the timer fires the status is queried: "accept" leads through
 * submitPurchaseRequest and handleAcceptResponse to openPurchase, "pending" polls again up to a
 * limit, and anything else shows an error dialog whose dismissal finishes the activity. The timer
 * is cancelled on pause and destroy and restarted on resume once an id exists.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import results.ApiResponse;

import purchase.PurchaseObject;

import net.payiq.kilpilahti.R;

import app.binding.IdentificationBinding;

import app.dialog.ConfirmDialog;

import util.LocaleWrapper;

/**
 * Identifies the user in a web view before a purchase.
 */
public class IdentificationActivity extends AppCompatActivity {
    IdentificationBinding binding;
    private LinearLayout loadingView;
    /**
     * Null until handleInitialResponse stores it; onResume only restarts polling once it is set.
     */
    private String identificationId = null;
    private PurchaseObject purchaseObject;
    /**
     * Set from the initial response, or by the first page start when it is still null.
     */
    protected String currentUrl = null;

    /**
     * Only onFinish matters: one status query fires 5 seconds after start(); the 1-second ticks do
     * nothing.
     */
    private CountDownTimer pollTimer = new CountDownTimer(5000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            queryIdentificationStatus();
        }
    };

    /**
     * Counts the "pending" answers. Values 0 to 59 each schedule another poll, and the 61st
     * pending answer shows the error, giving roughly 60 × 5 s = 300 s of waiting.
     */
    private int pollCount = 0;

    private void queryIdentificationStatus() {
        // Cancelling first means no second query can start while this one is running.
        pollTimer.cancel();
        AppSession.getInstance().getIdentificationStatus(identificationId,
                this::handleStatusResponse);
    }

    private void readPurchaseObject() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            purchaseObject = getIntent().getSerializableExtra("PURCHASEOBJECT", PurchaseObject.class);
        } else {
            purchaseObject = (PurchaseObject) getIntent().getSerializableExtra("PURCHASEOBJECT");
        }
    }

    /**
     * Hides loading screen if it's visible.
     */
    private void hideLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    private void showIdentificationError() {
        ConfirmDialog.showWithText(getSupportFragmentManager(),
                                    getString(R.string.error_identification),
                        "").setOnDismissListener(this::onErrorDismissed);

        // Blanks the page and stops polling so no further queries follow the error.
        binding.webView.loadUrl("");
        pollTimer.cancel();
    }

    private boolean handleStatusResponse(final ApiResponse response) {
        // Any state other than "accept" or "pending" counts as a failure.
        if (response.getIdentificationState().equals("accept")) {
            pollTimer.cancel();
            this.submitPurchaseRequest();
        } else if (response.getIdentificationState().equals("pending")) {
            if (pollCount++ < 60) {
                schedulePoll();
            } else showIdentificationError();
        } else showIdentificationError();

        return false;
    }

    private void onErrorDismissed(DialogInterface di) {
        finish();
    }

    private boolean handleInitialResponse(final ApiResponse response) {
        binding.loadingContainer.loadingContainer.setVisibility(View.GONE);
        if (response.getIdentificationState().equals("pending")) {
            identificationId = response.getIdentificationId();
            // The page is blanked before the identification URL is loaded.
            binding.webView.loadUrl("");
            currentUrl = response.getUrl();
            binding.webView.loadUrl(currentUrl);
            schedulePoll();
        } else showIdentificationError();
        return false;
    }

    /**
     * Only an accepted offer continues to the purchase screen, with the offer made for the
     * identification.
     */
    private boolean handleAcceptResponse(PurchaseObject purchaseObject, final ApiResponse response) {
        // Only STATUS_OK continues; any other status shows the identification error.
        if (response.getStatus() == ApiResponse.STATUS_OK) {
            openPurchase(purchaseObject);
        } else showIdentificationError();

        return false;
    }

    private void openPurchase(PurchaseObject purchaseObject) {
        Intent intent = new Intent(IdentificationActivity.this, PurchaseActivity.class);
        // The identification id travels with the purchase object, so PurchaseActivity can refer to
        // the same identification.
        intent.putExtra("IdentificationId", identificationId);
        intent.putExtra("PURCHASEOBJECT", purchaseObject);
        // Finishing before starting keeps this screen out of the back stack behind the purchase
        // screen.
        finish();
        startActivity(intent);
    }

    /**
     * Shows loading screen if it's created.
     */
    private void showLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    private void schedulePoll() {
        // Cancel then start restarts the full 5-second wait, even if a countdown was already
        // running.
        pollTimer.cancel();
        pollTimer.start();
    }

    private void submitPurchaseRequest() {
        ArrayList<String> products = new ArrayList<>();
        // Only the single product in the purchase object is sent, with the identification id from
        // this screen.
        products.add(purchaseObject.getProduct().getProductId());

        AppSession.getInstance().getPurchaseService().preparePurchase(
                products,
                null,
                identificationId,
                this::handleAcceptResponse);
    }

    public void requestIdentification() {
        // Called with a null id; the new identification id and its URL arrive in
        // handleInitialResponse.
        AppSession.getInstance().getIdentificationStatus(null,
                this::handleInitialResponse);
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = IdentificationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        loadingView = binding.loadingContainer.loadingContainer;
        // JavaScript is switched on so the identification pages can run.
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (currentUrl == null) {
                    currentUrl = url;
                }
                showLoading();
            }

            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView instead of leaving the app.
                view.loadUrl(url);
                return true;
            }
        });

        // The purchase object must be read before the flow starts, because submitPurchaseRequest
        // reads it after acceptance.
        readPurchaseObject();
        requestIdentification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no query fires after the activity is gone.
        pollTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pollTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling resumes with a fresh 5-second wait, but pollCount is not reset, so pauses do not
        // extend the 60-poll limit.
        if (identificationId != null)
            schedulePoll();
    }
}
