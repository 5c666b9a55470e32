/*
 * Shows one web page in a full-screen WebView with a centered spinner, and reports loading
 * progress, completion and failure to an optional listener. onCreateView builds the views and
 * calls initWebView, which sets up the clients, gets the address from pageUrl and, when a clock
 * limit is given, starts checkClock. checkClock works on a background task and hands its result
 * back to the main thread as a dialog. Each link passes through the two overridable hooks before
 * the WebView may load it.
 */
package app.booking;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import api.AppSession;
import app.dialog.TimeSyncDialog;

/**
 * A web page of the app in a WebView. The page is the argument "target_url", or else the page
 * the region's backend serves for "command" (api_url + command + "/" + "command_params");
 * "set_user_login" adds the session so that the page knows the user, "hide_progress" hides the
 * spinner, and "time_sync_limit" (seconds, 0 off) asks the user to fix the device clock when it
 * is further than that from the backend's. A screen may instead put its own HTML in with
 * loadHtml.
 *
 * Subclasses decide about links: shouldOverrideUrl(url) first, then handleExternalUrl with the
 * link split at "/"; either returning true keeps the link out of this page.
 */
public class WebFragment extends Fragment {
    /** What the page does, for the screen around it. All methods are optional. */
    public interface WebViewListener {
        /** The page's loading progress, 0 to 100. */
        default void onProgress(int progress) {
        }

        /** The page has loaded: code 0 and its address. */
        default void onLoaded(int code, String url) {
        }

        /** The page failed to load, with the WebView's error code. */
        default void onLoadFailed(int code) {
        }
    }

    /** The address of the page shown, or null for HTML put in with loadHtml. */
    protected String targetUrl;
    /**
     * webView and progress are created in onCreateView and are null until then, which is why
     * loadHtml, reload and runJavascript check webView and otherwise do nothing.
     */
    private WebView webView;
    private ProgressBar progress;
    /**
     * May stay null; every callback checks it before calling, so pages load the same way without a
     * listener.
     */
    private WebViewListener listener;
    /**
     * Reset for each new view and set by initWebView, so calling initWebView again does not add
     * the clients twice or reload the page.
     */
    private boolean initialized;

    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    /** Return true to keep the link out of this page (for example after opening it elsewhere). */
    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    /** The link's address split at "/"; return true to keep it out of this page. */
    protected boolean handleExternalUrl(String[] parts) {
        return false;
    }

    /** The host of an address, "" when it has none or cannot be read. */
    public String extractHost(String url) {
        // new URI throws on malformed input such as unescaped spaces. A relative "a/b" parses but
        // has no host, so both cases give "".
        try {
            String host = new URI(url).getHost();
            return host != null ? host : "";
        } catch (Exception e) {
            return "";
        }
    }

    public WebView getWebView() {
        return webView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The WebView is added first and the spinner second, so the spinner is drawn over the
        // page.
        FrameLayout root = new FrameLayout(inflater.getContext());
        initialized = false;
        webView = new WebView(inflater.getContext());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(inflater.getContext());
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        initWebView();
        return root;
    }

    /**
     * Sets up the WebView and loads the page of the arguments, once for each view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        // Also covers calls made before onCreateView has created the WebView.
        if (initialized || webView == null) {
            return;
        }
        initialized = true;
        // Without arguments every option takes its default and pageUrl returns null, which leaves
        // the page blank until loadHtml.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getBoolean("hide_progress", false)) {
            progress.setVisibility(View.GONE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(url) || handleExternalUrl(url.split("/"));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // hide_progress is read again on every page start, so the spinner stays hidden for
                // later navigations too, not only the first.
                if (!args.getBoolean("hide_progress", false)) {
                    progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only this path reports success, always with code 0; errors go through
                // onLoadFailed instead.
                progress.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onLoaded(0, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progress.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onLoadFailed(errorCode);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgress(newProgress);
                }
            }
        });
        // Assigned even when null, so a subclass can tell that no page was loaded.
        targetUrl = pageUrl(args);
        if (targetUrl != null) {
            webView.loadUrl(targetUrl);
        }
        int timeSyncLimit = args.getInt("time_sync_limit", 0);
        if (timeSyncLimit > 0) {
            checkClock(timeSyncLimit);
        }
    }

    /** The page the arguments name, or null when they name none. */
    private static String pageUrl(Bundle args) {
        // A non-empty target_url wins, and the command options are then ignored.
        String target = args.getString("target_url");
        if (target != null && !target.isEmpty()) {
            return target;
        }
        String command = args.getString("command");
        String base = AppSession.getInstance().getConfig().getUrl();
        // Without a command or a backend address there is no page to build.
        if (command == null || command.isEmpty() || base.isEmpty()) {
            return null;
        }
        StringBuilder url = new StringBuilder(base).append(command);
        String params = args.getString("command_params");
        if (params != null && !params.isEmpty()) {
            url.append('/').append(params);
        }
        if (args.getBoolean("set_user_login", false) && AppSession.getInstance().hasSession()) {
            // Uri.encode escapes characters in the token that would otherwise break the query
            // string.
            url.append("?session=").append(android.net.Uri.encode(AppSession.getInstance().getSessionToken()));
        }
        return url.toString();
    }

    /**
     * Compares the device clock with the backend's (the Date of its answer) and, when they are
     * further apart than the limit, asks the user to set the clock.
     */
    private void checkClock(int limitSeconds) {
        String base = AppSession.getInstance().getConfig().getUrl();
        if (base.isEmpty()) {
            return;
        }
        // Bound to the main looper, so the posted dialog runs on the UI thread whichever thread
        // does the request.
        Handler main = new Handler(Looper.getMainLooper());
        // The request runs off the main thread because Android forbids network access on it.
        AppSession.getInstance().runInBackground(() -> {
            long serverTime = 0;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(base).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // getResponseCode sends the request and reads the headers. getDate then gives the
                // Date header in milliseconds, or 0 when it is absent.
                connection.getResponseCode();
                serverTime = connection.getDate();
                connection.disconnect();
            } catch (Exception e) {
                // no answer: the clock cannot be checked now
            }
            // The drift is absolute, so a clock that is either ahead or behind counts.
            long drift = Math.abs(System.currentTimeMillis() - serverTime);
            // serverTime > 0 skips failed requests and answers without a date. With a limit of
            // 300, the threshold is 300000 ms: a clock 6 minutes off triggers the dialog, and one
            // 4 minutes off does not.
            if (serverTime > 0 && drift > limitSeconds * 1000L) {
                main.post(this::askToSetClock);
            }
            return true;
        });
    }

    private void askToSetClock() {
        // The check can finish after the fragment was removed, and getParentFragmentManager throws
        // when the fragment is not attached.
        if (!isAdded()) {
            return;
        }
        TimeSyncDialog.showTimeSyncDialog(getParentFragmentManager(), (dialog, which) -> {
            // Only the positive button opens the system date settings; any other choice just
            // closes the dialog.
            if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
            }
        });
    }

    /** Shows the given HTML instead of a page. */
    public void loadHtml(String html) {
        if (webView != null) {
            // There is no base URL, so relative links in the HTML have nothing to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    public void reload() {
        if (webView != null) {
            // Reloads whatever is shown now; the clients set in initWebView bring back the spinner
            // and the listener calls.
            webView.reload();
        }
    }

    /** Runs a script in the page. */
    public void runJavascript(String script) {
        if (webView != null) {
            // The result of the script is discarded. Scripts work because initWebView enabled
            // JavaScript.
            webView.evaluateJavascript(script, null);
        }
    }
}
