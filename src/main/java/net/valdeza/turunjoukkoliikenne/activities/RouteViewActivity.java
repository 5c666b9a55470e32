/*
 * Shows the route-guide web page on top of MapViewActivity. The last page URL is saved in the
 * "frontPageState" preferences on every pause and reopened on the next create, unless the app
 * language has changed since it was last saved, in which case the route-guide URL with the current
 * language substituted loads instead. A map warning dialog can appear once per process, and the
 * route button reloads the guide only when the network is available.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.dialog.ConfirmDialog;

import net.payiq.kilpilahti.R;

import settings.FeatureFlags;

public class RouteViewActivity extends MapViewActivity
{

    private String routeUrl;

    /**
     * Static, so it is shared by all instances and resets only when the process restarts; the
     * warning therefore shows at most once per process.
     */
    private static boolean mapWarningShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = this.getSharedPreferences("frontPageState", Activity.MODE_PRIVATE);
        String frontPageUrl = prefs.getString("frontpageUrl", "");

        if (!RouteViewActivity.mapWarningShown && FeatureFlags.getInstance().isEnabled("SHOW_MAP_WARNING"))
        {
            RouteViewActivity.mapWarningShown = true;
            ConfirmDialog.showWithResIds(
                    this.getSupportFragmentManager(),
                    R.string.moving_to_route_quide_service,
                    0);

        }
        String consumerLanguage = AppSession.getInstance().getLanguage();
        this.routeUrl = AppSession.getInstance().getRouteGuideUrl();
        // "{language}" is replaced with the session language, so a URL containing
        // ".../{language}/..." with language "fi" becomes ".../fi/...".
        if (!this.routeUrl.isEmpty()) this.routeUrl = this.routeUrl.replace("{language}", consumerLanguage);

        binding.routeButton.setOnClickListener(this::onRouteButtonClick);


        // restore last visited page
        boolean bLangChanged = checkLanguageChanged();
        if (!frontPageUrl.isEmpty() && !bLangChanged)
            binding.webView.loadUrl(frontPageUrl);
        else  //switch to route view
            binding.webView.loadUrl(this.routeUrl);

    }

    /**
     * Compares the user preference setting to check if settings changed.
     *
     * @return true if consumer language preference has been changed
     */
    private boolean checkLanguageChanged()
    {
        SharedPreferences prefs = this.getSharedPreferences("frontPageState", Activity.MODE_PRIVATE);
        String lastLanguage = prefs.getString("consumerLanguage", "");
        String consumerLanguage = AppSession.getInstance().getLanguage();
        if (!lastLanguage.equals(consumerLanguage))
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("consumerLanguage", consumerLanguage);
            editor.apply();
            return true;
        }
        return false;
    }


    @Override
    protected void onPause()
    {
        // Save the state of the webview to preferences. It is reloaded on the next create.
        super.onPause();
        SharedPreferences prefs = this.getSharedPreferences("frontPageState", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("frontpageUrl", binding.webView.getUrl());
        editor.apply();
    }

    private void onRouteButtonClick(View view)
    {

        this.loadRouteUrl(this.routeUrl);

    }

    /**
     * When the network is unavailable nothing loads and the web view is not shown.
     */
    private void loadRouteUrl(String url)
    {
        if (super.isNetworkAvailable())
        {
            binding.webView.loadUrl(url);
            this.showWebView();
        }
    }
}
