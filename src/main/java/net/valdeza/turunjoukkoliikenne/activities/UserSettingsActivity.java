/*
 * Drives the user settings screen. onCreate inflates the binding, collects the views and hides
 * options according to account type, feature flags and OS version. It also applies the stored
 * theme choice and attaches the click listeners, and onResume refreshes the payment, language and
 * email display. Most actions pass redirectIfNotLoggedIn, often followed by
 * isEmailVerificationPending, and then start another activity; some use result launchers whose
 * callbacks reload data, broadcast or show a snackbar. A language change runs through a confirm
 * dialog, a backend update and an app restart. isSaving and isBusy keep a second language save or
 * delayed save from starting while one is outstanding.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import api.AppSession;

import app.binding.PaymentMethodSummaryBinding;
import app.binding.SettingsBinding;
import app.binding.SettingsButtonsBinding;
import app.binding.SettingsMenuBinding;
import app.binding.UserSettingsBinding;

import callbacks.ConsumerListener;
import callbacks.ResultCallback;

import session.SessionManager;

import app.dialog.AppPinDialog;
import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;

import net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage.FrontPageActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ManageChangersActivity;
import net.payiq.kilpilahti.R;

import session.SessionHelper;

import results.ApiResponse;
import results.PaymentMethod;
import results.RulesSource;

import settings.FeatureFlags;

import feedback.FeedbackConfig;
import feedback.ReferenceHelper;

import app.user.LanguageCallback;
import app.user.NetworkStatus;

import util.ChangePinHelper;
import util.CardHelper;
import util.DrawableUtils;
import util.ErrorDialogs;
import util.LocaleWrapper;
import util.TextHelper;

/**
 * View fields are assigned only in onCreate, and the handlers and refresh methods dereference them
 * without checks, so none of those methods may run before onCreate has bound the views.
 */
public class UserSettingsActivity extends AppCompatActivity {
    // Binding
    private UserSettingsBinding binding;

    // Views
    private ImageView paymentIcon;
    /**
     * Payment summary views, written by showPaymentMethod, showNoPaymentMethod and
     * refreshPaymentInfo.
     */
    private TextView paymentNameText;
    private TextView paymentDetailsText;
    private TextView bonusText;
    /**
     * Items are filled in refreshLanguageSpinner in the same order as the session's language code
     * list, so a spinner position is also an index into that list.
     */
    private Spinner languageSpinner;
    /**
     * Theme section: manualModeTable holds the light and dark toggles, and modeOptionsTable holds
     * the save button that applies the choice.
     */
    private TableLayout manualModeTable;
    private TableLayout tableGroupOne;
    private TableLayout modeOptionsTable;
    private Button themeButton;
    private SwitchCompat autoThemeSwitch;
    /**
     * Light and dark toggles act as a pair: checking one unchecks the other and dims it to half
     * opacity.
     */
    private ToggleButton lightModeToggle;
    private ToggleButton darkModeToggle;
    /**
     * Dialog that is used as loading screen when settings are sent to backend
     */
    private DialogFragment loadingDialog;
    /**
     * Last AppPinDialog shown by showLogoutDialog, kept so a new one can dismiss the old one
     * first.
     */
    private AppPinDialog progressDialog;
    /**
     * Text to inform that user is not logged in at the time so the network call is not executed.
     */
    private String errorMessage = "";

    /**
     * Flag of whether or not data is being saved to the backend.
     */
    private boolean isSaving = false;

    /**
     * Flag of whether or not changes are being waited to be saved to the backend.
     */
    private boolean isBusy = false;
    /**
     * Expired travelcard badge views, set in onCreate before updateFrontPageBadge first reads
     * them.
     */
    private RelativeLayout badgeLayout;
    private TextView badgeCountText;
    private ImageView badgeIcon;
    private RelativeLayout payIqLogoLayout;
    /**
     * Label naming the chosen manual theme, set to the light or dark text by the theme handlers.
     */
    private TextView modeLabelText;

    // Launchers
    private final ActivityResultLauncher<Intent> travelcardLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onTravelcardResult
            );

    /**
     * Launchers are registered as field initializers, so registration happens while the activity
     * is constructed, before it starts, as registerForActivityResult requires; each result goes to
     * the matching on...Result method.
     */
    private final ActivityResultLauncher<Intent> consumerAccountsLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onConsumerAccountsResult
            );

    private final ActivityResultLauncher<Intent> ticketCodeLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    UserSettingsActivity::onTicketCodeResult
            );

    /**
     * Its result goes to onChangePinResult, which shows the PIN-changed snackbar only on
     * RESULT_OK.
     */
    ActivityResultLauncher<Intent> changePinLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onChangePinResult
    );

    // ===== Click handlers =====
    private void onChangePinClick(View v) {
        // Each click handler ignores its View and forwards to one open or launch method, so it can
        // be passed as a method reference in onCreate.
        launchChangePin();
    }

    private void onLogoutClick(View v) {
        showLogoutDialog();
    }

    private void onChangePasswordClick(View v) {
        openChangePassword();
    }

    private void onLostPasswordClick(View v) {
        openLostPassword();
    }

    private void onConsumerAccountsClick(View v) {
        openConsumerAccounts();
    }

    private void onAboutClick(View v) {
        openAbout();
    }

    private void onTermsClick(View v) {
        openTermsOfUse();
    }

    private void onAddEmailClick(View v) {
        openAddVirtuEmail();
    }

    private void onManageChangersClick(View v) {
        openManageChangers();
    }

    private void onUserSwitchClick(View v) {
        openUserSwitch();
    }

    private void onUserInfoClick(View v) {
        openUserInfo();
    }

    private void onTicketCodeClick(View v) {
        openTicketAndCouponCode();
    }

    /**
     * Reads the switch after the click has already flipped it. Checked stores mode 1 (follow
     * system), shows the save table and hides the manual toggles. Unchecked shows both tables; if
     * the stored mode was still 1, it falls back to mode 2 with the light toggle checked and the
     * dark one dimmed. Nothing here calls AppCompatDelegate; the choice takes effect only in
     * onThemeButtonClick.
     */
    private void onAutoThemeToggled(String modeLabel, View v) {
        // Handler for DAY/NIGHT switch layout

        if (autoThemeSwitch.isChecked()) {
            AppSession.getInstance().getSettings().setConsumerDarkMode(1);
            modeOptionsTable.setVisibility(View.VISIBLE);
            manualModeTable.setVisibility(View.GONE);
        } else if (!autoThemeSwitch.isChecked()) {
            modeOptionsTable.setVisibility(View.VISIBLE);
            manualModeTable.setVisibility(View.VISIBLE);
            // Applies DAY MODE if  previous mode was AUTO
            if (AppSession.getInstance().getSettings().getConsumerDarkMode() == 1) {
                AppSession.getInstance().getSettings().setConsumerDarkMode(2);
                lightModeToggle.setChecked(true);
                darkModeToggle.setChecked(false);
                darkModeToggle.setAlpha(0.50f);
                lightModeToggle.setAlpha(1.00f);
                modeLabelText.setText(modeLabel);


            }

        }
    }

    /**
     * scheduleSave set isBusy before posting this call; the listener registered here clears it
     * again when the session reports back.
     */
    private void saveUserSettings() {
        AppSession.getInstance()
                .addListener(createSaveCallback());
    }

    /**
     * Successful completion of saving the settings to the backend.
     */
    private boolean onSettingsSaved(LanguageCallback callback, ApiResponse result) {
        // Clearing isSaving first lets a later changeLanguage call through again, and the loading
        // dialog that changeLanguage opened is closed here.
        isSaving = false;
        dismissLoadingDialog();

        // The reply JSON is applied to the account before the caller's callback runs, so that
        // callback already sees the updated consumer data.
        JSONObject json = result.getJson();
        AppSession.getInstance().getAccount().applyConsumer(json);
        callback.onSuccess(result);
        return true;
    }

    /**
     * Restart the app to change language
     */
    private boolean restartApp(String newLanguage) {
        // The new language is stored before any activity restarts.
        SessionHelper.saveLanguage(this, newLanguage);

        Intent restartIntent;
        // Virtual users restart with an auto-login extra, and others restart with next-stage,
        // transaction-reload and language-change extras. Both intents combine NEW_TASK with
        // CLEAR_TASK, so the current task, including this screen, is cleared before
        // AppStartActivity starts.
        if (NetworkStatus.getInstance().isVirtualUser()) {
            restartIntent = new Intent(this, AppStartActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            restartIntent.putExtra("virtualAutoLogin", true);
            startActivity(restartIntent);
        }else {
            restartIntent = new Intent(this, AppStartActivity.class);
            restartIntent.putExtra("appStartActivityNextStage", 3);
            restartIntent.putExtra("reloadTransactions", true);
            restartIntent.putExtra("languageChange", true);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restartIntent);
        }
        // Returns true on every path, and that value is handed back through restartAfterLanguage
        // to the language callback.
        return true;
    }

    /**
     * Restart the app with the new language once the session allows it.
     */
    private boolean restartAfterLanguage(String newLanguage, ApiResponse result){
        try{
            // The restart waits for runWhenReady. An exception while scheduling it is only logged,
            // which leaves the user on this screen after the backend already accepted the new
            // language.
            AppSession.getInstance().runWhenReady(() -> restartApp(newLanguage));

        }catch (Exception e){
            Log.e(TAG, "Exception " + e.getMessage());
        }
        return true;
    }

    /**
     * Only the positive button goes on to the backend update. Any other button value puts the
     * spinner back on the old language; the bounds check skips that when indexOf returned -1
     * because the old code is not in the list.
     */
    private void onLanguageDialogResult(String newLanguage, ArrayList languages, String oldLanguage, DialogInterface dialog1, int which){
        if (which == DialogInterface.BUTTON_POSITIVE) {
            changeLanguage(result -> restartAfterLanguage(newLanguage, result), newLanguage);
        } else {
            int oldIndex = languages.indexOf(oldLanguage);
            if (oldIndex >= 0 && oldIndex < languages.size()) {
                // This programmatic reselection fires onLanguageSelected again, but that position
                // maps to the current language, so it returns without opening another dialog.
                languageSpinner.setSelection(oldIndex);
            }
        }
    }

    /**
     * Static helper for the snackbar action; the clicked view is not used.
     */
    private static void dismissSnackbar(Snackbar snackbar, View v) {
        snackbar.dismiss();
    }

    /**
     * Show a new app PIN dialog, dismissing any previous one.
     */

    private synchronized void showLogoutDialog() {
        // isEmailVerificationPending returns true for any account that is not logged in, so a
        // logged-out account never gets a PIN dialog from here.
        if (isEmailVerificationPending()) {
            return;
        }

        // dismissAllowingStateLoss lets the old dialog be removed even after the activity state
        // was saved, so at most one AppPinDialog stays referenced.
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }

        progressDialog = new AppPinDialog(this, true);
        progressDialog.showDialog(getSupportFragmentManager(), progressDialog);
    }

    /**
     * Open the dialog to allow user to change his password.
     */
    private void openChangePassword() {
        // Gates run in order: a logged-out session shows errorMessage and schedules a save, then a
        // pending email verification stops the action. The same pair guards most other open
        // methods.
        if(redirectIfNotLoggedIn()) {
            return;
        }

        if (isEmailVerificationPending()) {
            return;
        }

        Intent i = new Intent();
        i.setClass(this, ChangePasswordActivity.class);
        // SINGLE_TOP reuses the target activity when it is already on top instead of stacking a
        // second copy.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(i);
    }

    /**
     * Open the dialog to allow user to change his pin-code.
     */
    private synchronized void launchChangePin() {
        if(redirectIfNotLoggedIn()) {
            return;
        }

        if (isEmailVerificationPending()) {
            return;
        }

        Intent i = new Intent();
        i.setClass(this, ChangePinActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Uses changePinLauncher rather than startActivity so that onChangePinResult receives the
        // result code.
        changePinLauncher.launch(i);
    }

    /**
     * Open dialog to let user switch to some other user.
     */
    private void openUserSwitch() {

        // Has no login or verification gate; AppStartActivity receives a stage extra and a
        // changeUser extra as given.
        Intent i = new Intent(this, AppStartActivity.class);
        i.putExtra("appStartActivityNextStage", 7);
        i.putExtra("changeUser", 0);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    /**
     * Open activity for user to provide feedback.
     */
    private void openCustomerFeedback() {
        if(redirectIfNotLoggedIn()) {
            return;
        }

        try {
            Intent customerFeedbackIntent = new Intent(this, CustomerFeedbackActivity.class);

            // External feedback config decides the target. An entry with both url and description,
            // in multi-feedback mode, switches to CustomerMultiFeedbackActivity with both extras.
            // In single mode it keeps CustomerFeedbackActivity with only the url extra. Any other
            // case starts CustomerFeedbackActivity with no extras.
            RulesSource rules = SessionManager.getRules();
            String customerNumber = AppSession.getInstance().getUsername();
            boolean isSingleFeedback = FeedbackConfig.isSingleFeedback(rules);
            HashMap<String, String> feedbackMap = FeedbackConfig.getExternalFeedback(rules, customerNumber);

            if ((feedbackMap != null) && feedbackMap.containsKey("url") && feedbackMap.containsKey("description")) {
                if (!isSingleFeedback) {
                    customerFeedbackIntent = new Intent(this, CustomerMultiFeedbackActivity.class);

                    customerFeedbackIntent.putExtra("ext_url", feedbackMap.get("url"));
                    customerFeedbackIntent.putExtra("ext_description", feedbackMap.get("description"));
                } else {
                    customerFeedbackIntent.putExtra("ext_url", feedbackMap.get("url"));

                }
            }

            customerFeedbackIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The empty catch below swallows any exception from reading rules or starting the
            // activity, so a failure leaves the user here with no message.
            startActivity(customerFeedbackIntent);
        }catch (Exception e){
        }
    }

    /**
     * Open dialog for creating new password when old is forgotten.
     */
    private void openLostPassword() {
        // Only the login gate applies here; email verification is not checked.
        if (redirectIfNotLoggedIn()) {
            return;
        }

        Intent lostPasswordIntent = new Intent();
        lostPasswordIntent.setClass(this, LostPasswordActivity.class);

        // A stored email is prefilled only when it is non-null and non-empty, while goto_login is
        // set in every case.
        String email = AppSession.getInstance().getSavedEmail();

        if (email != null && !email.isEmpty()) {
            lostPasswordIntent.putExtra("email", email);
        }

        lostPasswordIntent.putExtra("goto_login", true);

        lostPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(lostPasswordIntent);
    }

    /**
     * Open dialog that shows the travelcards the user has registered.
     */
    private void openTravelcardList() {
        if(redirectIfNotLoggedIn()) {
            return;
        }

        if (isEmailVerificationPending()) {
            return;
        }

        Intent i = new Intent(this, TravelcardListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The result goes to onTravelcardResult, which reloads user data and then opens the front
        // page.
        travelcardLauncher.launch(i);
    }

    /**
     * Open a dialog that lets a user to manage and add changers and changer groups.
     */
    private void openManageChangers() {
        // Starts without login or verification gates and without intent flags.
        Intent i = new Intent(this, ManageChangersActivity.class);
        startActivity(i);
    }

    /**
     * Open a dialog that shows consumer accounts, if user has any accounts on the service.
     */
    private void openConsumerAccounts() {
        if (redirectIfNotLoggedIn()) {
            return;
        }

        if (isEmailVerificationPending()) {
            return;
        }

        Intent i = new Intent(this, ConsumerAccountsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The result goes to onConsumerAccountsResult, which refreshes the summary and then
        // broadcasts a webshop reload.
        consumerAccountsLauncher.launch(i);
    }

    /**
     * Open a dialog that shows possible service errors and general information about the service.
     */
    private void openAbout() {
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
    }

    /**
     * Open a dialog that shows the terms of use of the service.
     */
    private void openTermsOfUse() {
        Intent i = new Intent(this, TermsOfUseActivity.class);
        startActivity(i);
    }

    /**
     * Reload latest user data into user interface from backend.
     */
    private void reloadUserData() {
        // Shows the loading dialog first; both callback paths dismiss it, and the error path also
        // shows the response as an error dialog.
        showLoadingDialog();

        // The reference string is sent with the consumer refresh inside a one-entry map.
        String reference = ReferenceHelper.buildReference("user_update", "Normal user settings reload userdata");

        HashMap<String, String> devicetokenData = new HashMap<>();
        devicetokenData.put("reference", reference);

        Log.i(TAG, "doUpdateConsu sending consumerGet");
        // The map and the force_skip_cache key with false are passed to the session as they are;
        // the session call decides how they are used.
        AppSession.getInstance().refreshConsumer(
                new ResultCallback() {
                    @Override
                    public boolean onSuccess(ApiResponse result) {
                        JSONObject json = result.getJson();
                        AppSession.getInstance().getAccount().applyConsumer(json);
                        dismissLoadingDialog();
                        return true;
                    }

                    @Override
                    public boolean onError(ApiResponse result) {
                        ErrorDialogs.showError(getSupportFragmentManager(), UserSettingsActivity.this, result);
                        dismissLoadingDialog();
                        return false;
                    }
                },
                devicetokenData,
                "force_skip_cache", false
        );
    }

    /**
     * Open the dialog that allows user to enter a ticket or coupon -code.
     */
    private void openTicketAndCouponCode() {
        if (redirectIfNotLoggedIn()) {
            return;
        }

        if (isEmailVerificationPending()) {
            return;
        }

        Intent i = new Intent();
        i.setClass(this, TicketAndCouponCodeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The result goes to onTicketCodeResult.
        ticketCodeLauncher.launch(i);
    }

    private void showStoredEmail() {
        String consumerNumberStr = AppSession.getInstance().getSavedEmail();

        // The saved email fills the consumer number row. The heading and value are only ever made
        // visible here, never hidden, so without an email they keep the visibility from the
        // layout.
        if ((consumerNumberStr != null) && (!consumerNumberStr.isEmpty())) {
            binding.otherOptionsBinding.consumerNumber.setText(consumerNumberStr);
            binding.otherOptionsBinding.consumerNumberHeading.setVisibility(View.VISIBLE);
            binding.otherOptionsBinding.consumerNumber.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Public, and guarded only by the login check.
     */
    public void openAddVirtuEmail() {
        if (redirectIfNotLoggedIn()) {
            return;
        }

        Intent virtumendIntent = new Intent(this, SettingsAddVirtuEmailActivity.class);
        virtumendIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(virtumendIntent);
    }

    /**
     * Open the dialog that shows user profile specific settings.
     */
    private void openUserInfo() {
        // Both gates apply, as in openChangePassword.
        if (redirectIfNotLoggedIn()) {
            return;
        }

        if (isEmailVerificationPending()) {
            return;
        }

        Intent i = new Intent(this, SettingsUserInfoActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(i);
    }

    /**
     * If all possible payment methods use same payment method type,
     * set that type as the selected payment method.
     *
     * @return True if default payment method was set, false if otherwise.
     */
    private boolean selectDefaultPaymentMethod() {
        // Example: the lists [X] and [X, IQ_BONUS] qualify, and element 0 becomes the shown type.
        // With [IQ_BONUS, X], element 0 is IQ_BONUS, so the bonus type is what gets displayed.
        List methodCodes = AppSession.getInstance().getPaymentSource().getAvailableMethods();

        if((methodCodes.size() == 1) || (methodCodes.size() == 2 && methodCodes.contains("IQ_BONUS"))) {
            // Virtual users fall through to false, so refreshPaymentInfo shows the no-method
            // placeholder for them.
            if (!NetworkStatus.getInstance().isVirtualUser()) {
                // The PaymentMethod has only its type set and is only displayed; nothing here
                // stores it as the session's selected payment.
                PaymentMethod defaultMethod = new PaymentMethod();
                defaultMethod.setType((String) methodCodes.get(0));

                showPaymentMethod(defaultMethod);
                return true;
            }
        }

        return false;
    }

    /**
     * Open the dialog that enables user to set toggle options like ask for confirmation on purchases
     * and automatically update a ticket.
     */
    private void openToggleOptions() {
        // Both gates apply before the toggle options screen opens.
        if(redirectIfNotLoggedIn()){
            return;
        }

        if (isEmailVerificationPending()) {
            return;
        }

        Intent i = new Intent(this, SettingsUserToggleOptionsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(i);
    }

    /**
     * Bind user interface to show that no payment method is selected.
     */
    private void showNoPaymentMethod() {
        // The bonus type's icon serves as the placeholder. If no icon resource is found (id 0),
        // the icon view is cleared.
        String paymentMethodType = "IQ_BONUS";
        int defaultIconId = TextHelper.getInstance().getIconResource(paymentMethodType);
        Drawable iconDrawable = null;
        if (defaultIconId != 0) {
            iconDrawable = ContextCompat.getDrawable(this, defaultIconId);
        }
        paymentIcon.setImageDrawable(iconDrawable);
        String title = getString(R.string.no_payment_method_selected_text);
        paymentNameText.setText(title);
        // Clears the details text but leaves its visibility as showPaymentMethod last set it.
        paymentDetailsText.setText("");
    }

    /**
     * onResponse and onComplete both clear isBusy, so whichever the session calls first allows the
     * next scheduleSave.
     */
    private ConsumerListener createSaveCallback() {
        return new ConsumerListener() {
            @Override
            public boolean onResponse(ApiResponse result) {
                isBusy = false;

                return true;
            }

            @Override
            public void onComplete() {
                isBusy = false;
            }
        };
    }

    /**
     * Handles the logged-out case itself by showing errorMessage through ChangePinHelper and
     * scheduling a delayed save. Callers must return as soon as it reports true.
     */
    private boolean redirectIfNotLoggedIn(){
        if(!AppSession.getInstance().isLoggedIn()){
            ChangePinHelper.getInstance().show(this, errorMessage, -1, 0);
            scheduleSave();
            return true;
        }
        return false;
    }

    /**
     * isBusy merges repeated calls into one. For example, two logged-out taps 100 ms apart post a
     * single saveUserSettings 500 ms after the first, and isBusy stays set until the save listener
     * reports back.
     */
    private void scheduleSave() {
        if(isBusy) {
            return;
        }

        isBusy = true;
        new Handler(Looper.getMainLooper()).postDelayed(this::saveUserSettings, 500);
    }
    /**
     * Returns true for every account that is not logged in. The dialog appears only when the
     * pending registrations contain emailverify; otherwise the caller stops without any message.
     */
    private boolean isEmailVerificationPending() {
        if (!AppSession.getInstance().getAccount().isLoggedIn()) {
            if (AppSession.getInstance().getAccount().getPendingRegistrations().contains("emailverify")) {
                String message = getString(R.string.common_emailverify_pending);
                ConfirmDialog.showWithTextAndListener(getSupportFragmentManager(), null, message, UserSettingsActivity::onDialogDismissed);
            }
            return true;
        }
        return false;
    }
    /**
     * isSaving turns away a second call while an update is in flight; onSettingsSaved clears it
     * again.
     */
    private void changeLanguage(LanguageCallback callback, String language) {
        if(isSaving) {
            return;
        }

        showLoadingDialog();
        isSaving = true;
        // Sends consumer_str_language to the backend. The reply passes through onSettingsSaved
        // into the callback, which for a spinner change schedules the app restart.
        AppSession.getInstance().getAccount().update("consumer_str_language", language, result -> onSettingsSaved(callback, result));
    }

    /**
     * The null check lets this run when no dialog is showing, and nulling the field lets
     * showLoadingDialog create a fresh dialog next time.
     */
    private void dismissLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }

        loadingDialog = null;
    }

    /**
     * The position indexes the session's language code list. A null list or an out-of-range
     * position is ignored.
     */
    private void onLanguageSelected(int position) {
        ArrayList languageCodes = AppSession.getInstance().getLanguages();
        if (languageCodes == null || position < 0 || position >= languageCodes.size()) {
            return;
        }

        String newLanguage = (String) languageCodes.get(position);
        String currentLanguage = AppSession.getInstance().getLanguage();
        // An empty current language, or picking the current one again, only re-syncs the spinner
        // and stops. Example: with codes [fi, sv, en], current sv and position 1 picked, the
        // spinner is set back to 1 and no dialog opens.
        if (currentLanguage.isEmpty() || currentLanguage.equals(newLanguage)) {
            int oldIndex = languageCodes.indexOf(currentLanguage);
            if (oldIndex >= 0 && oldIndex < languageCodes.size()) {
                languageSpinner.setSelection(oldIndex);
            }

            return;
        }

        // The login check comes after the same-language check, so a logged-out user who reselects
        // the current language sees nothing.
        if(redirectIfNotLoggedIn()) {
            return;
        }

        // The new code, the list and the old code are captured at selection time and handed to
        // onLanguageDialogResult together with the pressed button.
        UserSettingsActivity activity = this;
        ConfirmDialog.showWithResIdsAndListener(getSupportFragmentManager(), R.string.app_name, R.string.change_reboot_txt,
                (DialogInterface dialog, int which) -> {activity.onLanguageDialogResult(newLanguage, languageCodes, currentLanguage, dialog, which);});
    }

    /**
     * While a dialog is held, further calls are ignored, so at most one loading dialog is created.
     */
    private void showLoadingDialog() {
        if(loadingDialog == null) {
            loadingDialog = LoadingDialogs.show(getSupportFragmentManager());
        }
    }

    /**
     * Short snackbar whose close action dismisses it early.
     */
    private void showPinChangedSnackbar() {
        String message = getString(R.string.change_pin_dlg_accept_message);
        String actionText = getString(R.string.dialog_close);


        final Snackbar pinChangeSnack = Snackbar.make(binding.getRoot(), message, Snackbar.LENGTH_SHORT);
        pinChangeSnack.setAction(actionText, v -> dismissSnackbar(pinChangeSnack, v));

        pinChangeSnack.show();
    }

    /**
     * No-op listener for the email verification notice; closing the dialog needs no follow-up.
     */
    private static void onDialogDismissed(DialogInterface dlg, int which){
        // do nothing
    }

    /**
     * Hide the actions that are not available for a virtual user.
     */
    private void applyRegisteredLayout() {
        // Called from onCreate only for virtual users. It shows the scroll area and the add-email
        // row, and hides password, user info, app lock, theme, changers, purchase and payment
        // sections.
        binding.userSettingsScroll.setVisibility(View.VISIBLE);
        binding.userOptionsBinding.settingsAddEmail.setVisibility(View.VISIBLE);

        // Hide non available actions
        binding.userOptionsBinding.settingsLostPasswordButton.setVisibility(View.GONE);
        binding.userOptionsBinding.settingsManageUserInfo.setVisibility(View.GONE);
        binding.userOptionsBinding.appLockPinButton.setVisibility(View.GONE);
        binding.userOptionsBinding.settingsChangePasswordButton.setVisibility(View.GONE);
        binding.userOptionsBinding.darkModeSwitchLayout.setVisibility(View.GONE);
        binding.otherOptionsBinding.changersButton.setVisibility(View.GONE);
        binding.purchaseOptionsCard.setVisibility(View.GONE);
        binding.paymentMethodsCard.setVisibility(View.GONE);

        // The registered-features note is shown only when its string resource has text.
        if(getString(R.string.registered_user_features_message).isEmpty()) {
            binding.registeredFeatures.setVisibility(View.GONE);
        } else {
            binding.registeredFeatures.setVisibility(View.VISIBLE);
        }

        // The logo view stays visible only when its feature flag is enabled.
        if(!FeatureFlags.getInstance().isEnabled("SHOW_PAYIQ_LOGO_IN_SETTINGS")) {
            binding.viewLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the front page with no flags, on top of this screen.
     */
    private void openFrontPage() {
        startActivity(new Intent(this, FrontPageActivity.class));
    }

    private void refreshLanguageSpinner() {
        // Payment info is refreshed first and the stored email last, so one call from onResume or
        // from the consumer accounts result updates the whole summary.
        refreshPaymentInfo();

        ArrayList languages = AppSession.getInstance().getLanguages();
        if(languageSpinner != null) {
            ArrayList displayLanguages = new ArrayList();
            // Each code is named in its own language because the same Locale is passed to
            // getDisplayLanguage; for example, fi yields the Finnish name written in Finnish.
            for(Object language1 : languages) {
                String language = (String)language1;
                Locale loc = new Locale(language);
                displayLanguages.add(loc.getDisplayLanguage(loc));
            }

            ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_layout_item, displayLanguages);
            languageSpinner.setAdapter(adapter);
            // With zero or one language, the spinner is fixed at position 0 and disabled.
            if (languages.size() <= 1) {
                languageSpinner.setSelection(0);
                languageSpinner.setEnabled(false);
            }
        }

        String currentLanguage = AppSession.getInstance().getLanguage();
        // Selecting by the current code keeps the spinner aligned with the session language; an
        // unknown code leaves the adapter's own selection.
        int langIndex = languages.indexOf(currentLanguage);
        if (langIndex >= 0 && langIndex < languages.size()) {
            languageSpinner.setSelection(langIndex);
        }

        showStoredEmail();
    }

    /**
     * Log tag shared by the instance and static methods.
     */
    private static final String TAG = "SettingsFragment";

    private void onTravelcardResult(ActivityResult result) {

        // Runs whatever the result code; the data reload starts, and 200 ms later the front page
        // opens.
        reloadUserData();

        new Handler(Looper.getMainLooper()).postDelayed(() -> openFrontPage(), 200);
    }


    /**
     * With no selected method, either a default is shown or the placeholder is shown. In both
     * cases the method returns before the bonus text and card tag are touched, so they keep their
     * earlier state.
     */
    private void refreshPaymentInfo() {
        PaymentMethod method = AppSession.getInstance().getSelectedPayment();
        if (method == null) {
            if (selectDefaultPaymentMethod()) {
                return;
            }

            showNoPaymentMethod();

            return;
        }

        showPaymentMethod(method);

        int bonusCount = 0;
        PaymentMethod highestBonus = null;

        ArrayList<PaymentMethod> methodList = AppSession.getInstance().getAccount().getAccountsCopy();

        // Example: bonus accounts with balances 5 and 12 give bonusCount 2, and the 12 account
        // becomes highestBonus. Because the count is not 1, the line shows only the base text
        // without account details.
        for (PaymentMethod pm : methodList) {
            if ("IQ_BONUS".equals(pm.getType())) {
                bonusCount++;
                if (highestBonus == null || highestBonus.getBalance() < pm.getBalance()) {
                    highestBonus = pm;
                }
            }

            // Each credit card entry sets the tag's visibility, so with several cards the last one
            // in the list decides.
            if ("CREDITCARD".equals(pm.getType())) {
                if(CardHelper.isActive(pm.getDetails())) {
                    payIqLogoLayout.setVisibility(View.VISIBLE);
                }else {
                    payIqLogoLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The bonus line is shown only for a positive balance; otherwise it is hidden.
        if (highestBonus != null && highestBonus.getBalance() > 0) {
            String baseText = getString(R.string.bonus_left_description);
            String details = DrawableUtils.getAccountInfo(this, highestBonus);

            String bonusLine = baseText;
            if (bonusCount == 1 && details != null) {
                bonusLine = String.format("%s %s", baseText, details);
            }

            bonusText.setText(bonusLine);
            bonusText.setVisibility(View.VISIBLE);
        } else {
            bonusText.setVisibility(View.GONE);
        }
    }

    private void sendWebshopReload() {
        // Local broadcast with the RELOAD_WEBSHOP action, delivered only to receivers registered
        // through LocalBroadcastManager in this process.
        Intent intent = new Intent("RELOAD_WEBSHOP");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showPaymentMethod(PaymentMethod method) {
        String methodType = method.getType();

        // Icon comes from the method type, and an id of 0 clears the icon. The details row is
        // hidden when the account info text is empty.
        int resId = TextHelper.getInstance().getIconResource(methodType);
        Drawable iconDrawable = null;
        if (resId != 0) {
            iconDrawable = ContextCompat.getDrawable(this, resId);
        }
        paymentIcon.setImageDrawable(iconDrawable);

        String title = DrawableUtils.getTypeName(this, method.getType());
        paymentNameText.setText(title);

        String details = DrawableUtils.getAccountInfo(this, method);
        if (!details.isEmpty()) {
            paymentDetailsText.setText(details);
            paymentDetailsText.setVisibility(View.VISIBLE);
        } else {
            paymentDetailsText.setText("");
            paymentDetailsText.setVisibility(View.GONE);
        }
    }

    private void onConsumerAccountsResult(ActivityResult result) {

        // Runs whatever the result code; refreshes the summary, then sends the webshop reload 200
        // ms later.
        refreshLanguageSpinner();


        new Handler(Looper.getMainLooper()).postDelayed(() -> sendWebshopReload(), 200);
    }

    /**
     * Static, so it cannot touch activity state; only RESULT_OK is acted on.
     */
    private static void onTicketCodeResult(ActivityResult result) {

        if (result.getResultCode() == RESULT_OK) {
            Log.e(TAG, "goto the products page");

            Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
            intent.putExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", true);
            intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "cache_rules");
        }
    }

    private void onChangePinResult(ActivityResult result) {

        // The snackbar appears only when the PIN screen returned RESULT_OK.
        if (result.getResultCode() == RESULT_OK) {
            showPinChangedSnackbar();
        }
    }

    /**
     * Acts only when the click left the light toggle checked, and ignores a click that unchecks
     * it. It stores mode 2, unchecks auto and dark, dims dark to half opacity, shows the save
     * table and sets the light label. The new theme is applied only when the save button is
     * pressed.
     */
    private void onLightModeClicked(String modeLabel, View v) {
        // Handler for DAY notification item-layout

        if (lightModeToggle.isChecked()) {

            AppSession.getInstance().getSettings().setConsumerDarkMode(2);
            modeOptionsTable.setVisibility(View.VISIBLE);
            autoThemeSwitch.setChecked(false);
            darkModeToggle.setChecked(false);
            darkModeToggle.setAlpha(0.50f);
            lightModeToggle.setAlpha(1.00f);
            darkModeToggle.setEnabled(true);
            modeLabelText.setText(modeLabel);


        }

    }

    /**
     * Mirror of onLightModeClicked: when the dark toggle ends up checked, it stores mode 3,
     * unchecks auto and light, dims light and shows the save table.
     */
    private void onDarkModeClicked(String modeLabel, View v) {
        // Handler for  NIGHT notification item-layout

        if (darkModeToggle.isChecked()) {
            AppSession.getInstance().getSettings().setConsumerDarkMode(3);
            modeOptionsTable.setVisibility(View.VISIBLE);
            autoThemeSwitch.setChecked(false);
            lightModeToggle.setChecked(false);
            lightModeToggle.setAlpha(0.50f);
            darkModeToggle.setAlpha(1.00f);
            lightModeToggle.setEnabled(true);
            modeLabelText.setText(modeLabel);
        }

    }

    /**
     * Applies the stored mode. Mode 2 forces night off and mode 3 forces night on. Mode 1 uses the
     * uiMode captured in onCreate and switches only when the default is the opposite fixed mode;
     * for example, system night with default MODE_NIGHT_NO becomes MODE_NIGHT_YES. Each branch
     * also requires themeButton.isPressed(), combined with a non-short-circuit &. AppStartActivity
     * is started in every case.
     */
    private void onThemeButtonClick(int uiMode, View v) {
        if ((this.themeButton.isPressed() & AppSession.getInstance().getSettings().getConsumerDarkMode() == 1)) {

            if (uiMode == Configuration.UI_MODE_NIGHT_NO && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }

            if (uiMode == Configuration.UI_MODE_NIGHT_YES && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }

        }

        if ((this.themeButton.isPressed() & AppSession.getInstance().getSettings().getConsumerDarkMode() == 2)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        }

        if ((this.themeButton.isPressed() & AppSession.getInstance().getSettings().getConsumerDarkMode() == 3)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        }

        startActivity(new Intent(this, AppStartActivity.class));


    }

    private void onToggleOptionsClick(View v) {
        openToggleOptions();
    }

    private void onTravelcardClick(View v) {
        openTravelcardList();
    }

    private void onFeedbackClick(View v) {
        openCustomerFeedback();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrap the base context with the app's language
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * Updates the appearance of the front page alert badge.
     */
    public void updateFrontPageBadge() {
        // Example: two expired cards not yet seen show the badge with text 2 in the alert color,
        // and a seen alert uses the seen color. A count of 0 uses INVISIBLE, so the badge keeps
        // its layout space.
        int count = AppSession.getInstance()
                .getSettings().getTravelcardExpiredCount();
        if(count > 0) {
            if(AppSession.getInstance()
                    .getSettings()
                    .isTravelcardAlertSeen()) {
                badgeIcon.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.frontpage_seen_alert_badge_color), PorterDuff.Mode.SRC_IN);
            } else {
                badgeIcon.setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.frontpage_alert_badge_color), PorterDuff.Mode.SRC_IN);
            }

            badgeLayout.setVisibility(View.VISIBLE);
            badgeCountText.setText(String.valueOf(count));
        } else {
            badgeLayout.setVisibility(View.INVISIBLE);
        }
   }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before any listener exists, so redirectIfNotLoggedIn always has the message text
        // ready.
        errorMessage = getString(R.string.web_page_error);

        binding = UserSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Virtual-user hiding runs before the later steps, which can still change the visibility
        // of some of the same views.
        if (NetworkStatus.getInstance().isVirtualUser()) {
            applyRegisteredLayout();
        }


        // ===== Bind views =====
        final View paymentMethodsButton;
        final View appLockPinButton;
        final View ticketCodeCouponButton;
        final View feedbackButton;
        final View changersButton;
        final View travelcardsbutton;
        final View appInfoButton;
        final View termsOfUseButton;
        final View toggleOptionsButton;
        final View changePinButton;
        final View changePasswordButton;
        final View lostPasswordButton;
        final View settingsAddEmail;

        {
            // Each block takes views from one nested binding; the finals declared above hold the
            // buttons that get listeners further down.
            PaymentMethodSummaryBinding pm =  binding.paymentMethodsBinding;
            paymentMethodsButton = pm.paymentMethodsButton;
            paymentIcon = pm.currentPaymentMethodIcon;
            paymentNameText = pm.currentPaymentMethodTitle;
            paymentDetailsText = pm.currentPaymentMethodDescription;
            bonusText = pm.iqBonusLeftText;
            payIqLogoLayout = pm.alertTagLayout;
        }

        {
            SettingsBinding changepin = binding.userOptionsBinding;
            changePinButton = changepin.settingsChangePinButton;
            appLockPinButton = changepin.appLockPinButton;
            settingsAddEmail = changepin.settingsAddEmail;
        }

        {
            SettingsMenuBinding settingsMenu = binding.otherOptionsBinding;
            feedbackButton = settingsMenu.feedbackButton;
            changersButton = settingsMenu.changersButton;
            appInfoButton = settingsMenu.appInfoButton;
            termsOfUseButton = settingsMenu.termsOfUseButton;
        }

        {
            SettingsButtonsBinding buttons = binding.purchaseOptionsBinding;
            travelcardsbutton = buttons.manageTravelcardsButton;
            toggleOptionsButton = buttons.toggleOptionsButton;
            ticketCodeCouponButton = buttons.ticketCodeCouponButton;
            badgeLayout = buttons.alertTagLayout;
            badgeCountText = buttons.alertTagNumber;
            badgeIcon = buttons.alertTag;
        }

        {
            // Same userOptionsBinding as the earlier block, read again for the password buttons.
            SettingsBinding changePass= binding.userOptionsBinding;
            changePasswordButton = changePass.settingsChangePasswordButton;
            lostPasswordButton = changePass.settingsLostPasswordButton;
        }

        // Password actions are hidden when the account has no password
        if (!AppSession.getInstance().getAccount().getAuthOptions().hasPassword()) {
            changePasswordButton.setVisibility(View.GONE);
            lostPasswordButton.setVisibility(View.GONE);
        }

        {
            binding.userOptionsBinding.settingsChangeUser.setOnClickListener(this::onUserSwitchClick);
            binding.userOptionsBinding.settingsManageUserInfo.setOnClickListener(this::onUserInfoClick);

        }

        // ticketCodeCouponButton

        {
            // A listener is attached only when the button is shown.
            if (FeatureFlags.getInstance().isEnabled("HIDE_TICKET_AND_COUPON_CODE")) {
                ticketCodeCouponButton.setVisibility(View.GONE);
            } else {
                ticketCodeCouponButton.setOnClickListener(this::onTicketCodeClick);
                ticketCodeCouponButton.setVisibility(View.VISIBLE);
            }
        }

        // ===== View creation / listeners / adapters =====

        // Language spinner
        {
            // The listener is set here, but the adapter arrives later in refreshLanguageSpinner,
            // called from onResume.
            languageSpinner = binding.userOptionsBinding.settingsLanguageSpinner;

            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {

                    onLanguageSelected(position);

                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                    // ignore
                }
            });

            // Comp Dark/Light Toggle
            final String notificationItemText_DARK = getString(R.string.settings_dark_mode_text);
            final String notificationItemText_LIGHT = getString(R.string.settings_light_mode_text);
            // uiMode is masked from the session context's configuration once here; the theme
            // button later uses this captured value, not a fresh read.
            final int uiMode = AppSession.getInstance().getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;


            tableGroupOne = binding.userOptionsBinding.darkModeSwitchLayout;
            manualModeTable = binding.userOptionsBinding.darkModeComponent;
            modeOptionsTable = binding.userOptionsBinding.darkModeSaveLayout;
            autoThemeSwitch = binding.userOptionsBinding.settingsDarkModeSwitchSystem;
            lightModeToggle = binding.userOptionsBinding.settingsDarkModeButtonSun;
            darkModeToggle = binding.userOptionsBinding.settingsDarkModeButtonMoon;
            themeButton = binding.userOptionsBinding.settingsDarkModeSaveButton;

            modeLabelText = binding.userOptionsBinding.settingsDarkModeAppText;



            // On API 28 and below the whole theme section is hidden, although the stored mode is
            // still applied by the code below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                tableGroupOne.setVisibility(View.GONE);
                manualModeTable.setVisibility(View.GONE);
                modeOptionsTable.setVisibility(View.GONE);

            }

            // With no stored mode, mode 1 is saved, so on first run the follow-system branch below
            // applies.
            int FOLLOW_SYSTEM = 1;
            if (!AppSession.getInstance().getSettings().hasConsumerDarkMode()) {

                AppSession.getInstance().getSettings().setConsumerDarkMode(FOLLOW_SYSTEM);
            }

            // Mode 1: hides the manual and save tables, checks auto, and aligns the default night
            // mode with the system uiMode when the two disagree.
            if (Integer.parseInt(String.valueOf(AppSession.getInstance().getSettings().getConsumerDarkMode())) == 1) {

                manualModeTable.setVisibility(View.GONE);
                modeOptionsTable.setVisibility(View.GONE);
                autoThemeSwitch.setChecked(true);

                if (uiMode == Configuration.UI_MODE_NIGHT_NO && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }

                if (uiMode == Configuration.UI_MODE_NIGHT_YES && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
            }


            // Mode 2: checks and disables the light toggle so it cannot be clicked off, dims dark,
            // and forces night mode off at once.
            if (Integer.parseInt(String.valueOf(AppSession.getInstance().getSettings().getConsumerDarkMode())) == 2) {

                manualModeTable.setVisibility(View.VISIBLE);
                modeOptionsTable.setVisibility(View.GONE);
                lightModeToggle.setChecked(true);
                darkModeToggle.setChecked(false);
                autoThemeSwitch.setChecked(false);
                lightModeToggle.setEnabled(false);
                darkModeToggle.setEnabled(true);
                darkModeToggle.setAlpha(0.50f);
                modeLabelText.setText(notificationItemText_LIGHT);

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            }

            // Mode 3: checks and disables the dark toggle, dims light, and forces night mode on at
            // once.
            if (Integer.parseInt(String.valueOf(AppSession.getInstance().getSettings().getConsumerDarkMode())) == 3) {

                manualModeTable.setVisibility(View.VISIBLE);
                modeOptionsTable.setVisibility(View.GONE);
                darkModeToggle.setChecked(true);
                lightModeToggle.setChecked(false);
                autoThemeSwitch.setChecked(false);
                darkModeToggle.setEnabled(false);
                lightModeToggle.setEnabled(true);
                lightModeToggle.setAlpha(0.50f);
                modeLabelText.setText(notificationItemText_DARK);

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

            }

            // Each listener captures the label text it needs, so the handlers never look up
            // strings themselves.
            autoThemeSwitch.setOnClickListener(v -> this.onAutoThemeToggled(notificationItemText_LIGHT, v));

            lightModeToggle.setOnClickListener(v -> onLightModeClicked(notificationItemText_LIGHT, v));


            darkModeToggle.setOnClickListener(v -> onDarkModeClicked(notificationItemText_DARK, v));


            themeButton.setOnClickListener(v -> onThemeButtonClick(uiMode, v));


            // Toggle options
            toggleOptionsButton.setOnClickListener(this::onToggleOptionsClick);

            // Travelcards
            travelcardsbutton.setOnClickListener(this::onTravelcardClick);

            // Feedback
            feedbackButton.setOnClickListener(this::onFeedbackClick);

            // Change PIN
            changePinButton.setOnClickListener(this::onChangePinClick);

            // App lock PIN
            appLockPinButton.setOnClickListener(this::onLogoutClick);

            // Change password
            changePasswordButton.setOnClickListener(this::onChangePasswordClick);

            // Lost password shares the userOptionsBinding source with change password.
            lostPasswordButton.setOnClickListener(this::onLostPasswordClick);

            // Payment methods
            paymentMethodsButton.setOnClickListener(this::onConsumerAccountsClick);

            // App info
            appInfoButton.setOnClickListener(this::onAboutClick);

            // Terms
            termsOfUseButton.setOnClickListener(this::onTermsClick);

            // Add Email
            settingsAddEmail.setOnClickListener(this::onAddEmailClick);

            // Manage changers
            changersButton.setOnClickListener(this::onManageChangersClick);
        }

        // ===== Initial state =====
        // The ticket info answers from the travel cards the backend lists now.
        AppSession.getInstance().getTravelCards().fetchCards((cards, error) -> {
            // The callback ignores its cards and error arguments and reads ticket info from the
            // session instead. The button is hidden when that info is missing or has no items, and
            // it is never re-shown here.
            tickets.TicketInfo config = AppSession.getInstance().getTicketInfo();
            // The travelcards button stays visible only when the consumer has at least one travel
            // card.
            if (config != null) {
                ArrayList rules = config.getItems();
                if (rules == null || rules.isEmpty()) {
                    travelcardsbutton.setVisibility(View.GONE);
                }
            } else {
                travelcardsbutton.setVisibility(View.GONE);
            }
        });

        // Runs last in onCreate, after the badge views were bound in the purchase options block.
        updateFrontPageBadge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Remove loading dialog when application is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // After this, a reload or save that finishes later finds loadingDialog null, and its
        // dismiss does nothing.
        dismissLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out session schedules a delayed save on every resume; isBusy keeps repeats from
        // stacking.
        if(!AppSession.getInstance().isLoggedIn()){
            scheduleSave();
        }

        // Runs on every resume, so coming back from another screen reapplies payment, language and
        // email.
        refreshLanguageSpinner();


    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
