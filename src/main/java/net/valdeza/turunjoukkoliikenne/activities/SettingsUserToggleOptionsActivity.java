/*
 * Shows two account switches, one for receipt sending and one for alert notifications. A receipt
 * change is sent as consumer_bool_receipt through sendPreference, and onReceiptUpdated applies the
 * reply and resets the switch through updateContent. A notification change is written directly
 * through setNotificationEnabled. Both switch listeners compare with the account value first, so
 * setting a switch from code to the value already stored sends nothing. onResume schedules a
 * delayed session refresh when the user is not logged in, and always syncs the receipt switch.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.binding.UserToggleOptionsBinding;

import callbacks.ConsumerListener;

import dialogs.LoadingDialogs;

import org.json.JSONObject;

import results.ApiResponse;

import settings.FeatureFlags;

import util.ErrorDialogs;
import util.LocaleWrapper;

public class SettingsUserToggleOptionsActivity extends AppCompatActivity {

    private DialogFragment progressDialog;
    /**
     * True while a preference update is in flight; sendPreference drops new requests until
     * onReceiptUpdated clears it.
     */
    private boolean requestPending = false;
    /**
     * True from scheduling a session refresh until its listener reports completion or an error.
     */
    private boolean refreshPending = false;
    private UserToggleOptionsBinding binding;

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.show(getSupportFragmentManager());
        }
    }

    private void onReceiptSwitchChanged(CompoundButton button, boolean isChecked) {
        // After a successful update, updateContent sets the switch to the account value; this
        // equality check stops that from sending a second request.
        if (AppSession.getInstance().getAccount().isReceiptEnabled() != isChecked) {
            setReceiptState(isChecked);
        }
    }

    private void onNotificationsRowClick(View view) {
        binding.settingsToggleNotificationsSwitch.setChecked(!binding.settingsToggleNotificationsSwitch.isChecked());
    }

    private void onReceiptRowClick(View view) {
        binding.settingsSendReceiptSwitch.setChecked(!binding.settingsSendReceiptSwitch.isChecked());
    }

    private void onNotificationSwitchChanged(CompoundButton button, boolean isChecked) {
        if (AppSession.getInstance().getAccount().isNotificationEnabled() != isChecked) {
            setNotificationState(isChecked);
        }
    }

    /**
     * Registers a listener with the session; the listener's callbacks only clear refreshPending.
     */
    private void refreshAccountInfo() {
        AppSession.getInstance().addListener(createRequestCallback());
    }

    /**
     * Success applies the returned consumer JSON to the account and syncs the receipt switch;
     * failure only shows the error dialog.
     */
    private boolean onReceiptUpdated(ApiResponse response) {
        requestPending = false;
        dismissProgress();

        if (response.isSuccess()) {
            JSONObject data = response.getJson();
            AppSession.getInstance().getAccount().applyConsumer(data);
            updateContent();
        } else {
            ErrorDialogs.showError(getSupportFragmentManager(), this, response);
        }

        return false;
    }

    /**
     * onError and onComplete both end the pending refresh, so a later resume can schedule another.
     */
    private ConsumerListener createRequestCallback() {
        return new ConsumerListener() {
            @Override
            public boolean onError(ApiResponse response) {
                refreshPending = false;
                return true;
            }

            @Override
            public void onComplete() {
                refreshPending = false;
            }
        };
    }

    /**
     * Posts refreshAccountInfo to the main looper after 500 ms. Resumes during that window do not
     * queue more.
     */
    private void scheduleRefresh() {
        if (refreshPending) return;

        refreshPending = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::refreshAccountInfo, 500);
    }

    /**
     * Every key sent here is answered through onReceiptUpdated, which syncs only the receipt
     * switch.
     */
    private void sendPreference(String key, String value) {
        if (requestPending) return;

        showProgress();

        requestPending = true;
        AppSession.getInstance().getAccount().update(key, value, this::onReceiptUpdated);
    }

    /**
     * Unlike receipts, the notification setting goes through setNotificationEnabled without a
     * progress dialog or the requestPending guard.
     */
    private void setNotificationState(boolean isChecked) {
        new StringBuilder().append("setNotificationState: ").append(isChecked);
        AppSession.getInstance().getAccount().setNotificationEnabled(isChecked);
    }

    private void setReceiptState(boolean isChecked) {
        new StringBuilder().append("setReceiptState: ").append(isChecked);
        sendPreference("consumer_bool_receipt", String.valueOf(isChecked));
    }

    /**
     * Only the receipt switch is refreshed here; the notification switch is set once in onCreate.
     */
    private void updateContent() {
        boolean receiptEnabled = AppSession.getInstance().getAccount().isReceiptEnabled();
        new StringBuilder().append("updateContent: ").append(receiptEnabled);
        binding.settingsSendReceiptSwitch.setChecked(receiptEnabled);
    }

    @Override
    protected void attachBaseContext(Context context) {
        Context wrapped = LocaleWrapper.wrap(context);
        super.attachBaseContext(wrapped);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = UserToggleOptionsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The notification row is shown only when SHOW_ALERT_NOTIFICATIONS_TOGGLE is enabled.
        if (FeatureFlags.getInstance().isEnabled("SHOW_ALERT_NOTIFICATIONS_TOGGLE")) {
            binding.settingsToggleNotificationsButton.setVisibility(View.VISIBLE);
        } else {
            binding.settingsToggleNotificationsButton.setVisibility(View.GONE);
        }

        // The switch is set before its listener is attached at the end of onCreate, so the initial
        // value triggers nothing.
        boolean notificationEnabled = AppSession.getInstance().getAccount().isNotificationEnabled();
        binding.settingsToggleNotificationsSwitch.setChecked(notificationEnabled);

        binding.settingsSendReceiptSwitch.setOnCheckedChangeListener(
                (button, checked) -> onReceiptSwitchChanged(button, checked));
        binding.settingsToggleNotificationsButton.setOnClickListener(view -> onNotificationsRowClick(view));
        binding.settingsSendReceiptButton.setOnClickListener(view -> onReceiptRowClick(view));

        binding.settingsToggleNotificationsSwitch.setOnCheckedChangeListener(
                (button, enabled) -> onNotificationSwitchChanged(button, enabled));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A logged-out session gets a delayed refresh, but the receipt switch is still synced
        // right away from the current account.
        if (!AppSession.getInstance().isLoggedIn()) {
            scheduleRefresh();
        }

        updateContent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
