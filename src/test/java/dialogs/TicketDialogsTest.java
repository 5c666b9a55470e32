package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import api.AppSession;
import app.dialog.BarcodeDialog;
import app.dialog.PatternDialog;
import app.dialog.TicketInvalidDialog;
import app.dialog.ValidationAcceptedDialog;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.TicketViewModel;
import net.valdeza.turunjoukkoliikenne.views.PatternView;
import results.ApiResponse;
import results.ProductCollection;
import results.Purchase;
import storage.AppStorage;

/** Ticket dialogs: the pattern stamp checked by the backend stand-in, and the ticket's code. */
@RunWith(RobolectricTestRunner.class)
public class TicketDialogsTest {
    /**
     * Rebuilt in every setUp, so no dialog carries over from one test to the next.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // session() clears AppStorage before initializing, so each test reads only responses
        // stored during its own login.
        DialogTestSupport.session();
        // login throws an AssertionError unless the answer reports success, so the ticket lookups
        // below can rely on a logged-in session.
        DialogTestSupport.login("test.user@example.com", "Secret123");
        activity = DialogTestSupport.activity();
    }

    private static ApiResponse consumer() {
        return (ApiResponse) AppStorage.getInstance().get("consumerget");
    }

    /**
     * Searches the stored products linearly by token; if no product matches, it fails with the
     * token as the message.
     */
    private static Purchase ticket(String token) {
        for (Purchase p : consumer().getPart(ProductCollection.class).getProducts()) {
            if (p.getToken().equals(token)) {
                return p;
            }
        }
        throw new AssertionError(token);
    }

    /** Draws through the grid points (1-9, row by row) of the pattern view and lifts. */
    private static void draw(PatternView view, int... points) {
        // Giving the view a 300x300 layout makes each grid cell 100 px; without it the view has no
        // size to hit.
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // Worked example: point 5 gives x = ((5-1)%3)*100+50 = 150 and y = ((5-1)/3)*100+50 =
            // 150, the centre cell; point 9 gives (250, 250).
            float x = ((points[i] - 1) % 3) * 100 + 50;
            float y = ((points[i] - 1) / 3) * 100 + 50;
            // The first point is a DOWN, the last an UP and any between them a MOVE; a single
            // point sends only a DOWN, because i == 0 is tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event time is one millisecond after the last, keeping the stroke ordered; the
            // down time stays t for the whole gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
        }
    }

    /**
     * Returns null when neither result dialog was added.
     */
    private Fragment stamp(Purchase ticket, int... points) throws Exception {
        PatternDialog dialog = new PatternDialog();
        dialog.setTicket(ticket);
        dialog.show(activity.getSupportFragmentManager(), "pattern");
        shadowOf(Looper.getMainLooper()).idle();
        draw(dialog.getDialog().findViewById(R.id.patternView), points);
        // settle() makes four passes, waiting on the executor and idling the looper each time, so
        // the check request, its answer and the dialog swap all complete.
        DialogTestSupport.settle();
        // The pattern dialog must be gone whatever the outcome.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pattern"));
        return activity.getSupportFragmentManager().findFragmentByTag("validationComplete");
    }

    @Test
    public void patternOfAValidatorStampsTheTicket() throws Exception {
        Fragment result = stamp(ticket("T-1001"), 1, 5, 9);
        assertTrue(result instanceof ValidationAcceptedDialog);
        TextView name = ((ValidationAcceptedDialog) result).getDialog().findViewById(R.id.txtName);
        // The accepted dialog shows the same code that the barcode test decodes from the QR image.
        assertEquals("KP-1001-SINGLE", name.getText().toString());
    }

    @Test
    public void patternOfNoValidatorIsRefused() throws Exception {
        // The top row, 1, 2, 3, is expected to match no validator.
        Fragment result = stamp(ticket("T-1001"), 1, 2, 3);
        assertTrue(result instanceof TicketInvalidDialog);
        TextView message = ((TicketInvalidDialog) result).getDialog().findViewById(R.id.txtMessage);
        assertEquals("The pattern matches no validator", message.getText().toString());
    }

    @Test
    public void patternSentWithoutAValidSessionIsNoRefusedTicket() throws Exception {
        Purchase ticket = ticket("T-1001");
        // The ticket is looked up before logging out; settle() lets the logout finish before
        // stamping.
        AppSession.getInstance().logout(null);
        DialogTestSupport.settle();
        // Without a valid session, neither an accepted nor a refused dialog may appear.
        assertNull(stamp(ticket, 1, 5, 9));
    }

    @Test
    public void cancelWhileThePatternIsCheckedClosesWithoutAResult() throws Exception {
        PatternDialog dialog = new PatternDialog();
        dialog.setTicket(ticket("T-1001"));
        dialog.show(activity.getSupportFragmentManager(), "pattern");
        shadowOf(Looper.getMainLooper()).idle();
        // A slow network: the check waits until the user has cancelled.
        CountDownLatch network = new CountDownLatch(1);
        // This task, blocked on the latch, is put on the session executor ahead of the check that
        // the drawn pattern starts.
        AppSession.getInstance().getExecutor().submit(() -> { network.await(); return null; });
        draw(dialog.getDialog().findViewById(R.id.patternView), 1, 5, 9);
        // Cancel is clicked while the check is still pending.
        dialog.getDialog().findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Releasing the latch only after the cancel makes the answer arrive for a dialog that has
        // already closed; settle() then runs it.
        network.countDown();
        DialogTestSupport.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("pattern"));
        // A cancelled check must leave no result dialog behind.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("validationComplete"));
    }

    @Test
    public void patternAndBarcodeRecreatedKeepTheirTicket() throws Exception {
        ActivityController<FragmentActivity> controller = DialogTestSupport.controller();
        PatternDialog pattern = new PatternDialog();
        pattern.setTicket(ticket("T-1001"));
        pattern.show(controller.get().getSupportFragmentManager(), "pattern");
        // Both dialogs are queued on the same manager and shown by a single idle.
        BarcodeDialog.show(controller.get(), controller.get().getSupportFragmentManager(), ticket("T-1001"), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Rebuilding the activity restores both dialogs from saved state; they are then looked up
        // by tag on the new manager.
        FragmentManager manager = controller.recreate().get().getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView code = ((DialogFragment) manager.findFragmentByTag("BarcodeDialog")).getDialog().findViewById(R.id.barcodeImage);
        // A drawable means the restored barcode dialog could still build its code from the ticket.
        assertNotNull(code.getDrawable());
        // A pattern drawn on the restored dialog still gets accepted, which shows that its ticket
        // survived recreation.
        draw(((DialogFragment) manager.findFragmentByTag("pattern")).getDialog().findViewById(R.id.patternView), 1, 5, 9);
        DialogTestSupport.settle();
        assertTrue(manager.findFragmentByTag("validationComplete") instanceof ValidationAcceptedDialog);
    }

    @Test
    public void barcodeShowsTheTicketCodeAndClosesOnceTheTicketHasExpired() throws Exception {
        BarcodeDialog dialog = BarcodeDialog.show(activity, activity.getSupportFragmentManager(), ticket("T-1001"), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap is read back from the ImageView so the code can be decoded from what is
        // actually displayed.
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.getDialog().findViewById(R.id.barcodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // RGBLuminanceSource takes the ARGB pixels, HybridBinarizer turns them to black and white,
        // and QRCodeReader returns the encoded text.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("KP-1001-SINGLE", text);

        TicketViewModel model = new ViewModelProvider(activity).get(TicketViewModel.class);
        // Feeding the same response, in which T-1001 is still valid, must leave the dialog open.
        model.setProductsResponse(consumer());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BarcodeDialog"));

        // T-1002 is the ticket the test expects to have expired in the stored response.
        BarcodeDialog expired = BarcodeDialog.show(activity, activity.getSupportFragmentManager(), ticket("T-1002"), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        model.setProductsResponse(consumer());
        shadowOf(Looper.getMainLooper()).idle();
        // Either state is accepted because removal may still be in progress when the check runs.
        assertTrue(expired.isRemoving() || !expired.isAdded());
    }
}
