/*
 * Runs a consumer registration flow as pages in a ViewPager2 with swiping turned off. Pages are
 * built by string tag, and each gets the next sequential page index, which the pager adapter uses
 * to map positions back to fragments. A shared RegistrationViewModel drives navigation. Its state
 * LiveData shows a page, finishes, or opens the activation stage, and its fragment request picks a
 * page by tag. Its response LiveData feeds the registration result into status handling and error
 * dialogs. onCreate must read the intent extras before initFragments and create the adapter before
 * any page, because page creation calls notifyDataSetChanged on it.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.registration;

import api.AppSession;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.squareup.picasso.NetworkPolicy;

import java.util.HashMap;
import java.util.Map;

import results.ApiResponse;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.kilpilahti.R;

import binding.ActivityRegistrationBinding;

import app.dialog.ConfirmDialog;

import util.ErrorDialogs;
import util.StatusBarUtils;
import util.BackgroundImageLoader;
import util.LocaleWrapper;

import errors.ErrorCatalog;

/**
 * Handles consumer registration before app activation
 *
 */
public class RegistrationActivity
        extends AppCompatActivity
{
    private ActivityRegistrationBinding binding;
    private RegistrationViewModel viewModel;

    private FragmentStateAdapter pagerAdapter;

    /**
     * Number of pages created so far; it is both the index the next page receives and the
     * adapter's item count.
     */
    private int fragmentCount = 0;

    /**
     * Recomputed on every page selection; false while the consumer page is current, which makes
     * onBackPressed do nothing.
     */
    private boolean backAllowed = true;

    /**
     * Only createLoginFragment and createConsumerFragment insert here, so a lookup of any other
     * tag stores nothing.
     */
    private final HashMap<String, RegistrationPageFragment> fragments = new HashMap<>();

    /**
     * With or without askPhone the pager ends up with two pages. The phone-number tag resolves to
     * the consumer page (creating it first), and the verify tag yields null. Login gets index 0
     * and the consumer page index 1, and the later consumer lookup finds the stored page.
     */
    private void initFragments()
    {
        boolean askPhone = viewModel.getAskPhone().getValue() == Boolean.TRUE;

        getFragment("fragmentRegisterLogin");
        if (askPhone) {
            getFragment("fragmentPhoneNumber");
            getFragment("fragmentPhoneVerify");
        }
        getFragment("fragmentRegisterConsumer");
    }

    /**
     * Starts AppStartActivity flagged as a back press without finishing this activity, so this one
     * stays on the back stack.
     */
    private void openAppStartOnBack()
    {
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("is_back_press", true);
        startActivity(intent);
    }

    /**
     * Only the login and consumer tags build new pages; every other tag except the phone-number
     * alias yields null.
     */
    private RegistrationPageFragment createFragment(String tag)
    {
        if (tag.equals("fragmentRegisterLogin")) return createLoginFragment();
        if (tag.equals("fragmentRegisterConsumer")) return createConsumerFragment();
        // The phone number is entered on the consumer page.
        if (tag.equals("fragmentPhoneNumber")) return getFragment("fragmentRegisterConsumer");
        return null;
    }

    /**
     * Chooses stage 11 plus the code-validation flag when activation is required with an smsverify
     * action, otherwise stage 6. A null response starts AppStartActivity with no extras at all.
     */
    private void openActivationStage()
    {
        ApiResponse response = viewModel.getResponse().getValue();
        Intent intent = new Intent(this, AppStartActivity.class);
        if (response != null) {
            if (response.isActivationRequired() && response.hasAction("smsverify")) {
                intent.putExtra("validateActivationCode", true);
                intent.putExtra("appStartActivityNextStage", 11);
            } else {
                intent.putExtra("appStartActivityNextStage", 6);
            }
            String phone = response.getJson().optString("consumer_str_telephone");
            // An empty phone string is not passed on, leaving the extra absent rather than blank.
            if (!phone.isEmpty()) {
                intent.putExtra("registrationPhoneNumber", phone);
            }

            intent.putExtra("consumerPendingList", response.getConsumerPending());
        }
        finish();
        startActivity(intent);
    }

    private void showFragment(String tag)
    {
        RegistrationPageFragment fragment = getFragment(tag);

        int pageIndex = fragment.getPageIndex();

        // An index of -1 means the page was never given an index, so the pager is left where it
        // is.
        if (pageIndex > -1) {
            ViewPager2 viewPager = binding.viewPager;
            if (viewPager != null) {
                viewPager.setCurrentItem(pageIndex);
            }
        }
    }

    private int getCurrentPageIndex()
    {
        ViewPager2 viewPager = binding.viewPager;
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        } else {
            // -1 signals that no pager is available; callers add or subtract 1 from it.
            return -1;
        }
    }

    private RegistrationPageFragment getFragment(String tag)
    {
        RegistrationPageFragment fragment = fragments.get(tag);
        // Creation registers the page in the map through the create methods, so the next lookup of
        // the same tag finds it.
        if (fragment == null) {
            // Not created yet -> create new fragment
            fragment = createFragment(tag);

        }
        return fragment;
    }

    private void exitToAppStart()
    {
        Intent intent = new Intent(RegistrationActivity.this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        // CLEAR_TASK removes this activity and everything below it, so AppStartActivity at stage 7
        // becomes the task root.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    /**
     * Read the phone prompt flag from intent
     */
    private void readIntentExtras()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only a present key overwrites the view model, so a missing extra keeps whatever
            // askPhone value the view model already held.
            if(bundle.containsKey("askPhone")) {
                boolean askPhone = bundle.getBoolean("askPhone", false);
                viewModel.getAskPhone().setValue(askPhone);
            }
        }
    }

    /**
     * Handles API errors. With no error details, the dialog closes into exitToAppStart. Code 27
     * with fields opens a dialog whose result sets a state chosen from the first field. Code 27
     * without fields sets state -2, which finishes. Any other code gives OK (back to login) or
     * cancel registration (exit).
     */
    private void handleRegisterError(@NonNull ApiResponse response)
    {
        ErrorCatalog.ErrorDetails errorDetails = response.getError();
        if (errorDetails == null) {
            ConfirmDialog.showWithTextAndListener(
                    getSupportFragmentManager(),
                    getString(R.string.registration_dlg_failure_title),
                    "",
                    this::onFailureDialogAck);
        } else {
            // Handle various errors
            if (errorDetails.getCode() == 27) {
                // Create specific error message
                String message = ErrorDialogs.getErrorMessage(errorDetails, this);

                // Custom feedback for email and telephone errors
                String[] eFields = errorDetails.getFields();
                // Only the first reported field decides between email and phone feedback.
                if (eFields.length > 0) {
                    String field = eFields[0];
                    boolean isPhone = "consumer_str_telephone".equals(field);
                    boolean isEmail = "consumer_str_email".equals(field);

                    ConfirmDialog.showWithTextAndListener(
                            getSupportFragmentManager(),
                            getString(R.string.registration_dlg_failure_title),
                            message,
                            (dialog, result) -> this.onRegisterFailureResult(isEmail, isPhone, dialog, result));
                } else {
                    // State -2 is logged as an unknown state in handleStateChange and finishes the
                    // activity.
                    viewModel.getState().setValue(-2);
                }
            } else {
                // Default error handler
                ConfirmDialog.showWithButtonResIds(
                        getSupportFragmentManager(),
                        R.string.registration_dlg_failure_title,
                        R.string.registration_dlg_failure_message,
                        R.string.dlg_common_button_ok,
                        R.string.registration_dlg_cancel_registration,
                        this::onFailureCancelResult);
            }
        }
    }

    private RegistrationPageFragment createLoginFragment()
    {
        RegistrationPageFragment fragment;

        // Create a new fragment
        RegistrationLoginFragment loginFragment = new RegistrationLoginFragment();
        loginFragment.setSubmitListener(this::goToNextPage);
        loginFragment.setActivityListener(new RegistrationActivityListener(this));
        fragment = loginFragment;

        // Pair fragment tag to instance
        fragments.put("fragmentRegisterLogin", fragment);

        // Post-increment gives the current count as the index, so the first page created is 0 and
        // the count becomes 1. notifyDataSetChanged then lets the adapter pick up the new item
        // count.
        fragment.setPageIndex(fragmentCount++);
        pagerAdapter.notifyDataSetChanged();

        return fragment;
    }

    private RegistrationPageFragment createConsumerFragment()
    {
        RegistrationPageFragment fragment;

        // Create a new fragment
        RegistrationConsumerFragment consumerFragment = new RegistrationConsumerFragment();
        // The consumer page's register request starts registration, whose result returns through
        // the response LiveData.
        consumerFragment.setOnRegisterRequested(this::startRegistration);
        fragment = consumerFragment;

        // Pair fragment tag to instance
        fragments.put("fragmentRegisterConsumer", fragment);

        // Same indexing as the login page: whichever page is created second gets index 1.
        fragment.setPageIndex(fragmentCount++);
        pagerAdapter.notifyDataSetChanged();

        return fragment;
    }

    private void setupPager()
    {
        // Can run again from onActivityResult, and each run registers one more page-change
        // callback.
        binding.viewPager.setAdapter(pagerAdapter);

        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
            }

            /**
             * Page selected
             */
            @Override
            public void onPageSelected(int i)
            {
                for (Map.Entry<String, RegistrationPageFragment> set : fragments.entrySet()) {
                    RegistrationPageFragment fragment = set.getValue();
                    // Compares each page with the pager's current item rather than the callback
                    // argument, scanning every page.
                    if (fragment.getPageIndex() == getCurrentPageIndex()) {
                        // Disable back button for certain fragments
                        backAllowed = !(fragment instanceof RegistrationConsumerFragment);
                    }
                }
            }
        });
    }

    /**
     * Result of the close dialog; on confirm, logs out if needed or finishes.
     *
     * @param dialog The dialog
     * @param button The button that was clicked
     */
    private void onExitDialogResult(DialogInterface dialog, int button)
    {
        if(button ==  DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            // When logout is needed, the session logout callback ends in exitToAppStart; otherwise
            // the activity just finishes.
            boolean isLogoutNeeded = viewModel.getLogoutNeeded().getValue() == Boolean.TRUE;
            if (isLogoutNeeded) logout(); else finish();
        }
    }

    /**
     * Go to the login screen when registration fails and the customer exists.
     *
     * @param dialog The dialog
     * @param button The button that was clicked
     */
    private void onConsumerExistsResult(DialogInterface dialog, int button)
    {
        // Any button other than positive restarts AppStartActivity at stage 7; positive returns to
        // the login page.
        if(button !=  DialogInterface.BUTTON_POSITIVE) {
            exitToAppStart();
        } else {
            showFragment("fragmentRegisterLogin");
        }
    }

    private void onFailureDialogOk(DialogInterface dialog, int button)
    {
        // Whatever button is pressed, the user goes back to the start screen.
        exitToAppStart();
    }

    /**
     * Handle dialog result
     */
    private void onFailureDialogAck(DialogInterface dialog, int button)
    {
        // Exit to the start screen
        exitToAppStart();
    }

    /**
     * Handle registration failure when email or phone field
     * has invalid content.
     *
     * @param isEmail True if email field was invalid
     * @param isPhone True if phone field was invalid
     * @param dialog Dialog
     * @param button Button
     */
    private void onRegisterFailureResult(boolean isEmail, boolean isPhone, DialogInterface dialog, int button)
    {
        // The two flags come from comparing the same field name with different strings, so at most
        // one is true. Email wins the check order. State 1 shows the login page and state 2
        // resolves to the consumer page.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            // Handle invalid inputs
            if (isEmail) {
                viewModel.getState().setValue(1);
            } else
            if (isPhone) {
                viewModel.getState().setValue(2);
            } else {
                viewModel.getState().setValue(-2);
            }
        } else {
            // Dialog was not confirmed: finish the activity
            viewModel.getState().setValue(-1);
        }
    }

    /**
     * Failure cancel result
     */
    private void onFailureCancelResult(DialogInterface dialog, int result)
    {
        // Positive is the OK button, which returns to the login page; the other button cancels
        // registration and exits.
        if(result !=  DialogInterface.BUTTON_POSITIVE) {
            exitToAppStart();
        } else {
            showFragment("fragmentRegisterLogin");
        }
    }

    private boolean logoutAndExit()
    {
        // Used as the callback passed to the session logout; returns true after restarting the
        // start screen.
        exitToAppStart();

        return true;
    }

    private void onFragmentRequested(String fragment)
    {
        if (fragment != null) {
            // The "fragmentNone" request is turned into state -2, so the activity logs and
            // finishes; a null request is ignored.
            if (!fragment.equals("fragmentNone")) {
                showFragment(fragment);
            } else {
                viewModel.getState().setValue(-2);
            }
        }
    }

    private void logout()
    {
        AppSession.getInstance().logout(this::logoutAndExit);
    }

    /**
     * Start registration of the consumer
     */
    private void startRegistration()
    {
        // The result is not returned here; it arrives later through the response observer into
        // handleRegisterResponse.
        viewModel.registerConsumer();
    }

    /**
     * Shows "Close activation" dialog
     */
    public void showCloseDialog()
    {
        String title = getString(R.string.registration_dlg_activation_close_title);
        String text = getString(R.string.registration_dlg_activation_close_message);

        // Reached from onCancelClick; the positive button leads to logout or finish, and other
        // buttons just close the dialog.
        ConfirmDialog.showWithTextAndListener(
                getSupportFragmentManager(),
                title,
                text,
                this::onExitDialogResult);
    }


    /**
     * Handle registration failure. For duplicate entry,
     * show dialog asking whether to log in or retry to register.
     *
     * @param response API response
     */
    public void showRegisterFailure(ApiResponse response)
    {
        // Status code 7 offers login or exit; any other code shows the error message and exits on
        // any button.
        if (response != null) {
            String errorMessage = getString(R.string.registration_dlg_failure_message)  + " \n" + response.getError().getMessage();
            if (response.getCode() == 7) {
                // Status code 7: the account already exists
                ConfirmDialog.showWithButtonResIds(
                        getSupportFragmentManager(),
                        R.string.registration_dlg_consumer_exist_title,
                        R.string.registration_dlg_consumer_exist_message,
                        R.string.registration_dlg_consumer_exist_btn_positive,
                        R.string.registration_dlg_consumer_exist_btn_negative,
                        this::onConsumerExistsResult);
            } else {
                ConfirmDialog.showWithTextAndListener(
                        getSupportFragmentManager(),
                        getString(R.string.registration_dlg_failure_title),
                        errorMessage,
                        this::onFailureDialogOk);
            }
        }
    }

    /**
     * Handle registration response
     *
     * @param response API response
     */
    void handleRegisterResponse(ApiResponse response)
    {
        // Status 1 sets -1 and then falls through to 3. LiveData.setValue notifies active
        // observers at once, so the activity finishes and then opens the activation stage. Status
        // 16 goes straight to the activation stage. Other statuses are ignored.
        switch (response.getStatus()) {
            case 0:
                // Error report
                Log.e("RegistrationActivity", "registerConsumer - onComplete: ERROR");
                // The registering flag is cleared before the failure dialog so the flow is no
                // longer marked as in progress.
                viewModel.getRegistering().setValue(Boolean.FALSE);
                showRegisterFailure(response);
                break;

            case 1:
                viewModel.getState().setValue(-1);
                // falls through
            case 16:
                AppSession.getInstance().setRegistering(false);
                // Go to the activation stage
                viewModel.getState().setValue(3);
                break;

            case 64:
                // API error
                viewModel.getRegistering().setValue(Boolean.FALSE);
                handleRegisterError(response);
                break;
        }
    }

    /**
     * Process state changes of the registration activity.
     */
    @MainThread
    public void handleStateChange(Integer currentState)
    {
        if (currentState == null) {
            Log.e("RegistrationActivity", "handleStateUpdate: NULL state!");
            return;
        }

        // Only used in the -2 log entry.
        String logMessage =  "[" + currentState + "]";
        switch (currentState) {
            case 3:
                // Open activation code entry screen
                openActivationStage();
                break;

            case 1:
                // Email and password
                showFragment("fragmentRegisterLogin");
                break;

            // The phone-number tag resolves to the consumer page, so this shows page index 1.
            case 2:
                // Enter phone number
                showFragment("fragmentPhoneNumber");
                break;

            case -1:
                // Finish activity
                finish();
                break;

            case -2:
                Log.e("RegistrationActivity", "handleStateUpdate: Unknown fragment state " + logMessage);
                finish();
                break;

            // Set from onCreate, so the close dialog finishes instead of logging out unless
            // logoutNeeded is set true later.
            case 0:
                // Initial state
                viewModel.getLogoutNeeded().setValue(false);
                break;

            default:
                Log.e("RegistrationActivity", "handleStateUpdate: Undefined state update!");
                break;
        }

    }

    // region >>> Activity lifecycle <<<


    @Override
    protected void attachBaseContext(Context base)
    {
        // Wraps the base context before the activity uses it, so resources resolve through the
        // wrapped locale.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    public void goToNextPage()
    {
        binding.viewPager.getCurrentItem(); // result unused
        // With two pages, from index 0 this moves to 1. From index 1, nextItem 2 exceeds lastItem
        // 1, so the activity finishes.
        int nextItem = getCurrentPageIndex() + 1;
        int lastItem = fragmentCount - 1;

        ViewPager2 viewPager = binding.viewPager;
        if (viewPager != null) {
            if (nextItem <= lastItem) {

                viewPager.setCurrentItem(nextItem);
            } else {
                finish();
            }
        }
    }

    public void goToPreviousPage()
    {
        binding.viewPager.getCurrentItem(); // result unused
        // From index 0, prevItem is -1, so the start screen is opened with the back-press flag
        // instead of moving the pager.
        int prevItem = getCurrentPageIndex() - 1;

        ViewPager2 viewPager = binding.viewPager;
        if (viewPager != null) {
            if (prevItem >= 0) {

                viewPager.setCurrentItem(prevItem);
            } else {
                openAppStartOnBack();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1: OK sets up the pager again, cancel finishes; other result codes and
            // request codes do nothing.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    setupPager();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is disabled while the consumer fragment is shown
        if (backAllowed) {
            goToPreviousPage();
        }
    }


    /**
     * Cancel click handler
     */
    public void onCancelClick(View view)
    {
        // Display the close text
        showCloseDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // View binding is inflated first because the background loader and pager setup both use
        // its views.
        binding = ActivityRegistrationBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();

        setContentView(view);
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        // Set background image
        BackgroundImageLoader.load(this, binding.backgroundView, "background_login", NetworkPolicy.OFFLINE);

        // Initialize view model
        viewModel = new ViewModelProvider(this).get(RegistrationViewModel.class);

        // Register observers
        viewModel.getState().observe(this, state -> handleStateChange((Integer)state));
        viewModel.getFragmentRequest().observe(this, fragment -> onFragmentRequested((String)fragment));
        viewModel.getResponse().observe(this, response -> handleRegisterResponse((ApiResponse)response));

        // Must run before initFragments, which reads the askPhone value this sets.
        readIntentExtras();
        viewModel.getState().setValue(0);

        // Must exist before initFragments, since every page creation calls notifyDataSetChanged on
        // it.
        pagerAdapter = new RegistrationPagerAdapter(this);
        // With swiping off, pages change only through setCurrentItem calls.
        binding.viewPager.setUserInputEnabled(false);

        initFragments();

        setupPager();
        binding.viewPager.setCurrentItem(0);

    }
    // endregion

    public class RegistrationPagerAdapter
            extends FragmentStateAdapter
    {
        RegistrationPagerAdapter(FragmentActivity fa)
        {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int pos)
        {
            // Find fragment for position
            for (Map.Entry<String, RegistrationPageFragment> set : fragments.entrySet()) {
                RegistrationPageFragment fragment = set.getValue();
                // Matches the requested position to a page's assigned index; with two pages,
                // position 1 returns the consumer page.
                if (fragment.getPageIndex() == pos) {
                    return fragment;
                }
            }

            // A blank placeholder fragment when no page has that index.
            return new Fragment();
        }

        @Override
        public int getItemCount()
        {
            return fragmentCount;
        }
    }

    @Override
    public void onDestroy()
    {
        Log.i("RegistrationActivity", "onDestroy");
        super.onDestroy();
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /*
     *      Application menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

}
