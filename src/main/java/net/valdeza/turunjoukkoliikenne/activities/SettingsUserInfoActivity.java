/*
 * Shows the signed-in account's name, phone number, consumer number and app version, with actions
 * to copy the consumer number, change the phone number or delete the account. onCreate sets the
 * static parts and hides the consumer number rows. Each onResume then calls refreshUserInfo, which
 * reads the session account again and shows those rows only when a number exists. The phone change
 * screen is started for a result, and phoneChangePending blocks a second start until that result
 * comes back.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import binding.SettingsUserInfoBinding;

import app.dialog.DeleteAccountDialog;

import java.util.Locale;

import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.payiq.kilpilahti.R;

import util.LocaleWrapper;
import util.StatusBarUtils;

public class SettingsUserInfoActivity extends AppCompatActivity {

    /**
     * True from launching the phone change screen until its result returns, so repeated taps start
     * only one.
     */
    private boolean phoneChangePending = false;
    private SettingsUserInfoBinding binding;

    /**
     * The consumer number rows stay hidden, as set in onCreate, when the number is null or empty.
     * Nothing here hides them again.
     */
    private void populateUserInfo() {
        String consumerNumber = AppSession.getInstance().getAccount().getConsumerNumber();
        if (consumerNumber != null && !consumerNumber.isEmpty()) {
            binding.consumerNumberText.setText(consumerNumber);
            binding.consumerNumberTitle.setVisibility(View.VISIBLE);
            binding.consumerNumberText.setVisibility(View.VISIBLE);
            binding.copyConsumerNumberButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any result code clears the flag; the shown data is refreshed by onResume when this activity
     * returns.
     */
    private void onPhoneChangeResult(ActivityResult result) {
        phoneChangePending = false;
    }

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> phoneChangeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onPhoneChangeResult);

    private void onDeleteAccountClick(View view) { showDeleteAccountDialog(); }

    private void onCopyClick(View view) { copyConsumerNumber(); }

    private void onChangePhoneClick(View view) {
        if (phoneChangePending) return;

        phoneChangePending = true;
        var intent = new Intent(SettingsUserInfoActivity.this, PhoneChangeActivity.class);
        phoneChangeLauncher.launch(intent);
    }

    private void showDeleteAccountDialog() {
        var dialog = new DeleteAccountDialog();
        dialog.show(getSupportFragmentManager(), null);
    }

    private void copyConsumerNumber() {
        // Nothing is copied when the displayed number is empty.
        boolean empty = binding.consumerNumberText.getText().equals("");
        if (empty) return;

        ClipboardManager clipboard = (ClipboardManager) getSystemService(
                Context.CLIPBOARD_SERVICE);

        // Spaces are removed before copying, so "123 456" goes to the clipboard as "123456".
        String consNumber = binding.consumerNumberText.getText().toString().replace(" ", "");
        ClipData clipData = ClipData.newPlainText("Consumer_number", consNumber);
        clipboard.setPrimaryClip(clipData);

        Toast.makeText(getApplicationContext(), R.string.consumer_number_copied,
                Toast.LENGTH_LONG).show();
    }

    @Override
    protected void attachBaseContext(Context context) {
        Context wrapped = LocaleWrapper.wrap(context);
        super.attachBaseContext(wrapped);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SettingsUserInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        // This button is looked up by id instead of through the binding.
        final View deleteButton = findViewById(R.id.btnDeleteAccount);
        deleteButton.setOnClickListener(view -> onDeleteAccountClick(view));

        binding.copyConsumerNumberButton.setOnClickListener(view -> onCopyClick(view));

        // Produces "3.4.7 (355)", formatted with the default locale.
        final String version = String.format(Locale.getDefault(), "%s (%d)",
                "3.4.7",
                Integer.valueOf(355));

        binding.versionText.setText(version);

        // The phone field is display only; changes go through the phone change screen.
        binding.phoneNumberText.setEnabled(false);

        binding.consumerNumberTitle.setVisibility(View.GONE);
        binding.consumerNumberText.setVisibility(View.GONE);
        binding.copyConsumerNumberButton.setVisibility(View.GONE);

        // Assumes getPhoneNumber returns a non-null string; an empty one selects the add label.
        if (AppSession.getInstance().getAccount().getPhoneNumber().isEmpty()) {
            binding.changePhoneButton.setText(R.string.add_button_text);
        } else {
            binding.changePhoneButton.setText(R.string.button_change);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    /**
     * Runs on every resume. It picks the add or change label from the current phone number,
     * attaches the click listener, and fills in the name, phone and consumer number rows.
     */
    public void refreshUserInfo() {

        if (binding.changePhoneButton.getText() != null) {
            final String phoneNumber =
                    AppSession.getInstance().getAccount().getPhoneNumber();
            if (phoneNumber.isEmpty()) {
                binding.changePhoneButton.setText(R.string.add_button_text);
            } else {
                binding.changePhoneButton.setText(R.string.button_change);
            }
            binding.changePhoneButton.setOnClickListener(view -> onChangePhoneClick(view));
        }

        binding.userNameText.setText(AppSession.getInstance().getAccount().getDisplayName());
        binding.phoneNumberText.setText(AppSession.getInstance().getAccount().getPhoneNumber());

        populateUserInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
