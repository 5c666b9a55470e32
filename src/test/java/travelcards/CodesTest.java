package travelcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.squareup.picasso.PicassoProvider;

import api.AppSession;
import purchase.PurchaseObject;
import results.PaymentMethod;
import stubs.backend.BackendStandIn;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.CouponCodeActivity;
import net.valdeza.turunjoukkoliikenne.activities.SelectPaymentPrePurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.UserSettingsActivity;
import net.valdeza.turunjoukkoliikenne.activities.TicketAndCouponCodeActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;

/** Redeeming share codes and coupon codes. */
@RunWith(RobolectricTestRunner.class)
public class CodesTest extends TravelcardTestBase {

    /**
     * Each call builds a fresh screen and sets the text directly, so any enabling of the action
     * button has to follow from the text change alone.
     */
    private static ReceiveShareCodeActivity typeCode(String code) {
        ReceiveShareCodeActivity screen = Robolectric.buildActivity(ReceiveShareCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.shareCodeEdit)).setText(code);
        return screen;
    }

    @Test
    public void redeemsAShareCodeOnceAndRefusesMalformedOnes() throws Exception {
        ArrayList<Intent> completed = new ArrayList<>();
        // Counts completion broadcasts, so the test can show that the refused code adds none.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter("WebShopFragment.ACTION_ON_PURCHASE_COMPLETED"));

        // A two-character code leaves the action button disabled.
        assertFalse(typeCode("SH").findViewById(R.id.actionButton).isEnabled());

        ReceiveShareCodeActivity valid = typeCode("share1");
        valid.findViewById(R.id.actionButton).performClick();
        settle();
        assertEquals(View.VISIBLE, valid.findViewById(R.id.ticketView).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(valid).getResultCode());
        assertEquals(1, completed.size());
        // The successful screen is only required to be finishing after 1.5 s of main-looper time
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(valid.isFinishing());

        // The same code in upper case is refused as already used, and the count of completion
        // broadcasts stays at one.
        ReceiveShareCodeActivity used = typeCode("SHARE1");
        used.findViewById(R.id.actionButton).performClick();
        settle();
        assertEquals("The code has already been used", ((TextView) used.findViewById(R.id.errorText)).getText().toString());
        // After a refusal, the action button is relabelled with the exit title.
        assertEquals(used.getString(R.string.dlg_exit_title), ((Button) used.findViewById(R.id.actionButton)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(used).getResultCode());
        assertEquals(1, completed.size());
    }

    @Test
    public void hubOpensTheCodeScreensAndACouponIsCreditedOnceAsABonusToPayWith() throws Exception {
        TicketAndCouponCodeActivity hub = Robolectric.buildActivity(TicketAndCouponCodeActivity.class).setup().get();
        hub.findViewById(R.id.use_ticket_code_card_button).performClick();
        // getNextStartedActivity removes the intent from the queue, so the next call returns the
        // coupon screen's intent.
        assertEquals(ReceiveShareCodeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.use_coupon_code_card_button).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        // The same intent is used twice: the first redemption finishes its screen, while the
        // second screen stays open.
        for (int i = 0; i < 2; i++) {
            CouponCodeActivity coupon = Robolectric.buildActivity(CouponCodeActivity.class, open).setup().get();
            ((EditText) coupon.findViewById(R.id.couponCodeEdit)).setText("WELCOME5");
            coupon.findViewById(R.id.couponRedeemButton).performClick();
            settle();
            assertEquals(i == 0, coupon.isFinishing());
        }
        assertTrue(BackendStandIn.start().consumer("test.user@example.com").getFields()
                .getJSONArray("consumer_account").toString().contains("COUPON-WELCOME5"));

        // The consumer is fetched again, as the main window does when the user returns to it.
        AppSession.getInstance().fetchWithCallback(r -> true, AppSession.FORCE_SKIP_CACHE);
        settle();
        // Spinners report a selection on layout as Android does (see settings.SettingsTest).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Robolectric.setupContentProvider(PicassoProvider.class);
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        settle();
        TextView bonus = settings.findViewById(R.id.settings_iqbonus_left_text);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        // Only checks that a "5" appears somewhere in the text, not how it is formatted.
        assertTrue(bonus.getText().toString().contains("5"));
        AtomicReference<PurchaseObject> offer = new AtomicReference<>();
        // The callback stores the prepared PurchaseObject. If it never runs during settle, offer
        // stays null and building the intent below throws.
        AppSession.getInstance().getPurchaseService().preparePurchase(new ArrayList<>(List.of("SINGLE")), null, null, (p, r) -> {
            offer.set(p);
            return true;
        });
        settle();
        // Hands the prepared offer and its product to the payment screen as extras.
        SelectPaymentPrePurchaseActivity select = Robolectric.buildActivity(SelectPaymentPrePurchaseActivity.class, new Intent(hub, SelectPaymentPrePurchaseActivity.class)
                .putExtra("SELECTED_PRODUCTS", offer.get().getProduct()).putExtra("PURCHASEOBJECT", offer.get())).setup().get();
        ViewGroup rows = select.findViewById(R.id.addPaymentMethodLayout);
        boolean bonusOffered = false;
        // Counts only rows that are enabled and tagged with a PaymentMethod of type IQ_BONUS; |=
        // keeps the result true once such a row has been seen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            bonusOffered |= rows.getChildAt(i).isEnabled() && rows.getChildAt(i).getTag() instanceof PaymentMethod
                    && "IQ_BONUS".equals(((PaymentMethod) rows.getChildAt(i).getTag()).getType());
        }
        assertTrue(bonusOffered);
    }

    @Test
    public void aShareCodeTheAppWasStartedWithIsRedeemedFromTheMainWindow() {
        // The code is stored before MainActivity is built, so the main window finds it during
        // setup.
        AppSession.getInstance().getSettings().setShareCode("USED22");
        // Android creates the manifest's providers at start; Picasso's gives Picasso the context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity must have started the redeem screen during its own setup.
        Intent redeem = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceiveShareCodeActivity.class.getName(), redeem.getComponent().getClassName());
        ReceiveShareCodeActivity screen = Robolectric.buildActivity(ReceiveShareCodeActivity.class, redeem).setup().get();
        assertEquals("USED22", ((EditText) screen.findViewById(R.id.shareCodeEdit)).getText().toString());
        assertTrue(screen.findViewById(R.id.actionButton).isEnabled());
        // Backing out of the redeem screen must clear the stored share code.
        screen.onBackPressed();
        assertEquals("", AppSession.getInstance().getSettings().getShareCode());
    }
}
