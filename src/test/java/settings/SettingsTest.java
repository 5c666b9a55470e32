/*
 * Exercises the settings screens against BackendStandIn, each test signed in as a newly registered
 * consumer whose email carries a static counter. signIn clears storage, initialises the session,
 * registers and logs in, and settle pumps the session's executor and the main looper so that
 * asynchronous calls and their callbacks finish before anything is asserted. The tests then host
 * SettingsFragment in a bare FragmentActivity or build the separate settings activities, click
 * their controls, confirm the dialog found under the tag "rd.y0", and check the session, the
 * consumer record on the server and the intents that were started. RegisteredSettingsTest reuses
 * signIn and settle.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import app.booking.SettingsFragment;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsAddVirtuEmailActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserInfoActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserToggleOptionsActivity;
import net.valdeza.turunjoukkoliikenne.activities.UserSettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import results.ApiResponse;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/** The settings screens against the backend stand-in, each signed in as a consumer of its own. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Static, so it keeps counting across tests and across every SettingsTest instance in the run,
     * and no two sign-ins share an email.
     */
    private static int consumers;
    private AppSession session;
    private String email;

    @Before
    public void signIn() throws Exception {
        // Storage is cleared and the session initialised again before registering, so nothing an
        // earlier test stored is there when this one signs in.
        BackendStandIn.start();
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        session = AppSession.getInstance();
        email = "settings" + (++consumers) + "@example.com";
        HashMap<String, String> params = new HashMap<>();
        params.put("consumer_str_email", email);
        params.put("consumer_str_password", "Pass1234");
        params.put("consumer_str_language", "fi");
        // The registration callback accepts any response; whether registration worked is only
        // checked through the login that follows.
        session.registerConsumer(r -> true, params, AppSession.FORCE_SKIP_CACHE);
        settle();
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        // The lambda cannot assign a local, so the response goes into an AtomicReference; settle
        // must run before reading it, or get() would still return null.
        session.login(r -> { answer.set(r); return true; }, email, "Pass1234", null, null);
        settle();
        assertTrue(answer.get().isSuccess());
    }

    /**
     * Each round waits until an empty task has passed through the session's executor, then idles
     * the main looper so callbacks posted back from background work run. Four rounds let a
     * callback that queues more background work finish as well, up to that depth.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Presses OK in the dialog held under "rd.y0"; if no such fragment is there, the cast gives
     * null and the next line throws, so callers idle the looper first.
     */
    private static void confirm(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rd.y0");
        ((Button) dialog.getDialog().findViewById(R.id.buttonOk)).performClick();
    }

    /**
     * SettingsFragment is hosted in a plain FragmentActivity rather than its own screen; the app
     * theme is set before the fragment is added, and commitNow attaches it at once instead of on a
     * later looper pass.
     */
    private static FragmentActivity showVirtualSettings() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SettingsFragment.newInstance()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Each call takes the next started intent from the shadow's queue, so consecutive calls see
     * successive starts; it fails unless that intent targets the expected class.
     */
    private static Intent nextStarted(FragmentActivity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void languageChangeIsSavedOnTheServerAndRestartsTheApp() throws Exception {
        FragmentActivity activity = showVirtualSettings();
        Spinner languages = activity.findViewById(R.id.settings_language_spinner);
        assertEquals(3, languages.getCount());
        // Selection is simulated by calling the listener directly with position and id 2 out of
        // three entries; the test expects that entry to be English, "en".
        languages.getOnItemSelectedListener().onItemSelected(languages, null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The change waits for confirmation; pressing OK sends it, and settle lets the server call
        // and its callback complete.
        confirm(activity);
        settle();

        // The language must reach both the consumer's fields on the account and the local
        // settings, and the app must restart through AppStartActivity with virtualAutoLogin and
        // FLAG_ACTIVITY_NEW_TASK set.
        assertEquals("en", session.getAccount().getConsumerString("consumer_str_language", ""));
        assertEquals("en", session.getSettings().getConsumerLanguage());
        Intent restart = nextStarted(activity, AppStartActivity.class);
        assertTrue(restart.getBooleanExtra("virtualAutoLogin", false));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void settingsOpenedLoggedOutShowNoLoginError() throws Exception {
        // Signed out first; the three screens are then built while logged out, and none of them
        // may show a snackbar.
        session.logout(null);
        settle();
        Activity[] screens = {showVirtualSettings(),
                Robolectric.buildActivity(SettingsActivity.class).setup().get(),
                Robolectric.buildActivity(UserSettingsActivity.class).setup().get()};
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity screen : screens) {
            // snackbar_text is the text view inside a Material snackbar, so finding no such view
            // means none of the three screens attached a snackbar.
            assertNull(screen.findViewById(com.google.android.material.R.id.snackbar_text));
        }
    }

    @Test
    public void changeUserReturnsToLogin() {
        FragmentActivity activity = showVirtualSettings();
        activity.findViewById(R.id.settings_change_user).performClick();
        Intent start = nextStarted(activity, AppStartActivity.class);
        // Change user must send the start screen stage 7 through the same extra the tests use to
        // pick an entry stage.
        assertEquals(7, start.getIntExtra("appStartActivityNextStage", 0));
    }

    @Test
    public void feedbackOpensTheScreenTheRulesAskFor() {
        FragmentActivity activity = showVirtualSettings();
        activity.findViewById(R.id.settings_feedback_button).performClick();
        // With no product rules stored, the button opens the single feedback screen without any
        // ext_url.
        assertNull(nextStarted(activity, CustomerFeedbackActivity.class).getStringExtra("ext_url"));

        // The rules JSON is parsed and put straight into AppStorage under "productrules", so the
        // button reads it without a server call.
        String rules = "{\"status\":1,\"data\":{\"feedback\":{\"url\":\"http://127.0.0.1/survey\",\"description\":\"Survey\"}}}";
        AppStorage.getInstance().put("productrules", ApiResponse.parse("productrules", rules));
        activity.findViewById(R.id.settings_feedback_button).performClick();
        Intent multi = nextStarted(activity, CustomerMultiFeedbackActivity.class);
        CustomerMultiFeedbackActivity shown = Robolectric.buildActivity(CustomerMultiFeedbackActivity.class, multi).setup().get();
        TabLayout tabs = shown.findViewById(R.id.pageTabs);
        // With one feedback entry in the rules, the multi screen opens and its second tab carries
        // that entry's description, "Survey".
        assertEquals("Survey", tabs.getTabAt(1).getText().toString());

        // The replace adds "single":true next to the description in the same feedback object; with
        // it the button opens the single screen and passes the entry's url as ext_url.
        AppStorage.getInstance().put("productrules", ApiResponse.parse("productrules", rules.replace("\"Survey\"", "\"Survey\",\"single\":true")));
        activity.findViewById(R.id.settings_feedback_button).performClick();
        assertEquals("http://127.0.0.1/survey", nextStarted(activity, CustomerFeedbackActivity.class).getStringExtra("ext_url"));
    }

    @Test
    public void receiptAndNotificationTogglesAreSaved() throws Exception {
        SettingsUserToggleOptionsActivity activity = Robolectric.buildActivity(SettingsUserToggleOptionsActivity.class).setup().get();
        // A new account starts with receipts off; after the click and settle, a fresh fetch that
        // skips the cache confirms the server stored consumer_bool_receipt as true, not just the
        // local account.
        assertFalse(session.getAccount().isReceiptEnabled());
        activity.findViewById(R.id.settings_send_receipt_button).performClick();
        settle();
        assertTrue(session.getAccount().isReceiptEnabled());
        AtomicReference<ApiResponse> fresh = new AtomicReference<>();
        session.fetchWithCallback(r -> { fresh.set(r); return true; }, AppSession.FORCE_SKIP_CACHE);
        settle();
        assertTrue(fresh.get().getJson().optBoolean("consumer_bool_receipt"));

        // Notifications start on, and the check comes straight after the click with no settle, so
        // the local account must change at once.
        assertTrue(session.getAccount().isNotificationEnabled());
        activity.findViewById(R.id.settings_toggle_notifications_button).performClick();
        assertFalse(session.getAccount().isNotificationEnabled());
    }

    @Test
    public void receiptToggleOpensAfterARestartBeforeTheConsumerIsFetched() {
        // The process dies: what it held in memory goes, its preferences stay.
        AppStorage.getInstance().clear();
        // The session is initialised again without fetching the consumer, so the toggle screen
        // must open from what persists alone and show the receipt switch unchecked.
        session.initialize(RuntimeEnvironment.getApplication());
        SettingsUserToggleOptionsActivity activity = Robolectric.buildActivity(SettingsUserToggleOptionsActivity.class).setup().get();
        assertFalse(activity.<CompoundButton>findViewById(R.id.settings_send_receipt_switch).isChecked());
    }

    @Test
    public void emailIsAddedAndAnInvalidAddressRefused() throws Exception {
        SettingsAddVirtuEmailActivity activity = Robolectric.buildActivity(SettingsAddVirtuEmailActivity.class).setup().get();
        TextInputLayout field = activity.findViewById(R.id.emailInputLayout);
        // An invalid address is refused on the device: no confirmation dialog appears and the
        // layout shows the invalid-email error.
        field.getEditText().setText("not-an-address");
        activity.findViewById(R.id.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("rd.y0"));
        assertEquals(activity.getString(R.string.text_validator_invalid_email), field.getError().toString());

        // Uses the counter's current value, so the added address pairs with this test's sign-in
        // and is unique in the run.
        String added = "added" + consumers + "@example.com";
        field.getEditText().setText(added);
        activity.findViewById(R.id.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirm(activity);
        settle();
        // start() is called again only to get the backend and look the address up; the consumer
        // must now exist under it.
        assertNotNull(BackendStandIn.start().consumer(added));
        assertEquals(added, session.getAccount().getValue("email"));
        assertTrue(session.getSettings().isVirtualEmailAdded());
        // After success the account's email, the virtual-email flag and the screen's finishing
        // state must all reflect the added address.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userInfoShowsAndCopiesTheConsumerNumber() {
        SettingsUserInfoActivity activity = Robolectric.buildActivity(SettingsUserInfoActivity.class).setup().get();
        // The number comes from the signed-in account; the screen must show it with the sign-in
        // email as user name, and the copy button must make it the first item of the primary clip.
        String number = session.getAccount().getConsumerNumber();
        assertFalse(number.isEmpty());
        assertEquals(number, ((TextView) activity.findViewById(R.id.consumerNumberText)).getText().toString());
        assertEquals(email, ((TextView) activity.findViewById(R.id.userNameText)).getText().toString());
        activity.findViewById(R.id.copyConsumerNumberButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
