/*
 * Web fragment for timetables. It sets up the web view in onCreateView and attaches a listener
 * that ignores progress and load events. For each link, it rebuilds the URL from its parts and
 * compares its host with the host of targetUrl: a matching host returns false so the caller
 * handles the link, and any other host is opened with an external app.
 */
package timetables;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URI;

import app.booking.WebFragment;

public class TimetablesFragment extends WebFragment {

    @Override
    public String extractHost(String url) {
        try {
            // getHost returns null for a URI with no authority, such as a mailto link. A parse
            // failure is logged and gives an empty string.
            return new URI(url).getHost();
        } catch (Exception e) {
            Log.e("TimetablesFragment", "Error parsing URL ", e);
            return "";
        }
    }

    // Links that leave the target domain are handed to an external app.
    @Override
    protected boolean handleExternalUrl(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            String trimmedPart = i == parts.length - 1 ? part : part + "/";
            sb.append(trimmedPart);
        }
        String url = sb.toString();
        String requestedDomain = extractHost(url);
        String targetDomain = extractHost(targetUrl);
        new StringBuilder().append("requestedDomain : ").append(requestedDomain).append(" targetDomain : ").append(targetDomain);
        
        // Hosts are compared with exact, case-sensitive string equality.
        if (targetDomain.equals(requestedDomain)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        try {
            // Even when no app can open the URL, the error is only logged and the method still
            // returns true.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("TimetablesFragment", "No app to open URL", e);
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        initWebView();
        setWebViewListener(new WebViewListener() {
            @Override
            public void onProgress(int newProgress) {

            }

            @Override
            public void onLoaded(int code, String url) {
            }
        });
        return v;
    }
}
