/*
 * Drives the phone number change flow by swapping two fragments in one container, number entry and
 * code entry, according to the status of a shared PhoneChangeViewModel. Each status change runs
 * handleStatus, which selects a fragment, shows or dismisses a loading dialog, or shows a success,
 * failure or login-error dialog. Fragments are created on first use and kept in a map keyed by
 * tag, so returning to a screen reuses the same instance. The result stays RESULT_CANCELED unless
 * the user confirms the success dialog.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.phonechange;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import api.AppSession;

import java.util.HashMap;

import net.payiq.kilpilahti.R;

import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;

import util.ErrorDialogs;

public class PhoneChangeActivity extends AppCompatActivity {
    private final String TAG = "PhoneChangeActivity";
    private static final String fragmentNone = "fragmentNone";
    private static final String fragmentPhoneChange = "fragmentPhoneChange";
    private static final String fragmentEnterCode = "fragmentEnterCode";

    /**
     * Tag of the fragment now in the container. It starts as fragmentNone, so the first real
     * selection always switches.
     */
    private String currentFragmentTag = fragmentNone;
    /**
     * Maps a tag to its Fragment. The create methods fill it and selectFragment reads it.
     */
    private final HashMap fragmentCache = new HashMap();
    /**
     * Set in onCreate: phone_added when the account has no number yet, otherwise
     * phone_number_changed.
     */
    private int successMessageId;
    private PhoneChangeViewModel viewModel;
    /**
     * Holds at most one loading dialog: showProgressDialog creates it only when this is null, and
     * dismissDialog resets it.
     */
    private DialogFragment dialog;

    /**
     * Creates Fragment with the help of fragment mapping (using the name tag)
     */
    private Fragment createFragment(String name) {
        // Only the two known tags produce a fragment; null, empty or unknown names give null.
        if (name == null || name.isEmpty()) {
            return null;
        }

        if (name.equals(fragmentPhoneChange)) {
            return createPhoneChangeFragment();
        } else if (name.equals(fragmentEnterCode)) {
            return createEnterCodeFragment();
        }

        return null;
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void selectFragment(String name) {
        // Selecting the screen already shown does nothing. For example, INIT_REQ_PHONE followed by
        // INIT_ACTIVATION_NEEDED keeps the code screen instead of replacing it again.
        if (name == null || name.isEmpty() || currentFragmentTag.equals(name)) {
            Log.e(TAG, "fragmentSelector: fragmentBundle null!");
            return;
        }

        Fragment fragmentBundle;

        fragmentBundle = (Fragment) fragmentCache.get(name);
        // if bundle empty, create new fragment with the help of name tag
        if (fragmentBundle == null) {
            fragmentBundle = createFragment(name);
        }

        // currentFragmentTag is updated even when activateFragment caught and logged an exception.
        activateFragment(fragmentBundle);
        currentFragmentTag = name;
    }

    private Fragment createEnterCodeFragment() {
        EnterCodeFragment frag = EnterCodeFragment.newInstance();
        fragmentCache.put(fragmentEnterCode, frag);

        return frag;
    }

    private Fragment createPhoneChangeFragment() {
        // Create fragment instance
        PhoneNumberFragment frag = PhoneNumberFragment.newInstance();
        // Create listener
        frag.setListener((number -> {
            // The entered number goes straight to the view model, which may send it to the server.
            submitPhoneNumber(number);
        }));
        // Cache the fragment
        fragmentCache.put(fragmentPhoneChange, frag);

        return frag;
    }

    private void onConfirmExit(DialogInterface dialog, int i) {
        // Only the success dialog's button marks the result RESULT_OK before finishing.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onCancelExit(DialogInterface dialog, int i) {
        finish();
    }

    private void submitPhoneNumber(String number) {
        viewModel.setPhoneNumber(number);
    }

    private void onStatusChanged(Integer newStatus) {
        handleStatus();
    }

    private void showProgressDialog() {
        if (dialog == null) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null) {
                dialog = LoadingDialogs.show(fm);
            }
        }
    }

    /**
     * Activates fragment by the help of fragment manager
     */
    private void activateFragment(Fragment frag) {
        try {
            // Get fragment manager
            FragmentManager fm = getSupportFragmentManager();
            // Start fragment transaction and activate fragment
            FragmentTransaction transaction = fm.beginTransaction();
            // Set custom animation
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            // replace removes whatever the container holds, so only one screen is attached at a
            // time. The new screen slides in from the right.
            transaction.replace(R.id.container, frag);
            transaction.show(frag);
            transaction.setMaxLifecycle(frag, Lifecycle.State.RESUMED);
            transaction.commit();
        } catch (Exception e) {
            Log.e(TAG, "Exception, could not activate fragment", e);
        }
    }

    /**
     * INIT_FAILED only dismisses the dialog and keeps the current screen, leaving the fragments to
     * show the error. INIT_FAILED_NEEDLOGIN returns to number entry and shows the last response's
     * error, and both activation results end in a dialog that finishes the activity.
     */
    public void handleStatus() {
        Integer status = viewModel.getStatusLiveData().getValue();

        if (status == null) {
            return;
        }

        switch (status) {
            case PhoneChangeViewModel.INIT_PHONE_NEEDED:
                // Show phone number screen
                selectFragment(fragmentPhoneChange);
                dismissDialog();
                break;
            case PhoneChangeViewModel.INIT_REQ_PHONE:
                selectFragment(fragmentEnterCode);
                dismissDialog();
                break;
            case PhoneChangeViewModel.INIT_ACTIVATION_NEEDED:
                // Enter key screen
                selectFragment(fragmentEnterCode);
                dismissDialog();
                break;
            case PhoneChangeViewModel.INIT_FAILED:
                dismissDialog();
                break;
            case PhoneChangeViewModel.INIT_FAILED_NEEDLOGIN: {
                selectFragment(fragmentPhoneChange);
                dismissDialog();
                ErrorDialogs.showError(getSupportFragmentManager(), this, viewModel.getLastResponse());
                break;
            }
            case PhoneChangeViewModel.INIT_LOADING:
                showProgressDialog();
                break;
            case PhoneChangeViewModel.INIT_ACTIVATION_SUCCEEDED: {
                dismissDialog();
                // Show the success
                ConfirmDialog.showWithResIdsAndListener(getSupportFragmentManager(), successMessageId, 0,
                        ((dialog, which) -> onConfirmExit(dialog, which)));
                break;
            }
            case PhoneChangeViewModel.INIT_ACTIVATION_FAILED: {
                dismissDialog();
                // Show the failure
                ConfirmDialog.showWithResIdsAndListener(getSupportFragmentManager(), 0, R.string.registration_dlg_activation_error_message,
                        (dialog, which) -> onCancelExit(dialog, which));
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed after the default back handling, which may already have finished
        // the activity.
        super.onBackPressed();

        // Dismiss possible dialog
        dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. The context reaches the view model before observe reads the
        // status for the first time, because that read starts loadUserState, whose error callback
        // uses the context.
        super.onCreate(savedInstanceState);

        // Get the ViewModel
        viewModel = new ViewModelProvider(this).get(PhoneChangeViewModel.class);
        // Set view (both fragments are inside)
        setContentView(R.layout.phone_change_activity);
        // Set the context to view model
        viewModel.setContext(this);
        // Observe status
        viewModel.getStatusLiveData().observe(this, this::onStatusChanged);

        // Check if this is the initial phone
        successMessageId = R.string.phone_number_changed;
        // An empty stored number means a first phone is being added rather than changed.
        if (AppSession.getInstance().getAccount().getPhoneNumber().isEmpty()) {
            successMessageId = R.string.phone_added;
        }

        // This is the default result; only onConfirmExit replaces it.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
