/*
 * Checks two small screens. DisplayMessageActivity shows its displayTxt extra and closes itself
 * once timeOut milliseconds have passed on the main looper, and back does not close it earlier.
 * PermissionsCameraActivity requests the camera from its continue button. When granted, it
 * finishes with RESULT_OK. When denied, it shows a ConfirmDialog whose OK opens this app's system
 * settings page and finishes with RESULT_CANCELED.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.dialog.ConfirmDialog;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.DisplayMessageActivity;
import net.valdeza.turunjoukkoliikenne.activities.PermissionsCameraActivity;

/** The message screen closes by itself; the camera screen asks for the camera. */
@RunWith(RobolectricTestRunner.class)
public class MessageAndCameraTest {

    @Test
    public void messageShowsItsTextAndClosesAfterItsTimeOut() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayMessageActivity.class)
                .putExtra("displayTxt", "Saved").putExtra("timeOut", 10000).putExtra("checkMark", true);
        DisplayMessageActivity message = Robolectric.buildActivity(DisplayMessageActivity.class, intent).setup().get();
        assertEquals("Saved", ((TextView) message.findViewById(R.id.text)).getText().toString());
        // Back is pressed first, to show that it does not end the screen before the time-out.
        message.onBackPressed();
        // With timeOut 10000, idling 8000 ms leaves the screen open, and the further 2000 ms
        // reaches exactly 10000, where it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertFalse(message.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(message.isFinishing());
    }

    /**
     * Clicks continue, checks that the first requested permission is the camera, then answers with
     * the given grant result using the request's own code so the activity matches it to its
     * request. Idling runs whatever the answer posts.
     */
    private static PermissionsCameraActivity askCamera(int answer) {
        PermissionsCameraActivity camera = Robolectric.buildActivity(PermissionsCameraActivity.class).setup().get();
        camera.findViewById(R.id.continue_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    @Test
    public void grantedCameraReturnsOk() {
        PermissionsCameraActivity camera = askCamera(PackageManager.PERMISSION_GRANTED);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    @Test
    public void deniedCameraOffersTheAppSettings() {
        PermissionsCameraActivity camera = askCamera(PackageManager.PERMISSION_DENIED);
        assertFalse(camera.isFinishing());
        ConfirmDialog dialog = null;
        for (Fragment f : camera.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialog) {
                dialog = (ConfirmDialog) f;
            }
        }
        // The dialog's OK both starts the settings screen and finishes the activity with
        // RESULT_CANCELED, so the caller learns that the camera was not granted.
        dialog.getDialog().findViewById(R.id.buttonOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        Intent settings = shadowOf(camera).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app through a package: URI built from its package
        // name.
        assertEquals("package:" + camera.getPackageName(), settings.getDataString());
    }
}
