/*
 * Offers two cards, one to use a ticket code and one to use a coupon code, each opening its own
 * activity for a result. Before either launch, the user must be logged in and have no pending
 * registrations. A logged-out user gets an error message and a delayed session refresh, and an
 * account with a pending email verification gets a notice. Both launches share couponLauncher,
 * whose result callback ignores anything but RESULT_OK. requestPending keeps at most one session
 * refresh scheduled.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import binding.TicketCodeBinding;

import callbacks.ConsumerListener;

import net.valdeza.turunjoukkoliikenne.activities.ui.shareable.ReceiveShareCodeActivity;
import net.payiq.kilpilahti.R;

import results.ApiResponse;

import util.ChangePinHelper;

public class TicketAndCouponCodeActivity extends AppCompatActivity {
    /**
     * Looked up by id in onCreate and given click handlers there.
     */
    LinearLayout useTicketButton;
    LinearLayout useCouponButton;
    private TicketCodeBinding binding;
    /**
     * Loaded from web_page_error in onCreate and shown when the user is not logged in.
     */
    private String errorMessage = "";
    private boolean requestPending = false;

    /**
     * Returns true to stop the caller. It shows errorMessage through ChangePinHelper with the
     * application context and schedules a session refresh.
     */
    private boolean handleNotLoggedIn() {
        if (!AppSession.getInstance().isLoggedIn()) {
            var changePinHelper = ChangePinHelper.getInstance();
            changePinHelper.show(getApplicationContext(), errorMessage, -1, 0);
            scheduleRefresh();
            return true;
        }

        return false;
    }

    /**
     * Any pending registration blocks the launch, but only emailverify shows a message. For
     * example, a list holding only another entry returns true without any notice.
     */
    private boolean handleUnverifiedAccount() {
        if (!AppSession.getInstance().getAccount().getPendingRegistrations().isEmpty()) {
            if (AppSession.getInstance().getAccount().getPendingRegistrations().contains("emailverify")) {
                showMessage(getString(R.string.common_emailverify_pending));
            }
            return true;
        }
        return false;
    }

    /**
     * Static, so the callback holds no reference to the activity; only RESULT_OK is handled.
     */
    private static void onTicketResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Log.e("TicketAndCouponCode", "goto the products page");
            Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
            intent.putExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", true);
            intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "cache_rules");
        }
    }

    /**
     * Registered at construction, before the activity starts, as registerForActivityResult
     * requires.
     */
    private final ActivityResultLauncher<Intent> couponLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            TicketAndCouponCodeActivity::onTicketResult);

    private void onUseTicketClick(View view) { openTicketCode(); }

    private void onUseCouponClick(View view) { openCouponCode(); }

    private void reloadAccount() {
        AppSession.getInstance().addListener(createRequestCallback());
    }

    /**
     * Checks run in order: login, then pending registrations, then the application context. The
     * first one that fails ends the click.
     */
    private void openCouponCode() {
        if (handleNotLoggedIn()) return;
        if (handleUnverifiedAccount()) return;
        if (getApplicationContext() == null) return;

        var intent = new Intent();
        intent.setClass(getApplicationContext(), CouponCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        couponLauncher.launch(intent);
    }

    /**
     * Same checks as openCouponCode, but this opens ReceiveShareCodeActivity through the same
     * launcher.
     */
    private void openTicketCode() {
        if (handleNotLoggedIn()) return;
        if (handleUnverifiedAccount()) return;
        if (getApplicationContext() == null) return;

        var intent = new Intent();
        intent.setClass(getApplicationContext(), ReceiveShareCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        couponLauncher.launch(intent);
    }

    /**
     * onError and onComplete both clear requestPending, so a later click can schedule another
     * refresh.
     */
    private ConsumerListener createRequestCallback() {
        return new ConsumerListener() {
            @Override
            public boolean onError(ApiResponse response) {
                requestPending = false;
                return true;
            }

            @Override
            public void onComplete() {
                requestPending = false;
            }
        };
    }

    /**
     * Posts reloadAccount to the main looper after 500 ms; clicks while one is pending don't add
     * another.
     */
    private void scheduleRefresh() {
        if (requestPending) return;

        requestPending = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::reloadAccount, 500);
    }

    /**
     * Uses the activity as context, while handleNotLoggedIn passes the application context.
     */
    public void showMessage(String text) {
        var helper = ChangePinHelper.getInstance();
        helper.show(this, text, -1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the views get their listeners, so errorMessage is set before any click can
        // use it.
        errorMessage = getString(R.string.web_page_error);

        binding = TicketCodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        useTicketButton = findViewById(R.id.use_ticket_code_card_button);
        useCouponButton = findViewById(R.id.use_coupon_code_card_button);
        useTicketButton.setOnClickListener(view -> onUseTicketClick(view));
        useCouponButton.setOnClickListener(view -> onUseCouponClick(view));
    }
}
