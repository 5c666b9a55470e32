/*
 * Runs the app-start flow as a small state machine: integer values posted to the view model's
 * activity state are turned into a fragment shown in one container or into a launch of another
 * activity. onResume starts the chain for an unconfigured view model with state 1, which resolves
 * the region and moves to 2, where launch extras pick the next state. Other states arrive through
 * the same live data. activateFragment keeps one fragment visible and records a tag stack in the
 * view model, which back handling and resume read. Besides this, the activity checks Play in-app
 * updates, stores share codes from view links, saves the FCM token and records permission outcomes
 * through PermissionUtils.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;
import java.util.List;

import api.AppSession;
import base.BaseFragment;
import binding.AppStartBinding;
import net.valdeza.turunjoukkoliikenne.activities.ChangePasswordActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.phonechange.PhoneChangeActivity;
import net.payiq.kilpilahti.R;
import region.RegionHelper;
import results.ApiResponse;
import session.SessionHelper;
import settings.FeatureFlags;
import util.AnalyticsTracker;
import util.BackgroundImageLoader;
import util.LocaleWrapper;
import util.PermissionUtils;
import util.RegionRepository;
import util.SdkInitializer;
import util.StatusBarUtils;

public class AppStartActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so the delayed finish in scheduleFinish does
     * nothing once the activity is destroyed.
     */
    private boolean isActive = false;

    private AppStartBinding binding;
    private AppStartViewModel viewModel;

    private static final String TAG = "AppStart";
    /**
     * Set by handleExtras, then passed to MainActivity as extras by startMainActivity.
     */
    private boolean reloadTransactions = false;
    private boolean languageChanged = false;
    /**
     * True while a change-user launch is pending. It stops onFcmTokenResult from writing the
     * token, and onBackPressed clears it and restores savedUsername.
     */
    private boolean changingUser = false;

    /**
     * Holds the FCM token setting that was read and cleared in handleExtras, so onBackPressed can
     * put it back.
     */
    private String savedUsername = "";

    /**
     * Stays null when the launch intent has no extras, because the read in onCreate then throws
     * and is caught. onResume only jumps to state 9 when this is non-null and true.
     */
    Boolean backPressExtra;

    /**
     * Limits the repeated coarse-plus-fine location request in onRequestPermissionsResult to once
     * per activity instance.
     */
    boolean locationRequestSent;

    AppUpdateManager appUpdateManager;

    /**
     * Registered at field initialisation because the Activity Result API requires registration
     * before the activity is started. startPhoneChange launches through it, and its result goes to
     * handleUpdateResult.
     */
    private final ActivityResultLauncher<Intent> updateResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {handleUpdateResult(result);});

    /**
     * Shows the fragment for tag and hides the one whose tag is on top of the view model's stack.
     * The previous tag is popped from that stack unless it is "loading", so the loading tag stays
     * recorded beneath the new one. Example: current "splash", tag "terms" gives this sequence:
     * "splash" is hidden and removed, "terms" is shown and pushed, splash gets
     * onActivationChanged(false), and terms gets onActivationChanged(true).
     */
    private void activateFragment(String tag) {

        if (tag == null || tag.length() <= 0) {
            Log.e(TAG, "activateFragment: fragment's tag missing");
            return;
        }

        try {
            final FragmentTransaction transaction
                    = getSupportFragmentManager().beginTransaction();

            // Reuses a fragment already added under this tag. Otherwise createFragment adds a new
            // one to this same transaction, so it becomes visible when the transaction is
            // committed.
            BaseFragment fragment = findFragmentByTag(tag);

            if (fragment == null) {
                fragment = createFragment(tag, transaction);
            }

            String hideTag = viewModel.getCurrentFragmentTag();
            // Returns before anything is committed or pushed, so a repeated request for the
            // visible tag does not animate or stack the tag twice.
            if (hideTag != null && hideTag.equals(tag)) {
                // same fragment is already active, ignore
                return;
            }

            BaseFragment prev = null;

            if (hideTag != null && !hideTag.isEmpty()) {
                // get fragment to hide
                prev = findFragmentByTag(hideTag);
                if (prev != null) {
                    if (!hideTag.equals("loading")) {
                        viewModel.removeFragmentTag(hideTag);
                    }

                    transaction.hide(prev);
                }
            }

            transaction.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
            );

            transaction.show(fragment);
            // commit is asynchronous, so the stack push and activation callbacks below run before
            // the fragment manager has actually applied the hide/show.
            transaction.commit();

            viewModel.pushFragmentTag(tag);
            if (prev != null) {
                prev.onActivationChanged(false);
            }
            fragment.onActivationChanged(true);

        } catch (Exception e) {
            Log.e(TAG, "Exception, could not activate fragment", e);
        }
    }

    /**
     * Maps a tag to a new fragment and adds it to the start container under that tag. A tag it
     * does not list leaves fragment null.
     */
    private BaseFragment createFragment(String tag, FragmentTransaction transaction) {

        BaseFragment fragment = null;

        if (tag.equals("splash")) {
            fragment = SplashFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, tag);
        } else if (tag.equals("loading")) {
            fragment = LoadingFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, tag);
        } else if (tag.equals("region")) {
            fragment = RegionSelectionFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, tag);
        } else if (tag.equals("permission")) {
            fragment = PermissionsFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, tag);
        } else if (tag.equals("consuLogin")) {
            fragment = StartupLoginFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, tag);
        } else if (tag.equals("terms")) {
            fragment = TermsFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, tag);
        } else if (tag.equals("loginSelect")) {
            fragment = LoginSelectFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, tag);
        } else if (tag.equals("newPin")) {
            fragment = EnterNewPinFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, tag);
        } else if (tag.equals("activationCode")) {
            fragment = ActivationCodeFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, tag);
        } else if (tag.equals("login")) {
            fragment = LoginFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, tag);
        } else if (tag.equals("virtuLogin")) {
            fragment = VirtualLoginFragment.newInstance();
            transaction.add(R.id.appStartFragment, fragment, "virtuLogin");
        }
        else if(tag.equals("virtuLoginAfterTerms")){
            Bundle extras = new Bundle();
            extras.putBoolean("terms_accepted", true);
            fragment = VirtualLoginFragment.newInstance(extras);
            transaction.add(R.id.appStartFragment, fragment, tag);
        }

        return fragment;
    }

    /**
     * Returns null both when nothing is registered under the tag and when the fragment found is
     * not a BaseFragment.
     */
    private BaseFragment findFragmentByTag(String tag) {
        BaseFragment baseFragment = null;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment instanceof  BaseFragment) {
            baseFragment = (BaseFragment)fragment;
        }

        return baseFragment;
    }



    /**
     * Copies launch extras into the view model and picks the next state. Later checks override
     * earlier ones: the default is 3, then loginLostPasswordUsed gives 13, validateActivationCode
     * 11, virtualAutoLogin 14 (20 with the device's virtual login stored), and an explicit
     * appStartActivityNextStage wins over all. For example, validateActivationCode plus
     * virtualAutoLogin gives 14 or 20.
     */
    private void handleExtras(Bundle extras) {
        if (extras.containsKey("validateActivationCode")) {
            ArrayList<String> consumerPendingList
                    = extras.getStringArrayList("consumerPendingList");

            viewModel.getConsumerPendingList().setValue(consumerPendingList);
        }

        boolean regionLogoutOnFinish = extras.getBoolean("regionLogoutOnFinish", false);
        viewModel.setRegionLogoutOnFinish(regionLogoutOnFinish);

        boolean consumerOTPRotten = extras.getBoolean("consumerOTPRotten", false);
        viewModel.getConsumerOtpRotten().setValue(consumerOTPRotten);

        if (extras.containsKey("registrationPhoneNumber")) {
            String phoneNumber = extras.getString("registrationPhoneNumber", "");
            viewModel.getRegistrationPhoneNumber().setValue(phoneNumber);
        }

        int nextStage = 3;

        if (extras.containsKey("loginLostPasswordUsed")) {
            nextStage = 13;
        }

        if (extras.containsKey("validateActivationCode")) {
            nextStage = 11;
        }

        if (extras.containsKey("virtualAutoLogin")) {
            // The device's stored virtual login accepted its terms at its first sign-in.
            nextStage = AppSession.getInstance().getAccount().getVirtualLogin().isEmpty() ? 14 : 20;
        }

        if (extras.containsKey("appStartActivityNextStage")) {
            nextStage = extras.getInt("appStartActivityNextStage");
        }

        if(extras.containsKey("reloadTransactions")) {
            reloadTransactions = true;
        }

        if (extras.containsKey("languageChange")) {
            languageChanged = true;
        }

        // Reassigned on every pass through state 2, so a launch without "changeUser" resets it to
        // false.
        changingUser = extras.containsKey("changeUser");
        if (changingUser) {
            AppSession.getInstance().getSettings().setChangeUserEnabled(false);

            // If username is saved, save it to variable and clear its preference
            savedUsername = AppSession.getInstance().getSettings().getFcmToken();
            // Only clears a non-empty value. With an empty setting nothing is written, and
            // onBackPressed later has nothing to restore.
            if (!savedUsername.isEmpty()) {
                AppSession.getInstance().getSettings().setFcmToken("");
            }
        }


        viewModel.getActivityState().setValue(nextStage);
    }

    /**
     * Uses a stored region when there is one. Otherwise it asks the user only when the repository
     * offers more than one region. In that case the state stays at 1 until something else moves
     * it, while zero or one region sets an empty region and continues to state 2 directly.
     */
    private void initRegion() {
        String region = AppSession.getInstance().getRegion();

        if (region != null && !region.isEmpty()) {
            RegionHelper.setRegion(this, region);
            viewModel.getActivityState().setValue(2);
        } else {
            // no region
            if (RegionRepository.getInstance().getRegions().size() > 1) {
                // multiple choices, needs a selection
                activateFragment("region");
            } else {
                // single option or none
                RegionHelper.setRegion(this, "");
                viewModel.getActivityState().setValue(2);
            }
        }
    }

    /**
     * Catches any exception from finish so a late delayed call cannot crash the app.
     */
    private void finishIfActive() {
        try {
            if (isActive)
                finish();
        } catch (Exception e) {
            Log.e(TAG, "Exception in finishing appStart");
        }
    }

    /**
     * Posts to the main looper with a 500 ms delay. If the activity is destroyed in between,
     * isActive is false and the post does nothing.
     */
    public void scheduleFinish() {
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(() -> finishIfActive(), 500);
    }



    /**
     * Called by the activity-state observer. Each case either shows a fragment by tag, runs a step
     * that sets the next state, or leaves for another activity. Null is logged and ignored, and
     * state 0 does nothing.
     */
    public void handleStateUpdate(Integer state) {

        if (state == null) {
            Log.e(TAG, "handleStateUpdate: NULL state!");
            return;
        }

        switch (state) {

            case 0: {
                break;
            }

            case 3: {
                activateFragment("splash");
                break;

            }

            case 1: {
                initRegion();
                break;
            }

            case 2: {
                // Launch extras decide the next state. Without any extras, the flow goes straight
                // to 3, the splash.
                Bundle intentExtras = getIntent().getExtras();
                if (intentExtras != null) {
                    handleExtras(intentExtras);
                } else {
                    viewModel.getActivityState().setValue(3);
                }
                break;

            }

            case 4: {
                checkPermissions();
                break;
            }

            case 5: {
                // Re-checks the permissions, so a state 5 posted while everything is already
                // granted still goes to the login fragment rather than the permission screen.
                if (viewModel.arePermissionsGranted()) {
                    activateFragment("consuLogin");
                } else {
                    activateFragment("permission");
                }
                break;
            }

            case 6: {
                activateFragment("consuLogin");
                break;
            }

            case 7: {
                // Goes straight to "login" only when virtual login is hidden and Google login is
                // not shown; every other flag combination shows the login selection.
                if(FeatureFlags.getInstance().isEnabled("HIDE_VIRTUAL_LOGIN") &&
                        !FeatureFlags.getInstance().isEnabled("SHOW_GOOGLE_LOGIN")) {

                    //Skip login selection if it is not necessary, user only sees login screen

                    activateFragment("login");
                }
                else {
                    activateFragment("loginSelect");
                }
                break;
            }

            case 8: {
                activateFragment("terms");
                break;
            }

            // States 8 and 9 both show the terms fragment. onResume posts 9 when the launch asked
            // for it through the back-press extra.
            case 9: {
                activateFragment("terms");
                break;
            }

            case 10: {
                activateFragment("newPin");
                break;
            }

            case 11: {
                activateFragment("activationCode");
                break;
            }

            // Marks that a region logout should happen on finish before showing region selection
            // again.
            case 12: {
                viewModel.setRegionLogoutOnFinish(true);
                activateFragment("region");
                break;
            }

            case 13: {
                activateFragment("login");
                break;
            }

            case 14: {
                activateFragment("virtuLogin");
                break;
            }

            case 15: {
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                // Clears the task so the password change screen starts a fresh task without this
                // activity behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            }

            case 16: {
                startMainActivity();
                break;
            }

            // The loading fragment is shown first so something is visible while the view model
            // cancels the login.
            case 17: {
                // go to loading screen
                activateFragment("loading");

                viewModel.cancelLogin();
                break;
            }

            case 18: {
                // go to loading screen
                activateFragment("loading");

                viewModel.logoutAndRestart();
                break;
            }

            case 19: {
                startPhoneChange();
                break;
            }

            case 20: {
                activateFragment("virtuLoginAfterTerms");
                break;
            }

            // When this activity is the task's root, nothing sits beneath it to return to, so
            // MainActivity is started; otherwise it just finishes and reveals the activity below.
            case -2: {
                if (isTaskRoot()) {
                    startMainActivity();
                } else {
                    finish();
                }
                break;
            }

            // Reached from handleUpdateResult on RESULT_OK. It starts NotificationProcessActivity
            // in a new task and finishes every activity in this task's affinity.
            case -1: {
                Intent intent
                        = new Intent(this, NotificationProcessActivity.class);

                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                );

                startActivity(intent);
                ActivityCompat.finishAffinity(this);
                break;
            }

            default:{
                Log.e(TAG, "handleStateUpdate: Undefined state update!");
            }
        }
    }

    /**
     * Runs on every resume. startImmediateUpdate only acts when an immediate update is already in
     * progress, so this resumes an interrupted update flow.
     */
    private void startImmediateUpdateCheck() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::startImmediateUpdate);
    }

    /**
     * Runs once from onCreate to offer a newly available update.
     */
    private void startAvailableUpdateCheck() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::startAvailableUpdate);
    }

    /**
     * Stores a share code from a view intent in the session settings. Two shapes are accepted: the
     * scheme equal to the app_start_uri string with host "sharecode", taking the first path
     * segment; or https with a host containing both "transit.example" and "share", taking the last
     * path segment. Example: "<app_start_uri>://sharecode/ABC/x" yields "ABC". Anything else
     * leaves the code empty, and nothing is stored.
     */
    private void handleStartupUri(Intent intent) {
        if(Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri referrerUri = intent.getData();

            if(referrerUri != null) {
                try {
                    String appStartUriHost = referrerUri.getHost();
                    String appStartUriScheme = referrerUri.getScheme();
                    String appStartUri = getString(R.string.app_start_uri);
                    String shareCode = "";
                    if(appStartUriHost != null && !appStartUriHost.isEmpty() && appStartUriScheme != null && !appStartUriScheme.isEmpty()) {
                        if(appStartUriScheme.equals(appStartUri) && appStartUriHost.equals("sharecode")){
                            List<String> queryParameters = referrerUri.getPathSegments();
                            if(!queryParameters.isEmpty()){
                                shareCode = queryParameters.get(0);
                            }
                        }
                        if(appStartUriScheme.equals("https") && appStartUriHost.contains("transit.example") && appStartUriHost.contains("share")){
                            if(!referrerUri.getPathSegments().isEmpty()){
                                shareCode = referrerUri.getLastPathSegment();
                            }
                        }
                    }
                    if(shareCode != null && !shareCode.isEmpty()){
                        AppSession.getInstance().getSettings().setShareCode(shareCode);
                    }
                } catch (Exception e){
                    Log.e(TAG, "Exception with url-schemes", e);
                }
            }
        }
    }

    /**
     * Acts only on an update that is already in progress. It restarts the immediate flow so the
     * user cannot continue on the old version.
     */
    private void startImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        134);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts an immediate update only when an update is available, Play reports priority 4 or more
     * (Play priorities run 0 to 5), and immediate updates are allowed for it. Example: priority 3
     * is ignored.
     */
    private void startAvailableUpdate(AppUpdateInfo appUpdateInfo) {
        if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.updatePriority() >= 4 &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            startUpdateFlow(appUpdateInfo);
        }
    }

    /**
     * Receives the result of the activity started by startPhoneChange. RESULT_OK moves to state
     * -1, and any other result, including cancel, moves to state 17.
     */
    private void handleUpdateResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            viewModel.getActivityState().setValue(-1);
        } else {
            viewModel.getActivityState().setValue(17);
        }
    }

    /**
     * Completion callback of the FCM token fetch started in onCreate. A failed fetch is only
     * logged and nothing is stored.
     */
    private void onFcmTokenResult(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
            return;
        }

        // While a user change is pending, the token setting has just been cleared, so the fetched
        // token is not written back.
        if (changingUser) {
            return;
        }

        // Get new FCM registration token
        String token = task.getResult();

        AppSession.getInstance().getSettings().setFcmToken(token);
    }


    /**
     * Ignores the response argument and applies the locale held by the view model, skipping when
     * it is null.
     */
    private void applyConsumerLocale(ApiResponse response) {
        String locale = viewModel.getConsumerLocale();
        if (locale != null) {
            LocaleWrapper.setLocale(this, locale);
        }
    }

    private static void logStateChange(Integer state) {
    }

    private static void logBackPressExit(Boolean value) {
    }

    /**
     * Starts the Play immediate update flow with request code 134. A failure to send its intent is
     * only printed.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo){
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    134);

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the session and opens MainActivity as a fresh task, passing the fast-login, reload
     * and language flags as extras. On Android 10 and later, with the "SHOW_CHANGERS" flag and a
     * logged-in user, it first marks each of the three background permissions that is not granted
     * as requested.
     */
    private void startMainActivity() {
        if (FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS") && Boolean.TRUE.equals(AppSession.getInstance().getSettings().isLoggedIn()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // User is logged in. Mark background permissions as requested
            String[] lsit = new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION",
                    "android.permission.ACTIVITY_RECOGNITION",
                    "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"};

            for (String permission : lsit) {
                if (!PermissionUtils.isGranted(getApplication(), permission)) {
                    PermissionUtils.setRequested(getApplication(), permission, true);
                }
            }
        }

        // Hands the session token to SessionHelper before MainActivity starts, so the new activity
        // starts with the session already set.
        SessionHelper.setSession(this, AppSession.getInstance().getSessionToken());

        Intent intent = new Intent(this, MainActivity.class);

        if (viewModel.isFastLogin()) {
            intent.putExtra("FAST_LOGIN", true);
        }

        if (reloadTransactions) {
            intent.putExtra("RELOAD_TRANSACTIONS", true);
        }

        if (languageChanged) {
            intent.putExtra("LANGUAGE_CHANGE_RESTART", true);
        }

        // CLEAR_TASK together with NEW_TASK removes the existing task's activities, including this
        // one, before MainActivity starts.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        startActivity(intent);

        // A fast login also schedules a delayed finish of this activity.
        if (viewModel.isFastLogin()) {
            scheduleFinish();
        }
    }

    /**
     * Records the needed, missing and to-ask permission lists in the view model, then picks the
     * next state. If the view model requires a check, it goes to 5 when something is missing and
     * to 6 when nothing is. Otherwise it lets the view model skip the check.
     */
    private synchronized void checkPermissions() {

        String[] neededPermissions = PermissionUtils.getRequiredPermissions(getApplication());
        viewModel.getNeededPermissions().setValue(neededPermissions);

        List<String> missingPermissions = PermissionUtils.getMissingPermissions(getApplication(), neededPermissions);
        viewModel.getMissingPermissions().setValue(missingPermissions);

        // The list of permissions to ask for is the same missing list, not a copy or a filtered
        // subset.
        viewModel.getAskPermissions().setValue(missingPermissions);

        if (viewModel.isPermissionCheckRequired()) {
            if (!missingPermissions.isEmpty()) {
                viewModel.getActivityState().setValue(5);
            } else {
                viewModel.getActivityState().setValue(6);
            }
        } else {
            viewModel.skipPermissionCheck();
        }
    }

    /**
     * Goes through updateResultLauncher, so its result arrives in handleUpdateResult.
     */
    private void startPhoneChange() {
        Intent intent = new Intent(this, PhoneChangeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        updateResultLauncher.launch(intent);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the chosen locale before the activity uses it, so resources
        // load in that language.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // For request 819, an OK result flags success in the view model. If it carries a
            // non-empty "email" extra, that email is stored and state 13 shows the login fragment;
            // other results flag failure.
            case 819: {
                if (resultCode == RESULT_OK) {
                    viewModel.getActivityResult().setValue(true);

                    if (data != null) {
                        String email = data.getStringExtra("email");
                        if (email != null && !email.isEmpty()) {
                            viewModel.setLoginEmail(email);
                            viewModel.getActivityState().setValue(13);
                        }
                    }
                } else {
                    viewModel.getActivityResult().setValue(false);
                }
                break;
            }
        }
    }

    @Override
    public synchronized void onBackPressed() {
        try {
            BaseFragment baseFragment;
            String tag;

            FragmentManager manager = getSupportFragmentManager();

            // Backing out of a user change cancels it once and restores the token setting that
            // handleExtras cleared.
            if(changingUser){

                changingUser = false;

                // Return saved username if exists
                if (!savedUsername.isEmpty()){
                    AppSession.getInstance().getSettings().setFcmToken(savedUsername);
                }
            }

            List<Fragment> fragments = manager.getFragments();

            for (Fragment fragment : fragments) {
                tag = fragment.getTag();
            }

            // With no fragments added yet, there is nothing to delegate to, so the default
            // behaviour runs.
            if (fragments.isEmpty()) {
                super.onBackPressed();
                return;
            }

            tag = viewModel.getCurrentFragmentTag();

            if (tag != null && !tag.equals("noneFragment")) {
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment instanceof BaseFragment){
                    baseFragment = (BaseFragment) fragment;
                    baseFragment.onBackPressed();
                }
            } else {
                Log.e(TAG, "current fragment is null..");
            }

            if (viewModel.getBackPressAllowed().getValue()) {
                super.onBackPressed();
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception in back",e);
        }
    }

    /**
     * Creates the update manager before startAvailableUpdateCheck uses it, and builds the view
     * model before its observers are attached. Observers registered here receive values only once
     * the activity is started, including the false set on backPressAllowed at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appUpdateManager = AppUpdateManagerFactory.create(this);

        binding = AppStartBinding.inflate(getLayoutInflater());
        isActive = true;
        try {
            // The token arrives asynchronously in onFcmTokenResult. If obtaining the messaging
            // instance throws, startup continues without a token.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> onFcmTokenResult(task));

        }catch (Exception e){
            // continue without FCM token
        }
        // Window features must be requested before setContentView adds content, which is why this
        // comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {

            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.hide();
            }

        }catch (Exception e){
            // action bar could not be hidden
        }


        setContentView(binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);


        BackgroundImageLoader.init(this);
        // Loads the login background with the OFFLINE network policy, so only cached data is used.
        BackgroundImageLoader.load(this, binding.backgroundView, "background_login", NetworkPolicy.OFFLINE);

        Intent intent = getIntent();
        handleStartupUri(intent);

        startAvailableUpdateCheck();

        Bundle extras = intent.getExtras();
        try {
            // getExtras() is null for a launch without extras. The resulting NullPointerException
            // is caught, and backPressExtra stays null. A missing key gives false.
            backPressExtra = extras.getBoolean("is_back_press");
        } catch (NullPointerException nullPointerException) {
            Log.e(TAG, "onCreate: Failed to retrieve extras ", nullPointerException );
        }

        AppStartViewModelFactory viewModelFactory = new AppStartViewModelFactory();
        viewModel = new ViewModelProvider(this, viewModelFactory).get(AppStartViewModel.class);

        viewModel.setLoginErrorMessage(getString(R.string.dlg_login_failed_message));

        SharedPreferences sharedPreferences
                = getSharedPreferences("appFirstStart", Context.MODE_PRIVATE);

        // The view model keeps this "appFirstStart" preferences file for its own first-start
        // state.
        viewModel.setPreferences(sharedPreferences);

        // Every activity-state value is handled by handleStateUpdate, which drives the whole start
        // flow.
        viewModel.getActivityState().observe(
                this,
                (Integer s) -> handleStateUpdate(s)
        );

        viewModel.getConsumerLoginResponse().observe(
                this,
                (ApiResponse a) -> applyConsumerLocale(a)
        );

        // Lets code outside this class request a fragment by tag through the view model, without
        // going through a state number.
        viewModel.getFragmentRequest().observe(
                this,
                (String fragmentTag) -> activateFragment(fragmentTag)
        );

        viewModel.getStateLog().observe(
                this,
                (Integer state) -> logStateChange(state)
        );

        viewModel.getBackPressAllowed().observe(
                this,
                (Boolean allow) -> logBackPressExit(allow)
        );


        viewModel.getBackPressAllowed().setValue(false);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so any pending scheduleFinish callback sees the activity as gone.
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Records the outcome of a permission request. For location, if the fine permission is denied
     * but coarse is granted, it asks for both again once. If both are denied and no rationale is
     * offered, both are marked as requested. Otherwise a denied fine permission is marked as
     * requested. It finally publishes whether every result was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isLocationGranted = false;
        boolean isCoarseLocation = false;
        // When a permission appears more than once, the last entry decides its flag.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                String permission = permissions[i];
                if (grantResults.length > 0) {
                    boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);

                    if (granted) {
                     isLocationGranted = true;
                    }
                    else {
                        isLocationGranted = false;
                    }
                }
            }
            else if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String permission = permissions[i];
                if (grantResults.length > 0) {
                    boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    if (granted) {
                        isCoarseLocation = true;
                    }
                    else {
                        isCoarseLocation = false;
                    }
                }            }
        }

        // Stays false when POST_NOTIFICATIONS was not part of this request. On Android 13 and
        // later, it is then marked as requested as well.
        boolean isNotificationGranted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS)) {
                String permission = permissions[i];
                if (grantResults.length > 0) {
                    boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);

                    if (granted) {
                        isNotificationGranted = true;
                    }
                    else {
                        isNotificationGranted = false;
                    }
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isNotificationGranted) {
                PermissionUtils.setRequested(getApplication(), Manifest.permission.POST_NOTIFICATIONS, true);
            }
        }

        // Example: fine denied, coarse granted, first time, gives one more request for both. If
        // the same result comes back, locationRequestSent is set and the last branch marks only
        // fine as requested.
        if (!isLocationGranted && isCoarseLocation && !locationRequestSent) {
            List<String> perms = new ArrayList<>();

            perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            perms.add(Manifest.permission.ACCESS_FINE_LOCATION);

            locationRequestSent = true;

            PermissionUtils.requestPermissions(this, perms);
        }
        else if (!isLocationGranted && !isCoarseLocation) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!showRationale) {
                // No rationale to show, mark location permissions as requested
                PermissionUtils.setRequested(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION, true);

                PermissionUtils.setRequested(getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION, true);
            }
        }
        else if (!isLocationGranted) {

            PermissionUtils.setRequested(getApplication(), Manifest.permission.ACCESS_FINE_LOCATION, true);
        }

        // Denied activity recognition or background location is marked as requested.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (permissions[i].equals(Manifest.permission.ACTIVITY_RECOGNITION) || permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // If denied, set didRequested flag.
                    PermissionUtils.setRequested(getApplication(), permissions[i], true);
                }
            }
        }

        int failedCount = 0;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                failedCount++;
            }
        }

        // True only when every result is granted. An empty result array, as for a cancelled
        // request, also counts as all granted.
        viewModel.getPermissionsGranted().setValue(failedCount == 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen(this);

        // A launch with the back-press extra shows the terms again on every resume instead of
        // resuming the normal flow.
        if (backPressExtra != null && backPressExtra) {
            viewModel.getActivityState().setValue(9);
        } else if (!viewModel.isConfigured()) {
            viewModel.configure();
            viewModel.getActivityState().setValue(1);
        } else {
            final FragmentManager manager = getSupportFragmentManager();
            String tag = viewModel.getCurrentFragmentTag();

            if (tag != null && !tag.equals("noneFragment")) {
                Fragment fragment = manager.findFragmentByTag(tag);
                if (fragment instanceof BaseFragment && tag.equals("splash")) {
                    ((BaseFragment)fragment).onActivationChanged(true);
                }
            }
        }

        // Checked on every resume so an immediate update interrupted while the app was in the
        // background is resumed.
        startImmediateUpdateCheck();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs SDK initialisation, the region refresh and locale wrapping on each start, before
        // the activity becomes visible again.
        SdkInitializer.init();
        RegionHelper.refresh(this);
        LocaleWrapper.wrap(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



}
