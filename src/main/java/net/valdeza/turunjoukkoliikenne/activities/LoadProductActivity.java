/*
 * Shows a product-loading screen with a message, a spinner and a retry button. onCreate only sets
 * the loading text and the default RESULT_CANCELED; a request starts when onNoNetClick calls
 * reloadProducts. reloadProducts resets the views and posts the shared ProductLoader to the main
 * looper. The loader calls AppSession.loadProducts, and its listener updates the isLoading and
 * isLoaded flags. A response shows the no-access message and brings back the retry button.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import results.ApiResponse;

import net.payiq.kilpilahti.R;

import app.binding.FragmentConsumerLoginBinding;

import callbacks.ConsumerListener;

import util.LocaleWrapper;
import util.StatusBarUtils;

/**
 * Load initial product set for the app.
 */
public class LoadProductActivity extends AppCompatActivity {
    /**
     * A single loader instance is reused, so its flags carry over between retries and guard
     * against overlapping requests.
     */
    private final ProductLoader productLoader = new ProductLoader();
    private FragmentConsumerLoginBinding binding;

    /**
     * Hides the spinner and shows the retry button, so the user can start another attempt.
     */
    private void showNoAccess() {
        showMessage(getResources().getString(R.string.no_access_to_the_service));
        binding.progressLayout.progressSpinner.getRoot().setVisibility(View.GONE);
        binding.noNetworkRetryButton.setVisibility(View.VISIBLE);
    }

    private class ProductLoader implements Runnable {
        /**
         * Flags shared between the main thread and the listener; run sets them and both listener
         * methods clear isLoading.
         */
        boolean isLoading = false;
        boolean isLoaded = false;

        @Override
        public void run() {
            // Marked as loading before the request goes out, so a quick second retry is ignored by
            // reloadProducts.
            isLoading = true;
            isLoaded = false;

            AppSession.getInstance().loadProducts(new ConsumerListener() {
                @Override
                public boolean onResponse(final ApiResponse response) {
                    isLoaded = true;
                    isLoading = false;

                    // Posted to the main looper so the view changes run on the UI thread, whatever
                    // thread delivers the response.
                    Handler handler = new Handler(getMainLooper());
                    handler.post(() -> showNoAccess());
                    return true;
                }

                @Override
                public void onComplete() {
                    isLoaded = true;
                    isLoading = false;
                }
            });
        }
    }

    private void reloadProducts() {
        // Skipped only while a request is running and has not finished (isLoading true, isLoaded
        // false). Before the first run both flags are false, so it runs.
        if (productLoader.isLoaded || !productLoader.isLoading) {
            Handler loaderHandler = new Handler(Looper.getMainLooper());
            binding.progressLayout.progressErrorTextview.messageText.setText(R.string.loading_products);
            binding.noNetworkRetryButton.setVisibility(View.GONE);
            binding.progressLayout.progressErrorTextview.messageText.setVisibility(View.VISIBLE);
            binding.progressLayout.progressSpinner.getRoot().setVisibility(View.VISIBLE);
            // run() executes on the main thread after the views above are updated.
            loaderHandler.post(productLoader);
        }
    }

    private void showMessage(String message) {
        binding.progressLayout.progressErrorTextview.messageText.setText(message);
        binding.progressLayout.progressErrorTextview.messageText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = FragmentConsumerLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
        ((TextView)findViewById(R.id.toolbar_title)).setText(R.string.app_name);
        binding.progressLayout.progressErrorTextview.messageText.setText(R.string.loading_products);
        // The caller sees a cancellation unless something later sets another result.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onNoNetClick(View view) {
        reloadProducts();
    }

    @Override
    public void onPause() {
        // Lifecycle calls are logged at error level under the "LoadProductActivity" tag.
        Log.e("LoadProductActivity", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e("LoadProductActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
