/*
 * Walks the user through runtime permission requests at app start as a state machine driven by the
 * continue button. Flags read from the shared view model's ask-permissions list decide which
 * sections appear. evaluatePermissions picks the next section to show, and processState turns a
 * shown section into a request. The permissionsGranted observer or the battery-settings launcher
 * then turns the outcome into a result state with status icons. Sections go in a fixed order:
 * foreground location, then the background/activity/battery group, then notifications. When
 * nothing is left, processState sets the view model's activity state to 6.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import net.payiq.kilpilahti.R;

import api.AppSession;
import base.BaseFragment;
import app.binding.PermissionsBinding;
import callbacks.ResultCallback;
import app.dialog.ConfirmDialog;
import results.ApiResponse;
import util.PermissionUtils;

public class PermissionsFragment extends BaseFragment {

    private static final String TAG = "PermissionsFragment";

    /**
     * State codes held in state. Codes 0, 1, 5 and 11 show a section; 2, 6, 7, 8 and 12 mark an
     * outstanding request; 3, 4, 9, 10, 13 and 14 show a result. processState branches on these
     * groups.
     */
    private static final int STATE_LOAD_HEADER = 0;
    private static final int STATE_SHOW_LOCATION = 1;
    private static final int STATE_ALL_PERMISSIONS_OK = 2;
    private static final int STATE_LOCATION_OK = 3;
    private static final int STATE_LOCATION_NOTOK = 4;
    private static final int STATE_BACKGROUND_PERMISSIONS = 5;
    private static final int STATE_CONTINUE_REQUEST_BACKGROUND = 6;
    private static final int STATE_JUMP_TO_BACKGROUND_REQUEST = 7;
    private static final int STATE_REQUEST_BATTERY = 8;
    private static final int STATE_PERMISSIONS_OK = 9;
    private static final int STATE_PERMISSIONS_NOTOK = 10;
    private static final int STATE_NOTIFICATIONS = 11;
    private static final int STATE_CONTINUE_REQUEST_NOTIFICATIONS = 12;
    private static final int STATE_PERMISSIONS_NOTIFICATIONS_OK = 13;
    private static final int STATE_PERMISSIONS_NOTIFICATIONS_NOTOK = 14;


    /**
     * Current state. setState applies its views, while processState and the observer sometimes
     * assign it directly, so the views do not change.
     */
    private int state = STATE_LOAD_HEADER;
    /**
     * Set when no flagged permission remains; the next processState then sets activity state 6
     * instead of requesting anything.
     */
    private boolean finished = false;
    /**
     * True from requestPermissions until the observer handles an outcome. It blocks processState
     * and makes the observer ignore values that arrive without a request.
     */
    private boolean awaitingResult;

    /**
     * Each flag is true while its permission is in the view model's ask-permissions list and not
     * yet handled here. The handlers clear a flag once its request completes, so a true flag means
     * work still to do.
     */
    private boolean locationGranted = false;
    private boolean activityGranted = false;
    private boolean backgroundLocationGranted = false;
    private boolean batteryOptimizationGranted = false;
    private boolean notificationsGranted = false;

    /**
     * Outcomes shown by the background-group result rows. evaluatePermissions presets them to true
     * for permissions that are not being asked, so those rows show the success icon.
     */
    private boolean backgroundLocationResult;
    private boolean activityResult;
    private boolean batteryResult;

    private PermissionsBinding binding;
    private AppStartViewModel viewModel;

    /**
     * Opens the system battery-optimization screen; its result comes back through onBatteryResult,
     * not through the permissionsGranted observer.
     */
    private final ActivityResultLauncher batteryOptimizationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                                            (result)-> {
                                                onBatteryResult(result);
                                            });
    /**
     * Toggles the notifications permission layout, which STATE_NOTIFICATIONS shows and resetViews
     * hides.
     */
    private void setHeaderVisible(boolean value){
        int visibility = value ? View.VISIBLE : View.GONE;
        binding.notificationsPermissionLayout.setVisibility(visibility);
    }

    /**
     * Toggles the welcome layout; processState hides it when leaving STATE_LOAD_HEADER.
     */
    private void setSecondaryHeaderVisible(boolean value){
        int visibility = value ? View.VISIBLE : View.GONE;
        binding.welcomeLayout.setVisibility(visibility);
    }

    /**
     * Each setXRowExpanded swaps the row's chevron between up and down and shows or hides its
     * description. Rows: first is background location, second battery, third location, fourth
     * notifications, fifth activity tracking.
     */
    private void setFirstRowExpanded(boolean value){
        Drawable chevronDrawable = getChevronDrawable(value);
        binding.backgroundChevron.setImageDrawable(chevronDrawable);
        int visibility = value ? View.VISIBLE : View.GONE;
        binding.backgroundLocationPermissionDescriptionLayout.setVisibility(visibility);
    }

    private void setSecondRowExpanded(boolean value){
        Drawable chevronDrawable = getChevronDrawable(value);
        binding.batteryChevron.setImageDrawable(chevronDrawable);
        int visibility = value ? View.VISIBLE : View.GONE;
        binding.batteryPermissionDescriptionLayout.setVisibility(visibility);
    }
    private void setThirdRowExpanded(boolean value){
        Drawable chevronDrawable = getChevronDrawable(value);
        binding.locationChevron.setImageDrawable(chevronDrawable);
        int visibility = value ? View.VISIBLE : View.GONE;
        binding.locationPermissionDescriptionLayout.setVisibility(visibility);
    }

    private void setFourthRowExpanded(boolean value){
        Drawable chevronDrawable = getChevronDrawable(value);
        binding.notificationChevron.setImageDrawable(chevronDrawable);
        int visibility = value ? View.VISIBLE : View.GONE;
        binding.notificationDescriptionLayout.setVisibility(visibility);
    }

    private void setFifthRowExpanded(boolean value){
        Drawable chevronDrawable = getChevronDrawable(value);
        binding.trackingChevron.setImageDrawable(chevronDrawable);
        int visibility = value ? View.VISIBLE : View.GONE;
        binding.activityTrackingPermissionDescriptionLayout.setVisibility(visibility);
    }


    /**
     * Returns null when the fragment has no context, which leaves the chevron image cleared.
     */
    private Drawable getChevronDrawable(boolean value) {
        Context context = getContext();
        if(context != null) {
            if (value) {
                return ContextCompat.getDrawable(context, R.drawable.ic_chevron_up_solid);
            }
            return ContextCompat.getDrawable(context, R.drawable.ic_chevron_down_solid);
        }
        return null;
    }


    /**
     * True while any permission of the background group (activity, background location, battery)
     * is still flagged; location and notifications are not counted.
     */
    private boolean hasPendingRequest(){
        return (activityGranted || backgroundLocationGranted || batteryOptimizationGranted);
    }

    /**
     * Looks the permission up in the view model's ask-permissions list; a null list counts as not
     * present.
     */
    private boolean hasPermission(String permission){
        List<String> list = viewModel.getAskPermissions().getValue();
        if(list != null){
            return list.contains(permission);
        }
        return false;
    }
    /**
     * Receives each outcome posted to the view model's permissionsGranted value. The branch
     * depends on the current request state. Each branch clears its flag, records the outcome, and
     * either chains the next request or moves to a result state.
     */
    private final Observer<Boolean> resultObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean granted) {
            // Values that arrive while no request is outstanding are dropped, including any
            // current value LiveData delivers on registration.
            if(!awaitingResult){
                return;
            }
            switch(state) {
                case STATE_ALL_PERMISSIONS_OK:{
                    locationGranted = false;
                    // If the background group is also flagged, the location outcome is not shown
                    // and evaluatePermissions moves on to that group. Example: location and
                    // battery flagged, location granted: state becomes 5, not 3.
                    if(hasPendingRequest()) {
                        evaluatePermissions();
                    }
                    else {
                        if (granted == Boolean.TRUE) {
                            setState(STATE_LOCATION_OK);
                        } else {
                            setState(STATE_LOCATION_NOTOK);
                        }
                    }
                    break;
                }
                case STATE_JUMP_TO_BACKGROUND_REQUEST:{
                    backgroundLocationGranted = false;
                    backgroundLocationResult = (granted == Boolean.TRUE);
                    // On Android 10 and later, a flagged activity-recognition permission is
                    // requested right after background location, without a button press.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if(activityGranted) {
                            state = STATE_CONTINUE_REQUEST_BACKGROUND;
                            requestPermission("android.permission.ACTIVITY_RECOGNITION");
                            // the next request is still pending, keep waiting for its result
                            return;
                        }
                    }
                    // The battery screen is opened directly. Its outcome arrives in
                    // onBatteryResult, so awaitingResult is released below.
                    if(batteryOptimizationGranted) {
                        state = STATE_REQUEST_BATTERY;
                        openBatterySettings();
                        break;
                    }
                    // Reached only when nothing was chained. The result state draws the stored
                    // per-row outcomes, not granted alone.
                    if (granted == Boolean.TRUE) {
                        setState(STATE_PERMISSIONS_OK);
                    } else {
                        setState(STATE_PERMISSIONS_NOTOK);
                    }
                    break;
                }
                case STATE_CONTINUE_REQUEST_BACKGROUND:{
                    activityGranted = false;
                    activityResult = (granted == Boolean.TRUE);
                    if(batteryOptimizationGranted) {
                        state = STATE_REQUEST_BATTERY;
                        openBatterySettings();
                        break;
                    }
                    if (granted == Boolean.TRUE) {
                        setState(STATE_PERMISSIONS_OK);
                    } else {
                        setState(STATE_PERMISSIONS_NOTOK);
                    }
                    break;
                }
                case STATE_REQUEST_BATTERY: {
                    batteryOptimizationGranted = false;
                    if (granted == Boolean.TRUE) {
                        setState(STATE_PERMISSIONS_OK);
                    } else {
                        setState(STATE_PERMISSIONS_NOTOK);
                    }
                    break;
                }
                case STATE_CONTINUE_REQUEST_NOTIFICATIONS: {
                    notificationsGranted = false;
                    if (granted == Boolean.TRUE) {
                        setState(STATE_PERMISSIONS_NOTIFICATIONS_OK);
                    } else {
                        setState(STATE_PERMISSIONS_NOTIFICATIONS_NOTOK);
                    }
                    break;
                }

            }
            // This local finished shadows the field. The observer is removed once location,
            // background location, activity and notifications are all cleared; the battery flag is
            // not part of this test.
            boolean finished = (!locationGranted && !backgroundLocationGranted && !activityGranted && !notificationsGranted);
            if(finished) {
                viewModel.getPermissionsGranted().removeObserver(this);
            }
            // Reached by every branch except the chained activity request, which returns early to
            // keep waiting.
            awaitingResult = false;
        }
    };

    /**
     * Marks the battery permission as requested, then reads whether battery optimization is now
     * ignored. With no context, the previous batteryResult is kept. Either result state redraws
     * all three background rows.
     */
    private void onBatteryResult(ActivityResult result) {
        batteryOptimizationGranted = false;
        if(getActivity() != null) {
            PermissionUtils.setRequested(getActivity().getApplication(), "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", true);
        }
        if(getContext() != null) {
            batteryResult = PermissionUtils.isBatteryOptimizationIgnored(getContext());
        }
        if(batteryResult){
            setState(STATE_PERMISSIONS_OK);
        }
        else{
            setState(STATE_PERMISSIONS_NOTOK);
        }
    }

    private void onNextClick(View item) {
        processState();
    }

    private void onThirdRowClick(View v) {
        toggleThirdRow();
    }

    private void onFirstRowClick(View v) {
        toggleFirstRow();
    }

    private void onFifthRowClick(View v) {
        toggleFifthRow();
    }

    private void onSecondRowClick(View v) {
        toggleSecondRow();
    }
    private void onFourthRowClick(View v) {
        toggleFourthRow();
    }
    public static PermissionsFragment newInstance() {

        PermissionsFragment fragment = new PermissionsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("name", "permission");
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Each toggle reads the description's current visibility and flips it, so the chevron follows
     * whatever state the row is in.
     */
    private void toggleFirstRow() {
        if(binding.backgroundLocationPermissionDescriptionLayout.getVisibility() == View.VISIBLE)
        {
            setFirstRowExpanded(false);
        }
        else
        {
            setFirstRowExpanded(true);
        }

    }

    private void toggleSecondRow() {
        if(binding.batteryPermissionDescriptionLayout.getVisibility() == View.VISIBLE)
        {

            setSecondRowExpanded(false);

        }
        else
        {
            setSecondRowExpanded(true);
        }

    }

    /**
     * Runs on each continue-button press; the awaitingResult check makes presses during an
     * outstanding request do nothing.
     */
    private synchronized void processState() {
        if (awaitingResult) {
            return;
        }
        // Leaving the header clears the view model's welcome flag, so a recreated view skips the
        // header.
        if ((state == STATE_LOAD_HEADER)) {
            viewModel.getWelcomeShown().setValue(false);
            setSecondaryHeaderVisible(false);
        }
        // A section is on screen, so pick the request for the first flagged permission in the
        // order location, background location, activity, battery, notifications. These assignments
        // skip setState, so the views stay as they are. Example: only battery and notifications
        // flagged gives STATE_REQUEST_BATTERY.
        if(state != STATE_LOAD_HEADER && state != STATE_LOCATION_OK && state != STATE_LOCATION_NOTOK && state != STATE_PERMISSIONS_OK && state != STATE_PERMISSIONS_NOTOK && state != STATE_PERMISSIONS_NOTIFICATIONS_OK && state != STATE_PERMISSIONS_NOTIFICATIONS_NOTOK) {
            if (locationGranted) {
                state = STATE_ALL_PERMISSIONS_OK;
            } else if (backgroundLocationGranted) {
                state = STATE_JUMP_TO_BACKGROUND_REQUEST;
            } else if (activityGranted) {
                state = STATE_CONTINUE_REQUEST_BACKGROUND;

            } else if (batteryOptimizationGranted){
                state = STATE_REQUEST_BATTERY;

            }else if(notificationsGranted){
                state = STATE_CONTINUE_REQUEST_NOTIFICATIONS;

            } else  {
                finished = true;
            }
        }
        else{
            // From the header or a result state, the press only shows the next section, or sets
            // finished when none remains.
            evaluatePermissions();
        }

        // Dispatch on the state chosen above. Section states launch nothing, so the user first
        // sees a section and confirms it with the next press.
        if (finished) {
            viewModel.getActivityState().setValue(6);
        } else if (state == STATE_ALL_PERMISSIONS_OK) {
            // Coarse and fine location are asked for in one call.
            List<String> list = new ArrayList<>();
            list.add("android.permission.ACCESS_COARSE_LOCATION");
            list.add("android.permission.ACCESS_FINE_LOCATION");
            requestPermissions(list);

        } else if (state == STATE_JUMP_TO_BACKGROUND_REQUEST) {
            // Background location and activity recognition are requested only on Android 10 and
            // later, matching refreshPermissionState, which flags them only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestPermission("android.permission.ACCESS_BACKGROUND_LOCATION");
            }
        } else if (state == STATE_CONTINUE_REQUEST_BACKGROUND) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestPermission("android.permission.ACTIVITY_RECOGNITION");
            }
        } else if (state == STATE_REQUEST_BATTERY) {
            openBatterySettings();
        } else if (state == STATE_CONTINUE_REQUEST_NOTIFICATIONS) {
                // The notification permission is requested from Android 13; refreshPermissionState
                // flags it only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermission("android.permission.POST_NOTIFICATIONS");
                }
        }

    }

    private void toggleThirdRow() {
        if(binding.locationPermissionDescriptionLayout.getVisibility() == View.VISIBLE)
        {
            setThirdRowExpanded(false);
        }
        else
        {
            setThirdRowExpanded(true);
        }
    }

    private void toggleFourthRow() {
        if(binding.notificationDescriptionLayout.getVisibility() == View.VISIBLE)
        {
            setFourthRowExpanded(false);
        }
        else
        {
            setFourthRowExpanded(true);
        }
    }

    private void toggleFifthRow() {
        if(binding.activityTrackingPermissionDescriptionLayout.getVisibility() == View.VISIBLE)
        {
            setFifthRowExpanded(false);
        }
        else
        {
            setFifthRowExpanded(true);
        }
    }

    /**
     * The package URI names the app whose battery optimization the system screen concerns.
     * awaitingResult is not set here, because the outcome comes through the launcher.
     */
    private void openBatterySettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        Uri uri = Uri.parse("package:net.payiq.kilpilahti");
        intent.setData(uri);
        batteryOptimizationLauncher.launch(intent);
    }

    private void requestPermission(String permission){
        List<String> list = new ArrayList<>();
        list.add(permission);
        requestPermissions(list);
    }
    /**
     * awaitingResult is set before the request, so the observer accepts the next outcome and
     * processState blocks further presses.
     */
    private void requestPermissions(List<String> list) {
        awaitingResult = true;
        if(getActivity() != null){
            PermissionUtils.requestPermissions(getActivity(), list);
        }
    }

    /**
     * Re-reads the flags from the ask-permissions list. The background group is flagged only when
     * the session settings enable changers and the device runs Android 10 or later; otherwise all
     * three are cleared. Below Android 13, notificationsGranted keeps its previous value.
     */
    private void refreshPermissionState(){
        locationGranted = hasPermission("android.permission.ACCESS_FINE_LOCATION") || hasPermission("android.permission.ACCESS_COARSE_LOCATION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationsGranted = hasPermission("android.permission.POST_NOTIFICATIONS");
        }
            if (Boolean.TRUE.equals(AppSession.getInstance().getSettings().getChangersEnabled())
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                backgroundLocationGranted = hasPermission("android.permission.ACCESS_BACKGROUND_LOCATION");
                activityGranted = hasPermission("android.permission.ACTIVITY_RECOGNITION");
                batteryOptimizationGranted = hasPermission("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
            } else {
                backgroundLocationGranted = false;
                activityGranted = false;
                batteryOptimizationGranted = false;

            }
        }

    /**
     * Shows the activity tracking row with the given outcome; setState passes activityResult.
     */
    private void updateLocationStatus(boolean locationGranted) {
        binding.activityTrackingPermissionLayout.setVisibility(View.VISIBLE);
        setStatusIcons(locationGranted, binding.activityTrackingOnIcon, binding.activityTrackingOffIcon);
    }

    /**
     * Shows the background location row with the given outcome; setState passes
     * backgroundLocationResult.
     */
    private void updateActivityStatus(boolean permissionGranted) {
        binding.backgroundLocationPermissionLayout.setVisibility(View.VISIBLE);
        setStatusIcons(permissionGranted, binding.backgroundOnIcon, binding.backgroundOffIcon);
    }

    private void setNextButton(int stringResource, boolean enabled) {
        binding.continueButton.setText(stringResource);
        binding.continueButton.setEnabled(enabled);
    }

    /**
     * Applies the views for the target state, then stores it.
     */
    private void setState(int next){
        switch(next){
            case STATE_LOAD_HEADER:
                setSecondaryHeaderVisible(true);
                // Replaces the {appName} placeholder in the header string with the app name.
                binding.welcomeHeaderText.setText(getResources().getString(R.string.permissions_welcome_header).replace("{appName}",getResources().getString(R.string.app_name)));
                binding.welcomeHeaderLayout.setVisibility(View.VISIBLE);
                setNextButton(R.string.registration_btn_next, true);
                break;
            case STATE_SHOW_LOCATION:
                setThirdRowExpanded(true);
                binding.locationPermissionLayout.setVisibility(View.VISIBLE);
                binding.locationOnIcon.setVisibility(View.VISIBLE);
                binding.locationOffIcon.setVisibility(View.GONE);
                setNextButton(R.string.registration_btn_next, true);
                break;
            // Request states expand the background row and disable the continue button.
            case STATE_ALL_PERMISSIONS_OK:
            case STATE_CONTINUE_REQUEST_BACKGROUND:
            case STATE_JUMP_TO_BACKGROUND_REQUEST:
            case STATE_REQUEST_BATTERY:
            case STATE_CONTINUE_REQUEST_NOTIFICATIONS:
                setFirstRowExpanded(true);
                setNextButton(R.string.registration_btn_next, false);
                break;
            case STATE_LOCATION_OK:
                resetContinueButton();
                updateForegroundStatus(true);
                break;
            case STATE_LOCATION_NOTOK:
                resetContinueButton();
                updateForegroundStatus(false);
                break;
            case STATE_BACKGROUND_PERMISSIONS:
                setLocationRowVisible(false);
                setThirdRowExpanded(false);
                setSectionVisibility(true);
                setFirstRowExpanded(true);
                setFifthRowExpanded(true);
                setSecondRowExpanded(true);
                setNextButton(R.string.registration_btn_next, true);
                break;
            // Both outcomes redraw all three background rows from the stored results, so each
            // row's icon reflects its own outcome.
            case STATE_PERMISSIONS_OK:
            case STATE_PERMISSIONS_NOTOK:

                resetContinueButton();
                updateLocationStatus(activityResult);
                updateActivityStatus(backgroundLocationResult);
                updateBatteryStatus(batteryResult);
                break;

            case STATE_NOTIFICATIONS:
                setLocationRowVisible(false);
                setHeaderVisible(true);
                setFourthRowExpanded(true);
                setNextButton(R.string.registration_btn_next, true);
                break;
            case STATE_PERMISSIONS_NOTIFICATIONS_OK:
                resetContinueButton();
                updateNotificationStatus(true);
                break;
            case STATE_PERMISSIONS_NOTIFICATIONS_NOTOK:
                resetContinueButton();
                updateNotificationStatus(false);
                break;
            default:
                break;
        }
        state = next;
    }
    /**
     * Initial layout: sections, off icons, notifications row and descriptions are hidden, while
     * the location row stays visible. Also fills the {appName} placeholder of the background
     * location text.
     */
    private void resetViews() {
        setSecondaryHeaderVisible(false);
        binding.locationOffIcon.setVisibility(View.GONE);
        binding.backgroundOffIcon.setVisibility(View.GONE);
        binding.activityTrackingOffIcon.setVisibility(View.GONE);
        binding.batteryOptimizationsOffIcon.setVisibility(View.GONE);
        binding.notificationOffIcon.setVisibility(View.GONE);
        binding.backgroundLocationTrackingPermissionText.setText(getResources().getString(R.string.permissions_location_always_on).replace("{appName}",getResources().getString(R.string.app_name)));
        setLocationRowVisible(true);
        setSectionVisibility(false);
        setHeaderVisible(false);
        setThirdRowExpanded(false);
        setFirstRowExpanded(false);
        setFifthRowExpanded(false);
        setSecondRowExpanded(false);
        setFourthRowExpanded(false);
    }

    private void updateForegroundStatus(boolean locationGranted) {
        binding.locationPermissionLayout.setVisibility(View.VISIBLE);
        setStatusIcons(locationGranted, binding.locationOnIcon, binding.locationOffIcon);
    }

    private void updateNotificationStatus(boolean locationGranted) {
        binding.notificationsPermissionLayout.setVisibility(View.VISIBLE);
        setStatusIcons(locationGranted, binding.notificationOnIcon, binding.notificationOffIcon);
    }

    /**
     * Shows one icon of the pair and tints it with the success or reject color; does nothing when
     * detached.
     */
    private void setStatusIcons(boolean v, ImageView onIcon, ImageView offIcon) {
        if(getActivity() != null) {
            int colorSuccess = ContextCompat.getColor(getActivity(), R.color.validation_success);
            int colorReject = ContextCompat.getColor(getActivity(), R.color.validation_reject);
            if (v) {
                onIcon.setVisibility(View.VISIBLE);
                offIcon.setVisibility(View.GONE);
                DrawableCompat.setTint(onIcon.getDrawable(), colorSuccess);
            } else {
                onIcon.setVisibility(View.GONE);
                offIcon.setVisibility(View.VISIBLE);
                DrawableCompat.setTint(offIcon.getDrawable(), colorReject);
            }
        }
    }

    /**
     * Picks the next section: location first, then the background group, then notifications. With
     * none flagged it only sets finished, leaving views and state unchanged.
     */
    private void evaluatePermissions(){
        if(locationGranted){
            setState(STATE_SHOW_LOCATION);
        }
        else if (hasPendingRequest()) {
            // Permissions not being asked are preset to success, so their rows in the result view
            // show the on icon. Example: only battery flagged gives backgroundLocationResult and
            // activityResult true.
            if(!backgroundLocationGranted){
                backgroundLocationResult = true;
            }
            if(!activityGranted){
                activityResult = true;
            }
            if(!batteryOptimizationGranted){
                batteryResult = true;
            }
            setState(STATE_BACKGROUND_PERMISSIONS);
        }
        else if(notificationsGranted){
            setState(STATE_NOTIFICATIONS);
        }
        else {
            finished = true;
        }

    }

    private void updateBatteryStatus(boolean batteryGranted) {
        binding.batteryPermissionLayout.setVisibility(View.VISIBLE);
        setStatusIcons(batteryGranted, binding.batteryOptimizationsOnIcon, binding.batteryOptimizationsOffIcon);
    }

    /**
     * Hides the welcome header and shows an enabled continue label for result states.
     */
    private void resetContinueButton() {
        setSecondaryHeaderVisible(false);
        setNextButton(R.string.button_continue, true);
    }

    private void setLocationRowVisible(boolean value){
        int visibility = value ? View.VISIBLE : View.GONE;
        binding.locationPermissionLayout.setVisibility(visibility);
    }
    /**
     * Shows or hides the three background-group rows together.
     */
    private void setSectionVisibility(boolean value){
        int visibility = value ? View.VISIBLE : View.GONE;
        binding.backgroundLocationPermissionLayout.setVisibility(visibility);
        binding.activityTrackingPermissionLayout.setVisibility(visibility);
        binding.batteryPermissionLayout.setVisibility(visibility);
    }

    /**
     * Each time the fragment becomes visible, the flags are re-read and the section re-chosen, so
     * changes to the ask-permissions list are picked up.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if(visible){
            // refresh permissions state
            refreshPermissionState();
            evaluatePermissions();
        }
    }

    /**
     * The view model is scoped to the hosting activity, so it is the same instance
     * RegionSelectionFragment gets. onCreateView uses it without a null check.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            viewModel = new ViewModelProvider(activity).get(AppStartViewModel.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = PermissionsBinding.inflate(inflater, container, false);
        ConstraintLayout rootView = binding.getRoot();

        binding.continueButton.setOnClickListener(this::onNextClick);
        // The button starts with an OK label; setState and resetContinueButton relabel it later.
        setNextButton(R.string.loan_btn_ok, true);
        boolean showWelcome = Boolean.TRUE.equals(viewModel.getWelcomeShown().getValue());
        binding.locationChevron.setOnClickListener(this::onThirdRowClick);
        binding.backgroundChevron.setOnClickListener(this::onFirstRowClick);
        binding.trackingChevron.setOnClickListener(this::onFifthRowClick);
        binding.batteryChevron.setOnClickListener(this::onSecondRowClick);
        binding.notificationChevron.setOnClickListener(this::onFourthRowClick);
        // Flags must be read before resetViews and the first evaluatePermissions below.
        refreshPermissionState();
        // The reset and initial state run only on a fresh creation; a restored fragment skips
        // them.
        if (savedInstanceState == null) {
            // Registers a session-wide callback that logs success and, on error, shows the code
            // and message in a confirm dialog when attached.
            AppSession.getInstance().setSecurityWarningCallback(new ResultCallback(){

                @Override
                public boolean onSuccess(ApiResponse response) {
                    Log.e(TAG, "setSecurityWarningCallback - onComplete");
                    return false;
                }

                @Override
                public boolean onError(ApiResponse response) {
                    int errorCode = response.getCode();
                    String errorMessage = response.getMessage();
                    Log.e(TAG, "setSecurityWarningCallback - onError " + String.format("%d", errorCode) + " : " + errorMessage);
                    FragmentActivity activity = getActivity();
                    if(activity != null) {
                        ConfirmDialog.showWithText(activity.getSupportFragmentManager(), "ErrorCode : " + errorCode, errorMessage);
                    }
                    return false;
                }

            });
            // start state, set initial views
            resetViews();
            if(showWelcome) {
                setState(STATE_LOAD_HEADER);
            }
            else{
                evaluatePermissions();
            }

        }
        // Observed with the activity as lifecycle owner, so the subscription follows the activity
        // rather than this view until the observer removes itself.
        viewModel.getPermissionsGranted().observe(getActivity(), resultObserver);

        return rootView;
    }
}
