/*
 * Drives the account screens under Robolectric, using StartTestSupport to boot the app, start
 * activities, type, click and settle, and the backend object from boot() to check what each flow
 * stored or sent. Registration and phone change read the backend's consumers and SMS codes back.
 * Password, PIN and lost-password flows sign in through the support helpers and then check the
 * session or the shown texts. Failure paths are checked through the last dialog fragment's title
 * and message, or through a forced view model state.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.StartTestSupport.boot;
import static start.StartTestSupport.click;
import static start.StartTestSupport.settle;
import static start.StartTestSupport.start;
import static start.StartTestSupport.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.AppSession;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationViewModel;
import start.StartTestSupport;
import stubs.backend.BackendStandIn;

/**
 * Registration, PIN change, phone change, help and lost password from the screens that start
 * them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {
    private static int registered;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets the backend returned by boot(), which the assertions query for consumers
        // and SMS codes.
        backend = boot();
    }

    /**
     * Gives the window an exact 480 by 800 size and lays it out, so views that only build children
     * once sized, such as the ViewPager2 pages, exist before the test types into them.
     */
    private static void layOut(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        settle();
    }

    /** The message of the dialog fragment shown last. */
    private static String dialogMessage(FragmentActivity activity) {
        // Keeps the last dialog fragment in the manager's list order; with none shown, dialog
        // stays null and the lookups below throw.
        DialogFragment dialog = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                dialog = (DialogFragment) fragment;
            }
        }
        TextView message = dialog.getDialog().findViewById(R.id.text_message);
        TextView title = dialog.getDialog().findViewById(R.id.text_title);
        // Title and message are joined, so callers use contains and find the expected text in
        // either one.
        return title.getText() + "\n" + message.getText();
    }

    /**
     * Fills the two registration pages in order; the second layout pass is needed because the
     * phone page only appears after Next. An empty phone leaves that field blank.
     */
    private RegistrationActivity registerThroughTheScreen(String email, String phone) throws Exception {
        RegistrationActivity activity = start(RegistrationActivity.class, new Intent().putExtra("askPhone", true));
        layOut(activity);
        type(activity.getWindow().getDecorView(), R.id.registrationEmail, email);
        type(activity.getWindow().getDecorView(), R.id.registrationPassword, "Secret123");
        click(activity.getWindow().getDecorView(), R.id.nextButton);
        layOut(activity);
        type(activity.getWindow().getDecorView(), R.id.registrationPhone, phone);
        click(activity.getWindow().getDecorView(), R.id.buttonSend);
        return activity;
    }

    @Test
    public void registrationCreatesTheConsumerAndRefusesAnExistingOne() throws Exception {
        String email = "signup" + (++registered) + "@example.com";
        RegistrationActivity activity = registerThroughTheScreen(email, "");
        assertNotNull(backend.consumer(email));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());
        // Without a phone the flow expects the start screen at stage 6; the phone test below
        // expects 11 instead.
        assertEquals(6, next.getIntExtra("appStartActivityNextStage", 0));

        // This address already exists in the backend, so the second registration must fail with
        // the existing-consumer dialog.
        activity = registerThroughTheScreen("test.user@example.com", "");
        assertTrue(dialogMessage(activity).contains(activity.getString(R.string.registration_dlg_consumer_exist_message)));
    }

    @Test
    public void registrationWithAPhoneOpensTheActivationWhichTheSmsCodeVerifies() throws Exception {
        String email = "signup" + (++registered) + "@example.com";
        // The region is set before registering; the stored number shows the local 0405556667 saved
        // as +358405556667.
        AppSession.getInstance().setRegion("kilpilahti");
        Intent next = shadowOf(registerThroughTheScreen(email, "0405556667")).getNextStartedActivity();
        assertEquals(11, next.getIntExtra("appStartActivityNextStage", 0));
        AppStartActivity activity = start(AppStartActivity.class, next);
        // The activation page is the fragment tagged activationCode; its own view is searched, not
        // the window.
        View code = activity.getSupportFragmentManager().findFragmentByTag("activationCode").getView();
        type(code, R.id.activationCodeEdit, backend.smsCode(email));
        click(code, R.id.nextButton);
        assertEquals("+358405556667", backend.consumer(email).getFields().optString("consumer_str_telephone"));
    }

    @Test
    public void aRefusedPhoneNumberGoesBackToThePageThatHoldsIt() throws Exception {
        RegistrationActivity activity = start(RegistrationActivity.class, new Intent().putExtra("askPhone", true));
        layOut(activity);
        // The state that the failure dialog of a refused phone number sets.
        Method state = RegistrationViewModel.class.getDeclaredMethod("getState");
        state.setAccessible(true);
        ((MutableLiveData<Integer>) state.invoke(new ViewModelProvider(activity).get(RegistrationViewModel.class))).setValue(2);
        layOut(activity);
        ViewPager2 pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aChangedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        String email = "password" + (++registered) + "@example.com";
        // Registers through the support helper, which leaves the new account signed in for the
        // change screen.
        StartTestSupport.register(email, "Secret123");
        ChangePasswordActivity activity = start(ChangePasswordActivity.class, new Intent());
        type(activity.getWindow().getDecorView(), R.id.currentPassword, "Secret123");
        type(activity.getWindow().getDecorView(), R.id.newPassword, "Changed456");
        click(activity.getWindow().getDecorView(), R.id.savePasswordButton);
        // A finishing activity is the screen's success signal; the two logins then prove the
        // backend swapped the password.
        assertTrue(activity.isFinishing());
        assertTrue(StartTestSupport.login(email, "Changed456").isSuccess());
        assertFalse(StartTestSupport.login(email, "Secret123").isSuccess());
    }

    /**
     * Signs in the known test account and stores PIN 1234 with PIN use turned on, which
     * ChangePinActivity needs to ask for the old PIN.
     */
    private void signInWithPin() throws Exception {
        StartTestSupport.login("test.user@example.com", "Secret123");
        AppSession.getInstance().savePin("1234");
        AppSession.getInstance().setPinEnabled(true);
    }

    private static void newPin(ChangePinActivity activity, String pin) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Types one digit per field, so pin must have at least four characters or substring
        // throws.
        int[] fields = {R.id.pinField1, R.id.pinField2, R.id.pinField3, R.id.pinField4};
        for (int i = 0; i < 4; i++) {
            type(root, fields[i], pin.substring(i, i + 1));
        }
        click(root, R.id.submitButton);
    }

    @Test
    public void pinChangesAfterTheOldPinOrOfflineAfterThePassword() throws Exception {
        signInWithPin();
        ChangePinActivity activity = start(ChangePinActivity.class, new Intent());
        // Entering the old PIN then settling moves the screen on to the new PIN fields.
        type(activity.getWindow().getDecorView(), R.id.pinInput, "1234");
        settle();
        newPin(activity, "5678");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // checkPin returns 0 for the stored PIN, as asserted for both paths.
        assertEquals(0, AppSession.getInstance().checkPin("5678"));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen asks for the account password instead of the old PIN.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = start(ChangePinActivity.class, new Intent());
        type(activity.getWindow().getDecorView(), R.id.passwordEdit, "Secret123");
        click(activity.getWindow().getDecorView(), R.id.nextButton);
        newPin(activity, "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, AppSession.getInstance().checkPin("2468"));
    }

    @Test
    public void phoneChangeRefusesAWrongCodeAndTakesTheRightOne() throws Exception {
        String email = "phone" + (++registered) + "@example.com";
        StartTestSupport.register(email, "Secret123");
        PhoneChangeActivity activity = start(PhoneChangeActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        ((TextInputLayout) root.findViewById(R.id.phone_validator_input_layout)).getEditText().setText("0401112223");
        click(root, R.id.btnNext);
        assertNotNull(backend.smsCode(email));

        // The wrong code leaves the stored phone unchanged and shows the activation error dialog.
        type(root, R.id.editTextCode, "000000");
        click(activity.getWindow().getDecorView(), R.id.btnNext);
        assertTrue(dialogMessage(activity).contains(activity.getString(R.string.registration_dlg_activation_error_message)));
        assertNotEquals("+358401112223", backend.consumer(email).getFields().optString("consumer_str_telephone"));

        // A fresh screen uses the code the backend holds for this address, which must set the
        // phone.
        activity = start(PhoneChangeActivity.class, new Intent());
        root = activity.getWindow().getDecorView();
        type(root, R.id.editTextCode, backend.smsCode(email));
        click(root, R.id.btnNext);
        assertEquals("+358401112223", backend.consumer(email).getFields().optString("consumer_str_telephone"));
        assertTrue(dialogMessage(activity).contains(activity.getString(R.string.phone_added)));
    }

    @Test
    public void helpOpensThePageOfItsTopic() throws Exception {
        StartTestSupport.login("test.user@example.com", "Secret123");
        HelpActivity activity = start(HelpActivity.class, new Intent().putExtra("HELP_TOPIC", "pin"));
        WebView page = findWebView(activity.getWindow().getDecorView());
        // The page address is the config URL, then help/, the topic from the extra, and the
        // session token.
        assertEquals(AppSession.getInstance().getConfig().getUrl() + "help/pin/" + AppSession.getInstance().getSessionToken(),
                shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Depth-first search in child order; returns the first WebView met, or null if the tree has
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void lostPasswordIsSentOrTheEmailIsUnknown() throws Exception {
        // A known address shows the success text in messageText; the unknown one below shows the
        // not-found text there instead.
        LostPasswordActivity activity = start(LostPasswordActivity.class, new Intent().putExtra("email", "test.user@example.com"));
        click(activity.getWindow().getDecorView(), R.id.submitButton);
        TextView message = activity.findViewById(R.id.messageText);
        assertEquals(activity.getString(R.string.lost_password_dlg_success_message), message.getText().toString());

        activity = start(LostPasswordActivity.class, new Intent().putExtra("email", "nobody@example.com"));
        click(activity.getWindow().getDecorView(), R.id.submitButton);
        message = activity.findViewById(R.id.messageText);
        assertEquals(activity.getString(R.string.dlg_account_not_found_message), message.getText().toString());
    }
}
