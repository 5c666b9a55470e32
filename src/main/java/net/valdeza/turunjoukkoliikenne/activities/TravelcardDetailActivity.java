/*
 * Lets the user add a travel card, or view and delete an existing one. The card id from the intent
 * picks the mode: null, empty or "ADD_CARD" hides the delete button; otherwise onStart finds the
 * card's JSON in the cached list or fetches the list, and populateFields fills the form. Save
 * sends the name, number and the spinner's card type to AppSession, and delete asks for
 * confirmation first. When an NFC feature flag is on and the device has NFC, a reader activity can
 * fill in the card number. A loading dialog covers each network call, and each result handler
 * dismisses it.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import results.ApiResponse;

import net.payiq.kilpilahti.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.binding.TravelcardDetailBinding;

import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;

import helpers.CardLookup;

import settings.FeatureFlags;

import util.DrawableUtils;
import util.ErrorDialogs;
import util.KeyboardUtils;
import util.LocaleWrapper;
import util.StatusBarUtils;

public class TravelcardDetailActivity extends AppCompatActivity {

    /**
     * Dismisses the loading dialog and clears the field, so the next showDialog creates a new one.
     */
    public void hideDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Shows at most one loading dialog; calls made while one is up do nothing.
     */
    public void showDialog() {
        if(dialog==null) {
            dialog = LoadingDialogs.show(getSupportFragmentManager());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }
    // id of currently selected card
    private String cardId = null;
    // Card data (id, number, etc) from JSON response
    private JSONObject cardJson;
    private DialogFragment dialog;
    private TravelcardDetailBinding binding;
    // The card types in the spinner's order (types without a name are left out of it)
    private final ArrayList<String> spinnerTypes = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = TravelcardDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
        cardId = getIntent().getStringExtra("SELECTED_CARD_ID");

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if(FeatureFlags.getInstance().isEnabled("TRAVELCARD_NFC_READING") && nfcAdapter != null) {
            binding.scanTcButton.setVisibility(View.VISIBLE);
        } else {
            binding.scanTcButton.setVisibility(View.GONE);
        }
        String titleText = getResources().getString(R.string.add_travel_card_title);
        binding.toolbar.toolbarTitle.setText(titleText);
        binding.travelcardNumberEdit.requestFocus();

        if(cardId == null || cardId.isEmpty() || cardId.equals("ADD_CARD")) {
            binding.deleteButton.setVisibility(View.GONE);
        }

        binding.scanTcButton.setOnClickListener((View v)->onReadCardClicked(v) );
        binding.saveButton.setOnClickListener((View v)-> onSaveClicked(v) );
        binding.deleteButton.setOnClickListener((View v)-> onDeleteClicked(v) );
        binding.travelcardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        populateFields();

        binding.travelcardNumberEdit.setOnEditorActionListener((TextView pv, int actionId, KeyEvent event) -> {return onEditorAction(pv, actionId, event);});
    }

    /**
     * Done, Next or an Enter key-down hides the keyboard, removes focus from the number field and
     * returns true so the editor skips its default handling; any other action returns false.
     */
    private boolean onEditorAction( TextView pv, int actionId, KeyEvent event) {
        boolean consumed = false;
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            KeyboardUtils.hideKeyboard(this, binding.travelcardNumberEdit);
            binding.travelcardNumberEdit.clearFocus();
            consumed = true;
        }
        return consumed;
    }

    private void launchCardReader() {
        Intent intent = new Intent(this, FoliTravelCardReaderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultLauncher.launch(intent);
    }

    /**
     * Only RESULT_OK with a non-null card_number extra changes the number field; a cancelled or
     * empty read leaves the field as typed.
     */
    private void onCardNumberRead(ActivityResult result) {
        boolean ok = result.getResultCode() == RESULT_OK;
        if(ok) {
            Intent data = result.getData();
            if(data != null) {
                String card_number = data.getStringExtra("card_number");
                if(card_number != null) {
                    binding.travelcardNumberEdit.setText(card_number);
                }
            }
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> onCardNumberRead(result));

    private void onReadCardClicked(View v) {
        launchCardReader();
    }
    /**
     * For these response codes the invalid-card marker is hidden again after a failed save; the
     * error dialog is shown either way.
     */
    private boolean isRetryableError(ApiResponse r) {
        int code = r.getCode();
        return (
                code == 5 ||
                        code == 30 ||
                        code == 8193
        );
    }
    /**
     * Success closes the screen. Failure shows the invalid-card marker, and when there is a
     * response also the error dialog; a null response leaves only the marker.
     */
    private void onSaveResult(boolean success, ApiResponse r) {
        hideDialog();
        if(success) {
            finish();
        } else {
            binding.travelcardInvalid.setVisibility(View.VISIBLE);
            if(r != null) {
                if(isRetryableError(r)) {
                    binding.travelcardInvalid.setVisibility(View.GONE);
                }
                ErrorDialogs.showError(getSupportFragmentManager(), this, r);
            }
        }
    }
    /**
     * The spinner position indexes the types the spinner shows. With no selection, or an index
     * past the list, nothing is saved and no dialog opens.
     */
    private void onSaveClicked(View v) {
        String name = binding.travelcardNameEdit.getText().toString();
        String number = binding.travelcardNumberEdit.getText().toString();
        int cardTypeIndex = binding.travelcardTypeSpinner.getSelectedItemPosition();
        ArrayList<String> cardTypes = spinnerTypes;
        String type = null;
        if(cardTypeIndex < 0) {
            // no card type selected
            return;
        }
        if(cardTypes.size() > cardTypeIndex) {
            type = cardTypes.get(cardTypeIndex);
        }
        if(type == null) {
            // selected index is not contained in cardTypes
            return;
        }
        // The dialog opened here is dismissed in onSaveResult.
        showDialog();
        AppSession
            .getInstance()
            .getTravelCards()
            .addCard(
                name,
                number,
                type,
                (success,r)-> onSaveResult(success,r)
            );
    }
    /**
     * Acts only once cardJson is known, that is, for an existing card that has been found; for a
     * new card or one not yet loaded the tap does nothing.
     */
    private void onDeleteClicked(View v) {
        if(cardJson == null) {
            return;
        }
        String card_id = cardJson.optString("id", "");
        if(card_id!=null) {
            confirmDelete(card_id);
        }
    }

    /**
     * A non-null response means the fetch failed, and only the error is shown; otherwise the card
     * is looked up in the fetched list and the form is refilled, with cardJson staying null if the
     * id is not in the list.
     */
    private void onCardsLoaded(JSONArray cards, ApiResponse r) {
        hideDialog();
        if(r != null) {
            ErrorDialogs.showError(getSupportFragmentManager(), this, r);
        } else {
            cardJson = CardLookup.findCard(cardId, cards);
            populateFields();
        }
    }

    /**
     * Only the positive button deletes; any other button closes without action.
     */
    private void onDeleteConfirmed(String card_id, DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            deleteCard(card_id);
        }
    }
    private void confirmDelete(String card_id) {
        ConfirmDialog.showWithResIdsAndListener(
            getSupportFragmentManager(),
            R.string.dialog_are_you_sure,
            0,
            (dialogInterface,i)->onDeleteConfirmed(card_id,dialogInterface,i)
        );
    }
    /**
     * Rebuilds spinnerTypes in step with the displayed names: a type whose display name is empty
     * is left out of both lists, so spinner position i maps to spinnerTypes.get(i). E.g. types [A,
     * B, C] where B has no name show names for A and C, and position 1 maps to C.
     */
    private void populateFields() {
        ArrayList<String> cardTypes = AppSession.getInstance().getTravelCards().getCardTypes();
        // type spinner
        if(binding.travelcardTypeSpinner != null) {
            ArrayList<String> types = new ArrayList<String>();
            spinnerTypes.clear();
            for(String type : cardTypes) {
                String name = DrawableUtils.getTypeName(this, type);
                if(!name.isEmpty()) {
                    types.add(name);
                    spinnerTypes.add(type);
                }
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_item, types);
            binding.travelcardTypeSpinner.setAdapter(arrayAdapter);
        }

        // The count covers all types, not just the shown ones; with one type or none, position 0
        // is selected and the spinner is disabled and hidden.
        int cnt = cardTypes.size();
        if(cnt<=1) {
            if(binding.travelcardTypeSpinner != null) {
                binding.travelcardTypeSpinner.setSelection(0);
                binding.travelcardTypeSpinner.setEnabled(false);
                binding.travelcardTypeSpinner.setVisibility(View.GONE);
            }
        }

        if( cardJson == null) {
            // null unless card already exists and it was found from list ( json array )
            return;
        }
        // The name comes from AppSession by card id, while the number and type are read from the
        // card JSON; missing keys give empty strings.
        String card_id = cardJson.optString("id", "");
        String cardName = AppSession
                .getInstance()
                .getTravelCards()
                .getCardName(card_id);
        String cardType = cardJson.optString("type", "");
        String cardNumber = cardJson.optString("number", "");
        if(!cardNumber.isEmpty()) {
            binding.travelcardNumberEdit.clearFocus();
        }
        binding.travelcardNumberEdit.setText(cardNumber);
        binding.travelcardNameEdit.setText(cardName);
        // Selects and locks the spinner on the card's type; if that type is not among the shown
        // ones, the selection stays as it was.
        for (int i = 0; i < spinnerTypes.size(); i++) {
            String type = spinnerTypes.get(i);
            if(type.contentEquals(cardType)) {
                binding.travelcardTypeSpinner.setSelection(i);
                binding.travelcardTypeSpinner.setEnabled(false);
                break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume(); // Always call the superclass method first
    }

    /**
     * Shows the loading dialog; onCardDeleted hides it, then closes the screen on success or shows
     * the error.
     */
    void deleteCard(String id) {
        showDialog();
        AppSession.getInstance().getTravelCards().deleteCard(
            id,
            (success,r) -> onCardDeleted(success, r)
        );
    }

    private void onCardDeleted(boolean success, ApiResponse r) {
        hideDialog();
        if (success) {
            finish();
        } else {
            if (r != null) {
                ErrorDialogs.showError(getSupportFragmentManager(), this, r);
            }
        }
    }

    @Override
    protected void onStart () {
        super.onStart();
        // The cached list is used when it holds the card; cardJson is assigned inside the
        // condition. Otherwise the list is fetched and populateFields runs on arrival. This
        // happens on each start until the card has been loaded.
        if(cardId != null && cardJson == null) {
            // A card being added has nothing to load.
            if(!cardId.equals("ADD_CARD")) {
                JSONArray ja = AppSession
                        .getInstance()
                        .getTravelCards()
                        .getCachedCards();
                // use the cached list if it contains the card, otherwise fetch the cards
                if (ja.length() > 0 && (cardJson = CardLookup.findCard(cardId, ja)) != null) {
                    populateFields();
                } else {
                    showDialog();
                    AppSession
                        .getInstance()
                        .getTravelCards()
                        .fetchCards((jsonArray,r)-> onCardsLoaded(jsonArray, r));
                }
            }
        }
    }
}
