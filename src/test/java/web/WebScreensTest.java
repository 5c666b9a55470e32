/*
 * Checks the terms, about and receipt screens against BackendStandIn; each screen holds a
 * WebFragment in R.id.container, which page() reads. Every test starts the backend, clears storage
 * and initialises the session. Only the about and receipt tests log in, so the terms test runs
 * with a logged-out user. The PrintRecorder shadow replaces PrintManager for the whole class, so a
 * print request is recorded in a static field instead of going to a print service.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import app.booking.WebFragment;
import app.dialog.ConfirmDialog;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;
import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.consumer_webview.ConsumerGetFileWebViewActivity;
import results.ApiResponse;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/** The terms, about and file screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebScreensTest.PrintRecorder.class)
public class WebScreensTest {
    /** Keeps the print request: Robolectric has no print service. */
    @Implements(PrintManager.class)
    public static class PrintRecorder {
        /**
         * Holds the last print request as its name and media size id. It is static because
         * Robolectric creates shadow instances itself, and nothing resets it, so only a test that
         * has just printed should read it.
         */
        static String job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = name + " on " + attributes.getMediaSize().getId();
            return null;
        }
    }

    /**
     * The base of every URL the screens load in these tests, built from BackendStandIn.PORT.
     */
    private final String api = "http://127.0.0.1:" + BackendStandIn.PORT + "/";

    @Before
    public void session() throws Exception {
        BackendStandIn.start();
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
    }

    /**
     * Four rounds: each waits for an empty task on the session executor, then drains the main
     * looper, so chained background and main-thread steps finish before asserting. It is kept here
     * because this class does not extend the travel card base.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void login() throws Exception {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        AppSession.getInstance().login(r -> { answer.set(r); return true; }, "test.user@example.com", "Secret123", null, null);
        settle();
        assertTrue(answer.get().isSuccess());
    }

    private static WebView page(FragmentActivity activity) {
        return ((WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getWebView();
    }

    private static ConfirmDialog dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                return (ConfirmDialog) f;
            }
        }
        return null;
    }

    @Test
    public void termsAreAcceptedOnceLoadedOrDeclinedByALoggedOutUser() {
        // Runs the whole flow once per button, on a fresh activity each time, and expects
        // RESULT_OK only for the OK button.
        for (int button : new int[] {R.id.ok_button, R.id.cancel_button}) {
            TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
            WebView web = page(terms);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith(api + "license/"));
            View ok = terms.findViewById(R.id.ok_button);
            // OK stays disabled until the page reports it has finished, so terms can only be
            // accepted once shown. onPageFinished is called by hand because Robolectric never
            // performs the load.
            assertFalse(ok.isEnabled());
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertTrue(ok.isEnabled());
            terms.findViewById(button).performClick();
            assertTrue(terms.isFinishing());
            assertEquals(button == R.id.ok_button ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    shadowOf(terms).getResultCode());
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheUser() throws Exception {
        login();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(api + "about", shadowOf(page(about)).getLastLoadedUrl());
        String line = ((TextView) about.findViewById(R.id.version_text)).getText().toString();
        // The version line carries the version name and build number, and ends with the logged-in
        // user's email, which is why this test logs in first.
        assertTrue(line, line.contains("3.4.7") && line.contains("BUILD: 355") && line.endsWith("test.user@example.com"));
        View details = about.findViewById(R.id.details);
        // The details are INVISIBLE rather than GONE while hidden, so they keep their space, and
        // the info icon shows them.
        assertEquals(View.INVISIBLE, details.getVisibility());
        about.findViewById(R.id.info_icon).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
    }

    /**
     * FILE_ID is receipt: followed by the receipt id, and SHOW_PRINT_BUTTON true is why the print
     * button is visible below. The controller is returned so the caller can recreate the activity.
     */
    private static ActivityController<ConsumerGetFileWebViewActivity> receipt(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumerGetFileWebViewActivity.class)
                .putExtra("WEB_FRAG_TAG_ID", "ExtHtmlReceipt").putExtra("FILE_ID", "receipt:" + id)
                .putExtra("SHOW_PRINT_BUTTON", true);
        ActivityController<ConsumerGetFileWebViewActivity> controller = Robolectric.buildActivity(ConsumerGetFileWebViewActivity.class, intent).setup();
        settle();
        return controller;
    }

    @Test
    public void receiptIsShownAndPrintableAfterRotationAndAMissingOneGivesItsError() throws Exception {
        login();
        ActivityController<ConsumerGetFileWebViewActivity> controller = receipt("R-1001");
        // recreate() destroys and rebuilds the activity as a rotation would. After settling, the
        // rebuilt screen must still show the receipt, loaded as HTML data with a base URL rather
        // than by URL.
        controller.recreate();
        settle();
        ConsumerGetFileWebViewActivity shown = controller.get();
        String html = shadowOf(page(shown)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Receipt R-1001") && html.contains("KP-1001-SINGLE"));
        View print = shown.findViewById(R.id.print_button);
        assertEquals(View.VISIBLE, print.getVisibility());
        print.performClick();
        // The job name is Receipt followed by the app name, on ISO_A4 paper, as recorded by
        // PrintRecorder.
        assertEquals("Receipt " + shown.getString(R.string.app_name) + " on ISO_A4", PrintRecorder.job);

        // R-404 is the missing receipt. The screen shows a ConfirmDialog with the file-not-found
        // text, and pressing its OK and idling lets the finish run.
        ConsumerGetFileWebViewActivity missing = receipt("R-404").get();
        ConfirmDialog error = dialog(missing);
        assertEquals(missing.getString(R.string.error_file_not_found),
                ((TextView) error.getDialog().findViewById(R.id.text_message)).getText().toString());
        error.getDialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(missing.isFinishing());
    }
}
