/*
 * A screen with no layout of its own that starts one add request on first creation and ends with a
 * result when the answer comes. The answer goes through the static current field rather than this
 * instance, so a screen rebuilt by rotation still receives it. If no screen is alive, the callback
 * does nothing and returns true. A recreated screen (savedInstanceState set) never repeats the
 * request.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import api.AppSession;

import app.dialog.ConfirmDialog;

import dialogs.LoadingDialogs;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.GiftcardDetailActivity;

import results.ApiResponse;

import util.ErrorDialogs;
import util.LocaleWrapper;

/**
 * Adds an account of the type in the extra CARD_TYPE to the consumer. RESULT_OK once the backend
 * has added it (the consumer then lists it); a refusal is shown and the screen closes with
 * RESULT_CANCELED when the dialog goes. A gift card (GIFTCARD_FOLI) is added with the number
 * and PIN entered on GiftcardDetailActivity.
 */
public class AddPaymentMethodActivity extends AppCompatActivity {
    private DialogFragment progressDialog;
    /** The screen shown now; the answer goes to it, also when a rotation recreated it while waiting. */
    private static AddPaymentMethodActivity current;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RESULT_CANCELED is the default, so leaving by back press or an early finish reports that
        // nothing was added.
        setResult(RESULT_CANCELED);
        current = this;
        // The gift card type first goes to the entry screen; every other type is sent straight to
        // the backend with only its type.
        if (savedInstanceState == null && "GIFTCARD_FOLI".equals(getIntent().getStringExtra("CARD_TYPE"))) {
            // A gift card is added by its number and PIN, entered on the gift card screen.
            giftcardLauncher.launch(new Intent(this, GiftcardDetailActivity.class));
        } else if (savedInstanceState == null) {
            progressDialog = LoadingDialogs.show(getSupportFragmentManager());
            AppSession.getInstance().addAccount(getIntent().getStringExtra("CARD_TYPE"), AddPaymentMethodActivity::deliverAdded);
        }
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points at this screen, so it never drops a
        // different screen that has taken its place.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private static boolean deliverAdded(ApiResponse response) {
        // With no screen alive the answer is dropped and true is returned.
        return current == null || current.onAdded(response);
    }

    /**
     * Registered as a field initializer, because the Activity Result API needs registration before
     * the activity is started.
     */
    private final ActivityResultLauncher<Intent> giftcardLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onGiftcardEntered);

    private void onGiftcardEntered(ActivityResult result) {
        // A cancelled entry, or one that returns no data, closes this screen with the default
        // RESULT_CANCELED.
        if (result.getResultCode() != RESULT_OK || result.getData() == null) {
            finish();
            return;
        }
        progressDialog = LoadingDialogs.show(getSupportFragmentManager());
        // The card number and PIN come from the entry screen's "value" and "pin" extras.
        AppSession.getInstance().addGiftcard(result.getData().getStringExtra("value"), result.getData().getStringExtra("pin"), AddPaymentMethodActivity::deliverAdded);
    }

    private boolean onAdded(ApiResponse response) {
        // progressDialog is set only by the instance that sent the request; after recreation it is
        // null and this check skips the dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response.isSuccess()) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Dismissing the error dialog finishes the screen, so the result stays
            // RESULT_CANCELED.
            ConfirmDialog.showWithText(getSupportFragmentManager(), getString(R.string.dlg_error_title),
                    ErrorDialogs.getErrorMessage(response.getError(), this)).setOnDismissListener(d -> finish());
        }
        return true;
    }
}
