/*
 * Tests PIN confirmation on AcceptPurchaseActivity, which gets a card account and a one-product
 * purchase and reacts to each PIN as it is typed, with no button. No backend is started: the right
 * PIN is the one saved in setUp. The main looper is idled after every entry so the screen's
 * reaction is in place before the checks.
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.AcceptPurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.AppSession;
import results.PaymentMethod;
import session.SessionHelper;

/**
 * Confirming a purchase with the PIN: the right PIN accepts it, three wrong ones lock the PIN and
 * send the user to set a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptPurchaseTest {
    /**
     * Built again in setUp for every test.
     */
    private AcceptPurchaseActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        // The PIN saved here is the one rightPinAcceptsThePurchase enters.
        AppSession.getInstance().savePin("1234");
        PaymentMethod account = new PaymentMethod();
        account.setType("CARD");
        // The price is given here as a string, unlike the numbers used in the other tests; the
        // screen is still expected to show a price starting with 3.
        JSONObject product = new JSONObject().put("product_id", "SINGLE").put("name", "Single ticket")
                .put("price", "3.0").put("currency", "EUR");
        // The account goes under the lowercase key selected_account. Intent extra keys are
        // case-sensitive, so this is not the SELECTED_ACCOUNT key the payment tests use.
        Intent intent = new Intent(app, AcceptPurchaseActivity.class)
                .putExtra("selected_account", account)
                .putExtra("PURCHASEOBJECT", new purchase.PurchaseObject(
                        new JSONObject().put("product", new JSONArray().put(product))));
        activity = Robolectric.buildActivity(AcceptPurchaseActivity.class, intent).setup().get();
    }

    private void enter(String pin) {
        ((EditText) activity.findViewById(R.id.pinEdit)).setText(pin);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightPinAcceptsThePurchase() {
        assertTrue(((TextView) activity.findViewById(R.id.shop_detail_price)).getText().toString().startsWith("3"));
        enter("1234");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeWrongPinsLockThePinAndAskForANewOne() {
        enter("1111");
        // The warning is the resource text with {attempt} replaced by the attempt count, which is
        // 1 after the first wrong PIN.
        assertEquals(activity.getString(R.string.dlg_pin_invalid_message).replace("{attempt}", "1"),
                ((TextView) activity.findViewById(R.id.txtWarning)).getText().toString());
        enter("2222");
        enter("3333");
        // After the third wrong PIN a dialog fragment is expected; the last one found is taken.
        DialogFragment logout = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                logout = (DialogFragment) fragment;
            }
        }
        // Confirming the dialog starts ChangePinActivity, marked as coming from AcceptPurchase.
        logout.getDialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent changePin = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePinActivity.class.getName(), changePin.getComponent().getClassName());
        assertTrue(changePin.getBooleanExtra("FromAcceptPurchase", false));
        // Cancelling the PIN change sends the user to AppStartActivity. The default of 0 makes a
        // missing stage extra fail the check against 7.
        shadowOf(activity).receiveResult(changePin, Activity.RESULT_CANCELED, null);
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(7, start.getIntExtra("appStartActivityNextStage", 0));
    }
}
