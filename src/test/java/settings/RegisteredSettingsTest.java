/*
 * Drives SettingsActivity for a signed-in consumer under Robolectric, reusing SettingsTest's
 * sign-in so each test starts with a freshly registered, logged-in account. One test works the
 * theme controls and checks that saving stores the choice, applies the night mode to the whole
 * process and restarts through AppStartActivity. Two others open the PIN dialog from the app-lock
 * button and check that the saved PIN lets the lock be switched on, including after the activity
 * has been recreated. The main looper is idled after each step that posts work, because the
 * screens update asynchronously.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import api.AppSession;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.SettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import util.AppSettings;

/** The registered user's settings (SettingsActivity with RegisteredUserSettingsFragment): theme and app lock. */
@RunWith(RobolectricTestRunner.class)
public class RegisteredSettingsTest {
    /**
     * A plain SettingsTest used only for its signIn; because its email counter is static, sign-ins
     * made here and in SettingsTest never reuse an address within one run.
     */
    private final SettingsTest signedIn = new SettingsTest();

    @Before
    public void signIn() throws Exception {
        signedIn.signIn();
    }

    /**
     * The default night mode is process-wide static state in AppCompatDelegate, so the
     * MODE_NIGHT_YES set by the theme test would carry into later tests without this reset.
     */
    @After
    public void followTheSystemAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * setup() runs create, start and resume; the idle then drains what those steps posted, so the
     * returned screen already has its fragment views attached.
     */
    private static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void themeChoiceIsSavedAndKept() {
        SettingsActivity activity = open();
        // A new account starts on the follow-system option; the test clicks it off before choosing
        // the moon button.
        CompoundButton system = activity.findViewById(R.id.settings_dark_mode_switch_system);
        assertTrue(system.isChecked());
        system.performClick();
        activity.<ToggleButton>findViewById(R.id.settings_dark_mode_button_moon).performClick();
        Button save = activity.findViewById(R.id.settings_dark_mode_save_button);
        save.setPressed(true);
        save.performClick();

        // The saved choice is checked in three places: the consumer setting in the session, the
        // global night mode, and the restart through AppStartActivity.
        assertEquals(3, AppSession.getInstance().getSettings().getConsumerDarkMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void appLockIsSetAfterThePin() {
        // The PIN must exist and be enabled before the screen opens; the dialog's input is later
        // given this same value.
        AppSession.getInstance().savePin("1234");
        AppSession.getInstance().setPinEnabled(true);
        SettingsActivity activity = open();
        activity.findViewById(R.id.app_lock_pin_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment lock = null;
        // The dialog is found by its type among the attached fragments; if several match, the last
        // one wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof app.dialog.AppPinDialog) {
                lock = (DialogFragment) fragment;
            }
        }
        Dialog dialog = lock.getDialog();
        ((EditText) dialog.findViewById(R.id.pinInput)).setText("1234");
        // Idling after the text change lets the dialog handle the entered PIN before the lock
        // switch is flipped.
        shadowOf(Looper.getMainLooper()).idle();
        ((CompoundButton) dialog.findViewById(R.id.lockSwitch)).setChecked(true);

        assertTrue(AppSettings.getInstance().isAppLockEnabled());
        assertEquals(0, AppSettings.getInstance().getAppLockTimeout());
    }

    @Test
    public void appLockSetupShowsTheLockSettingsAfterTheScreenIsRecreated() {
        AppSession.getInstance().savePin("1234");
        AppSession.getInstance().setPinEnabled(true);
        // The controller is kept, not just its activity, so the same screen can be recreated later
        // in this test.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        settings.get().findViewById(R.id.app_lock_pin_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating between opening the dialog and typing the PIN tears the activity down and
        // rebuilds it; the fragment manager must restore the dialog under the tag "AppPinDialog",
        // and the new dialog must still show its setup section once the PIN is entered.
        settings.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) settings.get().getSupportFragmentManager().findFragmentByTag("AppPinDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.pinInput)).setText("1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.setupSection).getVisibility());
    }
}
