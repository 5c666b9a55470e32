/*
 * Shows the nearby map, whose address comes from AppSession, in the web view set up by
 * MapViewActivity. The first time this activity is created in a process, and only when the
 * SHOW_MAP_WARNING feature flag is on, it shows a notice dialog and then loads the address. The
 * reload button loads the same address again, but only when a network with internet access is
 * present.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.dialog.ConfirmDialog;

import net.payiq.kilpilahti.R;

import settings.FeatureFlags;

import util.LocaleWrapper;

/**
 * Map view activity whose url comes from the session
 */
public class MapNearbyActivity extends MapViewActivity {
	/**
	 * Static, so the notice is shown at most once per process and not once per activity instance.
	 */
	private static boolean warningShown = false;

	private void onNavigateClicked(String url, View v) {
		loadUrlIfOnline(url);
	}

	/**
	 * Does nothing when offline; when online, showWebView also hides the error layout if it was
	 * showing.
	 */
	private void loadUrlIfOnline(String url) {
		if(isNetworkAvailable()) {
			binding.webView.loadUrl(url);
			showWebView();
		}
	}

	// Localize the app
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleWrapper.wrap(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: the parent inflates binding and configures the web view that the loads
		// below use.
		super.onCreate(savedInstanceState);
		if (warningShown == false && FeatureFlags.getInstance().isEnabled("SHOW_MAP_WARNING")) {
			warningShown = true;
			ConfirmDialog.showWithResIds(
					getSupportFragmentManager(),
					R.string.moving_to_route_quide_service,
					0
			);
		}
			// Read once; the reload listener captures this same value.
			String url = AppSession.getInstance().getNearbyMapUrl();

		binding.reloadButton.setOnClickListener((v) -> {
			onNavigateClicked(url, v);
		});

		// Load default url
		 binding.webView.loadUrl(url);
	}
}
