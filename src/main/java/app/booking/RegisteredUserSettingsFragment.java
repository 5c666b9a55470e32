/*
 * Drives the signed-in user's settings screen. onCreateView finds the views, applies the stored
 * theme mode and wires each row to a handler; most handlers run login and email checks before
 * starting an activity or dialog. Payment methods, languages, settings and login state are all
 * read from the AppSession singleton on each refresh. refreshView redraws the payment, language
 * and changers state only while visibleToUser is set by onResume or onVisibilityChanged. Result
 * launchers route returns from the travel-card, payment, ticket-code and PIN screens back into
 * reloads, broadcasts or a snackbar. A language change goes through a confirm dialog and a server
 * update before the app restarts, while a theme choice is stored at once and applied on save.
 */
package app.booking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import results.PaymentMethod;
import results.ApiResponse;
import results.RulesSource;

import callbacks.ConsumerListener;
import callbacks.ResultCallback;

import app.user.LanguageCallback;
import app.user.NetworkStatus;

import api.AppSession;

import session.SessionManager;

import feedback.FeedbackConfig;
import feedback.ReferenceHelper;

import session.SessionHelper;

import settings.FeatureFlags;

import app.dialog.AppPinDialog;
import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;

import util.DrawableUtils;
import util.ChangePinHelper;
import util.ErrorDialogs;
import util.TextHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tickets.TicketInfo;

import net.valdeza.turunjoukkoliikenne.activities.AboutActivity;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ConsumerAccountsActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity;
import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserInfoActivity;
import net.valdeza.turunjoukkoliikenne.activities.SettingsUserToggleOptionsActivity;
import net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity;
import net.valdeza.turunjoukkoliikenne.activities.TicketAndCouponCodeActivity;
import net.valdeza.turunjoukkoliikenne.activities.TravelcardListActivity;
import base.BaseFragment;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.changers.ManageChangersActivity;
import net.payiq.kilpilahti.R;

import org.json.JSONObject;

/**
 * Most view fields stay null until onCreateView runs, so any method that touches them relies on
 * the view having been created first.
 */
public class RegisteredUserSettingsFragment extends BaseFragment {
    /**
     * The three payment views are written by showPaymentMethod or showNoPaymentMethod, and
     * updatePaymentInfo picks which one runs.
     */
    private ImageView paymentMethodIcon;
    private TextView paymentMethodTitle;
    private TextView paymentMethodDescription;
    /**
     * Visible only when an IQ_BONUS account with a positive balance exists; otherwise
     * updatePaymentInfo sets it to GONE.
     */
    private TextView bonusLeftTextView;
    /**
     * Spinner positions match the order of AppSession.getLanguages, because refreshView builds the
     * adapter from that list.
     */
    private Spinner languageSpinner;
    /**
     * Visible only while a selected payment exists; refreshView toggles it on each refresh.
     */
    private View changersButton;
    /**
     * Holds the sun and moon buttons and is hidden under theme mode 1.
     */
    private TableLayout darkModeComponent;
    private TableLayout darkModeSwitchRow;
    /**
     * Starts hidden after onCreateView, and each theme listener makes it visible so the stored
     * choice can be applied.
     */
    private TableLayout darkModeSaveRow;
    private Button darkModeSaveButton;
    private SwitchCompat systemModeSwitch;  // Follow the system theme
    private ToggleButton sunButton;  // Light theme
    private ToggleButton moonButton;  // Dark theme
    /**
     * The single shared loader; null means none is showing.
     */
    private DialogFragment loadingDialog;
    /**
     * The last PIN dialog shown, kept so that the next showLoginDialog can dismiss it first.
     */
    private AppPinDialog busyDialog;
    /**
     * True while a language update request is outstanding; it blocks further changeLanguageSetting
     * calls.
     */
    private boolean languageUpdating = false;
    /**
     * Gate for refreshView: true from onResume to onStop, or whatever onVisibilityChanged last
     * reported.
     */
    private boolean visibleToUser = false;
    /**
     * True between onAttach and onDetach.
     */
    private boolean attached = false;
    /**
     * Empty until onCreateView fills it with the web page error string.
     */
    private String errorMessage = "";
    /**
     * True from scheduleReload until the consumer listener reports an error or completion.
     */
    private boolean reloadScheduled = false;
    /**
     * Shows the light or dark label that matches the checked theme button.
     */
    private TextView darkModeText;

    /**
     * The launchers are registered as field initializers because registerForActivityResult must be
     * called before the fragment is started.
     */
    private final ActivityResultLauncher travelcardsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onConsumerUpdated((ActivityResult)result));

    /**
     * Returns from the payment screen go to onPaymentResult, and returns from the ticket code
     * screen go to openProductsList.
     */
    private final ActivityResultLauncher consumerAccountsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPaymentResult((ActivityResult)result));

    private final ActivityResultLauncher ticketCodeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> openProductsList((ActivityResult)result));

    /**
     * Unlike the others, this launcher is package-private and not final, but it is still
     * registered during construction.
     */
    ActivityResultLauncher changePinLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onPinChangeResult((ActivityResult) result)
    );

    /**
     * A cancelled or failed PIN change ends silently; only RESULT_OK shows the snackbar.
     */
    private void onPinChangeResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            showPinChangedMessage();
        }
    }


    /**
     * Each click handler below ignores its View and delegates to an open or show method, so the
     * login and verification guards live in those methods.
     */
    private void onToggleOptionsClick(View view) {
        openToggleOptions();
    }

    private void onTravelcardsClick(View view) {
        openTravelcards();
    }

    private void onFeedbackClick(View view) {
        openFeedback();
    }

    private void onChangePinClick(View view) {
        openChangePin();
    }

    /**
     * The app-lock row opens the PIN dialog through showLoginDialog rather than starting an
     * activity.
     */
    private void onAppLockPinClick(View view) {
        showLoginDialog();
    }

    private void onChangePasswordClick(View view) {
        openChangePassword();
    }

    private void onLostPasswordClick(View view) {
        openLostPassword();
    }

    private void onConsumerAccountsClick(View view) {
        openConsumerAccounts();
    }

    private void onAboutClick(View view) {
        openAbout();
    }

    private void onTermsClick(View view) {
        openTerms();
    }

    private void onChangersClick(View view) {
        openManageChangers();
    }

    private void onChangeUserClick(View view) {
        openChangeUser();
    }

    private void onUserInfoClick(View view) {
        openUserInfo();
    }

    private void onTicketCodeClick(View view) {
        openTicketCode();
    }

    // mode holds the night bits of the system uiMode
    private void onDarkModeSaveClick(int mode, View view) {

        // The mode value is the system uiMode masked with UI_MODE_NIGHT_MASK, so 16 is
        // UI_MODE_NIGHT_NO (system light) and 32 is UI_MODE_NIGHT_YES (system dark). This flag is
        // true when the system is light but AppCompat is forced to night.
        boolean sysDefaultMode = mode == 16 && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;


        // Theme mode 1 means follow the system. Here the AppCompat default night mode is brought
        // back in line with the system value captured when the view was created, not the value at
        // click time.
        if (darkModeSaveButton.isPressed() & AppSession.getInstance().getSettings().getConsumerDarkMode() == 1) {
            // The two checks cannot both apply, since this one needs mode 16 and the next one
            // needs mode 32.
            if (sysDefaultMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            if (mode == 32 && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }

        // Theme mode 2 forces light and mode 3 forces dark, matching the sun and moon buttons.
        if (darkModeSaveButton.isPressed() & AppSession.getInstance().getSettings().getConsumerDarkMode() == 2)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // The stored mode is read again for each check, but it can only equal one of 1, 2 or 3.
        if (darkModeSaveButton.isPressed() & AppSession.getInstance().getSettings().getConsumerDarkMode() == 3)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        // AppStartActivity is started whether or not any branch above changed the night mode, so
        // every save goes through the start screen.
        Intent i = new Intent(getActivity(), AppStartActivity.class);
        startActivity(i);

    }


    /**
     * The listener is the only place reloadScheduled is reset, so it must be registered on every
     * scheduled reload.
     */
    private void reloadAccount() {
        // This method makes no request itself, so reloadScheduled is reset only when the session
        // later calls this listener.
        ConsumerListener listener = createConsumerListener();
        AppSession.getInstance().addListener(listener);
    }

    /**
     * The flag is cleared and the loader dismissed first, so the callback can start the restart
     * without a dialog left over. Settings are refreshed from the server JSON before the callback
     * runs.
     */
    private boolean onLanguageUpdated(LanguageCallback callback, ApiResponse response) {
        languageUpdating = false;
        dismissLoadingDialog();
        JSONObject json = response.getJson();
        // The shared account is updated from the response JSON before the callback, so whatever
        // the callback starts reads the updated account.
        AppSession.getInstance().getAccount().applyConsumer(json);
        callback.onSuccess(response);
        return true;
    }

    /**
     * The language is saved before AppStartActivity starts. The extras ask it to continue from
     * stage 3, reload transactions and treat the start as a language change.
     */
    private boolean restartWithLanguage(String language) {
        // The language is saved before the intent is built, so it is stored even if starting the
        // activity fails.
        SessionHelper.saveLanguage(getActivity(), language);
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 3);
        intent.putExtra("reloadTransactions", true);
        intent.putExtra("languageChange", true);
        // NEW_TASK together with CLEAR_TASK removes the existing activities, this one included, so
        // the app restarts in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return true;
    }

    /**
     * The response is not used. The restart waits until the session is ready, and any exception is
     * only logged, so the spinner keeps the new choice without a restart.
     */
    private boolean changeLanguage(String language, ApiResponse response) {
        try {
            // The lambda captures only the language code; the response is dropped here.
            AppSession.getInstance().runWhenReady(() -> restartWithLanguage(language));
        } catch (Exception e) {
            Log.e("NativeSettingsFragment", "Exception " + e.getMessage());
        }
        return true;
    }

    /**
     * Any answer other than positive puts the spinner back on the current language, so it never
     * shows an unconfirmed choice. The bounds check covers indexOf returning -1.
     */
    private void onLanguageDialogResult(String language, ArrayList<String> languages, String currentLanguage, DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The callback is invoked from onLanguageUpdated once the account update responds.
            LanguageCallback callback = response -> changeLanguage(language, response);
            changeLanguageSetting(callback, language);
        } else {
            // Example: with languages [fi, sv, en] and current sv, cancelling puts the spinner
            // back on position 1.
            int index = languages.indexOf(currentLanguage);
            if (index >= 0 && index < languages.size()) {
                languageSpinner.setSelection(index);
            }
        }
    }

    /**
     * The view argument is unused; the listener only needs the captured snackbar.
     */
    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    /**
     * The arguments bundle is empty.
     */
    public static RegisteredUserSettingsFragment newInstance() {
        // Creating the fragment through this factory gives it an arguments bundle, which the
        // platform keeps when it re-creates the fragment.
        RegisteredUserSettingsFragment fragment = new RegisteredUserSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Synchronized, and any earlier PIN dialog is dismissed first, so only one is on screen. An
     * unverified or logged-out state blocks it.
     */
    private synchronized void showLoginDialog() {
        if (checkEmailVerification()) {
            return;
        }
        if (busyDialog != null) {
            busyDialog.dismissAllowingStateLoss();
        }
        if (getActivity() != null) {
            busyDialog = new AppPinDialog(getActivity(), true);
            busyDialog.showDialog(getActivity().getSupportFragmentManager(), busyDialog);
        }
    }

    /**
     * Guard order: login check (snackbar and reload), then email verification dialog, then a
     * detached fragment. Reordering them changes which message the user sees.
     */
    private void openChangePassword() {
        if (isLoginRequired()) {
            return;
        }
        if (checkEmailVerification()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChangePasswordActivity.class);
        // SINGLE_TOP stops a second tap from stacking another copy when the activity is already on
        // top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Only an OK result from the ticket code screen prepares the products refresh intent.
     */
    private static void openProductsList(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Log.e("NativeSettingsFragment", "goto the products page");
            Intent intent = new Intent("ProductsListFragment.ACTION_ON_REFRESH_TICKET");
            intent.putExtra("ProductsListFragment.SCROLL_TO_PRODUCTS_ID", true);
            intent.putExtra("ProductsListFragment.CACHE_POLICY_ID", "cache_rules");
        }
    }

    /**
     * This goes through changePinLauncher so that onPinChangeResult can show the confirmation
     * snackbar on RESULT_OK.
     */
    private synchronized void openChangePin() {
        if (isLoginRequired()) {
            return;
        }
        if (checkEmailVerification()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ChangePinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The launcher keeps the result tied to this fragment, so onPinChangeResult runs when the
        // PIN screen returns.
        changePinLauncher.launch(intent);
    }

    /**
     * There is no login or verification check. AppStartActivity is asked for stage 7 with a
     * changeUser extra of 0.
     */
    private void openChangeUser() {
        Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.putExtra("changeUser", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * No login, verification or activity check guards this opener. Its button is visible only when
     * a selected payment exists, as refreshView decides.
     */
    private void openManageChangers() {
        Intent intent = new Intent(getActivity(), ManageChangersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The single-feedback activity is the default. It switches to the multi-feedback activity only
     * when params hold both url and description and the rules are not single-feedback. Any
     * exception is swallowed, so nothing opens.
     */
    private void openFeedback() {
        if (isLoginRequired()) {
            return;
        }
        try {
            Intent intent = new Intent(getActivity(), CustomerFeedbackActivity.class);
            // The rules and the external feedback params are looked up for the current consumer
            // number.
            RulesSource rsource = SessionManager.getRules();
            String consnumber = AppSession.getInstance().getConsumerNumber();
            boolean singleFeedback = FeedbackConfig.isSingleFeedback(rsource);
            HashMap<String, String> params = FeedbackConfig.getExternalFeedback(rsource, consnumber);
            // Example: params holding url and description with multi-feedback rules opens
            // CustomerMultiFeedbackActivity with both extras, while single-feedback rules send
            // only ext_url to the single activity.
            if (params != null && params.containsKey("url") && params.containsKey("description")) {
                if (!singleFeedback) {
                    intent = new Intent(getActivity(), CustomerMultiFeedbackActivity.class);
                    intent.putExtra("ext_url", params.get("url"));
                    intent.putExtra("ext_description", params.get("description"));
                } else {
                    intent.putExtra("ext_url", params.get("url"));
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * There is no email verification check here. The saved email is passed only when non-empty.
     */
    private void openLostPassword() {
        if (isLoginRequired()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), LostPasswordActivity.class);
        // A null or empty saved email is left out, so the target screen sees no email extra at all
        // rather than an empty one.
        String email = AppSession.getInstance().getSavedEmail();
        if (email != null && !email.isEmpty()) {
            intent.putExtra("email", email);
        }
        // goto_login is always true when opened from this screen.
        intent.putExtra("goto_login", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openTravelcards() {
        if (isLoginRequired()) {
            return;
        }
        if (checkEmailVerification()) {
            return;
        }
        Intent intent = new Intent(getActivity(), TravelcardListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Launching through travelcardsLauncher means the return triggers onConsumerUpdated.
        travelcardsLauncher.launch(intent);
    }

    private void openConsumerAccounts() {
        if (isLoginRequired()) {
            return;
        }
        if (checkEmailVerification()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ConsumerAccountsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Launching through consumerAccountsLauncher means the return triggers onPaymentResult.
        consumerAccountsLauncher.launch(intent);
    }

    /**
     * About and terms have no login guard, so they also open for signed-out users.
     */
    private void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void openTerms() {
        Intent intent = new Intent(getActivity(), TermsOfUseActivity.class);
        startActivity(intent);
    }

    private void openTicketCode() {
        if (isLoginRequired()) {
            return;
        }
        if (checkEmailVerification()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), TicketAndCouponCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The return from this screen is handled by openProductsList through ticketCodeLauncher.
        ticketCodeLauncher.launch(intent);
    }

    private void openUserInfo() {
        if (isLoginRequired()) {
            return;
        }
        if (checkEmailVerification()) {
            return;
        }
        Intent intent = new Intent(getActivity(), SettingsUserInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openToggleOptions() {
        if (isLoginRequired()) {
            return;
        }
        if (checkEmailVerification()) {
            return;
        }
        Intent intent = new Intent(getActivity(), SettingsUserToggleOptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Both outcomes clear reloadScheduled. Without this, scheduleReload would stay blocked for
     * good after the first attempt.
     */
    private ConsumerListener createConsumerListener() {
        return new ConsumerListener() {
            @Override
            public boolean onError(ApiResponse response) {
                reloadScheduled = false;
                return true;
            }

            @Override
            public void onComplete() {
                reloadScheduled = false;
            }
        };
    }

    /**
     * At most one reload is pending. The flag is cleared only by the listener from
     * createConsumerListener, so no further reload is scheduled until the session reports an error
     * or completion.
     */
    private void scheduleReload() {
        if (reloadScheduled) {
            return;
        }
        reloadScheduled = true;
        // A new Handler on the main looper is created on each call, so the reload always runs on
        // the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> reloadAccount();
        // Runs 500 ms later on the main thread. The runnable is not removed if the fragment goes
        // away.
        handler.postDelayed(runnable, 500L);
    }

    /**
     * Forces a fresh consumer fetch past the cache. The loader is dismissed on both success and
     * error.
     */
    private void reloadUserData() {
        showLoading();
        // The reference built from a type and a description travels to refreshConsumer in addOpts
        // under the key reference.
        String reference = ReferenceHelper.buildReference("user_update", "Normal user settings reload userdata");
        HashMap<String, String> addOpts = new HashMap();
        addOpts.put("reference", reference);
        String tag = "NativeSettingsFragment";
        Log.i(tag, "doUpdateConsu sending consumerGet");
        ResultCallback callback = new ResultCallback() {
            @Override
            public boolean onSuccess(ApiResponse response) {
                // The account is updated before the loader closes, so anything reading the session
                // after the dismiss sees the new data.
                JSONObject json = response.getJson();
                AppSession.getInstance().getAccount().applyConsumer(json);
                dismissLoadingDialog();
                return true;
            }

            @Override
            public boolean onError(ApiResponse response) {
                // The error dialog uses the parent fragment manager, while the loader uses the
                // activity's fragment manager.
                ErrorDialogs.showError(RegisteredUserSettingsFragment.this.getParentFragmentManager(), getActivity(), response);
                dismissLoadingDialog();
                return false;
            }
        };
        AppSession.getInstance().refreshConsumer(callback, addOpts, "force_skip_cache", false);
    }

    /**
     * Overlapping language changes are ignored. The flag is cleared only in onLanguageUpdated, so
     * a request that never answers blocks later changes.
     */
    private void changeLanguageSetting(LanguageCallback callback, String lang) {
        if (languageUpdating) {
            return;
        }
        // The loader is shown before the flag is set, and onLanguageUpdated clears both together.
        showLoading();
        languageUpdating = true;
        // consumer_str_language names the account field being changed. The lambda carries the
        // caller's callback through to onLanguageUpdated.
        AppSession.getInstance().getAccount().update("consumer_str_language", lang, response -> onLanguageUpdated(callback, response));
    }

    /**
     * Because && binds tighter than ||, this is true for exactly one method, or for two methods
     * where one is IQ_BONUS. For example, ["CARD", "IQ_BONUS"] shows CARD, but ["IQ_BONUS",
     * "CARD"] shows IQ_BONUS, since entry 0 is always used. When offline it returns false and the
     * caller shows "no payment method".
     */
    private boolean showSingleAvailablePayment() {
        // The available methods are read again from the payment source on every call.
        List<String> availableMethods = AppSession.getInstance().getPaymentSource().getAvailableMethods();
        if (availableMethods.size() == 1 || availableMethods.size() == 2 && availableMethods.contains("IQ_BONUS")) {
            if (NetworkStatus.getInstance().isConnected()) {
                // A new PaymentMethod with only its id set is built, so showPaymentMethod gets no
                // balance or account details for it.
                PaymentMethod method = new PaymentMethod();
                method.setId(availableMethods.get(0));
                showPaymentMethod(method);
                return true;
            }
        }
        return false;
    }

    /**
     * This is also reached when refreshView sets the selection programmatically. Picking the
     * current language only re-selects it, so no confirm dialog appears.
     */
    private void onLanguageSelected(int pos) {
        if (getActivity() == null) {
            return;
        }
        // The list is fetched again on each selection, so positions follow the same session list
        // that refreshView fed to the adapter.
        ArrayList<String> languages = AppSession.getInstance().getLanguages();
        if (languages != null) {
            // Positions outside the list, such as -1, do nothing.
            if (pos >= 0) {
                if (pos < languages.size()) {
                    String lang = languages.get(pos);
                    // The stored language and the picked code are compared with equals, so they
                    // must match exactly, case included.
                    String currentLanguage = AppSession.getInstance().getSettings().getConsumerLanguage();
                    // An empty current language never opens the dialog.
                    if (!currentLanguage.isEmpty() && !currentLanguage.equals(lang)) {
                        // The login check runs only after a real change is found, so picking the
                        // current language again never shows the login snackbar.
                        if (isLoginRequired()) {
                            return;
                        }
                        // The listener captures the picked code, the list and the current
                        // language, so the dialog result needs no further lookups.
                        DialogInterface.OnClickListener listener =  (dialog, which) -> onLanguageDialogResult(lang, languages, currentLanguage, (DialogInterface)dialog, which);
                        // The confirm dialog uses the app name as its title and change_reboot_txt
                        // as its message, and its button presses arrive in onLanguageDialogResult.
                        ConfirmDialog.showWithResIdsAndListener(getActivity().getSupportFragmentManager(), R.string.app_name, R.string.change_reboot_txt, listener);

                    } else {

                        int index = languages.indexOf(currentLanguage);
                        if (index >= 0 && index < languages.size()) {
                            languageSpinner.setSelection(index);
                        }
                    }
                }
            }
        }
    }

    /**
     * The IQ_BONUS icon is used as the placeholder. A zero resource id leaves the icon empty.
     */
    private void showNoPaymentMethod() {

        Drawable drawable = null;
        int paymentIconRes = TextHelper.getInstance().getIconResource("IQ_BONUS");
        if (paymentIconRes != 0)
            drawable = ContextCompat.getDrawable(requireActivity(), paymentIconRes);
        paymentMethodIcon.setImageDrawable(drawable);
        String title = getString(R.string.no_payment_method_selected_text);
        paymentMethodTitle.setText(title);
        // The description is cleared but not hidden, unlike the empty case in showPaymentMethod.
        paymentMethodDescription.setText("");

    }

    /**
     * The Close action dismisses the snackbar before its short timeout.
     */
    private void showPinChangedMessage() {
        String message = getString(R.string.change_pin_dlg_accept_message);
        String close = getString(R.string.dialog_close);
        if (getActivity() == null) {
            return;
        }
        // requireView throws when the fragment has no view, so this must run while the view
        // exists.
        Snackbar snackbar = Snackbar.make(requireView(), message, Snackbar.LENGTH_SHORT);
        View.OnClickListener listener = view -> dismissSnackbar(snackbar, view);
        snackbar.setAction(close, listener);
        snackbar.show();
    }

    /**
     * Besides the check, this shows errorMessage and schedules a reload. errorMessage stays empty
     * until onCreateView has run.
     */
    private boolean isLoginRequired() {
        if (!AppSession.getInstance().isLoggedIn()) {
            ChangePinHelper.getInstance().show(getActivity(), errorMessage, Snackbar.LENGTH_SHORT, 0);
            // Every blocked tap asks for a reload, but scheduleReload keeps at most one pending.
            scheduleReload();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing unless visibleToUser is set, which happens in onResume and onVisibilityChanged.
     * The adapter is rebuilt on every call.
     */
    private void refreshView() {
        if (!visibleToUser) {
            return;
        }
        // Payment info is updated before the activity check here, because updatePaymentInfo has
        // its own check.
        updatePaymentInfo();
        if (getActivity() == null) {
            return;
        }
        ArrayList<String> languages = AppSession.getInstance().getLanguages();
        if (languageSpinner != null) {
            ArrayList<String> langnames = new ArrayList();
            // Each code is shown in its own language, for example "fi" shows as "suomi".
            for (String language : languages) {
                Locale locale = new Locale(language);
                String langName = locale.getDisplayLanguage(locale);
                langnames.add(langName);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), R.layout.spinner_layout_item, langnames);
            languageSpinner.setAdapter(adapter);
            // With one language or none, the spinner is fixed at position 0 and disabled.
            if (languages.size() <= 1) {
                languageSpinner.setSelection(0);
                // A disabled spinner cannot be opened, so no language change can start from it.
                languageSpinner.setEnabled(false);
            }
        }
        // Example: languages [fi, sv] with stored sv selects position 1, while a stored language
        // missing from the list leaves the selection as it is.
        int index = languages.indexOf(AppSession.getInstance().getSettings().getConsumerLanguage());
        if (index >= 0 && index < languages.size()) {
            languageSpinner.setSelection(index);
        }
        // The changers button is shown only when a default payment exists.
        if(AppSession.getInstance().getSelectedPayment() == null){
            changersButton.setVisibility(View.GONE);
        }
        else{
            changersButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns true whenever the login state is not logged in, and callers stop on true. The dialog
     * appears only when "emailverify" is pending. This login state is separate from
     * AppSession.isLoggedIn used by isLoginRequired.
     */
    private boolean checkEmailVerification() {
        if (!AppSession.getInstance().getAccount().isLoggedIn()) {
            if (AppSession.getInstance().getAccount().getPendingRegistrations().contains("emailverify")) {
                String message = getString(R.string.common_emailverify_pending);
                // The dialog has no title, and its listener ignores the answer.
                ConfirmDialog.showWithTextAndListener(getParentFragmentManager(), null, message, (dialogInterface, i) -> onEmailVerifyDismissed((DialogInterface) dialogInterface, i));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the selected method. When nothing is selected, it shows the only available one or a
     * placeholder, and returns before the bonus line is touched.
     */
    private void updatePaymentInfo() {
        if (getActivity() == null) {
            return;
        }
        PaymentMethod selected = AppSession.getInstance().getSelectedPayment();


        if (selected == null) {
            if (showSingleAvailablePayment()) {
                return;
            }
            showNoPaymentMethod();
            return;
        }
        showPaymentMethod(selected);
        ArrayList<PaymentMethod> items = AppSession.getInstance().getAccount().getAccountsCopy();
        PaymentMethod iqBonus = null;
        int count = 0;
        // The IQ_BONUS entry with the highest balance wins. For example, balances 2.0 and 5.0 give
        // count 2 and show the 5.0 entry.
        for (PaymentMethod item : items) {
            // equals is called on the constant, so an item with a null id is skipped without
            // error.
            if ("IQ_BONUS".equals(item.getId())) {
                count++;
                if (iqBonus == null || iqBonus.getBalance() < item.getBalance()) {
                    iqBonus = item;
                }
            }
        }
        // A zero or negative balance hides the bonus line, the same as having no bonus entry.
        if (iqBonus != null && iqBonus.getBalance() > 0D) {
            String bonusLeftText = getString(R.string.bonus_left_description);
            // The description is fetched for the highest-balance entry even when count is above
            // one, in which case it goes unused.
            String desc = DrawableUtils.getAccountInfo(getActivity(), iqBonus);
            // The description is appended only when there is exactly one bonus entry. With
            // several, the plain text is shown so it cannot be tied to the wrong one.
            if (count == 1 && desc != null) {
                // Example: the bonus text and a description are joined with a single space between
                // them.
                bonusLeftText = String.format("%s %s", bonusLeftText, desc);
            }
            bonusLeftTextView.setText(bonusLeftText);
            bonusLeftTextView.setVisibility(View.VISIBLE);
        } else {
            bonusLeftTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The field is always cleared, so the next showLoading creates a new dialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    private void showPaymentMethod(PaymentMethod method) {
        Drawable drawable = null;
        String methodId = method.getId();
        int paymentIconRes = TextHelper.getInstance().getIconResource(methodId);
        if (paymentIconRes != 0)
            drawable = ContextCompat.getDrawable(requireActivity(), paymentIconRes);
        paymentMethodIcon.setImageDrawable(drawable);
        // The title comes from the method id through DrawableUtils, not from other fields of the
        // method.
        String name = DrawableUtils.getTypeName(getActivity(), methodId);
        paymentMethodTitle.setText(name);
        String description = DrawableUtils.getAccountInfo(getActivity(), method);

        // An empty description hides the row instead of leaving a blank line.
        if (!description.isEmpty()) {
            paymentMethodDescription.setText(description);
            paymentMethodDescription.setVisibility(View.VISIBLE);
        } else {
            paymentMethodDescription.setText("");
            paymentMethodDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Only one loading dialog exists at a time. Repeated calls share it, and one dismiss closes it
     * for all callers.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            FragmentActivity activity = getActivity();
            // With no activity nothing is shown and the field stays null, so a later call can try
            // again.
            if (activity != null) {
                loadingDialog = LoadingDialogs.show(activity.getSupportFragmentManager());
            }
        }
    }

    /**
     * The listener is empty, so the email-verify dialog only informs the user.
     */
    private static void onEmailVerifyDismissed(DialogInterface dialogInterface, int i) {
    }

    /**
     * Only an exact MainActivity is refreshed. A subclass receives just the broadcast.
     */
    private void reloadWebshopAndMain() {
        // The broadcast goes through LocalBroadcastManager, so only receivers inside this app
        // process get it.
        Intent intent = new Intent("RELOAD_WEBSHOP");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            Class<? > clz = activity.getClass();
            if (clz.equals(MainActivity.class)) {
                ((MainActivity) activity).refreshContent();
            }
        }
    }

    /**
     * The result code is ignored. The consumer data reloads at once, and the webshop broadcast and
     * main refresh follow 200 ms later.
     */
    private void onConsumerUpdated(ActivityResult result) {
        // reloadUserData shows the loader and starts a forced consumer fetch, and the 200 ms job
        // does not wait for that fetch to finish.
        reloadUserData();
        Runnable delayJob =  () -> reloadWebshopAndMain();
        Handler handler = new Handler(Looper.getMainLooper());
        // Like the reload in scheduleReload, this job is not cancelled if the fragment goes away;
        // reloadWebshopAndMain checks for a null activity when it runs.
        handler.postDelayed(delayJob, 200L);
    }

    private void broadcastReloadWebshop() {
        // This uses the same RELOAD_WEBSHOP action as reloadWebshopAndMain, without refreshing
        // MainActivity.
        Intent intent = new Intent("RELOAD_WEBSHOP");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * The result code is ignored. refreshView does nothing if the fragment is not visible, but the
     * broadcast still goes out after 200 ms.
     */
    private void onPaymentResult(ActivityResult result) {
        refreshView();
        Runnable delayJob =  () ->  broadcastReloadWebshop();
        Handler handler = new Handler(Looper.getMainLooper());
        // The posted job stays queued after the fragment leaves, and broadcastReloadWebshop checks
        // for a null activity when it runs.
        handler.postDelayed(delayJob, 200L);
    }

    /**
     * The attached flag lets onVisibilityChanged skip refreshes while detached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the message isLoginRequired shows, so it must be set before any click handler
        // can run.
        this.errorMessage = getString(R.string.web_page_error);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_native_settings, container, false);

        // findViewById returns null for an id that is absent from the layout, and the code below
        // uses these views without null checks, so each id must exist in fragment_native_settings.
        View paymentView = root.findViewById(R.id.settings_payment_methods_button);
        paymentMethodIcon = (ImageView) root.findViewById(R.id.current_payment_method_icon);
        paymentMethodTitle = (TextView) root.findViewById(R.id.current_payment_method_title);
        paymentMethodDescription = (TextView) root.findViewById(R.id.current_payment_method_description);
        bonusLeftTextView = (TextView) root.findViewById(R.id.settings_iqbonus_left_text);
        View userinfoTextView = root.findViewById(R.id.settings_manage_user_info);
        View changepinTextView = root.findViewById(R.id.settings_change_pin_button);
        View pinviewChecker = root.findViewById(R.id.app_lock_pin_button);
        View changepasswordTextView = root.findViewById(R.id.settings_change_password_button);
        View lostpasswordTextView = root.findViewById(R.id.settings_lost_password_button);
        View feedbackTextView = root.findViewById(R.id.settings_feedback_button);
        View travelcardsTextView = root.findViewById(R.id.settings_manage_travelcards_button);
        View aboutmeTextView = root.findViewById(R.id.settings_app_info_button);
        View termsofuseTextView = root.findViewById(R.id.settings_terms_of_use_button);
        changersButton = root.findViewById(R.id.settings_changers_button);
        View testomancyView = root.findViewById(R.id.settings_testomancy_button);
        languageSpinner = root.findViewById(R.id.settings_language_spinner);

        // Dark theme controls
        systemModeSwitch = root.findViewById(R.id.settings_dark_mode_switch_system);
        sunButton = root.findViewById(R.id.settings_dark_mode_button_sun);
        moonButton = root.findViewById(R.id.settings_dark_mode_button_moon);
        darkModeSaveButton = root.findViewById(R.id.settings_dark_mode_save_button);
        darkModeText = root.findViewById(R.id.settings_dark_mode_app_text);
        darkModeComponent = root.findViewById(R.id.dark_mode_component);
        darkModeSaveRow = root.findViewById(R.id.dark_mode_save_button);
        darkModeSwitchRow = root.findViewById(R.id.dark_mode_switch);
        // The password buttons are hidden unless the login is by password. Their listeners are
        // still attached below.
        if (!AppSession.getInstance().getAccount().getAuthOptions().hasPassword()) {
            changepasswordTextView.setVisibility(View.GONE);
            lostpasswordTextView.setVisibility(View.GONE);
        }
        // The change-user row is wired straight from its lookup and is not kept in a field.
        root.findViewById(R.id.settings_change_user).setOnClickListener(v -> onChangeUserClick((View) v));
        userinfoTextView.setOnClickListener(v -> onUserInfoClick((View) v));
        // Ticket code and coupon code button
        View ticketAndCouponCodeTextView = root.findViewById(R.id.settings_ticket_code_and_coupon_code_button);

        // The feature flag hides the button and leaves it without a click listener.
        if (FeatureFlags.getInstance().isEnabled("HIDE_TICKET_AND_COUPON_CODE")) {
            ticketAndCouponCodeTextView.setVisibility(View.GONE);
        } else {
            ticketAndCouponCodeTextView.setOnClickListener(v -> onTicketCodeClick((View) v));
            ticketAndCouponCodeTextView.setVisibility(View.VISIBLE);
        }

        View toggleOptionsButton = root.findViewById(R.id.settings_toggle_options_button);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<? > parent, View view, int position, long j) {
                onLanguageSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<? > parent) {
            }
        });
        // Both labels are read once here and captured by the theme listeners below.
        String darkmode = getString(R.string.settings_dark_mode_text);
        String lightmode = getString(R.string.settings_light_mode_text);
        // This is read once, when the view is created. The save listener below captures this
        // value, so a system theme change while the screen is open is not seen until the view is
        // rebuilt.
        int mode = AppSession.getInstance().getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // On API 28 and lower all dark mode rows are hidden, but the theme mode handling below
        // still runs and can still set the AppCompat night mode.
        if(Build.VERSION.SDK_INT <=  Build.VERSION_CODES.P){
            darkModeSwitchRow.setVisibility(View.GONE);
            darkModeComponent.setVisibility(View.GONE);
            darkModeSaveRow.setVisibility(View.GONE);
        }

        // A fresh install gets theme mode 1 (follow system) stored before the branches below read
        // it.
        if(!AppSession.getInstance().getSettings().hasConsumerDarkMode()){
            AppSession.getInstance().getSettings().setConsumerDarkMode(1);
        }

        // Only one of the three theme branches can match, since each one compares the same stored
        // value.
        if (AppSession.getInstance().getSettings().getConsumerDarkMode() == 1) {
            darkModeComponent.setVisibility(View.GONE);
            darkModeSaveRow.setVisibility(View.GONE);
            // Under mode 1 only the switch row is left visible, with the switch on.
            systemModeSwitch.setChecked(true);

            // This is the same alignment as in onDarkModeSaveClick. Under "follow system" a forced
            // night mode left over from earlier is undone to match the current system value.
            if (mode == Configuration.UI_MODE_NIGHT_NO && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                {AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);}
            }
            if (mode == Configuration.UI_MODE_NIGHT_YES && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                {AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);}
            }
        }


        // The checked button is disabled so it cannot be toggled off. The other button is dimmed
        // to 0.5 alpha but stays clickable.
        if (AppSession.getInstance().getSettings().getConsumerDarkMode() == 2) {
            darkModeComponent.setVisibility(View.VISIBLE);
            darkModeSaveRow.setVisibility(View.GONE);
            sunButton.setChecked(true);
            moonButton.setChecked(false);
            systemModeSwitch.setChecked(false);
            sunButton.setEnabled(false);
            moonButton.setEnabled(true);
            moonButton.setAlpha(0.5f);
            // Example: stored mode 2 shows the sun checked and disabled, the moon at 0.5 alpha and
            // the light label, and sets MODE_NIGHT_NO during view creation without waiting for
            // save.
            darkModeText.setText(lightmode);
            {AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);}
        }
        if (AppSession.getInstance().getSettings().getConsumerDarkMode() == 3) {
            darkModeComponent.setVisibility(View.VISIBLE);
            darkModeSaveRow.setVisibility(View.GONE);
            moonButton.setChecked(true);
            sunButton.setChecked(false);
            systemModeSwitch.setChecked(false);
            moonButton.setEnabled(false);
            sunButton.setEnabled(true);
            sunButton.setAlpha(0.5f);
            darkModeText.setText(darkmode);
            {AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);}
        }
        // The new theme mode is stored at once, but it only takes effect through the save button.
        // That is why the save row is shown on every change.
        systemModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // isChecked already shows the new state, because SwitchCompat flips before onClick
                // runs.
                if (systemModeSwitch.isChecked()) {
                    AppSession.getInstance().getSettings().setConsumerDarkMode(1);
                    darkModeSaveRow.setVisibility(View.VISIBLE);
                    darkModeComponent.setVisibility(View.GONE);


                } else if (!systemModeSwitch.isChecked()) {
                    darkModeSaveRow.setVisibility(View.VISIBLE);
                    darkModeComponent.setVisibility(View.VISIBLE);
                    // Leaving "follow system" always picks light (mode 2) first. Mode 2 or 3 set
                    // earlier is kept as it is.
                    if (AppSession.getInstance().getSettings().getConsumerDarkMode() == 1) {
                        // Example: unchecking from mode 1 stores 2, checks the sun, dims the moon
                        // and shows the light label, while the save row appears so the choice can
                        // be applied.
                        AppSession.getInstance().getSettings().setConsumerDarkMode(2);
                        sunButton.setChecked(true);
                        moonButton.setChecked(false);
                        moonButton.setAlpha(0.5f);
                        sunButton.setAlpha(1f);
                        darkModeText.setText(lightmode);

                    }
                }
            }
        });

        // A ToggleButton flips its checked state before onClick runs, so isChecked here is the new
        // state. Clicks that uncheck it change nothing.
        sunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view12) {
                if (sunButton.isChecked()) {
                    AppSession.getInstance().getSettings().setConsumerDarkMode(2);
                    darkModeSaveRow.setVisibility(View.VISIBLE);
                    systemModeSwitch.setChecked(false);
                    moonButton.setChecked(false);
                    moonButton.setAlpha(0.5f);
                    sunButton.setAlpha(1f);
                    moonButton.setEnabled(true);
                    darkModeText.setText(lightmode);
                }
            }
        });
        // This mirrors the sun listener for theme mode 3, with the dark label.
        moonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view13) {
                if (moonButton.isChecked()) {
                    AppSession.getInstance().getSettings().setConsumerDarkMode(3);
                    darkModeSaveRow.setVisibility(View.VISIBLE);
                    systemModeSwitch.setChecked(false);
                    sunButton.setChecked(false);
                    sunButton.setAlpha(0.5f);
                    moonButton.setAlpha(1f);
                    sunButton.setEnabled(true);
                    darkModeText.setText(darkmode);
                }
            }
        });
        // The captured night bits go into the save handler. See the note at the mode read above.
        darkModeSaveButton.setOnClickListener(v -> onDarkModeSaveClick(mode, (View)v));

        // The remaining rows get their listeners here, whether or not they were hidden above.
        toggleOptionsButton.setOnClickListener(v -> onToggleOptionsClick((View) v));
        travelcardsTextView.setOnClickListener(v -> onTravelcardsClick((View) v));
        feedbackTextView.setOnClickListener(v -> onFeedbackClick((View) v));
        changepinTextView.setOnClickListener(v -> onChangePinClick((View) v));
        pinviewChecker.setOnClickListener(v -> onAppLockPinClick((View) v));
        changepasswordTextView.setOnClickListener(v -> onChangePasswordClick((View) v));
        lostpasswordTextView.setOnClickListener(v -> onLostPasswordClick((View) v));
        paymentView.setOnClickListener(v -> onConsumerAccountsClick((View) v));
        aboutmeTextView.setOnClickListener(v -> onAboutClick((View) v));
        termsofuseTextView.setOnClickListener(v -> onTermsClick((View) v));
        changersButton.setOnClickListener(v -> onChangersClick((View) v));
        // This entry is always hidden.
        testomancyView.setVisibility(View.GONE);

        // Hide travel cards when there are none
        TicketInfo ticketInfo = AppSession.getInstance().getTicketInfo();
        // Travel cards are hidden when there is no ticket info or when it has no items.
        if (ticketInfo != null) {
            ArrayList<?> items = ticketInfo.getItems();
            if (items == null || items.isEmpty()) {
                travelcardsTextView.setVisibility(View.GONE);
            }
        } else {
            travelcardsTextView.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onPause() {
        // A loading dialog is never left open across a pause. Any pending request still runs and
        // its dismiss then does nothing.
        super.onPause();
        dismissLoadingDialog();
    }

    /**
     * Visibility is set before refreshView, which would otherwise do nothing. A logged-out session
     * also schedules a reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        visibleToUser = true;
        if (!AppSession.getInstance().isLoggedIn()) {
            // The reload runs 500 ms later, so the refreshView call just below still sees the
            // logged-out state.
            scheduleReload();
        }
        refreshView();
    }

    /**
     * Clearing visibility makes later refreshView calls do nothing until resume.
     */
    @Override
    public void onStop() {
        super.onStop();
        visibleToUser = false;
    }

    /**
     * Refreshes only when shown and attached. Hiding just clears the flag.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // The flag is stored even while detached, so the next refreshView call after attaching is
        // not blocked by it.
        visibleToUser = isVisible;
        if (isVisible && attached) {
            refreshView();
        }
    }
}
