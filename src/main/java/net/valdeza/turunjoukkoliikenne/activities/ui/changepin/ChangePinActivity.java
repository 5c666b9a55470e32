/*
 * Runs the PIN-change screen as one activity whose container shows the old-PIN, password or
 * new-PIN fragment. What to show comes from LiveData in a ChangePinViewModel, which the fragments
 * fetch from this activity's ViewModelProvider, so they all share its state. The stage value picks
 * the fragment and shows or hides a loading dialog. pinVerified either moves on to the new-PIN
 * fragment or asks the user to log out, and the new-PIN listener ends the activity with RESULT_OK.
 * onCreate registers every observer before it writes the first stage, so that first value reaches
 * onStageChanged.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.changepin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.NetworkPolicy;

import api.AppSession;

import app.binding.ActivityChangePinBinding;
import app.dialog.ConfirmDialog;
import dialogs.LoadingDialogs;
import app.user.NetworkStatus;

import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.AppStartActivity;
import net.payiq.kilpilahti.R;

import pin.SetNewPinFragment;

import util.BackgroundImageLoader;
import util.KeyboardUtils;
import util.LocaleWrapper;
import util.StatusBarUtils;

public class ChangePinActivity extends AppCompatActivity {
    private ActivityChangePinBinding binding;
    /**
     * Read from the EnableBackButton extra; when false, Back finishes with RESULT_CANCELED instead
     * of doing the normal back handling.
     */
    private boolean enableBackButton = false;
    /**
     * The loading dialog that is showing, or null; showLoadingDialog and dismissLoadingDialog keep
     * it so that at most one is open at a time.
     */
    private DialogFragment loadingDialog;
    private ChangePinViewModel viewModel;

    /**
     * Null-safe; clearing the field lets the next stage 3 create a new dialog rather than reusing
     * the dismissed one.
     */
    private void dismissLoadingDialog() {
        DialogFragment appDialogFragment = this.loadingDialog;
        if (appDialogFragment != null) {
            appDialogFragment.dismiss();
        }
        this.loadingDialog = null;
    }

    /**
     * Handed to AppSession as a task after AppStartActivity has been started, so finishing here
     * removes this screen from behind it.
     */
    private boolean finishAfterCancel() {
        finish();
        return true;
    }

    private boolean finishAfterPinChange() {
        finish();
        return true;
    }

    /**
     * Runs whenever the logout dialog is dismissed. AppStartActivity is started first, then this
     * activity is finished through AppSession: via runIfOnline when the network reports connected,
     * otherwise via runInBackground. Exceptions are only logged, so a failure before the finish
     * step leaves this screen open.
     */
    private void onLogoutConfirmed(DialogInterface dialogInterface) {
        try {
            restartAppStart();
            if (NetworkStatus.getInstance().isConnected()) {
                AppSession.getInstance().runIfOnline(this::finishAfterCancel);
            } else {
                AppSession.getInstance().runInBackground(this::finishAfterPinChange);
            }
        } catch (Exception e) {
            Log.e("ChangePinActivity", "Exception " + e.getMessage());
        }
    }

    private void onPinFlowCompleted(Boolean bool) {
        // Comparing the reference with Boolean.TRUE makes a null value count as false.
        if (bool == Boolean.TRUE) {
            showSetNewPinFragment();
        }
    }

    /**
     * Written by EnterOldPinFragment: TRUE after an accepted PIN or biometric check, FALSE when
     * the account is PIN-locked.
     */
    private void onPinVerifiedChanged(Boolean bool) {
        if (bool == Boolean.TRUE) {
            showSetNewPinFragment();
        } else {
            showLogoutDialog();
        }
    }

    private void onNewPinSet(boolean z) {
        // -1 is Activity.RESULT_OK; PIN use is switched on in the session before finishing, and
        // the listener's boolean is not read.
        setResult(-1, new Intent());
        AppSession.getInstance().setPinEnabled(true);
        finish();
    }

    private void showEnterOldPinFragment() {
        Fragment newInstance = EnterOldPinFragment.newInstance();
        // The activity's extras replace the empty argument bundle set by newInstance, and
        // replace() swaps out whatever fragment the container holds.
        newInstance.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newInstance, "EnterOldPinFragment").commit();
    }

    private void showEnterPasswordFragment() {
        Fragment newInstance = EnterPasswordFragment.newInstance();
        newInstance.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newInstance, "EnterPasswordFragment").commit();
    }

    private void showLoadingDialog() {
        // Repeated stage 3 values reuse the open dialog instead of stacking a second one.
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialogs.show(getSupportFragmentManager());
        }
    }

    private synchronized void restartAppStart() {
        // Starts AppStartActivity with next-stage extra 7, requesting a single-top, clear-task
        // launch.
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 7);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private synchronized void restartAfterOtpExpired() {
        // Same launch as restartAppStart but with next stage 13 and the consumerOTPRotten flag;
        // this activity then also shows the new-PIN fragment.
        Intent intent = new Intent(this, AppStartActivity.class);
        intent.putExtra("appStartActivityNextStage", 13);
        intent.putExtra("consumerOTPRotten", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        showSetNewPinFragment();
    }

    public void restartIfFromPurchase() {
        // Only a flow opened from a purchase is sent back through AppStartActivity on a stage 5
        // error; otherwise only the loading dialog closes and the current fragment stays.
        if (this.viewModel.getFromAcceptPurchase().getValue() == Boolean.TRUE) {
            restartAfterOtpExpired();
        }
    }

    public void showLogoutDialog() {
        try {
            // Closing the dialog runs onLogoutConfirmed through its dismiss listener rather than
            // through a button callback.
            ConfirmDialog.showWithResIds(getSupportFragmentManager(), 0, R.string.dlg_pin_logout_message)
                    .setOnDismissListener(dialogInterface -> onLogoutConfirmed(dialogInterface));
        } catch (Exception e) {
            Log.e("ChangePinActivity", "Exception " + e.getMessage());
        }
    }

    // Stages: 0 old PIN, 1 password, 2 and 4 new PIN, 3 loading, 5 error
    public void onStageChanged(Integer num) {
        if (num == null) {
            return;
        }
        switch (num.intValue()) {
            case 0:
                showEnterOldPinFragment();
                return;
            case 1:
                dismissLoadingDialog();
                showEnterPasswordFragment();
                return;
            case 2:
                dismissLoadingDialog();
                showSetNewPinFragment();
                return;
            case 3:
                // Stage 3 keeps the current fragment and only overlays the loading dialog, which
                // the next stage other than 0 dismisses.
                showLoadingDialog();
                return;
            case 4:
                dismissLoadingDialog();
                showSetNewPinFragment();
                return;
            case 5:
                // Stage 5 follows a failed request; the error text itself goes to errorMessage,
                // where the password fragment shows it.
                dismissLoadingDialog();
                restartIfFromPurchase();
                return;
            default:
                return;
        }
    }

    public void showSetNewPinFragment() {
        SetNewPinFragment newInstance = SetNewPinFragment.newInstance();
        newInstance.setArguments(getIntent().getExtras());
        // When a new PIN is set, onNewPinSet returns RESULT_OK and enables PIN use.
        newInstance.setOnNewPinListener(z -> onNewPinSet(z));
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newInstance, "SetNewPinFragment").commit();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with LocaleWrapper before any resources are read.
        super.attachBaseContext(LocaleWrapper.wrap(context));
    }

    @Override
    public void onBackPressed() {
        if (this.enableBackButton) {
            super.onBackPressed();
        } else {
            // 0 is RESULT_CANCELED, so the caller sees a cancel when Back is disabled.
            setResult(0);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityChangePinBinding inflate = ActivityChangePinBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        setContentView(inflate.getRoot());
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
        // NetworkPolicy.OFFLINE makes Picasso load the background from its cache without going to
        // the network.
        BackgroundImageLoader.load(this, this.binding.pinBackgroundImage, "background_main", NetworkPolicy.OFFLINE);
        ChangePinViewModel changePinViewModel = (ChangePinViewModel) new ViewModelProvider(this).get(ChangePinViewModel.class);
        this.viewModel = changePinViewModel;
        // LiveData delivers to these observers once the activity is started, so the stage written
        // at the end of onCreate still arrives here.
        changePinViewModel.getCompleted().observe(this, completed -> onPinFlowCompleted(completed));
        this.viewModel.getPinVerified().observe(this, verified -> onPinVerifiedChanged(verified));
        this.viewModel.getStage().observe(this, stage -> onStageChanged(stage));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.enableBackButton = extras.getBoolean("EnableBackButton", false);
            new StringBuilder().append("onCreate: Enable backpressed ").append(this.enableBackButton);
            // Written to the ViewModel before the connectivity branch below reads it; without
            // extras it stays null and counts as not from a purchase.
            boolean z = extras.getBoolean("FromAcceptPurchase", false);
            this.viewModel.getFromAcceptPurchase().setValue(Boolean.valueOf(z));
        }
        // Online, a flow started from a purchase is cancelled at once and any other flow starts
        // with the old-PIN check (stage 0). Offline, it starts at stage 1 with the password
        // fragment.
        if (NetworkStatus.getInstance().isConnected()) {
            if (this.viewModel.getFromAcceptPurchase().getValue() == Boolean.TRUE) {
                setResult(0);
                finish();
            } else {
                this.viewModel.getStage().setValue(0);
            }
            return;
        }
        this.viewModel.getStage().setValue(1);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard on leaving the screen, using the background image view as the
        // window anchor.
        KeyboardUtils.hideKeyboard(this, this.binding.pinBackgroundImage);
    }
}
