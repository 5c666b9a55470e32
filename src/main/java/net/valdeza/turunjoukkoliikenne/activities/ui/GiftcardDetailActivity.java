/*
 * Collects a gift card number and PIN and returns them to the caller as the "value" and "pin"
 * extras with RESULT_OK; pressing back returns RESULT_CANCELED. The save button is enabled only
 * while both ShareCodeValidators accept their fields, and both are rechecked after every edit.
 * When the TRAVELCARD_NFC_READING flag is set and the device has an NFC adapter, the scan button
 * opens FoliTravelCardReaderActivity. Its "card_number" result is written into the card number
 * field, which runs the same validation again.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.binding.ActivityGiftcardDetailBinding;

import net.valdeza.turunjoukkoliikenne.activities.FoliTravelCardReaderActivity;
import net.payiq.kilpilahti.R;

import settings.FeatureFlags;

import validation.ShareCodeValidator;

import util.StatusBarUtils;
import util.LocaleWrapper;

public class GiftcardDetailActivity extends AppCompatActivity
{
    private ActivityGiftcardDetailBinding binding;

    private EditText cardNumberInput;
    private EditText pinInput;
    private ShareCodeValidator cardNumberValidator;
    private ShareCodeValidator pinValidator;
    /**
     * Registered during field initialisation because registerForActivityResult must be called
     * before the activity reaches STARTED.
     */
    private final ActivityResultLauncher travelCardLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onCardRead
    );

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.binding = ActivityGiftcardDetailBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        // Disabled at first; only the text watcher below enables it.
        binding.saveButton.setEnabled(false);

        // Each validator gets its error message and a number, 17 for the card number and 3 for the
        // PIN, which it checks against.
        this.cardNumberValidator = new ShareCodeValidator(getString(R.string.gift_card_length_error), 17);
        this.pinValidator = new ShareCodeValidator(getString(R.string.gift_card_pin_length_error), 3);

        if (binding.cardNumberLayout.getEditText() != null)
        {
            cardNumberInput = binding.cardNumberLayout.getEditText();
        }

        if (binding.pinLayout.getEditText() != null)
        {
            pinInput = binding.pinLayout.getEditText();
        }

        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // Both conditions are needed: with the flag off or no NFC hardware, the scan button stays
        // hidden and the reader can't be launched.
        if (FeatureFlags.getInstance().isEnabled("TRAVELCARD_NFC_READING") && adapter != null)
        {
            binding.scanButton.setVisibility(View.VISIBLE);
        }
        else
        {
            binding.scanButton.setVisibility(View.GONE);
        }

        String pageTitle = getResources().getString(R.string.add_gift_card_title);
        binding.toolbarLayout.toolbarTitle.setText(pageTitle);

        binding.cardNumberEdit.requestFocus();

        // These first checks run on the edit fields before any input, and their results are
        // ignored; the save state comes only from the watcher.
        this.cardNumberValidator.validate(binding.cardNumberEdit);
        this.pinValidator.validate(binding.pinEdit);

        binding.scanButton.setOnClickListener(this::onScanClick);
        binding.saveButton.setOnClickListener(this::onSaveClick);

        TextWatcher fieldTextListener = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) { }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) { }

            public void afterTextChanged(Editable s) {
                // The && short-circuits, so the PIN validator is not run while the card number
                // fails; for example, a PIN error is not checked until the card number passes.
                if (cardNumberValidator.validate(binding.cardNumberLayout)
                        && pinValidator.validate(binding.pinLayout))
                    binding.saveButton.setEnabled(true);
                else
                    binding.saveButton.setEnabled(false);
            }
        };

        // One watcher on both fields, so an edit to either one rechecks both before setting the
        // save button.
        cardNumberInput.addTextChangedListener(fieldTextListener);
        pinInput.addTextChangedListener(fieldTextListener);

        binding.cardNumberEdit.setOnEditorActionListener((view, actionID, event) -> this.onEditorAction(view, actionID, event));
    }

    private void launchCardReader() {
        Intent activityIntent = new Intent(this, FoliTravelCardReaderActivity.class);
        // SINGLE_TOP reuses a reader already on top of the stack instead of starting a second one.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activityIntent.putExtra("foliGiftCard", true);

        this.travelCardLauncher.launch(activityIntent);
    }

    private void onCardRead(ActivityResult cardReadActivityResult)
    {
        // A cancelled read or one with no data leaves the field unchanged.
        if (cardReadActivityResult.getResultCode() == RESULT_OK && cardReadActivityResult.getData() != null)
        {
            String newCardValue = cardReadActivityResult.getData().getStringExtra("card_number");
            if (newCardValue != null)
            {
                // setText fires the text watcher, so the save button is updated for the scanned
                // number.
                binding.cardNumberEdit.setText(newCardValue);
            }
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void onScanClick(View view)
    {
        this.launchCardReader();
    }

    /**
     * The texts are sent as typed, with no trimming; the validators have already accepted them
     * because save is enabled.
     */
    private void onSaveClick(View view)
    {
        String cardNumber = binding.cardNumberEdit.getText().toString();
        String pinNumber = binding.pinEdit.getText().toString();


        Intent resultIntent = new Intent();
        resultIntent.putExtra("value", cardNumber);
        resultIntent.putExtra("pin", pinNumber);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        // The event is null for IME actions, so check it before reading the key
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getKeyCode() == 66 && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Done or Next from the keyboard, or Enter pressed (key code 66 is KEYCODE_ENTER),
            // moves to the PIN field; returning true stops further handling of the action.
            binding.pinEdit.requestFocus();

            return true;
        }
        return false;
    }
}
