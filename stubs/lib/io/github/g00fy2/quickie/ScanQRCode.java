// Stand-in for the quickie QR scanner (io.github.g00fy2.quickie), which no registry serves here.
// There is no camera scanner: the contract asks for a scan with an Intent and reads the scanner's
// answer (the raw code, a missing camera permission, an error or a cancel) from the result.
package io.github.g00fy2.quickie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import io.github.g00fy2.quickie.content.QRContent;

public class ScanQRCode extends ActivityResultContract<Void, QRResult> {
    public static final String ACTION_SCAN = "io.github.g00fy2.quickie.SCAN";
    public static final String EXTRA_RESULT_VALUE = "quickie-value";
    public static final String EXTRA_RESULT_ERROR = "quickie-error";
    public static final int RESULT_MISSING_PERMISSION = Activity.RESULT_FIRST_USER;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    @Override
    public Intent createIntent(Context context, Void input) {
        // quickie starts its own camera activity, but this sends ACTION_SCAN within the app's
        // package, so an activity there must answer it.
        return new Intent(ACTION_SCAN).setPackage(context.getPackageName());
    }

    @Override
    public QRResult parseResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra(EXTRA_RESULT_VALUE)) {
            return new QRResult.QRSuccess(new QRContent(intent.getStringExtra(EXTRA_RESULT_VALUE)));
        }
        if (resultCode == RESULT_MISSING_PERMISSION) {
            return QRResult.QRMissingPermission.INSTANCE;
        }
        if (resultCode == RESULT_ERROR) {
            String message = intent == null ? null : intent.getStringExtra(EXTRA_RESULT_ERROR);
            return new QRResult.QRError(new Exception(message));
        }
        return QRResult.QRUserCanceled.INSTANCE;
    }
}
