/*
 * Checks the app-lock PIN dialog and the account-delete dialog inside a FragmentActivity supplied
 * by DialogTestSupport, using its AppSession. PINs are typed by setting a field's text and idling
 * the main looper. The lock tests count wrong entries until the account is locked and the user is
 * sent to ChangePinActivity. The delete test registers a fresh consumer, deletes it behind the
 * PIN, then checks the backend record and the session.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import app.dialog.AppPinDialog;
import app.dialog.DeleteAccountDialog;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import results.ApiResponse;
import stubs.backend.BackendStandIn;

/** The app-lock PIN dialog and deleting the account, both behind the PIN. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
    /**
     * Static, so each delete test registers a new address.
     */
    private static int registered;
    private AppSession session;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        session = DialogTestSupport.session();
        activity = DialogTestSupport.activity();
    }

    private void setPin() {
        session.savePin("1234");
        session.setPinEnabled(true);
    }

    private static void type(Dialog dialog, int field, String pin) {
        ((EditText) dialog.findViewById(field)).setText(pin);
        // Idling runs the work the text change posts, so the dialog has reacted before the asserts
        // read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AppPinDialog showLock() {
        AppPinDialog dialog = new AppPinDialog(activity, false);
        // The dialog passes itself to showDialog, then the looper is idled so the dialog exists
        // before getDialog is used.
        dialog.showDialog(activity.getSupportFragmentManager(), dialog);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void rightPinUnlocksAndWrongPinCountsTheFailure() {
        setPin();
        AppPinDialog lock = showLock();
        Dialog dialog = lock.getDialog();
        type(dialog, R.id.pinInput, "9999");
        assertTrue(dialog.isShowing());
        // A wrong PIN keeps the dialog open, counts the failure in the error text and clears the
        // field for the next try.
        assertEquals("Wrong PIN. Failed attempts: 1", ((TextView) dialog.findViewById(R.id.errorText)).getText().toString());
        assertEquals("", ((EditText) dialog.findViewById(R.id.pinInput)).getText().toString());

        type(dialog, R.id.pinInput, "1234");
        assertFalse(dialog.isShowing());
        // The right PIN closes the dialog and records an unlock time on the account.
        assertTrue(session.getAccount().getUnlockedAt() > 0);
    }

    @Test
    public void thirdWrongPinLocksAndSendsTheUserToChangeThePin() {
        setPin();
        Dialog dialog = showLock().getDialog();
        // Three wrong PINs lock the PIN and bring up a prompt tagged rd.y0, whose OK leads to
        // ChangePinActivity.
        for (int i = 0; i < 3; i++) {
            type(dialog, R.id.pinInput, "9999");
        }
        assertTrue(session.getAccount().isPinLocked());
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rd.y0");
        assertEquals(activity.getString(R.string.dlg_pin_logout_message),
                ((TextView) prompt.getDialog().findViewById(R.id.text_message)).getText().toString());
        ((Button) prompt.getDialog().findViewById(R.id.buttonOk)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePinActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deleteAccountAfterPinSendsTheRequestAndSignsOut() throws Exception {
        String email = "delete" + (++registered) + "@example.com";
        HashMap<String, String> params = new HashMap<>();
        params.put("consumer_str_email", email);
        params.put("consumer_str_password", "Pass123");
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        // The callback returns true and the request skips the cache; settle lets the answer arrive
        // before it is checked.
        session.registerConsumer(r -> { answer.set(r); return true; }, params, AppSession.FORCE_SKIP_CACHE);
        DialogTestSupport.settle();
        assertTrue(answer.get().isSuccess());
        setPin();

        DeleteAccountDialog delete = new DeleteAccountDialog();
        delete.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        Button ok = delete.getDialog().findViewById(R.id.btnOk);
        // OK stays disabled until a PIN is typed into the dialog's field.
        assertFalse(ok.isEnabled());
        type(delete.getDialog(), R.id.edtPin, "1234");
        assertTrue(ok.isEnabled());
        ok.performClick();
        DialogTestSupport.settle();

        // The consumer is gone from the backend, and the session no longer holds a login.
        assertNull(BackendStandIn.start().consumer(email));
        assertFalse(session.hasSession());
        // Play services' sign-out answers on its own thread (it fails here: no Play services).
        TextView message = null;
        // Polls up to 100 times, 20 ms apart, idling the looper until the latest dialog has a
        // message view.
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            message = ShadowDialog.getLatestDialog().findViewById(R.id.text_message);
        }
        assertEquals(activity.getString(R.string.account_delete_ok), message.getText().toString());
    }
}
