/*
 * Holds the start screen's shared LiveData and runs the sign-in. Pages move the flow by setting
 * activityState, and the view state sits in state. configure() runs once and calls reset(), and
 * reset() alone makes the view state ready. startLogin() picks one pending step, and its callbacks
 * push activityState onward through onLoginResponse and continueAfterLogin. signInWithGoogle and
 * startVirtualLogin store a login request before setting state 6, so the request is in place when
 * the flow goes on. cancelLogin and logoutAndRestart change state only inside the logout callback.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import api.AppSession;
import app.user.NetworkStatus;
import app.user.UserManager;
import login.LoginRequest;
import net.payiq.kilpilahti.R;
import results.ApiResponse;

/**
 * State shared by AppStartActivity and its fragments: the activity state that drives
 * handleStateUpdate, the fragment tags, the permission results and the login in progress.
 * The view state (getState) is 1 offline, 2 ready, 3 signing in (or signed in) and -1 sign-in
 * failed; only reset() makes it ready, so a page that starts the sign-in on "ready" runs it once.
 */
public class AppStartViewModel extends ViewModel {

    /**
     * Tags in the order shown, each at most once. pushFragmentTag moves a repeated tag to the end,
     * so the last entry is the current page.
     */
    private final ArrayList<String> fragmentTags = new ArrayList<>();
    /**
     * Null marks a new registration for isRegistration(). VirtualLoginFragment sets "virtuLogin",
     * and activity state 9 clears it again.
     */
    private String loginType = null;

    /**
     * Every value is copied into stateLog before this LiveData's own observers run, so stateLog
     * observers see it first. stateLog is declared below, but it is first touched on a later
     * setValue, after all fields are set; the no-argument constructor sets no value.
     */
    private final MutableLiveData<Integer> activityState = new MutableLiveData<Integer>() {
        @Override
        public void setValue(Integer value) {
            // State 9 opens the terms of a new registration rather than of a login.
            if (value != null && value == 9) {
                // Clearing the type makes isRegistration() true for the terms page that follows.
                loginType = null;
            }
            stateLog.setValue(value);
            super.setValue(value);
        }
    };
    /**
     * Mirror of activityState, filled by its setValue override.
     */
    private final MutableLiveData<Integer> stateLog = new MutableLiveData<>();
    private final MutableLiveData<String> fragmentRequest = new MutableLiveData<>();
    private final MutableLiveData<Boolean> backPressAllowed = new MutableLiveData<>(false);
    private final MutableLiveData<ApiResponse> consumerLoginResponse = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<String>> consumerPendingList = new MutableLiveData<>();
    private final MutableLiveData<Boolean> consumerOtpRotten = new MutableLiveData<>(false);
    private final MutableLiveData<String> registrationPhoneNumber = new MutableLiveData<>();
    private final MutableLiveData<Boolean> activityResult = new MutableLiveData<>();
    private final MutableLiveData<String[]> neededPermissions = new MutableLiveData<>();
    private final MutableLiveData<List<String>> missingPermissions = new MutableLiveData<>();
    private final MutableLiveData<List<String>> askPermissions = new MutableLiveData<>();
    private final MutableLiveData<Boolean> permissionsGranted = new MutableLiveData<>();
    private final MutableLiveData<Boolean> welcomeShown = new MutableLiveData<>(true);
    /**
     * View state; it holds no value until reset() or startLogin() first sets it.
     */
    private final MutableLiveData<Integer> state = new MutableLiveData<>();
    private final MutableLiveData<Boolean> exitRequested = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> termsState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingDialogState = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> virtualLoginFlag = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> pendingFlag = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> rememberLogin = new MutableLiveData<>(false);
    private final MutableLiveData<LoginRequest> loginRequest = new MutableLiveData<>();
    private final MutableLiveData<Boolean> phoneChange = new MutableLiveData<>(false);
    private final MutableLiveData<ApiResponse> registrationResult = new MutableLiveData<>();

    /**
     * The view model outlives a recreated activity, so this stays true and the first-start check
     * is not repeated.
     */
    private boolean configured = false;
    private boolean regionLogoutOnFinish = false;
    /**
     * True only after checkSession accepted the stored session; sending a login request sets it
     * back to false.
     */
    private boolean fastLogin = false;
    /**
     * Fallback text for failed logins, used when the answer has code 5 or no message.
     */
    private String loginErrorMessage = "";
    private String errorText = "";
    private String statusText = "";
    /**
     * Email handed in by setLoginEmail and read back by pages; nothing here sends it.
     */
    private String pendingEmail = null;
    /**
     * One-shot: startLogin clears it before sending it, and cancelLogin drops it.
     */
    private String activationCode = null;
    /**
     * Null until setPreferences runs; while null, isPermissionCheckRequired answers false.
     */
    private SharedPreferences preferences;

    public MutableLiveData<Integer> getActivityState() { return activityState; }
    public MutableLiveData<Integer> getStateLog() { return stateLog; }
    public MutableLiveData<String> getFragmentRequest() { return fragmentRequest; }
    public MutableLiveData<Boolean> getBackPressAllowed() { return backPressAllowed; }
    public MutableLiveData<ApiResponse> getConsumerLoginResponse() { return consumerLoginResponse; }
    public MutableLiveData<ArrayList<String>> getConsumerPendingList() { return consumerPendingList; }
    public MutableLiveData<Boolean> getConsumerOtpRotten() { return consumerOtpRotten; }
    public MutableLiveData<String> getRegistrationPhoneNumber() { return registrationPhoneNumber; }
    public MutableLiveData<Boolean> getActivityResult() { return activityResult; }
    public MutableLiveData<String[]> getNeededPermissions() { return neededPermissions; }
    public MutableLiveData<List<String>> getMissingPermissions() { return missingPermissions; }
    public MutableLiveData<List<String>> getAskPermissions() { return askPermissions; }
    public MutableLiveData<Boolean> getPermissionsGranted() { return permissionsGranted; }
    public MutableLiveData<Boolean> getWelcomeShown() { return welcomeShown; }
    public MutableLiveData<Integer> getState() { return state; }
    public MutableLiveData<Boolean> getExitRequested() { return exitRequested; }
    public MutableLiveData<Integer> getTermsState() { return termsState; }
    public MutableLiveData<Boolean> getLoadingDialogState() { return loadingDialogState; }
    public MutableLiveData<Boolean> getVirtualLoginFlag() { return virtualLoginFlag; }
    public MutableLiveData<Boolean> getPendingFlag() { return pendingFlag; }
    public MutableLiveData<Boolean> getRememberLogin() { return rememberLogin; }
    public MutableLiveData<LoginRequest> getLoginRequest() { return loginRequest; }
    public MutableLiveData<Boolean> getPhoneChangeLiveData() { return phoneChange; }
    public MutableLiveData<ApiResponse> getRegistrationResult() { return registrationResult; }

    /** The tag of the fragment shown last, or "noneFragment" before any. */
    public String getCurrentFragmentTag() {
        // With tags [login, terms] this returns terms; after removeFragmentTag("terms") it returns
        // login.
        return fragmentTags.isEmpty() ? "noneFragment" : fragmentTags.get(fragmentTags.size() - 1);
    }

    public void pushFragmentTag(String tag) {
        // Removing first keeps each tag once and moves a repeated tag to the top: pushing login
        // onto [login, terms] gives [terms, login].
        fragmentTags.remove(tag);
        fragmentTags.add(tag);
    }

    public void removeFragmentTag(String tag) {
        // remove(Object) drops the first match, the only one since push keeps tags unique; an
        // unknown tag leaves the list as it is.
        fragmentTags.remove(tag);
    }

    public void setRegionLogoutOnFinish(boolean logout) { regionLogoutOnFinish = logout; }
    public void setLoginErrorMessage(String message) { loginErrorMessage = message; }
    public void setPreferences(SharedPreferences preferences) { this.preferences = preferences; }
    public void setLoginEmail(String email) { pendingEmail = email; }
    public String getPendingEmail() { return pendingEmail; }
    public void setActivationCode(String code) { activationCode = code; }

    /** A changed number for the activation: the backend sends a new SMS code to it. */
    public void setPhoneNumber(String phoneNumber) {
        // The number is published before the request so observers show it at once; the backend's
        // answer is not looked at.
        registrationPhoneNumber.setValue(phoneNumber);
        HashMap<String, String> params = new HashMap<>();
        params.put("consumer_str_telephone", phoneNumber);
        AppSession.getInstance().send("consumerphone", params, AppSession.FORCE_SKIP_CACHE, response -> true);
    }

    public boolean isConfigured() { return configured; }
    /** First start of the screen: the network state is checked once. */
    public void configure() {
        // Set before reset() so isConfigured() is already true for observers that react to the new
        // view state.
        configured = true;
        reset();
    }

    public boolean arePermissionsGranted() {
        // No list yet, or an empty list, counts as all granted.
        List<String> missing = missingPermissions.getValue();
        return missing == null || missing.isEmpty();
    }

    /** The permission page is offered on the app's first start only. */
    public boolean isPermissionCheckRequired() {
        if (preferences == null) {
            return false;
        }
        // The flag defaults to true, so the very first call returns true. Writing false right away
        // makes every later call return false, even in the same run, so call this once per
        // decision.
        boolean firstStart = preferences.getBoolean("permissionCheck", true);
        preferences.edit().putBoolean("permissionCheck", false).apply();
        return firstStart;
    }

    public void skipPermissionCheck() {
        // Goes to state 6 directly, the same state the sign-in helpers set once a request is
        // stored.
        activityState.setValue(6);
    }

    /** Ready when the network is there; offline shows the no-network state. */
    public void reset() {
        // statusText is cleared only when online; offline, the text set by an earlier startLogin
        // stays for the no-network page.
        if (NetworkStatus.getInstance().isConnected()) {
            statusText = "";
            state.setValue(2);
        } else {
            state.setValue(1);
        }
    }

    public void restartLogin() {
        // Clears the last failure text so no stale error shows while the new attempt runs.
        errorText = "";
        startLogin();
    }

    /**
     * Runs the pending step of the sign-in: an activation code of the phone number to verify, a
     * login request to send, or (online) a stored session to check. Offline the no-network state
     * (1) follows, from which a known user goes on to the main screen; online without any of them
     * the login choice is shown.
     */
    public void startLogin() {
        // The signing-in state is set before any branch, so the page leaves ready even when a
        // callback reports the outcome later.
        state.setValue(3);
        AppSession session = AppSession.getInstance();
        if (activationCode != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("verifyid", activationCode);
            // Cleared before sending so a later startLogin, such as a restart, does not verify the
            // same code again.
            activationCode = null;
            session.send("consumerphone", params, AppSession.FORCE_SKIP_CACHE, response -> {
                // The activation page shows the answer.
                activityState.setValue(11);
                registrationResult.setValue(response);
                return true;
            });
            return;
        }
        LoginRequest request = loginRequest.getValue();
        // A stored request is sent before the network check, so it is tried even offline; its
        // failure lands in onLoginResponse.
        if (request != null && request.isValid()) {
            fastLogin = false;
            // Only TYPE_GOOGLE maps to "google"; every other type, the virtual login's password
            // type included, goes as "password".
            String method = request.getType() == LoginRequest.TYPE_GOOGLE ? "google" : "password";
            session.login(response -> onLoginResponse(request, response), request.getEmail(), request.getIdToken(), method, null);
        } else if (!NetworkStatus.getInstance().isConnected()) {
            // Offline with no request: the session is marked as not signed in online, and the
            // no-network text is loaded before the state changes, so the page reads the new text
            // when notified.
            session.setSignedInOnline(false);
            statusText = session.getContext().getString(R.string.startup_no_network_no_user_msg);
            state.setValue(1);
        } else if (session.hasSession()) {
            // A session that fails the check goes to the login choice (7), the same as having no
            // session.
            session.checkSession(response -> {
                if (response.isSuccess()) {
                    // fastLogin is set before continueAfterLogin so observers of the next state
                    // can read it.
                    fastLogin = true;
                    continueAfterLogin(response);
                } else {
                    activityState.setValue(7);
                }
                return true;
            });
        } else {
            activityState.setValue(7);
        }
    }

    private boolean onLoginResponse(LoginRequest request, ApiResponse response) {
        if (response.isSuccess()) {
            // On success the request is marked 0 and dropped, so a later startLogin does not send
            // it again.
            request.setStatusCode(0);
            loginRequest.setValue(null);
            continueAfterLogin(response);
        } else {
            // A failure never records 0: code 0 becomes 1 and any other code is kept. The request
            // stays stored, so restartLogin sends it again if it is still valid.
            request.setStatusCode(response.getCode() != 0 ? response.getCode() : 1);
            // Code 5 always shows the fallback text from setLoginErrorMessage; other codes show
            // the server message unless it is null or empty.
            errorText = response.getCode() == 5 || response.getMessage() == null || response.getMessage().isEmpty()
                    ? loginErrorMessage : response.getMessage();
            // errorText is set before -1 so the failure page reads the new text.
            state.setValue(-1);
        }
        return true;
    }

    /** A signed-in consumer without a PIN chooses one (10); otherwise the main screen opens (16). */
    private void continueAfterLogin(ApiResponse response) {
        // The response is published before the state, so the page opened by 10 or 16 finds it
        // already set.
        consumerLoginResponse.setValue(response);
        if (!AppSession.getInstance().getSettings().isPinCreated()) {
            activityState.setValue(10);
        } else {
            activityState.setValue(16);
        }
    }

    public void signInWithGoogle(GoogleSignInAccount account) {
        // A null account changes nothing, and the state stays where it was.
        if (account != null) {
            // The request is stored before state 6, so it is in place when observers of that state
            // run.
            loginRequest.setValue(LoginRequest.create(account.getEmail(), account.getIdToken(), LoginRequest.TYPE_GOOGLE));
            activityState.setValue(6);
        }
    }

    /**
     * Sign-in without an account: with the device's virtual login (stored on its first use) the
     * start flow signs in as with an email login; the first time, a consumer is registered for
     * the device under a generated login and password.
     */
    public void startVirtualLogin() {
        UserManager account = AppSession.getInstance().getAccount();
        // Both stored values must be non-empty; one without the other counts as no virtual login,
        // and a new one is registered.
        if (!account.getVirtualLogin().isEmpty() && !account.getVirtualPassword().isEmpty()) {
            loginRequest.setValue(LoginRequest.create(account.getVirtualLogin(), account.getVirtualPassword(), LoginRequest.TYPE_PASSWORD));
            activityState.setValue(6);
            return;
        }
        // The login is shaped like an email address: "virtual-", a random UUID, "@" and the app's
        // package name. The password is a second random UUID.
        String login = "virtual-" + UUID.randomUUID() + "@" + AppSession.getInstance().getContext().getPackageName();
        String password = UUID.randomUUID().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("consumer_str_email", login);
        params.put("consumer_str_password", password);
        // The generated values are stored only after the backend accepts them. A failed
        // registration stores nothing and shows the login choice (7), so the next attempt
        // generates new values.
        AppSession.getInstance().registerConsumer(response -> {
            if (response.isSuccess()) {
                account.setVirtualLogin(login);
                account.setVirtualPasswordValue(password);
                loginRequest.setValue(LoginRequest.create(login, password, LoginRequest.TYPE_PASSWORD));
                activityState.setValue(6);
            } else {
                activityState.setValue(7);
            }
            return true;
        }, params, AppSession.FORCE_SKIP_CACHE);
    }

    /** Drops the login in progress and returns to the login choice. */
    public void cancelLogin() {
        // The request and the code are cleared before logout so no later startLogin resumes this
        // login.
        loginRequest.setValue(null);
        activationCode = null;
        // State 7 follows only when the logout callback runs, not at once.
        AppSession.getInstance().logout(() -> {
            activityState.setValue(7);
            return true;
        });
    }

    /** Signs out and starts the flow again from the splash. */
    public void logoutAndRestart() {
        loginRequest.setValue(null);
        // State 3 is set in the logout callback, after the session is gone.
        AppSession.getInstance().logout(() -> {
            activityState.setValue(3);
            return true;
        });
    }

    public boolean isFastLogin() { return fastLogin; }

    public String getConsumerLocale() {
        String language = AppSession.getInstance().getSettings().getConsumerLanguage();
        // An empty language is treated as unset, so callers need only a null check.
        return language == null || language.isEmpty() ? null : language;
    }

    /** An offline user may go on to the main screen only when signed in before. */
    public boolean isLoginRequired() {
        return AppSession.getInstance().isLoggedIn();
    }

    public String getStatusText() { return statusText; }
    public String getErrorText() { return errorText; }
    public String getLastUsername() { return AppSession.getInstance().getLastUsername(); }
    /**
     * True while loginType is null: before any page set a type, or after state 9.
     */
    public boolean isRegistration() { return loginType == null; }
    public String getLoginType() { return loginType; }
    public void setLoginType(String type) { loginType = type; }
    public boolean isDialogAllowed() { return regionLogoutOnFinish; }
    /**
     * An unset dialog state counts as not shown.
     */
    public boolean isRegionDialogShown() { return Boolean.TRUE.equals(loadingDialogState.getValue()); }
}
