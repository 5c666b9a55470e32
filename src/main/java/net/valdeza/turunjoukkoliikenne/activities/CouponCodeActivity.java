/*
 * The redeem button first checks the code locally through ShareCodeValidator, then sends one
 * backend request with the trimmed text. The button stays disabled while the request is out, so
 * the code cannot be submitted twice, and it is enabled again whatever the answer is. A failure
 * shows the mapped error text below the field and keeps the screen open for another try.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import api.AppSession;

import net.payiq.kilpilahti.R;

import util.ChangePinHelper;
import util.ErrorDialogs;
import util.LocaleWrapper;
import util.StatusBarUtils;

import validation.ShareCodeValidator;

/**
 * Redeems a coupon code typed by the user (opened from TicketAndCouponCodeActivity). The backend
 * credits the coupon to the consumer's payment methods; the screen then finishes with RESULT_OK.
 */
public class CouponCodeActivity extends AppCompatActivity {
    private TextInputLayout codeLayout;
    private TextView errorText;
    private Button redeemButton;
    private ShareCodeValidator validator;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_code);
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
        codeLayout = findViewById(R.id.couponCodeLayout);
        errorText = findViewById(R.id.couponErrorText);
        redeemButton = findViewById(R.id.couponRedeemButton);
        validator = new ShareCodeValidator(getString(R.string.invalid_share_code), 3);
        redeemButton.setOnClickListener(this::onRedeemClick);
        // The result stays canceled until a redemption succeeds, so backing out tells the caller
        // nothing was redeemed.
        setResult(RESULT_CANCELED);
    }

    private void onRedeemClick(View view) {
        if (!validator.validate(codeLayout)) {
            return;
        }
        // Any earlier error is hidden before each new attempt.
        errorText.setVisibility(View.GONE);
        redeemButton.setEnabled(false);
        AppSession.getInstance().redeemCoupon(codeLayout.getEditText().getText().toString().trim(), response -> {
            // Re-enabled first so that a failed attempt can be retried.
            redeemButton.setEnabled(true);
            if (!response.isSuccess()) {
                errorText.setText(ErrorDialogs.getErrorMessage(response.getError(), this));
                errorText.setVisibility(View.VISIBLE);
                return false;
            }
            ChangePinHelper.getInstance().show(getApplicationContext(), getString(R.string.coupon_code_redeemed), -1, 0);
            setResult(RESULT_OK);
            finish();
            return true;
        });
    }
}
