/*
 * Robolectric tests for the web map screens and the timetables page. Each test starts with an
 * initialized session and a shadowed network that reports internet access, builds the activity or
 * hosts the fragment, and then checks three things: the URL the WebView last loaded, the offline
 * error view, and how the WebView client routes links. Links on the local host stay in the
 * WebView, and links to other hosts go to an ACTION_VIEW intent. The network state lives on the
 * shadowed ConnectivityManager, so a test that goes offline must do so before it builds its
 * activity.
 */
package maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import net.valdeza.turunjoukkoliikenne.activities.MapActivity;
import net.valdeza.turunjoukkoliikenne.activities.MapNearbyActivity;
import net.valdeza.turunjoukkoliikenne.activities.RouteViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.booking.WebFragment;
import session.SessionHelper;
import timetables.TimetablesFragment;

/** The web map screens and the timetables page. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * Expected URL of the nearby map; the map page test also passes it in as the page to open.
     */
    private static final String NEARBY = "http://127.0.0.1:8737/maps/nearby";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test starts with an initialized session and an online
        // network; the application is passed as both arguments.
        new SessionHelper().initialize(app, app);
        setOnline(true);
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh capability set has no capabilities, so leaving out INTERNET is what makes the
        // active network look offline.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Replaces the capabilities of the current active network, so a later call also changes
        // the state seen by screens already built, which the reload test relies on.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @Test
    public void nearbyMapLoadsTheRegionsAddress() {
        MapNearbyActivity activity = Robolectric.buildActivity(MapNearbyActivity.class).setup().get();
        assertEquals(NEARBY, shadowOf(activity.binding.webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.binding.errorLayout.getVisibility());
    }

    @Test
    public void offlineShowsTheErrorViewUntilReloadFindsTheNetwork() {
        // Going offline before setup means the activity sees no internet on its very first load.
        setOnline(false);
        MapNearbyActivity activity = Robolectric.buildActivity(MapNearbyActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.binding.errorLayout.getVisibility());
        assertEquals(View.GONE, activity.binding.webView.getVisibility());
        assertEquals(activity.getString(net.payiq.kilpilahti.R.string.webview_connection_failure_text),
                activity.binding.errorText.getText().toString());

        // A reload while still offline must keep the error view showing.
        activity.binding.reloadButton.performClick();
        assertEquals(View.VISIBLE, activity.binding.errorLayout.getVisibility());

        setOnline(true);
        // Once the network has INTERNET again, the same reload must hide the error view and show
        // the WebView.
        activity.binding.reloadButton.performClick();
        assertEquals(View.GONE, activity.binding.errorLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.webView.getVisibility());
    }

    @Test
    public void routeGuideOpensInTheUsersLanguageThenRestoresTheLastPage() {
        // The first instance opens the English route page, then loads a subpage. After the first
        // instance is destroyed, a fresh instance is expected to restore that subpage, so the last
        // page outlives the activity.
        ActivityController<RouteViewActivity> first = Robolectric.buildActivity(RouteViewActivity.class).setup();
        WebView web = first.get().binding.webView;
        assertEquals("http://127.0.0.1:8737/maps/en/route", shadowOf(web).getLastLoadedUrl());
        web.loadUrl("http://127.0.0.1:8737/maps/en/route/stop/42");
        first.pause().stop().destroy();

        RouteViewActivity second = Robolectric.buildActivity(RouteViewActivity.class).setup().get();
        assertEquals("http://127.0.0.1:8737/maps/en/route/stop/42", shadowOf(second.binding.webView).getLastLoadedUrl());
        // The route button returns to the guide's start page whatever page was restored.
        second.binding.routeButton.performClick();
        assertEquals("http://127.0.0.1:8737/maps/en/route", shadowOf(second.binding.webView).getLastLoadedUrl());
    }

    @Test
    public void mapPageShowsItsAddressAndOpensOtherHostsOutside() {
        // MapActivity takes the page to open from the url extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("url", NEARBY);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // The page is the WebFragment in the container view, and its WebView should already have
        // loaded the extra's URL.
        WebFragment page = (WebFragment) activity.getSupportFragmentManager().findFragmentById(net.payiq.kilpilahti.R.id.container);
        assertEquals(NEARBY, shadowOf(page.getWebView()).getLastLoadedUrl());
        assertOpensOutside(activity, page);
    }

    @Test
    public void timetablesOpenOtherHostsOutside() {
        // A bare FragmentActivity hosts the page, which gets its URL only from the target_url
        // argument set before the commit.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TimetablesFragment page = new TimetablesFragment();
        Bundle args = new Bundle();
        args.putString("target_url", "http://127.0.0.1:8737/timetables");
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertOpensOutside(activity, page);
    }

    private static void assertOpensOutside(FragmentActivity activity, WebFragment page) {
        // Runs pending main-looper work first, so the page's WebView and its client are in place
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = page.getWebView();
        // A link on the same local host is not overridden, so the WebView loads it itself and no
        // activity is started.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8737/page/2"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A link on another host is overridden and must start an ACTION_VIEW intent that carries
        // the full link unchanged.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example.com/lines/1.pdf"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("other.example.com", opened.getData().getHost());
        assertEquals("https://other.example.com/lines/1.pdf", opened.getData().toString());
    }
}
