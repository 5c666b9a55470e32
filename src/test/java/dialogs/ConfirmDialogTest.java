/*
 * Checks that ConfirmDialog and TimeSyncDialog report their button clicks to the caller's listener
 * and close afterwards, using Robolectric. Each test shows a dialog on an activity from
 * DialogTestSupport, then idles the main looper so the show transaction runs and the dialog's
 * views exist before any lookup. A shared listener records each click's "which" value in order, so
 * one list assertion checks both the button codes and that each click was reported exactly once.
 * One test rebuilds the activity to check that a restored dialog keeps its title, message and
 * button text.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.dialog.ConfirmDialog;
import app.dialog.TimeSyncDialog;
import net.payiq.kilpilahti.R;

/** The confirm and time-sync dialogs report their buttons to the caller's listener. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<Integer> clicks = new ArrayList<>();
    private final DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);

    /**
     * getDialog() has a value only after the show transaction has run, so call this only after
     * idling the looper.
     */
    private static Button button(DialogFragment fragment, int id) {
        return fragment.getDialog().findViewById(id);
    }

    @Test
    public void confirmOkAndCancelReachTheListenerOnce() {
        FragmentActivity activity = DialogTestSupport.activity();
        ConfirmDialog ok = ConfirmDialog.showWithTextAndListener(activity.getSupportFragmentManager(), "Title", "Sure?", listener);
        // Without this idle the fragment is not yet added and getDialog() would give no dialog to
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sure?", ((TextView) ok.getDialog().findViewById(R.id.text_message)).getText().toString());
        button(ok, R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The OK click alone must dismiss the dialog; idling first lets the dismissal finish
        // before isAdded is checked.
        assertFalse(ok.isAdded());

        ConfirmDialog cancel = ConfirmDialog.showWithResIdsAndListener(activity.getSupportFragmentManager(),
                R.string.dlg_bad_connection_title, R.string.dlg_bad_connection_message, listener);
        shadowOf(Looper.getMainLooper()).idle();
        button(cancel, R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK maps to BUTTON_POSITIVE and Cancel to BUTTON_NEGATIVE, and the list order follows the
        // click order across both dialogs.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void noticeWithoutListenerShowsOnlyOkAndRunsDismissListener() {
        FragmentActivity activity = DialogTestSupport.activity();
        boolean[] dismissed = {false};
        // A title id of 0 and no listener: the test expects the title view and the Cancel button
        // to be hidden.
        ConfirmDialog notice = ConfirmDialog.showWithResIds(activity.getSupportFragmentManager(), 0, R.string.dlg_pin_logout_message);
        // The dismiss listener is set before the looper idles, while the dialog is still being
        // shown.
        notice.setOnDismissListener(d -> dismissed[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, button(notice, R.id.buttonCancel).getVisibility());
        assertEquals(View.GONE, notice.getDialog().findViewById(R.id.text_title).getVisibility());
        button(notice, R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
    }

    @Test
    public void recreatedConfirmKeepsItsTitleMessageAndButtons() {
        ActivityController<FragmentActivity> controller = DialogTestSupport.controller();
        // The OK label comes from registration_dlg_cancel_registration; the cancel label id is 0
        // and no listener is given.
        ConfirmDialog.showWithButtonResIds(controller.get().getSupportFragmentManager(), R.string.dlg_bad_connection_title,
                R.string.dlg_bad_connection_message, R.string.registration_dlg_cancel_registration, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity as a rotation does, so the dialog must be
        // read from the new activity's fragment manager.
        FragmentManager manager = controller.recreate().get().getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        // Taking index 0 assumes the restored dialog is the only fragment on the rebuilt manager.
        DialogFragment shown = (DialogFragment) manager.getFragments().get(0);
        assertEquals(shown.getString(R.string.dlg_bad_connection_title), ((TextView) shown.getDialog().findViewById(R.id.text_title)).getText().toString());
        assertEquals(shown.getString(R.string.dlg_bad_connection_message), ((TextView) shown.getDialog().findViewById(R.id.text_message)).getText().toString());
        // The custom OK label must survive recreation, not just the title and message.
        assertEquals(shown.getString(R.string.registration_dlg_cancel_registration), button(shown, R.id.buttonOk).getText().toString());
    }

    @Test
    public void timeSyncOkAndCancelReachTheListenerAndClose() {
        FragmentActivity activity = DialogTestSupport.activity();
        TimeSyncDialog.showTimeSyncDialog(activity.getSupportFragmentManager(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Found by the tag "TimeSyncDialog", under which showTimeSyncDialog is expected to add it.
        DialogFragment shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TimeSyncDialog");
        button(shown, R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The OK click must remove the dialog, which also frees the tag for the second show below.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TimeSyncDialog"));

        TimeSyncDialog.showTimeSyncDialog(activity.getSupportFragmentManager(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        shown = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TimeSyncDialog");
        button(shown, R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The two separate dialogs reported OK and then Cancel, in that order, to the same
        // listener.
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TimeSyncDialog"));
    }
}
