/*
 * Checks how WebFragment builds the URL it loads and how page events reach its listener. The first
 * test logs in, then gives the fragment a command, its parameter and the set_user_login flag. It
 * expects the backend base, the command and the parameter as path segments, with the session token
 * as the session query parameter. Calling the WebViewClient by hand then shows that a finished
 * page and an error reach the listener in that order. The second test passes a full target_url
 * instead and checks that a recreated view loads it again.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import app.booking.WebFragment;
import results.ApiResponse;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/** The web page fragment loads the region's page for its command and reports the page's state. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Test
    public void commandPageOfTheRegionWithTheLoginAndItsCallbacks() throws Exception {
        BackendStandIn.start();
        AppStorage.getInstance().clear();
        new SessionHelper().initialize(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
        AppSession session = AppSession.getInstance();
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        session.login(r -> { answer.set(r); return true; }, "test.user@example.com", "Secret123", null, null);
        // Four rounds of waiting on the executor and draining the main looper let the login's
        // background work and its callback finish before the token is read.
        for (int i = 0; i < 4; i++) {
            session.getExecutor().submit(() -> { }).get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        List<String> events = new ArrayList<>();
        WebFragment page = new WebFragment();
        Bundle args = new Bundle();
        args.putString("command", "license");
        args.putString("command_params", "fi");
        // With set_user_login true, the expected URL below carries the session token.
        args.putBoolean("set_user_login", true);
        page.setArguments(args);
        page.setWebViewListener(new WebFragment.WebViewListener() {
            @Override
            public void onLoaded(int code, String url) {
                events.add("loaded " + url);
            }

            @Override
            public void onLoadFailed(int code) {
                events.add("failed " + code);
            }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its WebView exists and its first load
        // has been issued when the next line reads them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        WebView web = page.getWebView();
        String expected = "http://127.0.0.1:8737/license/fi?session=" + session.getSessionToken();
        assertEquals(expected, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView fetches nothing, so the client callbacks are invoked directly.
        // onLoaded gets the finished URL and onLoadFailed gets the error code.
        client.onPageFinished(web, expected);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", expected);
        assertEquals(List.of("loaded " + expected, "failed " + WebViewClient.ERROR_HOST_LOOKUP), events);
    }

    @Test
    public void viewMadeAgainLoadsThePageAgain() {
        WebFragment page = new WebFragment();
        Bundle args = new Bundle();
        args.putString("target_url", "http://127.0.0.1:8737/maps/nearby");
        page.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Detaching destroys the fragment's view and attaching builds a new one. The WebView read
        // afterwards is that new one, and it must have loaded the target URL again.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();

        assertEquals("http://127.0.0.1:8737/maps/nearby", shadowOf(page.getWebView()).getLastLoadedUrl());
    }
}
