/*
 * Drives the add-payment-method screens under Robolectric against BackendStandIn, and every test
 * starts from a newly registered consumer with cleared storage. Screens are built one at a time. A
 * click records a started intent on the calling screen, run() builds the next screen from that
 * intent, and deliver() hands that screen's result code back to its caller, so a flow across
 * several screens is stepped through by hand. settle() has to follow every action that reaches the
 * backend, because the session's work runs on its executor and its answers land on the main
 * looper, and neither advances on its own here.
 */
package paymethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.AddConsumerAccountActivity;
import net.valdeza.turunjoukkoliikenne.activities.AddPaymentMethodActivity;
import net.valdeza.turunjoukkoliikenne.activities.ConsumerAccountsActivity;
import net.valdeza.turunjoukkoliikenne.activities.LoanActivity;
import net.valdeza.turunjoukkoliikenne.activities.RegisterForMorePaymentMethodsActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.GiftcardDetailActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.registration.RegistrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import api.AppSession;
import results.PaymentMethod;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/**
 * Adding a payment method from the payment-method list, the licence step of a type that needs
 * one, a gift card by its number and PIN, and the choices offered to a user who must register for
 * more methods.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMethodTest {
    /**
     * The application Robolectric provides; it is passed as both arguments to
     * SessionHelper.initialize.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // BackendStandIn is started before storage is cleared and the session initialized, so
        // registration below already talks to it.
        BackendStandIn.start();
        AppStorage.getInstance().clear();
        new SessionHelper().initialize(app, app);
        HashMap<String, String> consumer = new HashMap<>();
        // A random address gives each test its own consumer, so no test sees accounts added by
        // another.
        consumer.put("consumer_str_email", UUID.randomUUID() + "@example.com");
        consumer.put("consumer_str_password", "Secret123");
        // The callback ignores the answer; the tests check the outcome through the screens and
        // accountTypes() instead.
        AppSession.getInstance().registerConsumer(r -> true, consumer, AppSession.FORCE_SKIP_CACHE);
        // Registration has to finish before any test opens a screen that reads the consumer.
        settle();
    }

    /**
     * Each of the four rounds submits an empty task to the session executor and blocks on get()
     * until it has run, then runs everything queued on the main looper. Repeating lets a chain
     * move forward several steps, such as a main-thread callback that queues more background work
     * whose answer is posted back again. A chain longer than four rounds would still be unfinished
     * when the test asserts. ChooseAndIdentifyTest calls this method too.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ArrayList<String> accountTypes() {
        ArrayList<String> types = new ArrayList<>();
        // Keeps the order of getAccountsCopy and casts every entry to PaymentMethod, so tests can
        // compare the result as a string such as "[CARD]".
        for (Object account : AppSession.getInstance().getAccount().getAccountsCopy()) {
            types.add(((PaymentMethod) account).getType());
        }
        return types;
    }

    /** Opens the add screen (rows CARD, INVOICE and GIFTCARD_FOLI; IQ_BONUS gets none) with the allowed types. */
    private AddConsumerAccountActivity openAdd(String... allowed) {
        // The allowed types go in as a String array extra. openAdd() with no arguments passes an
        // empty array, and the later tests still click rows 1 and 2 after it, so an empty array is
        // expected to leave those rows usable.
        Intent intent = new Intent(app, AddConsumerAccountActivity.class).putExtra("ALLOWED_ACCOUNTS", allowed);
        return Robolectric.buildActivity(AddConsumerAccountActivity.class, intent).setup().get();
    }

    private static View row(AppCompatActivity activity, int index) {
        // The index is the child position in addPaymentMethodLayout: 0 card, 1 invoice, 2 gift
        // card, as openAdd's comment lists them.
        return ((ViewGroup) activity.findViewById(R.id.addPaymentMethodLayout)).getChildAt(index);
    }

    /** Finishes a started screen and hands its result to the screen that started it. */
    private static <T extends Activity> T run(Class<T> type, Activity caller) {
        // getNextStartedActivity removes the intent from the caller's queue, so the next call sees
        // a later one. The screen is then built from that very intent, which is what lets
        // deliver() match it back to the caller's request.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void deliver(Activity from, Activity to) {
        // The started screen's own intent identifies the request to the caller. Only the result
        // code is passed on, never result data. Idling afterwards runs the caller's reaction
        // before the test looks.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsAnAllowedMethodAndDisablesTheOthers() throws Exception {
        // Starts from the accounts list so the add screen gets the intent the list really sends;
        // ALLOWED_ACCOUNTS is then added to that intent.
        ConsumerAccountsActivity accounts = Robolectric.buildActivity(ConsumerAccountsActivity.class).setup().get();
        accounts.findViewById(R.id.btnAdd).performClick();
        Intent addIntent = shadowOf(accounts).getNextStartedActivity();
        AddConsumerAccountActivity add = Robolectric.buildActivity(AddConsumerAccountActivity.class,
                addIntent.putExtra("ALLOWED_ACCOUNTS", new String[]{"CARD"})).setup().get();

        // Four types exist but only three rows are shown, since IQ_BONUS gets none. Only CARD is
        // allowed, so row 0 alone is enabled.
        assertEquals(3, ((ViewGroup) add.findViewById(R.id.addPaymentMethodLayout)).getChildCount());
        assertTrue(row(add, 0).isEnabled());
        assertFalse(row(add, 1).isEnabled());
        assertFalse(row(add, 2).isEnabled());

        row(add, 0).performClick();
        // This settle lets the click start AddPaymentMethodActivity; the one after building it
        // lets its add request reach the backend and answer.
        settle();
        AddPaymentMethodActivity method = run(AddPaymentMethodActivity.class, add);
        assertEquals("CARD", method.getIntent().getStringExtra("CARD_TYPE"));
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(method).getResultCode());
        // The add screen ends with RESULT_OK and finishes only once the method screen's result has
        // been delivered to it.
        deliver(method, add);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        assertEquals("[CARD]", accountTypes().toString());
    }

    @Test
    public void aMethodAddedWhileTheScreenIsRotatedClosesTheRecreatedScreen() throws Exception {
        // The answer is held back until the screen has been recreated.
        CountDownLatch hold = new CountDownLatch(1);
        // The blocking task occupies the session executor until the latch is released after
        // recreate(). The checks are made on the instance recreate() returns, which must be the
        // one that receives RESULT_OK and finishes.
        AppSession.getInstance().getExecutor().submit(() -> { hold.await(); return null; });
        ActivityController<AddPaymentMethodActivity> controller = Robolectric.buildActivity(AddPaymentMethodActivity.class,
                new Intent(app, AddPaymentMethodActivity.class).putExtra("CARD_TYPE", "CARD")).setup();
        AddPaymentMethodActivity method = controller.recreate().get();
        // settle() waits on tasks submitted to this same executor, so the latch is released before
        // it.
        hold.countDown();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(method).getResultCode());
        assertTrue(method.isFinishing());
        assertEquals("[CARD]", accountTypes().toString());
    }

    @Test
    public void acceptedLicenceLetsTheMethodBeAdded() throws Exception {
        AddConsumerAccountActivity add = openAdd();
        // Row 1 is the invoice row; the click is expected to open the licence screen before any
        // add, keyed "_INVOICE_license".
        row(add, 1).performClick();
        settle();
        LoanActivity loan = run(LoanActivity.class, add);
        assertEquals("_INVOICE_license", loan.getIntent().getStringExtra("LicenseKey"));

        View ok = loan.findViewById(R.id.okButton);
        // OK stays disabled until the consent box is ticked, and one click on the box enables it.
        assertFalse(ok.isEnabled());
        loan.findViewById(R.id.consentCheckBox).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(loan).getResultCode());
        // Accepting records the licence on the consumer before the result goes back to the add
        // screen.
        assertTrue(AppSession.getInstance().getAccount().hasLicense("INVOICE"));

        deliver(loan, add);
        // Once RESULT_OK is delivered, the add screen goes on to AddPaymentMethodActivity, which
        // can now add INVOICE.
        AddPaymentMethodActivity method = run(AddPaymentMethodActivity.class, add);
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(method).getResultCode());
        assertEquals("[INVOICE]", accountTypes().toString());
    }

    @Test
    public void declinedLicenceAddsNothing() throws Exception {
        AddConsumerAccountActivity add = openAdd();
        row(add, 1).performClick();
        settle();
        LoanActivity loan = run(LoanActivity.class, add);
        loan.findViewById(R.id.cancelButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(loan).getResultCode());
        assertTrue(loan.isFinishing());
        deliver(loan, add);
        // After a declined licence the add screen starts nothing and stays open for another
        // choice.
        assertNull(shadowOf(add).getNextStartedActivity());
        assertFalse(add.isFinishing());

        // The backend refuses the type until its licence is accepted.
        AddPaymentMethodActivity method = Robolectric.buildActivity(AddPaymentMethodActivity.class,
                new Intent(app, AddPaymentMethodActivity.class).putExtra("CARD_TYPE", "INVOICE")).setup().get();
        // Opening the method screen straight for INVOICE, skipping the licence screen, must cancel
        // and leave no account and no licence.
        settle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(method).getResultCode());
        assertTrue(accountTypes().isEmpty());
        assertFalse(AppSession.getInstance().getAccount().hasLicense("INVOICE"));
    }

    @Test
    public void addsAGiftCardOfSeventeenDigitsAndItsPinAndRefusesAWrongPin() throws Exception {
        AddConsumerAccountActivity add = openAdd();
        // Two rounds run on the same add screen. The first PIN is refused and the second accepted,
        // so the add screen must stay open after a refusal and finish only after the success.
        for (String pin : new String[]{"321", "123"}) {
            row(add, 2).performClick();
            settle();
            AddPaymentMethodActivity method = run(AddPaymentMethodActivity.class, add);
            // The gift card screen is started for result by the method screen, so its intent comes
            // from the for-result queue and not from run().
            Intent open = shadowOf(method).getNextStartedActivityForResult().intent;
            GiftcardDetailActivity gift = Robolectric.buildActivity(GiftcardDetailActivity.class, open).setup().get();
            EditText number = gift.findViewById(R.id.cardNumberEdit);
            ((EditText) gift.findViewById(R.id.pinEdit)).setText(pin);
            number.setText("1234567890123456");
            // The PIN is set first. Sixteen digits keep Save disabled, and seventeen, the length
            // named in the test, let it be clicked.
            assertFalse(gift.findViewById(R.id.saveButton).isEnabled());
            number.setText("12345678901234567");
            gift.findViewById(R.id.saveButton).performClick();
            // The gift card screen's result intent is passed on as data here, unlike in deliver().
            shadowOf(method).receiveResult(open, shadowOf(gift).getResultCode(), shadowOf(gift).getResultIntent());
            settle();
            if (pin.equals("321")) {
                // Refused: the backend's message is shown and the screen closes when it goes.
                assertEquals(Activity.RESULT_CANCELED, shadowOf(method).getResultCode());
                assertEquals("Unknown gift card or wrong PIN",
                        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString());
                ShadowDialog.getLatestDialog().dismiss();
                settle();
                // The refused screen finishes only after the dialog is dismissed, and no account
                // has been added.
                assertTrue(method.isFinishing() && accountTypes().isEmpty());
            }
            // This delivers RESULT_CANCELED in the refused round and RESULT_OK in the accepted
            // round.
            deliver(method, add);
        }
        assertTrue(add.isFinishing());
        // Only the card from the accepted round was added.
        assertEquals("[GIFTCARD_FOLI]", accountTypes().toString());
    }

    @Test
    public void registerForMoreMethodsOffersRegistrationLoginAndBack() {
        RegisterForMorePaymentMethodsActivity screen =
                Robolectric.buildActivity(RegisterForMorePaymentMethodsActivity.class).setup().get();
        screen.findViewById(R.id.registerButton).performClick();
        // Each button's intent is checked right after its own click, because
        // getNextStartedActivity removes it from the queue.
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.loginButton).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), login.getComponent().getClassName());
        // The default of 0 makes a missing stage extra fail the check against 13.
        assertEquals(13, login.getIntExtra("appStartActivityNextStage", 0));
        screen.findViewById(R.id.backButton).performClick();
        assertTrue(screen.isFinishing());
    }
}
