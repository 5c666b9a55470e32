/*
 * Shows the email and password login screen of the app-start flow and reports its outcome through
 * a view model shared with the hosting activity. onCreateView builds the form, validators and
 * listeners and only then sets viewCreated. onActivate does nothing until viewCreated is set;
 * after that it clears the password and refills the username from the pending email, saved session
 * values or the last username. A login validates both inputs and publishes a LoginRequest. It then
 * either loads properties for the entered username and fetches with them, ending in
 * handleLoginResult, or moves on directly through navigateAfterLogin. Moving between app-start
 * screens is signalled by writing integer codes to the view model's activity state; only help and
 * password reset start activities directly.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import api.AppSession;
import base.BaseFragment;
import login.LoginRequest;
import app.binding.LoginFragmentBinding;
import app.dialog.ConfirmDialog;
import results.ApiResponse;
import settings.FeatureFlags;
import app.user.NetworkStatus;
import util.ConfigFiles;
import util.DrawableUtils;
import util.ErrorDialogs;
import util.KeyboardUtils;
import util.OnBackKeyListener;
import validation.EmailValidator;
import validation.EmptyFieldValidator;
import validation.FormValidator;
import validation.PasswordValidator;

import java.util.ArrayList;
import java.util.Properties;

import net.valdeza.turunjoukkoliikenne.activities.LostPasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.payiq.kilpilahti.R;

/**
 * BaseFragment subclass.
 * Use the {@link LoginFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginFragment extends BaseFragment {
    /**
     * Taken in onAttach from the activity's ViewModelProvider, so every fragment of that activity
     * shares this instance; it stays null when onAttach finds no activity, which onDeactivate
     * checks for.
     */
    private AppStartViewModel loginViewModel;

    /**
     * Config file name used for the region label. It starts from the saved login hint and is
     * overwritten in onCreateView when at most one config exists; while it is empty, no region
     * text is set.
     */
    private String propertiesFileName = "";
    /**
     * Inner EditTexts of the binding's input layouts, taken in onCreateView; onLoginClick falls
     * back to empty strings when either is null.
     */
    private EditText usernameField;
    private EditText passwordField;

    /**
     * Checks the username input with an email validator and an empty-field validator;
     * passwordValidator is created only when onCreateView has a context.
     */
    private FormValidator validator;
    private PasswordValidator passwordValidator;

    private LoginFragmentBinding binding;
    private ImageView logoImage;

    /**
     * Set true as the last step of onCreateView and false in onDestroy; onActivate does nothing
     * while it is false.
     */
    private boolean viewCreated = false;
    /**
     * Starts the same help intent as onHelpButtonClick, but is bound to the help image instead of
     * the help button layout.
     */
    private void onHelpLinkClick(View view) {
        Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
        helpIntent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        helpIntent.putExtra("HELP_TOPIC", "login");
        startActivity(helpIntent);
    }

    /**
     * Only the name "login" goes into the arguments; all other state comes from the shared view
     * model and singletons.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("name", "login");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Login attempt, started by the button and by the password field's key listener. The button is
     * disabled first so repeated taps cannot queue a second request. It is re-enabled when
     * validation fails or a shop login fails; otherwise it stays off until onActivate turns it back on.
     */
    private synchronized void  onLoginClick(View view) {
        binding.btnLogin.setEnabled(false);

        // Because && short-circuits, the password is validated only after the username passes, so
        // an invalid email shows just its own error.
        if(validator.validate(binding.edLoginInput) && passwordValidator.validate(binding.edPasswordInput)) {
            String username = "";
            String password = "";

            if (usernameField != null)
                username = usernameField.getText().toString();

            if (passwordField != null)
                password = passwordField.getText().toString();

            LoginRequest request = LoginRequest.create(username, password, 1);

            // Publishes the request before the config lookup, so it reaches the view model on both
            // the shop path and the direct path.
            loginViewModel.getLoginRequest().setValue(request);

            Context context = getContext();
            // With no context, neither branch runs and the button, disabled above, stays off until
            // the next onActivate.
            if(context != null) {
                // Properties are looked up by the entered username. Null sends the flow straight
                // to navigateAfterLogin; otherwise an API fetch starts and its result arrives in
                // handleLoginResult.
                Properties loadedProperties = ConfigFiles.getInstance().loadProperties(context.getAssets(), username);

                if(loadedProperties != null)
                    this.applyShopConfig(loadedProperties);
                else
                    this.navigateAfterLogin();
            }
        }
        else
            binding.btnLogin.setEnabled(true);
    }

    private void onForgotPasswordClick(View view) {
        Activity activity = getActivity();
        if(activity != null) {
            Intent resetPasswordIntent = new Intent(getContext(), LostPasswordActivity.class);
            // usernameField is this same EditText, so the check keeps the read below from hitting
            // null. Only a non-empty username is passed on as the "email" extra.
            if(binding.edLoginInput.getEditText() != null){
                String username = usernameField.getText().toString();
                if(!username.isEmpty()){
                    resetPasswordIntent.putExtra("email", username);
                }
            }
            // The hosting activity, not this fragment, receives the result under request code 819.
            activity.startActivityForResult(resetPasswordIntent, 819);
        }
    }

    /**
     * Writes state 9 to the shared view model; the fragment navigates nowhere itself.
     */
    private synchronized void onCreateAccountClick(View view) {loginViewModel.getActivityState().setValue(9);}

    /**
     * Picks the username in priority order. A pending email from the view model wins. Otherwise
     * the last username is used unless it is a virtual login; in that case the saved email is
     * used, or "" if there is none. Example: with no pending email, saved "a@x" and last "b@y", a
     * non-virtual "b@y" is shown, a virtual one gives "a@x", and a virtual one with no saved email
     * gives "". With no last username, the saved email is used as is.
     */
    private void prefillEmail() {
        String email = loginViewModel.getPendingEmail();

        if (email == null || email.isEmpty()) {
            String savedEmail = AppSession.getInstance().getSavedEmail();
            email = savedEmail;

            String lastUsername = AppSession.getInstance().getLastUsername();

            if (lastUsername != null) {
                if (!NetworkStatus.getInstance().isVirtualLogin(lastUsername))
                    email = lastUsername;
                else {
                    if (savedEmail == null)
                        email = "";
                }
            }
        }
        usernameField.setText(email);
    }

    /**
     * Focuses the first empty field and opens the keyboard on it: the username if it is empty,
     * otherwise the password.
     */
    private void focusEmptyField() {
        String usernameEdit = usernameField.getText().toString();

        if(usernameEdit.isEmpty()) {
            usernameField.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), usernameField);
        }
        else {
            passwordField.requestFocus();
            KeyboardUtils.showKeyboard(getActivity(), passwordField);
        }
    }

    /**
     * Hides the keyboard through the password input and writes state 6. After a successful login
     * the button stays disabled until onActivate.
     */
    private void navigateAfterLogin() {
        KeyboardUtils.hideKeyboard(getActivity(), binding.edPasswordInput);
        loginViewModel.getActivityState().setValue(6);
    }

    /**
     * Makes the loaded properties the active config and stores its api_url, shop_id and
     * shop_password in AppSession before the fetch is started. The fetch passes "force_skip_cache"
     * and reports back to handleLoginResult.
     */
    private void applyShopConfig(Properties loadedProperties) {
        ConfigFiles.getInstance().setActive(loadedProperties);

        String apiUrl = loadedProperties.getProperty("api_url");
        String shopId = loadedProperties.getProperty("shop_id");
        String shopPassword = loadedProperties.getProperty("shop_password");

        AppSession.getInstance().setApiCredentials(apiUrl, shopId, shopPassword);

        AppSession.getInstance().fetchWithCallback(this::handleLoginResult, "force_skip_cache");
    }

    /**
     * With a stored session, only a non-empty saved email is filled in and the relogin message is
     * left as it is. Without a stored session, remember-login TRUE shows the message and fills in
     * the account's login identity. A false or null value hides the message and falls back to
     * prefillEmail.
     */
    private void restoreLoginHint() {
        if(NetworkStatus.getInstance().hasStoredSession()) {
            String previousUsername = AppSession.getInstance().getSavedEmail();

            if(previousUsername != null && !previousUsername.isEmpty())
                usernameField.setText(previousUsername);
            return;
        }
        else {
            Boolean rememberLogin = loginViewModel.getRememberLogin().getValue();

            if(rememberLogin == Boolean.TRUE) {
                binding.messageReloginTxt.setVisibility(View.VISIBLE);
                String username = AppSession.getInstance().getAccount().getLoginIdentity();
                if(!username.isEmpty())
                    usernameField.setText(username);
            }
            else {
                binding.messageReloginTxt.setVisibility(View.GONE);
                prefillEmail();
            }
        }
    }

    /**
     * Response code 5 gets a fixed "login failed" dialog; any other code is passed whole to the
     * generic error dialog. Nothing is shown once the fragment is detached.
     */
    private void showLoginError(ApiResponse res) {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            if(res.getCode() == 5)
                ConfirmDialog
                        .showWithResIds(activity.getSupportFragmentManager(),
                                R.string.dlg_login_failed_title,
                                R.string.dlg_login_failed_message);
            else
                ErrorDialogs.showError(activity.getSupportFragmentManager(), activity, res);
        }
    }

    /**
     * Callback for the shop fetch. On failure the login button is re-enabled so the user can
     * retry. It returns false on every path.
     */
    private boolean handleLoginResult(ApiResponse res) {
        if(res.isSuccess())
            this.navigateAfterLogin();
        else {
            binding.btnLogin.setEnabled(true);
            this.showLoginError(res);
        }
        return false;
    }

    /**
     * Runs on the logo's own layout changes. v.getHeight() equals bottom - top, so a shrink from
     * 400 to 300 pixels hides the logo.
     */
    private void hideLogoOnLayout(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int oldHeight = oldBottom - oldTop;
        int newHeight = v.getHeight();

        if (newHeight < oldHeight) {
            logoImage.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the root layout's changes and is the counterpart of hideLogoOnLayout: the logo comes
     * back only when the root grows taller than its previous layout.
     */
    private void showLogoOnLayout(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int oldHeight = oldBottom - oldTop;
        int newHeight = v.getHeight();

        if (newHeight > oldHeight) {
            logoImage.setVisibility(View.VISIBLE);
        }
    }

    private void onHelpButtonClick(View v) {
        Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
        helpIntent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        helpIntent.putExtra("HELP_TOPIC", "login");
        startActivity(helpIntent);
    }

    /**
     * Runs each time this screen becomes active, once the view exists.
     */
    @Override
    public void onActivate(boolean active) {
        String id = "activate " + active;

        if (active && viewCreated) {
            // Clears the virtual-login flag that onDeactivate and LoginSelectFragment can set.
            loginViewModel.getVirtualLoginFlag().setValue(false);
            // Wipes any password left from an earlier attempt and re-enables a button that a
            // previous login may have left disabled.
            passwordField.getText().clear();
            binding.btnLogin.setEnabled(true);

            // restoreLoginHint can overwrite what prefillEmail wrote, so focus is chosen again
            // afterwards to match the final username.
            prefillEmail();
            focusEmptyField();
            restoreLoginHint();
            focusEmptyField();
        }
    }

    @Override
    public void onDeactivate() {
        // The virtual-login flag is raised on leaving only when the HIDE_VIRTUAL_LOGIN feature is
        // on.
        if (FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN") && loginViewModel != null)
            loginViewModel.getVirtualLoginFlag().setValue(true);

        if (loginViewModel != null) {
            loginViewModel.getPendingFlag().setValue(false);

            // The remember-login value is read, then reset to false, so it affects only one
            // departure.
            boolean goBack = loginViewModel.getRememberLogin().getValue() == Boolean.TRUE;
            loginViewModel.getRememberLogin().setValue(false);

            // The destination is 18 when remember-login was set, -2 when the activity's intent
            // extras contain "loginLostPasswordUsed", and 7 otherwise, including when no activity
            // or intent is available.
            Integer navigationDestination;

            // check how we got here
            if (goBack)
                navigationDestination = 18;
            else if (getActivity() != null && getActivity().getIntent() != null) {
                Bundle p = getActivity().getIntent().getExtras();
                String key = "loginLostPasswordUsed";

                if (p != null && p.containsKey(key))
                    navigationDestination = -2;
                else
                    navigationDestination = 7;
            } else
                navigationDestination = 7;

            loginViewModel.getActivityState().setValue(navigationDestination);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewModelStoreOwner ownerProducer = activity;
            ViewModelProvider provider = new ViewModelProvider(ownerProducer);
            loginViewModel = provider.get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        binding = LoginFragmentBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        Context context = getContext();

        if(context != null)
            passwordValidator = new PasswordValidator(context.getResources());

        validator = new FormValidator();
        validator.addValidator(new EmailValidator(getResources().getString(R.string.text_validator_invalid_email)));
        validator.addValidator(new EmptyFieldValidator(getResources().getString(R.string.text_validator_field_empty)));

        // Read before setup; at the end it hides the region label whenever a stored session
        // exists.
        boolean hasSession = NetworkStatus.getInstance().hasStoredSession();

        // The saved login hint seeds the region file name; the config count below may replace it.
        String loginHint = AppSession.getInstance().getSavedLoginHint();
        if(!loginHint.isEmpty())
            this.propertiesFileName = loginHint;

        binding.btnLostPassword.setOnClickListener(this::onForgotPasswordClick);
        binding.btnLogin.setOnClickListener(this::onLoginClick);
        binding.btnRegistration.setOnClickListener(this::onCreateAccountClick);

        if(context != null) {
            DrawableUtils.tint(binding.btnLostPassword.getCompoundDrawablesRelative(), ContextCompat.getColor(context, R.color.app_button_icon_color));
            DrawableUtils.tint(binding.btnLogin.getCompoundDrawablesRelative(), ContextCompat.getColor(context, R.color.app_button_icon_color));
            DrawableUtils.tint(binding.btnRegistration.getCompoundDrawablesRelative(), ContextCompat.getColor(context, R.color.app_button_icon_color));
        }

        usernameField = binding.edLoginInput.getEditText();
        passwordField = binding.edPasswordInput.getEditText();

        logoImage = root.findViewById(R.id.imageView);

        // These two listeners together hide the logo when it shrinks and show it again when the
        // root grows.
        logoImage.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    this.hideLogoOnLayout(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                }
        );

        binding.rootLayout.addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    this.showLogoOnLayout(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                }
        );

        LinearLayout helpButton = root.findViewById(R.id.help_button);

        if (helpButton != null) {
            helpButton.setVisibility(View.VISIBLE);
            helpButton.setOnClickListener(this::onHelpButtonClick);
        }

        // binding.helpImage can be null, so its listener is attached only when it exists.
        if (binding.helpImage != null)
            binding.helpImage.setOnClickListener(this::onHelpLinkClick);

        binding.btnLostPassword.setEnabled(true);

        String passwordHint = getResources().getString(R.string.login_title_password);
        binding.edPasswordInput.setHint(passwordHint);

        usernameField.setEnabled(true);
        usernameField.setTextColor(ContextCompat.getColor(requireActivity(), R.color.primaryTextColor));

        // A key reported by OnBackKeyListener on the password input starts the same login path as
        // the button.
        binding.edPasswordInput.setOnKeyListener(new OnBackKeyListener() {
            @Override
            public void onBackKey(View v) {
                onLoginClick(v);
            }
        });

        // With zero or one config the region label is hidden and the file name comes from that
        // single config or from the default config. With more than one, the label shows the
        // display name in the session language, but only if a file name is already known.
        ArrayList<Properties> configs = ConfigFiles.getInstance().getAvailableConfigs();

        if (configs.size() <= 1) {
            binding.txtRegion.setVisibility(View.GONE);

            if (configs.size() == 1)
                propertiesFileName = configs.get(0).getProperty("filename");
            else {
                Properties defaultConfig = ConfigFiles.getInstance().getDefaultConfig();
                if(defaultConfig != null)
                    propertiesFileName = defaultConfig.getProperty("filename");
            }
        }
        else {
            String lang = AppSession.getInstance().getLanguage();

            if(!this.propertiesFileName.isEmpty()) {
                String name = ConfigFiles.getInstance().getDisplayName(getContext(), propertiesFileName, lang);
                this.binding.txtRegion.setText(name);
            }
        }

        // Disable changing region if already logged in
        if(hasSession)
            binding.txtRegion.setVisibility(View.GONE);

        // Set last so that onActivate sees a fully built view.
        viewCreated = true;
        return root;
    }

    /**
     * viewCreated is reset in onDestroy rather than when the view is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
