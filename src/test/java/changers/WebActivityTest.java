/*
 * Opens the SDK's WebActivity under Robolectric and plays the web app's side of the bridge.
 * Messages are posted through the JavaScript interface the view registers as "Android", and
 * replies are read from the last JavaScript the view evaluated. Each test relies on SdkTestBase
 * for the server and SDK setup and on await for background work. The tests cover failed
 * authentication, source enabling with real tracker uploads, deep links, camera permission and
 * results, link handling, saved data and error dialogs.
 */
package changers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;
import com.zenrania.sdk.view.ChangersView;
import config.Config;
import de.solvaren.tracker.SolvaRen;
import transmission.TransmissionKt;

import java.io.File;
import java.nio.file.Files;

import net.payiq.kilpilahti.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.changers.ChangersServer;
import stubs.tracker.TrackerUploadServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends SdkTestBase {

    /** Opens the Changers screen and waits until its web app is loaded; returns the bridge's view. */
    private ChangersView openWebApp() throws Exception {
        // setup takes the activity through create, start and resume; the web app counts as loaded
        // once the view has loaded any URL.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, WebActivity.Companion.newIntent(app)).setup().get();
        ChangersView view = activity.findViewById(R.id.changersView);
        await(() -> shadowOf(view).getLastLoadedUrl() != null);
        return view;
    }

    private static String lastScript(ChangersView view) {
        // String.valueOf turns a missing script into "null", so the contains checks never throw.
        return String.valueOf(shadowOf(view).getLastEvaluatedJavascript());
    }

    private static void post(ChangersView view, String message) {
        ((ChangersView.WebAppInterface) shadowOf(view).getJavascriptInterface("Android")).postMessage(message);
    }

    @Test
    public void emptyCredentialsShowUnauthenticatedMessage() throws Exception {
        // Empty credentials make client authentication fail, and the screen reports it with a
        // toast.
        Changers.with(app, settings("", ""), true);
        Robolectric.buildActivity(WebActivity.class, WebActivity.Companion.newIntent(app)).setup();
        await(() -> "Client is not authenticated".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedLoginShowsUnauthenticatedUserInsteadOfTheWebApp() throws Exception {
        // An unknown uuid fails the user login, so the toast is shown and no URL is ever loaded.
        Changers.setUuid("unknown-uuid");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, WebActivity.Companion.newIntent(app)).setup().get();
        await(() -> "User is not authenticated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf((ChangersView) activity.findViewById(R.id.changersView)).getLastLoadedUrl());
    }

    @Test
    public void sourcesRefreshedOnInitAreReportedToTheWebApp() throws Exception {
        ChangersView view = openWebApp();
        // The motion source was switched on elsewhere (another device) before this start.
        server.user(Changers.INSTANCE.getUuid()).sources.replaceAll((activity, source) -> 11);
        post(view, "{\"type\":\"initRequest\"}");
        await(() -> lastScript(view).contains("\"source_enabled\", \"source_id\":11"));
    }

    @Test
    public void pushSignInGetsTheUsersBeamsToken() throws Exception {
        // A non-empty push instance name makes the SDK fetch a push token for the user during
        // sign-in.
        Changers.with(app, new Changers.Settings("Kilpilahti", CLIENT_ID, CLIENT_SECRET, new Notification(), "Kilpilahti", "3.4.7", "beams-instance"), true);
        openWebApp();
        assertNotNull(server.user(Changers.INSTANCE.getUuid()).beamsToken);
    }

    @Test
    public void webAppEnablesAndDisablesTheMotionSource() throws Exception {
        TrackerUploadServer upload = TrackerUploadServer.start();
        // The tracker's base URL must point at the upload server before the web app starts
        // tracking.
        System.setProperty(Config.BASE_URL_PROPERTY, upload.baseUrl());
        ChangersView view = openWebApp();
        assertEquals("https://sdk.webapp.example", shadowOf(view).getLastLoadedUrl());
        ChangersServer.User user = server.user(Changers.INSTANCE.getUuid());

        post(view, "{\"type\":\"enableSource\",\"source_id\":11}");
        await(() -> lastScript(view).contains("\"source_enabled\""));
        // Enabling gives the user a tracker token and sets every source to 11 on the server.
        assertTrue(user.trackerToken != null && user.sources.values().stream().allMatch(s -> s == 11));
        await(() -> SolvaRen.getInstance().isTrackingActive());
        // The tracker stores its events for the token's user; its periodic worker sends them.
        await(() -> {
            // The stored events are sent on every round instead of waiting for the periodic
            // worker; a batch must carry this user's id and a ToggleTracking event.
            TransmissionKt.transmitStoredEvents(SolvaRen.getInstance().getComponent());
            return upload.batches().stream().anyMatch(b -> b.contains("\"user_id\":" + user.id) && b.contains("ToggleTracking"));
        });
        // The upload server is closed before disabling, so the disable steps do not depend on it.
        upload.close();
        System.clearProperty(Config.BASE_URL_PROPERTY);

        post(view, "{\"type\":\"disableSource\",\"source_id\":11}");
        await(() -> lastScript(view).contains("\"source_disabled\""));
        // Disabling sets every source back to 1 and stops tracking.
        assertTrue(user.sources.values().stream().allMatch(s -> s == 1));
        assertTrue(!SolvaRen.getInstance().isTrackingActive());
    }

    @Test
    public void deepLinkToTheOpenScreenIsKeptForTheWebApp() {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, WebActivity.Companion.newIntent(app)).setup();
        // A new intent carrying a link is delivered to the running screen; the SDK keeps it in its
        // preferences under deeplink.
        controller.newIntent(WebActivity.Companion.newIntent(app).setData(Uri.parse("https://api.tenant-one.example/invite/42")));
        // The SDK hands the kept link to the web app when its onboarding completes.
        assertEquals("https://api.tenant-one.example/invite/42", app.getSharedPreferences("changers_sdk", 0).getString("deeplink", ""));
    }

    @Test
    public void deniedCameraIsReportedToTheWebApp() throws Exception {
        ChangersView view = openWebApp();
        post(view, "{\"type\":\"requestCameraImage\"}");
        await(() -> shadowOf((Activity) view.getContext()).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf((Activity) view.getContext()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        ((Activity) view.getContext()).onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        await(() -> lastScript(view).contains("\"allowed\":false"));
    }

    @Test
    public void cameraResultWithoutAnImageKeepsTheWebApp() throws Exception {
        ChangersView view = openWebApp();
        Activity activity = (Activity) view.getContext();
        // The screen was recreated while the camera was open, so the photo's address is gone, and
        // the camera's result carries no bitmap.
        shadowOf(activity).callOnActivityResult(WebActivity.Companion.getREQUEST_IMAGE_CAPTURE(), Activity.RESULT_OK, new Intent());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void webAppLinksStayInTheViewOrAreHandedOn() throws Exception {
        ChangersView view = openWebApp();
        WebViewClient client = view.getWebViewClient();
        // A link on the web app's own host is loaded by the view itself, with the SDK's headers.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://sdk.webapp.example/badges"));
        // A link that no installed app opens leaves the web app running.
        shadowOf(app).checkActivities(true);
        // The call still returns true, so the WebView does not try to load the market link itself.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=example"));
    }

    @Test
    public void webAppDataIsSavedAndErrorsAreShown() throws Exception {
        ChangersView view = openWebApp();
        post(view, "{\"type\":\"saveData\",\"data\":{\"step\":3}}");
        // saveData writes only the data object, as JSON text, to webdata/data.dat in the app's
        // files directory.
        assertEquals("{\"step\":3}", Files.readString(new File(app.getFilesDir(), "webdata/data.dat").toPath()));

        // An error message is shown in a platform dialog whose message view holds the text from
        // the message field.
        post(view, "{\"type\":\"error\",\"message\":\"Something broke\",\"code\":5}");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Something broke", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
