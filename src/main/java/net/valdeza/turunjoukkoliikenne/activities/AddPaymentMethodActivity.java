package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import api.AppSession;

import app.dialog.ConfirmDialog2;

import dialogs.LoadingDialogs;

import net.payiq.kilpilahti.R;

import results.ApiResponse;

import util.ErrorDialogs;
import util.LocaleWrapper;

/**
 * Adds an account of the type in the extra CARD_TYPE to the consumer. RESULT_OK once the backend
 * has added it (the consumer then lists it); a refusal is shown and the screen closes with
 * RESULT_CANCELED when the dialog goes.
 */
public class AddPaymentMethodActivity extends AppCompatActivity {
    private DialogFragment progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        if (savedInstanceState == null) {
            progressDialog = LoadingDialogs.show(getSupportFragmentManager());
            AppSession.getInstance().addAccount(getIntent().getStringExtra("CARD_TYPE"), this::onAdded);
        }
    }

    private boolean onAdded(ApiResponse response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (response.isSuccess()) {
            setResult(RESULT_OK);
            finish();
        } else {
            ConfirmDialog2.showWithText(getSupportFragmentManager(), getString(R.string.dlg_error_title),
                    ErrorDialogs.getErrorMessage(response.getError(), this)).setOnDismissListener(d -> finish());
        }
        return true;
    }
}
