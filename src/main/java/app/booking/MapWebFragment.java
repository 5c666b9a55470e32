/*
 * Web view fragment that keeps navigation on the host of its target URL and sends links to any
 * other host to an external viewer. When the page reports a set progress value on a target URL
 * containing a fixed marker string, it injects a style rule that hides elements with the logo
 * class. The first time it becomes visible, and only while a feature flag is on, it shows a
 * confirm dialog. Because the flag that records this is static, that happens once per process.
 */
package app.booking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URI;

import net.payiq.kilpilahti.R;

import app.dialog.ConfirmDialog;
import settings.FeatureFlags;

public class MapWebFragment extends WebFragment {
    private static boolean shownWarning=false;

    /**
     * Returns the host part of the URL, or an empty string when the URL cannot be parsed, so
     * callers compare strings instead of handling a parse exception.
     */
    @Override
    public String extractHost(String url) {
        try {
            URI uri = new URI(url);
            return uri.getHost();
        } catch (Exception e) {
            Log.e("MapWebFragment", "Error parsing URL ", e);
            return "";
        }
    }

    @Override
    protected boolean handleExternalUrl(String[] urlParts) {
        // Rebuilds the URL by joining the parts with slashes and no leading slash; parts {"a",
        // "b", "c"} give "a/b/c".
        StringBuilder urlBuilder = new StringBuilder();
        String separator = "";
        for (String part : urlParts) {
            urlBuilder.append(separator).append(part);
            separator = "/";
        }
        String requestedUrl = urlBuilder.toString();
        String requestedDomain = extractHost(requestedUrl);
        String targetDomain = extractHost(targetUrl);
        new StringBuilder().append("requestedDomain : ").append(requestedDomain).append(" targetDomain : ").append(targetDomain);
        // On the same host this returns false, so the request is not handled here. Any other host
        // goes to an external ACTION_VIEW intent and returns true, even when no app can take it
        // and only a log entry is written.
        if (targetDomain.equals(requestedDomain)) {
            return false;
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(requestedUrl));
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                Log.e("MapWebFragment", "No app to open URL", e);
            }
            return true;
        }
    }

    // Called to Instantiate the Fragment View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                super.onCreateView(inflater, container, savedInstanceState);
        initWebView();
        setWebViewListener(new WebFragment.WebViewListener() {
            @Override
            public void onProgress(int progress) {
                try {
                    if (progress == 3 && targetUrl.contains("digitransit")) {
                        // The script adds an empty style element to the page head and inserts a
                        // rule that hides elements of class logo and shrinks them to zero size.
                        String exampleStyle =
                                "var styleEl = document.createElement('style'), styleSheet;\n" +
                                        "            document.head.appendChild(styleEl);\n" +
                                        "            styleSheet = styleEl.sheet;\n" +
                                        "            styleSheet.insertRule('.logo { display:none; max-width:0px; max-height:0px; }', 0);";
                        runJavascript(exampleStyle);
                    }
                } catch (Exception e) {
                    Log.e("MapWebFragment", "Exception with javascript", e);
                }
            }

            @Override
            public void onLoaded(int code, String url) {
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // shownWarning is static, so the dialog shows at most once across all instances for the
        // life of the process. It is set before the dialog is shown, so repeated visibility
        // changes cannot show it twice.
        if (isVisibleToUser && ! shownWarning
                && FeatureFlags.getInstance().isEnabled("SHOW_MAP_WARNING")) {
            shownWarning=true;
            ConfirmDialog.showWithResIds(getParentFragmentManager(),R.string.moving_to_route_quide_service,0);
        }
    }
}
