/*
 * Base for activities that show a web page in a web view, with a loading overlay and an error
 * screen. onCreate inflates the layout, shows the error screen when no network has internet
 * access, and configures the web view; subclasses then load their own address. The WebViewClient
 * keeps the first address as targetUrl. Later links to another host go to an external app through
 * ACTION_VIEW, while links on the same host load in place and become the new targetUrl. errorShown
 * makes showError and showWebView switch between the error and web views only once each way.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import api.DeviceInfo;

import app.binding.MapViewBinding;

import java.net.URI;

import net.payiq.kilpilahti.R;

public abstract class MapViewActivity extends AppCompatActivity {
    /**
     * Public so subclasses can use the views after super.onCreate has inflated them.
     */
    public MapViewBinding binding;

    private WebView webView;
    private LinearLayout loadingLayout;

    /**
     * Reference address for domain checks; while it is null, no address counts as another domain.
     */
    private String targetUrl;
    /**
     * When true, showLoadingLayout leaves the overlay hidden.
     */
    private boolean loadingSuppressed = false;

    /**
     * True while the error layout replaces the web view.
     */
    private boolean errorShown = false;
    private boolean offline = false;

    private static final String TAG = "MapViewActivity";

    // Do not redirect inside the map activity, if it is a redirect that is pointing to another domain
    // Redirects within the same domain are followed
    private boolean isOtherDomain(String url) {
        if (targetUrl == null) {
            return false;
        }

        String requestedDomain = getDomain(url);
        String targetDomain = getDomain(targetUrl);
        new StringBuilder().append("requestedDomain : ").append(requestedDomain).append(" targetDomain : ").append(targetDomain);
        return !targetDomain.equals(requestedDomain);
    }

    private void hideLoadingLayout() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void configureWebView() {
        // The user agent combines a fixed app name and version with the OS version from
        // DeviceInfo.
        String userAgent = String.format("%s/%s (Android/%s)", "iQ-Kilpilahti", "3.4.7", DeviceInfo.osVersion);
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(userAgent);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Grant geolocation to the web page
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Every origin gets geolocation without a prompt, and the grant is retained.
                callback.invoke(origin, true, true);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingLayout();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The first page to start becomes the reference address when none was set yet.
                if (targetUrl == null) {
                    targetUrl = url;
                }
                showLoadingLayout();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri requestUrl = request.getUrl();
                String urlString = requestUrl.toString();

                // When the first navigation comes through here, it becomes the reference, so
                // isOtherDomain compares it with itself and lets it load.
                if (targetUrl == null) {
                    targetUrl = urlString;
                }

                if (isOtherDomain(urlString)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, requestUrl);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "No app to open URL", e);
                    }
                    // Returning true stops the web view loading the link, even when no app could
                    // open it.
                    return true;
                }

                // Following a same-host link moves the reference, so later checks compare against
                // the current page's host.
                targetUrl = urlString;
                return false;
            }
        });
    }

    private void showLoadingLayout() {
        if (!loadingSuppressed && loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only sets the text; showError controls visibility. For example, a reason of "timeout" gives
     * the base text followed by " (timeout)", while a null or empty reason gives the base text
     * alone.
     */
    private void showConnectionError(String reason) {
        if (binding.errorLayout != null && binding.errorText != null) {
            String msg = getString(R.string.webview_connection_failure_text);
            if (reason != null && !reason.isEmpty()) {
                msg = msg + " (" + reason + ")";
            }

            binding.errorText.setText(msg);
        }
    }

    /**
     * Get domain name from url.
     *
     * @param url A string that represents an URL
     */
    public String getDomain(String url) {
        // Stays "" for a null address or one that fails to parse; getHost itself can return null
        // for a URI that has no host.
        String domain = "";

        if (url != null) {
            try {
                URI uri = new URI(url);
                domain = uri.getHost();
            } catch (Exception e) {
                Log.e(TAG, "Error parsing URL ", e);
            }
        }

        return domain;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        if(network == null) {
            return false;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        // Requires an active network that reports the internet capability; it does not check
        // whether that network is validated.
        return (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
    }

    protected void showWebView() {
        // Acts only while the error is showing, then clears the flag so a later showError can run
        // again.
        if (errorShown) {
            if (binding.errorLayout != null) binding.errorLayout.setVisibility(View.GONE);
            if (binding.webView != null) binding.webView.setVisibility(View.VISIBLE);
            errorShown = false;
        }
    }
    protected void showError(String message) {
        // While the error is already shown, later calls do not change the message.
        if(errorShown == false) {
            showConnectionError(message);

            if(binding.webView != null) binding.webView.setVisibility(View.GONE);
            if (binding.errorLayout != null) binding.errorLayout.setVisibility(View.VISIBLE);

            errorShown = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MapViewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        webView = binding.webView;
        loadingLayout = binding.loadingInclude.loadingContainer;

        // Connectivity is checked only once, at creation.
        if (!isNetworkAvailable()) {
            offline = true;
        }

        if (offline) {
            showError(null);
        } else {
            showWebView();
        }

        // Configured after the view switch; subclasses load their address once this method
        // returns.
        configureWebView();
    }


}
