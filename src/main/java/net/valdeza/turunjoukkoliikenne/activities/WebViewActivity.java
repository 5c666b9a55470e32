/*
 * Abstract base for screens that show web content in a bound WebView, with a loading indicator, an
 * error view and a timed retry. Subclasses implement onPageReady, which runs after every finished
 * load, and call loadPage to start a load with the app's User-Agent header. Page events drive the
 * shared state. onPageStarted shows the loader and sets showPage. An error on the current URL
 * hides the WebView, records failedUrl and schedules a reload after 5 seconds. onPageFinished
 * hides the loader and shows the content only if no such error came in. On destroy the
 * connectivity receiver is unregistered and all cookies are removed.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppConstants;
import api.AppSession;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.binding.ActivityWebViewBinding;

import java.util.HashMap;

import net.payiq.kilpilahti.R;

import util.LoadingAnimator;
import util.StatusBarUtils;
import util.LocaleWrapper;

@SuppressLint("SetJavaScriptEnabled")
public abstract class WebViewActivity extends AppCompatActivity
{
    /**
     * URL of the last failed main-page load; reloadFailedPage uses it only as a non-null check.
     */
    private String failedUrl;
    private ActivityWebViewBinding binding;
    /**
     * True from each page start until an error on the current URL; onPageFinished reads it to
     * choose between the web content and the error view.
     */
    private boolean showPage = true;

    /**
     * Bound to the main looper, so the delayed retryRunnable runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable retryRunnable = () -> retryLoad();

    private LoadingAnimator loadingTracker = null;

    /**
     * On each broadcast the error view gets the generic page-error text, whether or not it is
     * visible.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (binding.errorView != null) {
                binding.errorView.setText(R.string.web_page_error);
            }
        }
    };

    private void showWebContent() {
        binding.errorView.setVisibility(View.GONE);
        binding.webView.setVisibility(View.VISIBLE);
    }

    /**
     * reload() reloads whatever URL the WebView currently holds, not failedUrl itself.
     */
    private void reloadFailedPage() {
        // Try to reconnect to the page
        if (failedUrl != null)
            binding.webView.reload();
    }

    private void retryLoad()
    {
        if (binding.webView == null)
            return;
        // The retry already runs on the main looper, so runOnUiThread runs this at once rather
        // than posting it.
        runOnUiThread(() -> {
            reloadFailedPage();
        });
    }

    /**
     * Called only on API 27 and below; see onCreate.
     */
    private void enableDrawingCache() {
        binding.webView.setWillNotCacheDrawing(false);
    }

    /**
     * Called only on API 24 and below, for settings that later releases no longer use.
     */
    private void configureWebViewCompat() {
        binding.webView.setAlwaysDrawnWithCacheEnabled(true);
        binding.webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        binding.webView.requestFocus(View.FOCUS_DOWN);
    }

    private void showErrorView() {
        binding.webView.setVisibility(View.GONE);
        binding.errorView.setVisibility(View.VISIBLE);
    }

    /**
    * Called when a page has finished loading.
    */
    public abstract void onPageReady();

    /**
     * The fixed version string goes into both User-Agent strings built below.
     */
    private String getAppVersion() {
        return "3.4.7";
    }

    /**
     * removeAllCookies(null) clears asynchronously with no callback, and flush() then writes the
     * cookie store to disk.
     */
    public void clearCookies(Context context)
    {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Loads the page with the app's User-Agent header.
     */
    public void loadPage(String url)
    {
        HashMap<String,String> headersMap = new HashMap<>();
        String iso639 = AppConstants.LANGUAGE_CODE;
        // Produces "iQ-Kilpilahti/3.4.7 (Android/" plus AppConstants.LANGUAGE_CODE plus ")", the
        // same string that onCreate sets as the default User-Agent.
        headersMap.put("User-Agent", String.format("%s/%s (Android/%s)",
                "iQ-Kilpilahti", getAppVersion(), iso639));

        binding.webView.loadUrl(url, headersMap);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.binding = ActivityWebViewBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        this.loadingTracker = new LoadingAnimator(getApplicationContext(), this.binding.loadingView);

        this.binding.webView.setWebViewClient(new WebViewClient() {

            // This also fires after a failed load, so showPage being false keeps the error view in
            // place.
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageReady();
                loadingTracker.hide();

                if (showPage)
                {
                    showWebContent();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingTracker.show();
                // Each new start, including a retry reload, clears the error state so that a
                // successful retry shows the page again.
                showPage = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Don't trigger retry on some noise errors.
                if (failingUrl.equals(view.getUrl()))
                {
                    showPage = false;
                    showErrorView();
                    WebViewActivity.this.failedUrl = failingUrl;
                    // Each such error posts one more retry, so a page that keeps failing is
                    // reloaded about every 5 seconds until a load succeeds or the activity ends.
                    handler.postDelayed(retryRunnable, 5000);
                }
            }

            @Override
            public void onReceivedError(final WebView webView, final WebResourceRequest request, final WebResourceError error) {
                // The newer callback passes only errors for the current URL to the older overload,
                // so both API levels share one error path.
                if (request.getUrl().toString().equals(webView.getUrl())) {
                    onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });


        String iso639 = AppConstants.LANGUAGE_CODE;

        String defaultUserAgentString = String.format("%s/%s (Android/%s)",
            "iQ-Kilpilahti", this.getAppVersion(), iso639);
        // Sets the default User-Agent for every request, including links followed inside the page;
        // loadPage also sends it as a header on the first request.
        binding.webView.getSettings().setUserAgentString(defaultUserAgentString);

        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setSupportZoom(false);
        binding.webView.getSettings().setDatabaseEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setLoadWithOverviewMode(true);
        // Compatibility mode lets the WebView decide which insecure subresources may load on
        // secure pages.
        binding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        binding.webView.getSettings().setSupportMultipleWindows(false);
        binding.webView.getSettings().setBuiltInZoomControls(false);

        binding.webView.clearFocus();
        binding.webView.setFocusable(true);
        binding.webView.setFocusableInTouchMode(true);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            enableDrawingCache();
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            configureWebViewCompat();
        }


        CookieManager cookieManager = CookieManager.getInstance();
        //enable cookies
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true);
        cookieManager.setAcceptCookie(true);

        // Render with a hardware layer
        binding.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                    GeolocationPermissions.Callback callback) {
                // Grants geolocation to any requesting origin; the false argument means the grant
                // is not remembered, so the prompt repeats on later requests.
                callback.invoke(origin, true, false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters through the application session's context and then removes all cookies, so
        // no web session remains after the screen closes.
        LocalBroadcastManager.getInstance(AppSession.getInstance().getContext()).unregisterReceiver(connectivityReceiver);
        clearCookies(this);
        super.onDestroy();
    }
}
