/*
 * Drives the travel card detail screen under Robolectric against the backend that the base class
 * has signed into. The tests save a new card, refuse a number of the wrong length, reopen and
 * delete the saved card, keep an edited name across a stop and restart, and fill the number from a
 * dispatched NFC tag. Every screen is built by show(), which first fetches the card list and
 * settles, so the session already holds the cards when the screen starts. Results are checked on
 * screen and also by fetching the list again, so a pass shows that the change reached the backend
 * and not only the view.
 */
package travelcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import api.AppSession;
import helpers.CardLookup;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.FoliTravelCardReaderActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardDetailActivity;

/** Adding, refusing and deleting a card on the detail screen, and reading its number by NFC. */
@RunWith(RobolectricTestRunner.class)
public class TravelcardDetailTest extends TravelcardTestBase {

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle further.
     * The fetch callback is empty because only the fetch's effect on the session's card store
     * matters. The SELECTED_CARD_ID extra is either ADD_CARD, for the new-card form, or a card id
     * such as TC-0A0B0C0D.
     */
    private static ActivityController<TravelcardDetailActivity> show(String cardId) throws Exception {
        AppSession.getInstance().getTravelCards().fetchCards((cards, error) -> { });
        settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelcardDetailActivity.class)
                .putExtra("SELECTED_CARD_ID", cardId);
        // setup() runs create, start and resume, and the following settle() lets any loading that
        // the screen started finish before a test touches its views.
        ActivityController<TravelcardDetailActivity> detail = Robolectric.buildActivity(TravelcardDetailActivity.class, intent).setup();
        settle();
        return detail;
    }

    private static TravelcardDetailActivity open(String cardId) throws Exception {
        return show(cardId).get();
    }

    /**
     * Fetches the list afresh and passes it out through a one-element array, because a lambda can
     * only write to an effectively final local. The result is read only after settle(), once the
     * callback has run; otherwise it would still be null.
     */
    private static JSONArray fetchedCards() throws Exception {
        JSONArray[] cards = new JSONArray[1];
        AppSession.getInstance().getTravelCards().fetchCards((list, error) -> cards[0] = list);
        settle();
        return cards[0];
    }

    @Test
    public void addsACardRefusingANumberOfTheWrongLengthThenDeletesIt() throws Exception {
        TravelcardDetailActivity detail = open("ADD_CARD");
        ((EditText) detail.findViewById(R.id.travelcard_name_edit)).setText("Work");
        EditText number = detail.findViewById(R.id.travelcard_number_edit);
        // Six hex digits is the refused case: the screen stays open, the invalid marker shows and
        // nothing is stored. Eight digits, below, is saved under TC- followed by the number, and
        // the typed name is stored under that id.
        number.setText("0A0B0C");
        detail.findViewById(R.id.button_save).performClick();
        settle();
        assertFalse(detail.isFinishing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.travelcard_invalid).getVisibility());
        assertNull(CardLookup.findCard("TC-0A0B0C", fetchedCards()));

        number.setText("0A0B0C0D");
        detail.findViewById(R.id.button_save).performClick();
        settle();
        assertTrue(detail.isFinishing());
        assertNotNull(CardLookup.findCard("TC-0A0B0C0D", fetchedCards()));
        assertEquals("Work", AppSession.getInstance().getTravelCards().getCardName("TC-0A0B0C0D"));

        // Reopening by the id TC-0A0B0C0D shows the number without its TC- prefix.
        TravelcardDetailActivity existing = open("TC-0A0B0C0D");
        assertEquals("0A0B0C0D", ((EditText) existing.findViewById(R.id.travelcard_number_edit)).getText().toString());
        existing.findViewById(R.id.button_delete).performClick();
        // Delete asks first. Idling lets the confirmation dialog fragment be added before dialog()
        // looks for it, and only its OK removes the card and closes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        dialog(existing).getDialog().findViewById(R.id.buttonOk).performClick();
        settle();
        assertTrue(existing.isFinishing());
        assertNull(CardLookup.findCard("TC-0A0B0C0D", fetchedCards()));
    }

    @Test
    public void keepsAnEditedNameWhenTheScreenIsShownAgain() throws Exception {
        ActivityController<TravelcardDetailActivity> detail = show("TC-04A1B2C3D4E5F6");
        EditText name = detail.get().findViewById(R.id.travelcard_name_edit);
        name.setText("Weekend");
        // A stop and restart keeps the same activity instance, so the same EditText must still
        // hold the edited name after any reload on resume has settled. A reload that rewrote the
        // fields from the stored card would bring the old name back.
        detail.pause().stop().restart().start().resume();
        settle();
        assertEquals("Weekend", name.getText().toString());
    }

    @Test
    public void readsTheCardNumberFromAnNfcTag() throws Exception {
        // Hardware, system feature and enabled state are all set before the screen opens. The scan
        // button starts the reader for a result, and that request intent is used to build the
        // reader separately.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);
        TravelcardDetailActivity detail = open("ADD_CARD");
        detail.findViewById(R.id.button_scan_tc).performClick();
        Intent scan = shadowOf(detail).getNextStartedActivityForResult().intent;
        FoliTravelCardReaderActivity reader = Robolectric.buildActivity(FoliTravelCardReaderActivity.class, scan).setup().get();

        // A MIFARE Classic card as Android hands it: NfcA extras only, which the reader rebuilds.
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[] {0x04, 0x00});
        // Two technologies with one extras bundle each: the NfcA bundle, and none for the second.
        // The number is expected as the tag ID in uppercase hex, so bytes 04 A1 00 1F give
        // 04A1001F.
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA1, 0x00, 0x1F}, new int[] {1, 8}, new Bundle[] {nfcA, null}, 0L);
        shadowOf(adapter).dispatchTagDiscovered(tag);

        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        // Robolectric does not hand the reader's result back by itself, so it is passed to the
        // detail screen together with the same request intent.
        shadowOf(detail).receiveResult(scan, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals("04A1001F", ((EditText) detail.findViewById(R.id.travelcard_number_edit)).getText().toString());
    }
}
