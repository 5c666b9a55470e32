/*
 * Asks the user for camera permission. The continue button calls AppSession.requestPermission with
 * PermissionRequestCallback. Its onSuccess reads the permission name from the response JSON and
 * opens the system prompt, using the request code stored for that name in
 * REQUEST_CODES_BY_PERMISSION. onRequestPermissionsResult maps the code back to the name through
 * PERMISSIONS_BY_REQUEST_CODE. A grant finishes with RESULT_OK; a denial either finishes the
 * activity or offers the app settings screen. onCreate sets RESULT_CANCELED as the default, so
 * every exit except a grant reports a cancel.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppConstants;
import api.AppSession;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.binding.PermissionsCameraBinding;

import app.dialog.ConfirmDialog;

import net.payiq.kilpilahti.R;

import results.ApiResponse;

import callbacks.ResultCallback;

import util.LocaleWrapper;
import util.StatusBarUtils;

public class PermissionsCameraActivity extends AppCompatActivity {
    private PermissionsCameraBinding binding;

    /**
     * Both methods return false.
     */
    private class PermissionRequestCallback implements ResultCallback {

        @Override
        public boolean onError(ApiResponse response) {
            return false;
        }

        @Override
        public boolean onSuccess(ApiResponse response) {
            // optString gives "" when the key is missing; the request code comes from the name,
            // and the result handler reverses that lookup, so the two maps in AppConstants must
            // agree.
            String permission = response.getJson().optString("permission");

            ActivityCompat.requestPermissions(PermissionsCameraActivity.this,
                    new String[] { permission },
                    AppConstants.REQUEST_CODES_BY_PERMISSION.get(permission)
            );
            return false;
        }
    }

    private void onContinueButtonClick(View v) {
        // The clicked view is ignored; the continue button is always passed.
        onContinueClick(binding.continueButton);
    }

    private void onSettingsDialogClick(DialogInterface dialog,
                                       int whichButton) {
        // Both answers finish the activity; the positive one also opens this package's app details
        // screen, where the user can grant the camera right by hand.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            /* Open Android application info screen for this App
             * User has to set camera rights manually.
             */
            finish();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK lets the settings screen open in its own task, separate from this finishing
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            // Cancel
            finish();
        }
    }

    // Localize the app
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    public synchronized void onContinueClick(View view) {
        AppSession.getInstance().requestPermission(this, new PermissionRequestCallback(), "android.permission.CAMERA");
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PermissionsCameraBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Set default result, fallback on error
        setResult(RESULT_CANCELED);

        String title = getResources().getString(R.string.permissions_camera);
        String text = getResources().getString(R.string.permissions_header_camera);

        binding.permissionTitle.setText(title);
        binding.permissionHeader.setText(text);

        if (binding.toolbarInclude.toolbarTitle != null) {
            binding.toolbarInclude.toolbarTitle.setVisibility(View.VISIBLE);
            binding.toolbarInclude.toolbarTitle.setText(R.string.app_name);
        }

        binding.continueButton.setOnClickListener((v) -> {
            onContinueButtonClick(v);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           // Requested permissions
                                           String[] permissions,
                                           // Accept / reject statuses
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An unknown code gives null, which fails the CAMERA check below and is ignored.
        String permission = AppConstants.PERMISSIONS_BY_REQUEST_CODE.get(requestCode);

        // An empty grantResults, as when the request is interrupted, is ignored and the activity
        // stays open.
        if ("android.permission.CAMERA".equals(permission) && grantResults.length > 0) {
            // This is false both after a grant and after a denial that the system will not ask
            // about again, so the switch below separates those two cases.
            boolean isDenyPermissionNextTimeClicked = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

            if (!isDenyPermissionNextTimeClicked) {
                // No rationale to show: handle the result, or send the user to the settings

                switch (grantResults[0]) {
                    case PackageManager.PERMISSION_DENIED:
                        // Denied - offer to open the app settings
                        ConfirmDialog.showWithButtonResIds(
                                getSupportFragmentManager(),
                                R.string.permissions_camera,
                                R.string.camera_rights_required_scanning_message,
                                R.string.dlg_common_button_ok,
                                R.string.dlg_common_button_cancel,
                                this::onSettingsDialogClick   // Finishes the activity when the user answers the dialog
                        );
                        break;
                    case PackageManager.PERMISSION_GRANTED:
                        // This is the only path that reports RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            } else {
                // The permission was denied but can still be asked again
                this.finish();
            }
        }
    }
}
