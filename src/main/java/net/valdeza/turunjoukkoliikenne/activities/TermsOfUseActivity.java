/*
 * Shows the terms of use in an embedded web fragment and returns RESULT_OK or RESULT_CANCELED to
 * the caller. The accept checkbox starts disabled. When the license page loads, the callback sets
 * licenseAccepted and checks the box, which fires onAcceptCheckChanged and enables OK. onStart
 * lays out the screen by login state. Logged-out users see OK disabled and the checkbox hidden
 * until the page loads. Logged-in users see only a checked, disabled checkbox, with no OK or
 * Cancel.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import api.AppSession;

import app.binding.TermsBinding;

import app.booking.WebFragment;

import net.payiq.kilpilahti.R;

import util.LanguageHelper;
import util.LocaleWrapper;
import util.StatusBarUtils;

public class TermsOfUseActivity extends AppCompatActivity {
    private TermsBinding binding;
    /**
     * Set when the license page has loaded and cleared when it fails to load. The OK button
     * follows the checkbox only while it is true.
     */
    private boolean licenseAccepted = false;

    public TermsOfUseActivity() { }

    /**
     * Before the page has loaded, or after it fails, checkbox changes leave the OK button as it
     * is.
     */
    private void onAcceptCheckChanged(CompoundButton button, boolean isChecked) {
        if (licenseAccepted) {
            binding.okButton.setEnabled(isChecked);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context wrapped = LocaleWrapper.wrap(newBase);
        super.attachBaseContext(wrapped);
    }

    /**
     * Returns an empty intent with RESULT_CANCELED and closes the screen.
     */
    public void onCancelClick(View view) {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = TermsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        binding.acceptTermsText.setText(getString(R.string.accept_terms_of_use));

        binding.acceptCheckBox.setEnabled(false);
        binding.acceptCheckBox.setOnCheckedChangeListener(
                (button, isChecked) -> onAcceptCheckChanged(button, isChecked));

        // Russian uses a different checkbox label.
        if (AppSession.getInstance().getLanguage().equals("ru")) {
            binding.acceptCheckBox.setText(R.string.loan_cb_agree);
        }

        var fragment = new LicenseFragment();

        // WebFragment reads these arguments to choose the page; the language code comes from
        // LanguageHelper.
        var args = new Bundle();
        args.putString("command", "license");
        args.putString("command_params", LanguageHelper.getLanguageCode());
        args.putBoolean("set_user_login", false);

        fragment.setArguments(args);
        fragment.setWebViewListener(createLicenseCallback());

        // replace puts the license fragment into the container under the tag termsActivity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "termsActivity")
                .commit();
    }

    public void onOkClick(View view) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, so the visibility set by onLoaded can be hidden again by a later
        // onStart.
        if (!AppSession.getInstance().isLoggedIn()) {
            binding.okButton.setEnabled(false);
            binding.acceptCheckBox.setVisibility(View.GONE);
            binding.acceptTermsText.setVisibility(View.GONE);
        } else {
            binding.acceptTermsText.setVisibility(View.GONE);
            binding.cancelButton.setVisibility(View.GONE);
            binding.acceptCheckBox.setChecked(true);
            binding.acceptCheckBox.setEnabled(false);
            binding.okButton.setVisibility(View.GONE);
        }
    }

    /**
     * A loaded page shows the checkbox checked and sets licenseAccepted. A failed load clears
     * licenseAccepted and disables the checkbox.
     */
    WebFragment.WebViewListener createLicenseCallback() {
        return new WebFragment.WebViewListener() {
            @Override
            public void onLoaded(int code, String url) {
                binding.acceptCheckBox.setVisibility(View.VISIBLE);
                // licenseAccepted must be set before setChecked, so the listener fired by checking
                // the box can enable OK. If the box was already checked, as for a logged-in user,
                // no change event fires.
                licenseAccepted = true;
                binding.acceptCheckBox.setEnabled(false);
                binding.acceptCheckBox.setChecked(true);
            }

            @Override
            public void onLoadFailed(int code) {
                // After a failure the checkbox can no longer change the OK button.
                licenseAccepted = false;
                binding.acceptCheckBox.setEnabled(false);
            }
        };
    }

    /**
     * A public static nested class, as fragments must be for the fragment manager to recreate them
     * without the activity.
     */
    public static class LicenseFragment extends WebFragment {
        // Links to hsl.fi open in an external browser
        @Override
        public boolean shouldOverrideUrl(String url) {
            if (url != null && url.contains("hsl.fi")) {
                var intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            return false;
        }
    }
}
