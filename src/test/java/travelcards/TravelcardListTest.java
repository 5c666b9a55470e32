/*
 * Checks the travel card list built from the seeded account and the top-up flow that starts from a
 * card's row. The list screen is built and settled, then its RecyclerView rows and their nested
 * line rows are read directly. Pressing top-up records the card on the consumer in BackendStandIn
 * and queues the top-up screen. That screen is then built from the queued intent, and its product
 * rows lead either to identification or to the purchase screen carrying the chosen product.
 */
package travelcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import api.AppSession;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.IdentificationActivity;
import net.valdeza.turunjoukkoliikenne.activities.PurchaseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardTopUpActivity;
import purchase.PurchaseObject;
import stubs.backend.BackendStandIn;

/** The card list from the stand-in, and topping a card up through the purchase. */
@RunWith(RobolectricTestRunner.class)
public class TravelcardListTest extends TravelcardTestBase {

    private static TravelcardListActivity list() throws Exception {
        TravelcardListActivity list = Robolectric.buildActivity(TravelcardListActivity.class).setup().get();
        settle();
        return list;
    }

    @Test
    public void listsTheCardsWithTheirProducts() throws Exception {
        RecyclerView cards = list().findViewById(R.id.travelcard_list);
        // The count of 2 is the seeded card at position 0 plus a last row whose add-new-card view
        // is visible.
        assertEquals(2, cards.getAdapter().getItemCount());
        View card = cards.getChildAt(0);
        // The card number is shown without the TC- prefix, while the backend field checked below
        // holds the full id with the prefix.
        assertEquals("04A1B2C3D4E5F6", ((TextView) card.findViewById(R.id.card_number)).getText().toString());
        assertEquals("Travel card", ((TextView) card.findViewById(R.id.card_name_label)).getText().toString());
        RecyclerView lines = card.findViewById(R.id.card_lines);
        // The card holds its own nested list; the third row's trips-remaining value is the one
        // read.
        assertEquals("5", ((TextView) lines.getChildAt(2).findViewById(R.id.card_trips_remaining_value)).getText().toString());
        assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById(R.id.add_new_card).getVisibility());
        assertTrue(AppSession.getInstance().isTravelcardEnabled());
    }

    @Test
    public void topsUpACardThroughThePurchase() throws Exception {
        TravelcardListActivity list = list();
        ((RecyclerView) list.findViewById(R.id.travelcard_list)).getChildAt(0).findViewById(R.id.topUpTravelCardBtn).performClick();
        // The click goes to the backend before anything opens. settle() must therefore run before
        // the consumer's topup_card field holds the card id and the top-up screen's intent is
        // queued.
        settle();
        assertEquals("TC-04A1B2C3D4E5F6",
                BackendStandIn.start().consumer("test.user@example.com").getFields().optString("topup_card"));
        Intent topUpIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(TravelcardTopUpActivity.class.getName(), topUpIntent.getComponent().getClassName());

        // The network capabilities are set before the top-up screen is created, so the screen sees
        // an active network with internet access from its first lifecycle step.
        ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
        TravelcardTopUpActivity topUp = Robolectric.buildActivity(TravelcardTopUpActivity.class, topUpIntent).setup().get();
        settle();
        RecyclerView products = topUp.findViewById(R.id.travelCardProducts);
        assertEquals(2, products.getAdapter().getItemCount());
        // The order matters. Row 1 opens identification, and reading that intent takes it off the
        // started-activity queue, so the next intent after clicking row 0 is the purchase.
        products.getChildAt(1).performClick();
        assertEquals(IdentificationActivity.class.getName(), shadowOf(topUp).getNextStartedActivity().getComponent().getClassName());
        products.getChildAt(0).performClick();
        Intent purchase = shadowOf(topUp).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // The chosen product travels as a serialized PurchaseObject under PURCHASEOBJECT; row 0's
        // main product is CARD_VALUE_20.
        PurchaseObject object = (PurchaseObject) purchase.getSerializableExtra("PURCHASEOBJECT");
        assertEquals("CARD_VALUE_20", object.getMainProduct().getProductId());
    }
}
