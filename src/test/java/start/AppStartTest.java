/*
 * Tests how AppStartActivity routes through its pages, including region choice, permissions, login
 * choice, email login, terms, new PIN, activation code and splash, and how
 * NotificationProcessActivity, the settings-driven restart and the PIN lock on later screens
 * behave, all against BackendStandIn. Each test starts the activity with an intent whose
 * "appStartActivityNextStage" extra picks the entry point, works the pages through the
 * StartTestSupport helpers, and checks the ViewModel's current fragment tag, the intents started,
 * the values stored in the session and the consumer records on the backend. A process restart is
 * simulated by clearing AppStorage and initialising AppSession again; going offline by clearing
 * the active network info in ConnectivityManager's shadow.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartTestSupport.boot;
import static start.StartTestSupport.click;
import static start.StartTestSupport.page;
import static start.StartTestSupport.settle;
import static start.StartTestSupport.start;
import static start.StartTestSupport.type;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import api.AppSession;
import storage.AppStorage;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.UserSettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage.FrontPageActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartViewModel;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.NotificationProcessActivity;
import stubs.backend.BackendStandIn;
import util.AppSettings;
import util.PermissionUtils;

/**
 * The start screen's jobs, from the launcher activity (or the extras other screens start it
 * with) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Static so each activation test in one run registers an email not used before.
     */
    private static int registered;
    /**
     * The backend returned by boot, kept so tests can look up consumers and SMS codes that the
     * start pages created.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = boot();
    }

    /**
     * A provider on the activity returns the ViewModel already stored for that activity, so the
     * tests read the same instance the pages use.
     */
    private static AppStartViewModel vm(AppStartActivity activity) {
        return new ViewModelProvider(activity).get(AppStartViewModel.class);
    }

    /**
     * The region is set to "kilpilahti" before the intent is built, so a start entered at a later
     * stage already has a region.
     */
    private static Intent stage(int stage) {
        AppSession.getInstance().setRegion("kilpilahti");
        return new Intent().putExtra("appStartActivityNextStage", stage);
    }

    /**
     * Joins the text of every TextView in the newest dialog's window, one per line, so a test can
     * search for a message without knowing which view holds it.
     */
    private static String dialogTexts() {
        StringBuilder texts = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /**
     * Depth-first walk: a TextView, buttons included, is recorded and not descended into, a
     * ViewGroup recurses into its children, and any other leaf view is skipped.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void firstStartGoesFromRegionChoiceThroughGrantedPermissionsToLoginChoice() throws Exception {
        // An empty intent carries no stage extra, and the first page must be the region list.
        AppStartActivity activity = start(AppStartActivity.class, new Intent());
        AppStartViewModel vm = vm(activity);
        assertEquals("region", vm.getCurrentFragmentTag());
        List<Integer> states = new ArrayList<>();
        // observeForever records every state emitted from here on, so the check below sees state 3
        // even if the ViewModel only passed through it.
        vm.getStateLog().observeForever(states::add);

        ListView regions = activity.findViewById(R.id.region_list);
        // The last entry of the list is clicked, with both position and id set to its index; the
        // test expects it to be the "north" region.
        int north = ((android.widget.ArrayAdapter<?>) regions.getAdapter()).getCount() - 1;
        regions.performItemClick(regions.getAdapter().getView(north, null, regions), north, north);
        settle();

        assertEquals("north", AppSession.getInstance().getRegion());
        assertTrue(states.contains(3));
        assertEquals("permission", vm.getCurrentFragmentTag());
        throughThePermissionPage(activity, PackageManager.PERMISSION_GRANTED, R.id.locationOnIcon);
    }

    @Test
    public void deniedLocationIsShownAndTheStartGoesOnToTheLoginChoice() throws Exception {
        AppStartActivity activity = start(AppStartActivity.class, stage(4));
        assertEquals("permission", vm(activity).getCurrentFragmentTag());
        throughThePermissionPage(activity, PackageManager.PERMISSION_DENIED, R.id.locationOffIcon);
    }

    /** Next asks for location, then for notifications; each prompt gets the answer; then the login choice. */
    private static void throughThePermissionPage(AppStartActivity activity, int answer, int locationStatus) throws Exception {
        // Four continue clicks around two prompts: after the first answer the given location icon
        // must be visible, and after the last click the login choice must be current. The click
        // count follows the page's steps, so adding or removing a step breaks this sequence.
        View permissions = page(activity, "permission");
        click(permissions, R.id.continueButton);
        answerPrompt(activity, answer);
        assertEquals(View.VISIBLE, permissions.findViewById(locationStatus).getVisibility());
        click(permissions, R.id.continueButton);
        click(permissions, R.id.continueButton);
        answerPrompt(activity, answer);
        click(permissions, R.id.continueButton);
        assertEquals("loginSelect", vm(activity).getCurrentFragmentTag());
    }

    /** The system prompt's answer, handed back the way Android hands it to the activity. */
    private static void answerPrompt(AppStartActivity activity, int answer) throws Exception {
        // The result array is sized to what was actually asked and filled with one answer, so a
        // prompt asking several permissions at once gets them all granted or all denied.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, answer);
        // The "@android:requestPermissions:" prefix routes the result into Activity's permission
        // dispatch, which reads the names and results from these extras and passes them to
        // onRequestPermissionsResult, as after a real prompt.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                shadowOf(activity).getLastRequestedPermission().requestCode, android.app.Activity.RESULT_OK, data);
        settle();
    }

    @Test
    public void emailLoginRefusesWrongPasswordThenNewPinIsSavedForTheMainScreen() throws Exception {
        // Stage 13 opens the "login" page; a wrong password moves the current tag to "consuLogin",
        // whose error text must be the login-failed message.
        AppStartActivity activity = start(AppStartActivity.class, stage(13));
        View login = page(activity, "login");
        type(login, R.id.edLogin, "test.user@example.com");
        type(login, R.id.edPassword, "Wrong1234");
        click(login, R.id.btnLogin);
        assertEquals("consuLogin", vm(activity).getCurrentFragmentTag());
        TextView error = page(activity, "consuLogin").findViewById(R.id.errorDesc);
        assertEquals(activity.getString(R.string.dlg_login_failed_message), error.getText().toString());

        // OK dismisses the error, both fields are typed again, and the correct password must lead
        // to the "newPin" page.
        click(page(activity, "consuLogin"), R.id.errorOkButton);
        type(login, R.id.edLogin, "test.user@example.com");
        type(login, R.id.edPassword, "Secret123");
        click(login, R.id.btnLogin);
        assertEquals("newPin", vm(activity).getCurrentFragmentTag());

        View pin = page(activity, "newPin");
        type(pin, R.id.pinField1, "1");
        type(pin, R.id.pinField2, "2");
        type(pin, R.id.pinField3, "3");
        type(pin, R.id.pinField4, "4");
        click(pin, R.id.submitButton);
        // Submitting the four digits starts MainActivity; checkPin returns 0 for the saved "1234"
        // and something else for "4321", and the settings record that a PIN was created.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, AppSession.getInstance().checkPin("1234"));
        assertNotEquals(0, AppSession.getInstance().checkPin("4321"));
        assertTrue(AppSession.getInstance().getSettings().isPinCreated());
    }

    @Test
    public void termsAcceptedOpenRegistrationAndDeclinedReturnToLoginChoice() throws Exception {
        // Stage 9 opens the terms page with OK disabled; Robolectric's WebView loads nothing, so
        // onPageFinished is called by hand with the last loaded URL before the box is ticked, and
        // only then may OK be enabled.
        AppStartActivity activity = start(AppStartActivity.class, stage(9));
        View terms = page(activity, "terms");
        View ok = terms.findViewById(R.id.ok_button);
        assertTrue(!ok.isEnabled());
        android.webkit.WebView web = findWebView(terms);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        ((android.widget.CheckBox) terms.findViewById(R.id.accept_check_box)).setChecked(true);
        assertTrue(ok.isEnabled());
        click(terms, R.id.ok_button);
        Intent registration = shadowOf(activity).getNextStartedActivity();
        // The registration screen is matched by the end of its class name and must be asked for a
        // phone number.
        assertTrue(registration.getComponent().getClassName().endsWith("RegistrationActivity"));
        assertTrue(registration.getBooleanExtra("askPhone", false));

        // Cancel on the same terms page, after the registration start, must return to the login
        // choice.
        click(terms, R.id.cancel_button);
        assertEquals("loginSelect", vm(activity).getCurrentFragmentTag());
    }

    @Test
    public void emailLoginPageShowsTheLastSignedInEmailAfterALogout() throws Exception {
        // After a real login and a logout, stage 7 opens the login choice, and its tickets button
        // must open the login page with the last email filled in.
        StartTestSupport.login("test.user@example.com", "Secret123");
        AppSession.getInstance().logout(null);
        settle();
        AppStartActivity activity = start(AppStartActivity.class, stage(7));
        click(page(activity, "loginSelect"), R.id.ticketsButton);
        TextView email = page(activity, "login").findViewById(R.id.edLogin);
        assertEquals("test.user@example.com", email.getText().toString());
    }

    /** Sign-in without an account: the choice's terms accepted. */
    static AppStartActivity signInWithoutAccount() throws Exception {
        // Stage 14 opens the terms for signing in without an account; the page load is finished by
        // hand and the box ticked so OK is enabled, and the returned activity has moved on past
        // the terms.
        AppStartActivity activity = start(AppStartActivity.class, stage(14));
        View terms = page(activity, "terms");
        android.webkit.WebView web = findWebView(terms);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        ((android.widget.CheckBox) terms.findViewById(R.id.accept_check_box)).setChecked(true);
        click(terms, R.id.ok_button);
        return activity;
    }

    @Test
    public void virtualLoginAfterItsTermsSignsTheDeviceInAgainAfterLogout() throws Exception {
        AppStartActivity activity = signInWithoutAccount();
        // The device gets a virtual login that the backend now knows as a consumer; after a logout
        // the same route must sign in with that same login instead of creating another.
        String login = AppSession.getInstance().getAccount().getVirtualLogin();
        assertNotNull(backend.consumer(login));
        assertEquals("newPin", vm(activity).getCurrentFragmentTag());
        assertTrue(AppSession.getInstance().hasSession());

        AppSession.getInstance().logout(null);
        settle();
        activity = signInWithoutAccount();
        assertEquals(login, AppSession.getInstance().getAccount().getVirtualLogin());
        assertEquals("newPin", vm(activity).getCurrentFragmentTag());
        assertTrue(AppSession.getInstance().hasSession());
    }

    @Test
    public void virtualUserChangesTheLanguageInTheSettingsAndRestartsIntoTheMainWindow() throws Exception {
        signInWithoutAccount();
        AppSession.getInstance().setPinEnabled(true);
        UserSettingsActivity settings = start(UserSettingsActivity.class, new Intent());
        Spinner languages = settings.findViewById(R.id.settings_language_spinner);
        // Position 0 is selected, and the test expects it to be Finnish, "fi".
        languages.getOnItemSelectedListener().onItemSelected(languages, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("rd.y0");
        click(confirm.getDialog().getWindow().getDecorView(), R.id.buttonOk);

        String login = AppSession.getInstance().getAccount().getVirtualLogin();
        // After OK, the language must be stored in the backend's consumer fields and in the
        // session, and the app must restart through AppStartActivity with virtualAutoLogin set.
        assertEquals("fi", backend.consumer(login).getFields().optString("consumer_str_language"));
        assertEquals("fi", AppSession.getInstance().getLanguage());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("virtualAutoLogin", false));

        // The restart intent is fed to a new AppStartActivity, which must skip the terms, start
        // MainActivity, and leave that window's configuration on the Finnish locale.
        AppStartActivity restarted = start(AppStartActivity.class, restart);
        assertNull(restarted.getSupportFragmentManager().findFragmentByTag("terms"));
        Intent main = shadowOf(restarted).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity window = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("fi", window.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Depth-first search that counts the root itself and returns the first WebView found, or null
     * if the tree has none.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void activationCodeIsRefusedThenAccepted() throws Exception {
        String email = "activate" + (++registered) + "@example.com";
        StartTestSupport.register(email, "Secret123");
        ArrayList<String> pending = new ArrayList<>();
        pending.add("smsverify");
        // Stage 11 with validateActivationCode and a pending list holding "smsverify" must open
        // the "activationCode" page.
        AppStartActivity activity = start(AppStartActivity.class, stage(11)
                .putExtra("validateActivationCode", true).putStringArrayListExtra("consumerPendingList", pending));
        View code = page(activity, "activationCode");
        click(code, R.id.changePhoneButton);
        // The newest dialog is the phone dialog opened by changePhoneButton; settle lets the send
        // reach the backend before a code is typed.
        Dialog phone = ShadowDialog.getLatestDialog();
        ((TextView) phone.findViewById(R.id.phoneNumberEdit)).setText("0401234567");
        phone.findViewById(R.id.buttonSend).performClick();
        settle();

        // A wrong code shows the activation error and leaves the consumer without a telephone on
        // the server.
        type(code, R.id.activationCodeEdit, "000000");
        click(code, R.id.nextButton);
        assertTrue(dialogTexts().contains(activity.getString(R.string.registration_dlg_activation_error_message)));
        assertEquals("", backend.consumer(email).getFields().optString("consumer_str_telephone"));

        // The backend's SMS code for this email is accepted, and the number is stored in
        // international form: 0401234567 becomes +358401234567.
        type(code, R.id.activationCodeEdit, backend.smsCode(email));
        click(code, R.id.nextButton);
        assertTrue(dialogTexts().contains(activity.getString(R.string.sms_verify_ok)));
        assertEquals("+358401234567", backend.consumer(email).getFields().optString("consumer_str_telephone"));
    }

    @Test
    public void shareCodeLinksStoreTheCode() throws Exception {
        start(AppStartActivity.class, stage(3).setAction(Intent.ACTION_VIEW).setData(Uri.parse("kilpilahti://sharecode/ABC123")));
        assertEquals("ABC123", AppSession.getInstance().getSettings().getShareCode());
        start(AppStartActivity.class, stage(3).setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://share.transit.example/s/XYZ9")));
        assertEquals("XYZ9", AppSession.getInstance().getSettings().getShareCode());
    }

    @Test
    public void notificationOpensMainForASignedInUserElseTheStart() throws Exception {
        // When not signed in, the notification router must start AppStartActivity; after a login
        // it must start MainActivity with FAST_LOGIN set.
        NotificationProcessActivity router = start(NotificationProcessActivity.class, new Intent());
        assertEquals(AppStartActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());

        StartTestSupport.login("test.user@example.com", "Secret123");
        router = start(NotificationProcessActivity.class, new Intent());
        Intent main = shadowOf(router).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("FAST_LOGIN", false));
    }

    /** No network from here on, and the permissions granted, so the start goes on to the sign-in. */
    private static android.net.NetworkInfo goOffline() {
        // The network info active before the change is returned so goOnline can put it back; the
        // shadow then reports no active network.
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(PermissionUtils.getRequiredPermissions(app));
        return network;
    }

    private static void goOnline(android.net.NetworkInfo network) {
        // Puts back the saved info; passing the null from a start that was already offline leaves
        // it offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    @Test
    public void knownUserStartsOfflineAfterARestartIntoTheMainWindowAndIsAskedThePinOnceConnected() throws Exception {
        // A login and a saved PIN are followed by a simulated process death, then an offline start
        // at stage 3 that must still go to MainActivity.
        StartTestSupport.login("test.user@example.com", "Secret123");
        AppSession.getInstance().savePin("1234");
        // The process dies: what it held in memory goes, its preferences and files stay.
        AppStorage.getInstance().clear();
        AppSession.getInstance().initialize(RuntimeEnvironment.getApplication());
        android.net.NetworkInfo network = goOffline();
        AppStartActivity activity = start(AppStartActivity.class, stage(3));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        goOnline(network);
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        // idleFor moves the looper clock on by one second so delayed work posted within it runs;
        // only then is the PIN dialog expected.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Dialog pin = ((DialogFragment) front.getSupportFragmentManager().findFragmentByTag("AppPinDialog")).getDialog();
        // A wrong PIN must leave the dialog showing; after the right one and settle, a new front
        // page must open with no PIN dialog.
        type(pin.getWindow().getDecorView(), R.id.pinInput, "9999");
        assertTrue(pin.isShowing());
        type(pin.getWindow().getDecorView(), R.id.pinInput, "1234");
        settle();
        front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(front.getSupportFragmentManager().findFragmentByTag("AppPinDialog"));
    }

    @Test
    public void userWithoutPhoneNumberSeesTheNoNetworkMessageOffline() throws Exception {
        // An account-less user started offline at stage 3 must land on "consuLogin" with the
        // no-network, no-user message.
        signInWithoutAccount();
        goOffline();
        AppStartActivity activity = start(AppStartActivity.class, stage(3));
        TextView message = page(activity, "consuLogin").findViewById(R.id.errorDesc);
        assertEquals(activity.getString(R.string.startup_no_network_no_user_msg), message.getText().toString());
    }

    @Test
    public void splashRetryOfflineShowsTheMessageAgainAndOnceConnectedMovesOn() throws Exception {
        // Offline, the splash retry must keep the no-network layout and its retry button visible;
        // once the network is back, retry must move on to the login choice.
        android.net.NetworkInfo network = goOffline();
        AppStartActivity activity = start(AppStartActivity.class, stage(3));
        View splash = page(activity, "splash");
        click(splash, R.id.noNetworkRetryButton);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.noNetworkLayout).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.noNetworkRetryButton).getVisibility());

        goOnline(network);
        click(splash, R.id.noNetworkRetryButton);
        assertEquals("loginSelect", vm(activity).getCurrentFragmentTag());
    }

    @Test
    public void mainScreenAsksThePinWhenTheAppComesBackWithTheLockOn() throws Exception {
        // Opened with FAST_LOGIN, the main screen shows no PIN dialog at first.
        StartTestSupport.login("test.user@example.com", "Secret123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FAST_LOGIN", true)).setup();
        settle();
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("AppPinDialog"));

        // With the lock timeout at 0, pausing, stopping and restarting the same activity stands in
        // for leaving and returning, and the PIN dialog must then be attached.
        AppSettings.getInstance().setAppLockTimeout(RuntimeEnvironment.getApplication(), 0);
        main.pause().stop().restart();
        settle();
        assertNotNull(main.get().getSupportFragmentManager().findFragmentByTag("AppPinDialog"));
    }
}
