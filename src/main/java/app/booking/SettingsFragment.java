/*
 * Settings screen that wires buttons for user change, feedback, PIN change, email, terms and about
 * screens, plus a spinner for the app language. Actions that need an account call ensureLoggedIn
 * first; when the session is logged out, it shows a prompt and schedules a deferred session login.
 * Changing the language asks for confirmation and sends the new value to the account. On success
 * the language is saved locally and the app restarts from its start activity. The language list is
 * filled only while the fragment is visible and attached, and a progress dialog covers the account
 * update until its response arrives.
 */
package app.booking;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import androidx.fragment.app.DialogFragment;

import api.AppSession;

import app.binding.VirtualUserSettingsBinding;

import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;

import app.user.LanguageCallback;

import callbacks.ConsumerListener;

import androidx.activity.result.contract.ActivityResultContracts;

import results.ApiResponse;
import results.RulesSource;

import feedback.FeedbackConfig;

import session.SessionManager;

import net.valdeza.turunjoukkoliikenne.activities.SettingsAddVirtuEmailActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import base.BaseFragment;
import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import settings.FeatureFlags;

import util.ChangePinHelper;
import util.ErrorDialogs;

import session.SessionHelper;

public class SettingsFragment extends BaseFragment
{
    /**
     * Loaded in onCreateView from a string resource and used as the title of the prompt that
     * ensureLoggedIn shows.
     */
    private String title = "";

    private VirtualUserSettingsBinding binding;

    /**
     * Set while a language update is in flight, so another selection cannot start a second update
     * until onLanguageResponse clears it.
     */
    private boolean busy = false;
    /**
     * visible is set by onResume and onVisibilityChanged and cleared in onStop. Together with attached it
     * gates filling the language list.
     */
    private boolean visible = false;
    private boolean attached = false;
    /**
     * True from scheduling a login until the session listener reports a response or completion, so
     * repeated calls schedule only one login.
     */
    private boolean pending = false;

    private DialogFragment progressDialog;

    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the activity result API requires; results go to onPinChangeResult.
     */
    ActivityResultLauncher pinResultLauncher = registerForActivityResult( new ActivityResultContracts.StartActivityForResult(), result -> onPinChangeResult( (ActivityResult) result));

    /**
     * Posts runVirtualLogin half a second later on the main thread; calls made while one is
     * pending return at once.
     */
    public void scheduleVirtualLogin()
    {
        if ( pending)
            return;

        pending = true;
        final android.os.Handler handler = new android.os.Handler( android.os.Looper.getMainLooper());
        handler.postDelayed( this::runVirtualLogin, 500);
    }

    private void runVirtualLogin()
    {
        AppSession.getInstance().addListener( createLoginCallback());
    }

    /**
     * Both callbacks only clear pending, so the next scheduleVirtualLogin can post again.
     */
    private ConsumerListener createLoginCallback()
    {
        return new ConsumerListener()
        {
            @Override
            public boolean onResponse( final ApiResponse response)
            {
                pending = false;
                return true;
            }

            @Override
            public void onComplete()
            {
                pending = false;
            }
        };
    }

    /**
     * Returns false when the session is not logged in, after showing the prompt and scheduling a
     * login, so callers abort their action.
     */
    private boolean ensureLoggedIn()
    {
        if ( AppSession.getInstance().isLoggedIn() == false)
        {
            ChangePinHelper.getInstance().show( getActivity(), title, -1, 0);
            scheduleVirtualLogin();
            return false;
        }

        return true;
    }

    private void onChangeUserClicked( final View view)
    {
        openUserChange();
    }

    private void onFeedbackClicked( final View view)
    {
        openFeedback();
    }

    private void onChangePinClicked( final View view)
    {
        openChangePin();
    }

    private void onAddEmailClicked( final View view)
    {
        openAddEmail();
    }

    private void onAboutClicked( final View view)
    {
        openAbout();
    }

    private void onTermsClicked( final View view)
    {
        openTerms();
    }

    public static SettingsFragment newInstance()
    {
        final SettingsFragment fragment = new SettingsFragment();
        final Bundle args = new Bundle();
        fragment.setArguments( args);
        return fragment;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState)
    {
        final Context context = AppSession.getInstance().getContext();
        // These are the masked night-mode bits of the current configuration. If they are neither
        // yes nor no, the stored mode is still reset to 1, but the default night mode is left as
        // it is.
        final int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // Theme modes 2 and 3 fall back to mode 1, following the current system night mode
        if( AppSession.getInstance().getSettings().hasConsumerDarkMode())
        {
            if (  AppSession.getInstance().getSettings().getConsumerDarkMode() == 2)
            {
                AppSession.getInstance().getSettings().setConsumerDarkMode( 1);
                if ( currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                else if( currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_NO)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }

            if (  AppSession.getInstance().getSettings().getConsumerDarkMode() == 3)
            {
                AppSession.getInstance().getSettings().setConsumerDarkMode( 1);
                if ( currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_YES)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                else if( currentNightMode == android.content.res.Configuration.UI_MODE_NIGHT_NO)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }

        super.onCreate( savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        title = requireActivity().getResources().getString( R.string.web_page_error);
        binding = VirtualUserSettingsBinding.inflate( inflater, container, false);
        final CoordinatorLayout rootView = binding.getRoot();

        // The logo shows only when the feature flag is on, and the registered-features text is
        // hidden when its string resource is empty.
        if ( !FeatureFlags.getInstance().isEnabled( "SHOW_PAYIQ_LOGO_IN_SETTINGS"))
            binding.viewLogo.setVisibility( View.GONE);

        if ( requireActivity().getResources().getString( R.string.registered_user_features_message).isEmpty())
            binding.registeredFeatures.setVisibility( View.GONE);
        else
            binding.registeredFeatures.setVisibility( View.VISIBLE);

        binding.virtualUserOptions.changeUserButton.setOnClickListener( this::onChangeUserClicked);
        // The consumer number row starts hidden; showStoredEmail reveals it with the saved email
        // when one exists.
        binding.virtualUserOtherOptions.consumerNumberHeading.setVisibility( View.GONE);
        binding.virtualUserOtherOptions.consumerNumber.setVisibility( View.GONE);

        // Selections made in code through setSelection also reach onLanguageSelected, which acts
        // only when the language differs from the stored one.
        binding.virtualUserOptions.languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {onLanguageSelected(i);}
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        binding.virtualUserOtherOptions.feedbackButton.setOnClickListener( this::onFeedbackClicked);
        binding.virtualUserOptions.changePinButton.setOnClickListener( this::onChangePinClicked);
        binding.virtualUserOptions.addEmailButton.setOnClickListener( this::onAddEmailClicked);
        binding.virtualUserOtherOptions.appInfoButton.setOnClickListener( this::onAboutClicked);
        binding.virtualUserOtherOptions.termsOfUseButton.setOnClickListener( this::onTermsClicked);

        return rootView;
    }

    @Override
    public void onAttach( @NonNull final Context context)
    {
        super.onAttach( context);
        attached = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        visible = false;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing dismisses any progress dialog but leaves busy unchanged, so onLanguageResponse
        // still clears it when the response arrives.
        dismissProgress();
    }

    @Override
    public void onDestroy()
    {
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A logged-out session triggers a deferred login; visible is set before populateLanguages
        // because that method returns early otherwise.
        if ( AppSession.getInstance().isLoggedIn() == false)
            scheduleVirtualLogin();
        visible = true;
        populateLanguages();
    }

    private void openUserChange()
    {
        // Starts the start activity in a fresh task that replaces the current one, passing stage
        // and change-user extras.
        final Intent intent = new Intent( getActivity(), net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity.class);
        intent.putExtra( "appStartActivityNextStage", 7);
        intent.putExtra( "changeUser", 0);
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity( intent);
    }

    /**
     * Starts CustomerFeedbackActivity by default. When the rules give both url and description, a
     * non-single setup switches to CustomerMultiFeedbackActivity with both extras, and a single
     * setup keeps the default with only the url. Any exception, including a failed start, leaves
     * the tap without effect.
     */
    public void openFeedback()
    {
        if ( !ensureLoggedIn())
            return;

        try
        {
            Intent intent = new Intent ( getContext (), net.valdeza.turunjoukkoliikenne.activities.CustomerFeedbackActivity.class);
            intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final RulesSource rules = SessionManager.getRules ();
            final String user = AppSession.getInstance ().getUsername ();
            final boolean isSingle = FeedbackConfig.isSingleFeedback ( rules);
            final HashMap<String, String> map = FeedbackConfig.getExternalFeedback ( rules, user);

            // Example: when the map holds both url and description and the setup is not single,
            // both extras go to the multi activity. When description is missing, the map is
            // ignored and the default activity starts without extras.
            if ( map != null && map.containsKey ( "url") && map.containsKey( "description"))
            {
                if ( isSingle == false)
                {
                    intent = new Intent ( getContext (), net.valdeza.turunjoukkoliikenne.activities.CustomerMultiFeedbackActivity.class);
                    intent.putExtra( "ext_url", map.get ( "url"));
                    intent.putExtra( "ext_description", map.get ( "description"));
                }
                else
                    intent.putExtra( "ext_url", map.get ( "url"));
            }

            startActivity ( intent);
        }
        catch ( final Exception e)
        {
        }
    }

    public void openChangePin()
    {
        if ( !ensureLoggedIn())
            return;

        // The PIN screen is launched for a result so that a successful change can show a
        // confirmation snackbar.
        final Intent intent = new Intent();
        intent.setClass( requireActivity(), net.valdeza.turunjoukkoliikenne.activities.ui.changepin.ChangePinActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pinResultLauncher.launch( intent);
    }

    private void onPinChangeResult( final ActivityResult result)
    {
        // Only RESULT_OK shows the snackbar; any other result returns silently.
        if ( result.getResultCode() == Activity.RESULT_OK)
            showPinChangedSnackbar();
    }

    private void showPinChangedSnackbar()
    {
        final String messageStr = getString( R.string.change_pin_dlg_accept_message);
        final String buttonStr = getString(R.string.dialog_close);
        // The snackbar is anchored on this fragment's view, and its action button dismisses it.
        if ( getActivity() != null)
        {
            final Snackbar snackbar = Snackbar.make( requireView(), messageStr, Snackbar.LENGTH_SHORT);
            snackbar.setAction( buttonStr, view -> dismissSnackbar( snackbar, view));
            snackbar.show();
        }
    }

    private static void dismissSnackbar( final Snackbar snackbar, final View view)
    {
        snackbar.dismiss();
    }

    public void openAddEmail()
    {
        // Adding an email and changing the PIN need a session, while terms and about open without
        // one.
        if ( !ensureLoggedIn())
            return;

        final Intent intent = new Intent( getActivity(), SettingsAddVirtuEmailActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity( intent);
    }

    public void openTerms()
    {
        final Intent intent = new Intent( getActivity(), net.valdeza.turunjoukkoliikenne.activities.TermsOfUseActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity( intent);
    }

    public void openAbout()
    {
        final Intent intent = new Intent( getActivity(), net.valdeza.turunjoukkoliikenne.activities.AboutActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity( intent);
    }

    /**
     * At most one progress dialog is kept; a call made while one exists does nothing.
     */
    public void showProgress()
    {
        if ( progressDialog == null)
            progressDialog = LoadingDialogs.show( getChildFragmentManager());
    }

    /**
     * The reference is cleared even when nothing was showing, so the next showProgress creates a
     * fresh dialog.
     */
    public void dismissProgress()
    {
        if ( progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Fills the spinner with each language code's name written in that language, then selects the
     * stored consumer language.
     */
    private void populateLanguages()
    {
        if ( !visible)
            return;

        // Example: codes en and fi give English first and then Finnish written in Finnish; a
        // stored fi then selects index 1.
        final ArrayList list = AppSession.getInstance().getLanguages();

        if ( binding.virtualUserOptions.languageSpinner != null)
        {
            final ArrayList mappedLangNames = new ArrayList();

            for ( int index = 0; index < list.size(); index++)
            {
                final String item = (String)list.get( index);
                final Locale locale = new Locale( item);

                // Example, first param is 'en' we return 'English', if no match, we return 'en'
                mappedLangNames.add( locale.getDisplayLanguage( locale));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter( requireActivity(), R.layout.spinner_layout_item, mappedLangNames);
            binding.virtualUserOptions.languageSpinner.setAdapter( adapter);
        }

        // With one language, or none, the spinner is set to its first entry and disabled.
        if ( list.size() <= 1)
        {
            binding.virtualUserOptions.languageSpinner.setSelection( 0);
            binding.virtualUserOptions.languageSpinner.setEnabled( false);
        }

        // indexOf gives -1 when the stored language is not in the list, which leaves the spinner's
        // current position unchanged.
        final String lang = AppSession.getInstance().getSettings().getConsumerLanguage();
        final int lang_index = list.indexOf( lang);

        if ( lang_index >= 0 && lang_index < list.size())
            binding.virtualUserOptions.languageSpinner.setSelection( lang_index);

        // The saved email is refreshed each time the languages are populated.
        showStoredEmail();
    }

    @Override
    public void onVisibilityChanged( final boolean ready)
    {
        // ready sets visible directly; the list is then filled only if the fragment is also
        // attached.
        visible = ready;
        tryPopulateLanguages();
    }

    private void tryPopulateLanguages()
    {
        if ( visible && attached)
            populateLanguages();
    }

    /**
     * Ignored while an update is running. Otherwise it shows progress and sends the language to
     * the account, and the response goes to onLanguageResponse together with the callback to run
     * on success.
     */
    private void changeLanguage( final LanguageCallback callback, final String language)
    {
        if ( busy)
            return;

        showProgress();
        busy = true;
        AppSession.getInstance().getAccount().update(
                "consumer_str_language",
                language,
                response -> onLanguageResponse( callback, response));
    }


    private boolean onLanguageResponse( final LanguageCallback callback, final ApiResponse response)
    {
        // busy and the dialog are reset before the success check, so a failed update allows
        // another attempt. On success the returned JSON is applied to the account before the
        // callback runs; on failure an error dialog is shown.
        busy = false;
        dismissProgress();

        if ( response.isSuccess())
        {
            final JSONObject json = response.getJson();
            AppSession.getInstance().getAccount().applyConsumer( json);
            callback.onSuccess( response);
        }
        else
            ErrorDialogs.showError( getParentFragmentManager(), getActivity(), response);

        return false;
    }

    /**
     * Indexes outside the session language list are ignored. When logged out and a different
     * language is picked, nothing is saved and a login is scheduled.
     */
    private void onLanguageSelected( final int index)
    {
        final ArrayList list = AppSession.getInstance().getLanguages();

        if ( list != null && index >= 0 && index < list.size())
        {
            final String newLanguage = (String) list.get( index);
            // An empty stored language is treated like a matching one: nothing is sent, and the
            // spinner returns to the stored language's index if the list holds it. Example: with
            // list en, fi and stored en, picking fi opens the confirm dialog, while picking en
            // only reselects index 0.
            final String oldLanguage = AppSession.getInstance().getSettings().getConsumerLanguage();

            // Have an initialized old language
            if ( !oldLanguage.isEmpty() && !oldLanguage.equals( newLanguage))
            {
                if ( !ensureLoggedIn())
                    return;

                ConfirmDialog.showWithResIdsAndListener(
                        requireActivity().getSupportFragmentManager(),
                        R.string.app_name,
                        R.string.change_reboot_txt,
                        ( dialog, which) -> onRebootConfirmed( newLanguage, list, oldLanguage, dialog, which));
            }
            else
            {
                final int lang_index = list.indexOf( oldLanguage);

                if ( lang_index >= 0 && lang_index < list.size())
                    binding.virtualUserOptions.languageSpinner.setSelection( lang_index);
            }
        }
    }

    /**
     * The positive button sends the new language and, on success, restarts the app; any other
     * button puts the spinner back on the old language.
     */
    private void onRebootConfirmed(
            final String newLanguage,
            final ArrayList list,
            final String oldLanguage,
            final DialogInterface dialog,
            final int which)
    {
        if ( which == DialogInterface.BUTTON_POSITIVE)
            changeLanguage( response -> restartApp( newLanguage, response), newLanguage);
        else
        {
            final int index = list.indexOf( oldLanguage);

            if ( index >= 0 && index < list.size())
                binding.virtualUserOptions.languageSpinner.setSelection( index);
        }
    }

    /**
     * Saves the language locally, then starts the start activity in a fresh task with the
     * auto-login extra, replacing this screen.
     */
    private boolean restartApp( final String newLanguage, final ApiResponse response)
    {
        SessionHelper.saveLanguage( getActivity(), newLanguage);
        final Intent intent = new Intent(getActivity(), AppStartActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra( "virtualAutoLogin", true);
        startActivity( intent);
        return true;
    }

    /**
     * The email appears in the consumer number row only when it is non-empty; nothing here hides
     * the row again.
     */
    private void showStoredEmail()
    {
        final String email = AppSession.getInstance().getSavedEmail();
        if (email != null && !email.isEmpty())
        {
            binding.virtualUserOtherOptions.consumerNumber.setText( email);
            binding.virtualUserOtherOptions.consumerNumberHeading.setVisibility( View.VISIBLE);
            binding.virtualUserOtherOptions.consumerNumber.setVisibility( View.VISIBLE);
        }
    }
}
