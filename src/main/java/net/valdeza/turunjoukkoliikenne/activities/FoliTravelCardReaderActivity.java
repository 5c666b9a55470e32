/*
 * Reads an NFC travel card and hands the card number back to the caller as the "card_number"
 * result extra. onCreate sets RESULT_CANCELED as the default and turns on reader mode. Tags then
 * arrive through the reader-mode callback or through onNewIntent, and both paths go to handleTag.
 * handleTag first rebuilds the tag with fixTagParcel. If MIFARE Classic looks supported and the
 * tag has an id, it returns the id as hex; otherwise it parses the card with TravelCardParser on a
 * worker thread. Either way the activity finishes. Reader mode is turned off in onPause and turned
 * on again in onStart and onResume.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;

import net.payiq.kilpilahti.R;

import app.binding.CardReaderBinding;

import app.dialog.ConfirmDialog;

import util.StatusBarUtils;
import util.TravelCardParser;

/**
 * Activity that implements the travel card reading with NFC.
 */
public class FoliTravelCardReaderActivity extends AppCompatActivity {
    /**
     * Null until enableReaderMode runs, and still null when the device has no NFC adapter; every
     * use checks for null.
     */
    protected NfcAdapter nfcAdapter;
    private CardReaderBinding binding;
    /**
     * Empty until a card is read; returnCardNumber only sets a result when this is non-empty.
     */
    private String cardNumber = "";

    private void disableReaderMode() {
        if (nfcAdapter != null)
            nfcAdapter.disableReaderMode(this);
    }

    private void checkNfcEnabled() {
        if (nfcAdapter != null) {
            if (!nfcAdapter.isEnabled()) {
                // The dialog appears only when an adapter exists but NFC is switched off; the
                // button pressed goes to handleNfcDialogResult.
                ConfirmDialog.showWithButtonResIds(
                        getSupportFragmentManager(),
                        R.string.nfc_is_not_in_use,
                        R.string.nfc_goto_settings,
                        R.string.dlg_common_button_yes,
                        R.string.dlg_common_button_cancel,
                        this::handleNfcDialogResult
                );
            }
        }
    }


    /**
     * Rebuilds a Tag so that the SAK is on the first NfcA extras and MifareClassic
     * gets the NfcA extras when it has none.
     */
    public static Tag fixTagParcel(Tag oldTag) {
        // A null tag is passed straight back as null.
        if (oldTag == null) {
            return null;
        }

        // Tech names by index; the same index selects the matching entry in techExtrasArray.
        String[] techList = oldTag.getTechList();

        // The tag is serialised and the parcel is rewound. The fields below must be read in
        // exactly the order Tag writes them; a read out of order would shift every later field.
        Parcel oldParcel = Parcel.obtain();
        oldTag.writeToParcel(oldParcel, 0);
        oldParcel.setDataPosition(0);

        byte[] tagId;
        int[] techListArray;
        Bundle[] techExtrasArray;
        int serviceHandle;
        long cookie = 0;
        int isMock;
        IBinder tagService;

        // A negative length stands for no id and becomes an empty array.
        int len = oldParcel.readInt();
        if (len >= 0) {
            tagId = new byte[len];
            oldParcel.readByteArray(tagId);
        } else {
            tagId = new byte[0];
        }

        len = oldParcel.readInt();
        techListArray = new int[len];
        oldParcel.readIntArray(techListArray);

        // Entries in this array may be null for techs without extras.
        techExtrasArray = (Bundle[]) oldParcel.createTypedArray(Bundle.CREATOR);
        serviceHandle = oldParcel.readInt();
        // From Android 15 the tag's cookie follows the service handle.
        if (Build.VERSION.SDK_INT >= 35) {
            cookie = oldParcel.readLong();
        }
        // When isMock is non-zero no binder follows in the parcel, so none is read.
        isMock = oldParcel.readInt();
        tagService = ((isMock == 0) ? oldParcel.readStrongBinder() : null);
        oldParcel.recycle();

        // The loop ORs together the SAK from every NfcA entry. sakOnFirstNfcA ends up describing
        // the last NfcA entry that had a SAK. Example: NfcA at 0 with no SAK and NfcA at 2 with
        // SAK 0x08 gives sak 0x08 and sakOnFirstNfcA false, so 0x08 is written into entry 0. NfcA
        // entries at 0 with SAK 0x08 and at 2 with SAK 0x10 give 0x18, also written into entry 0.
        boolean sakOnFirstNfcA = true;
        short sak = 0;
        int techNfcA = -1;
        // -1 means the tech was not found; techNfcA keeps the first NfcA index and techMifare the
        // last MifareClassic index.
        int techMifare = -1;
        for (int i = 0; i < techList.length; i++) {
            if (techList[i].equals(NfcA.class.getName())) {
                // Merge every SAK found into one value.
                if (techNfcA == -1) {
                    techNfcA = i;
                }
                if (techExtrasArray[i] != null && techExtrasArray[i].containsKey("sak")) {
                    sak |= techExtrasArray[i].getShort("sak");
                    sakOnFirstNfcA = techNfcA == i;
                }
            } else if (techList[i].equals(MifareClassic.class.getName())) {
                techMifare = i;
            }
        }

        boolean rebuildTag;
        // sakOnFirstNfcA can only become false inside the NfcA branch, after techNfcA has been
        // set, so the index is valid here.
        if (!sakOnFirstNfcA) {
            // Add the SAK back in to the first NFCA extras.
            techExtrasArray[techNfcA].putShort("sak", sak);
            rebuildTag = true;
        } else {
            rebuildTag = false;
        }

        // A MifareClassic entry without extras gets the same Bundle object as the first NfcA
        // entry. When there is nothing to copy and no SAK was moved, the original tag is returned
        // unchanged.
        if (techNfcA != -1 && techMifare != -1 && techExtrasArray[techMifare] == null) {
            // Copy the NFCA extras to Mifare
            techExtrasArray[techMifare] = techExtrasArray[techNfcA];
        } else if (!rebuildTag) {
            // No need to recreate the new tag.
            return oldTag;
        }

        // Re-build the Tag object from the changed extras.
        Parcel newParcel = Parcel.obtain();
        // The write order mirrors the read order above field by field, including the
        // version-dependent cookie and the binder, which is written only when it was read.
        newParcel.writeInt(tagId.length);
        newParcel.writeByteArray(tagId);
        newParcel.writeInt(techListArray.length);
        newParcel.writeIntArray(techListArray);
        newParcel.writeTypedArray(techExtrasArray, 0);
        newParcel.writeInt(serviceHandle);
        if (Build.VERSION.SDK_INT >= 35) {
            newParcel.writeLong(cookie);
        }
        newParcel.writeInt(isMock);
        if (isMock == 0) {
            newParcel.writeStrongBinder(tagService);
        }
        newParcel.setDataPosition(0);

        // Tag.CREATOR reads the rewound parcel, so the new Tag carries the changed extras.
        Tag newTag = Tag.CREATOR.createFromParcel(newParcel);
        newParcel.recycle();
        return newTag;
    }

    /**
     * Get tag from intent.
     */
    private Tag getTagFromIntent(Intent intent) {
        // On API 33 and above the typed getParcelableExtra overload is used; older versions use
        // the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag.class);
        } else {
            return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }
    }

    private void handleNfcDialogResult(DialogInterface dialog, int which) {
        // After the positive button the activity stays open on top of the settings screen, and
        // onResume turns reader mode back on. Any other button dismisses the dialog and finishes
        // with the default RESULT_CANCELED.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // open the NFC settings
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
        } else {
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Runs on the worker thread started by handleTag. An empty parse result leaves RESULT_CANCELED
     * in place, and the activity finishes in both cases.
     */
    private void readCardData(Tag tag) {
        String data = new TravelCardParser(tag).parse();
        if (!data.isEmpty()) {
            String.format("Foli travel card data of %d bytes. Received data : %s", data.length(), data);
            this.cardNumber = data;
            returnCardNumber();
        } else {
            Log.e("FoliTCReaderActivity", "read failed.");
        }
        finish();
    }

    private void onTagDiscovered(Tag tag) {
        handleTag(tag);
    }

    private void enableReaderMode() {
        // checkNfcEnabled runs before nfcAdapter is assigned. On the very first call from onCreate
        // the field is still null, so no dialog appears then; the call from onStart sees the
        // adapter.
        checkNfcEnabled();
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            // Polls for NFC-A and NFC-B tags and skips the NDEF check; every discovered tag goes
            // to handleTag through onTagDiscovered.
            nfcAdapter.enableReaderMode(
                    this,
                    this::onTagDiscovered,
                    NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                    null
            );
        }
    }

    private void returnCardNumber() {
        // Send card number to parent
        if (this.cardNumber != null && !this.cardNumber.isEmpty()) {
            Intent result = new Intent();
            result.putExtra("card_number", this.cardNumber);
            setResult(RESULT_OK, result);
        }
    }

    private static String toHex(byte[] bytes) {
        // BigInteger(1, ...) treats the bytes as unsigned, and the width of two digits per byte
        // keeps leading zeros: bytes {0x01, 0xAB} become "01AB", not "1AB".
        return String.format("%0" + (bytes.length * 2) + "X", new BigInteger(1, bytes));
    }

    /**
     * Handles a tag found in reader mode or delivered with a new intent.
     */
    public void handleTag(Tag gotTag) {
        // A null tag stays null here, so isMifareSupported throws. That exception is caught and
        // logged like any other, and reading falls through to the worker thread.
        Tag fixedTag = fixTagParcel(gotTag);
        try {
            // Use the UID as the card number, if possible
            if (isMifareSupported(fixedTag)) {
                if (fixedTag.getId() != null) {
                    this.cardNumber = toHex(fixedTag.getId());
                    returnCardNumber();
                    finish();
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("FoliTCReaderActivity", "Exception when checking Mifare Classic", e);
        }

        // Read the card data on a worker thread.
        new Thread(()->{ readCardData(gotTag); }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Event handler for clicking the cancel button
     *
     * @param view button pressed
     */
    public void onClickCancel(View view) {
        // Cancel goes through the back path, so the result stays RESULT_CANCELED.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CardReaderBinding.inflate(getLayoutInflater());
        // The "foliGiftCard" extra only changes which instruction text is shown.
        boolean gift = getIntent().getBooleanExtra("foliGiftCard", false);
        if (gift) {
            binding.infoText.setText(R.string.nfc_scan_giftcard);
        } else {
            binding.infoText.setText(R.string.nfc_scan);
        }
        setContentView(binding.getRoot());
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
        enableReaderMode();
        // This is the default result; it is replaced only when returnCardNumber finds a non-empty
        // card number.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String.format("Discovered tag with intent: %s", intent);
        Tag tagFromIntent = getTagFromIntent(intent);
        if (tagFromIntent != null)
            String.format("tagFromIntent %s", tagFromIntent);
        // Only ACTION_TECH_DISCOVERED intents are handled; the tag may still be null at this
        // point.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            handleTag(tagFromIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reader mode stays off while the activity is paused.
        disableReaderMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nfcAdapter != null) {
            // Reader mode is turned back on only when an adapter was found earlier;
            // enableReaderMode also repeats the NFC-enabled check.
            enableReaderMode();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs after the call in onCreate, so on first start reader mode is enabled twice and
        // the NFC-enabled dialog can now appear.
        enableReaderMode();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true when the tag's tech list names MifareClassic, or else when the /dev/pn544 file
     * exists. Every other path returns false, including a missing adapter, both exits of the
     * /system/lib scan and the final return, because supportMfc is never set in that branch.
     */
    boolean isMifareSupported(Tag tag) {
        boolean supportMfc = false;
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        if (adapter != null) {
            boolean techListHasMifare = Arrays.asList(tag.getTechList()).contains(MifareClassic.class.getName());
            if (techListHasMifare) {
                supportMfc = true;
            } else if (new File("/dev/pn544").exists()) {
                supportMfc = true;
            } else {
                File dev = new File("/dev/bcm2079x-i2c");
                // This branch is taken for one specific manufacturer and model, or when
                // /dev/bcm2079x-i2c is missing.
                if ((android.os.Build.MANUFACTURER.equals("LENOVO") && android.os.Build.MODEL.equals("Lenovo P2a42")) || !dev.exists()) {
                    File folder = new File("/system/lib");
                    File[] files = folder.listFiles();
                    for (File f : files) {
                        if (f.isFile()) {
                            String sf = f.getName();
                            if (sf.startsWith("libnfc")) {
                                if (sf.contains("brcm")) {
                                    return supportMfc;
                                }
                            }
                        }
                    }
                    return supportMfc;
                }
            }
        }
        return supportMfc;
    }
}
